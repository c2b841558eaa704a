// Stand-in for Umeng push (not served; a push service is not rebuilt): registers this device with a token of its own.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
    private boolean notificationOnForeground = true;
    private int notificationPlaySound = 1;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setNotificaitonOnForeground(boolean onForeground) {
        notificationOnForeground = onForeground;
    }

    public void setNotificationPlaySound(int playSound) {
        notificationPlaySound = playSound;
    }

    public void register(IUmengRegisterCallback callback) {
        // Answers synchronously here; Umeng's agent calls back later, asynchronously.
        callback.onSuccess(deviceToken);
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(true, type + ":" + alias);
    }
}
