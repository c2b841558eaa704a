// Stand-in for the UC game SDK (not served): prints SDK log lines to System.out.
package cn.uc.gamesdk.log;

import android.content.Context;

public final class Logger {

    private static String version;

    private Logger() {
    }

    public static void init(Context context, String sdkVersion) {
        version = sdkVersion;
    }

    public static void debug(String tag, String method, String msg) {
        print(tag, method, msg);
    }

    public static void info(String tag, String method, String msg) {
        print(tag, method, msg);
    }

    private static void print(String tag, String method, String msg) {
        System.out.println("UCGameSdk: [" + tag + "." + method + "] " + msg);
    }
}
