// Stand-in for the UC game SDK (not served): keeps the game's activity.
package cn.gundam.sdk.shell;

import android.app.Activity;

public final class ShellContext {

    private static Activity activity;

    private ShellContext() {
    }

    public static void setActivity(Activity value) {
        activity = value;
    }
}
