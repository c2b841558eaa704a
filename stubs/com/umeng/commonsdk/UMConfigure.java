// Stand-in for Umeng's SDK (not served; a push service is not rebuilt): what Cocos2dxApplication calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String secret) {
        System.out.println("UMConfigure.init(" + appkey + ", " + channel + ")");
    }
}
