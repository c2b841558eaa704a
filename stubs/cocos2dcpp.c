/* Stand-in for the game library libcocos2dcpp.so (the C++ game with cocos2d-x's renderer, not rebuilt):
   each native method of org.cocos2dx.lib.Cocos2dxHelper prints its name and arguments through System.out,
   so that a run shows what the game was told. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, const int *code, jstring msg)
{
    char line[1024];
    const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    if (code)
        snprintf(line, sizeof line, "%s(%d, %s)", name, *code, text ? text : "");
    else
        snprintf(line, sizeof line, "%s(%s)", name, text ? text : "");
    if (text)
        (*env)->ReleaseStringUTFChars(env, msg, text);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define CODE_MSG(name) JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_##name \
    (JNIEnv *env, jclass cls, jint code, jstring msg) { int c = code; say(env, #name, &c, msg); }
#define MSG(name) JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_##name \
    (JNIEnv *env, jclass cls, jstring msg) { say(env, #name, NULL, msg); }

CODE_MSG(nativesharewechatcallback)
CODE_MSG(nativewechatlogincallback)
CODE_MSG(nativechannellogincallback)
CODE_MSG(nativechannellogoutcallback)
CODE_MSG(nativechannelpaycallback)
MSG(nativeweixinpaycallback)
MSG(nativealipaycallback)
MSG(nativemessageboxcallback)
MSG(nativeeditboxcallback)

/* the game goes on once its screen is set up */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativecontinue(JNIEnv *env, jclass cls)
{
    say(env, "nativecontinue", NULL, NULL);
}
