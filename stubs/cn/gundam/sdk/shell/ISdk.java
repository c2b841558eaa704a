// Stand-in for the UC game SDK (not served): the service interface UCGameSdk drives.
package cn.gundam.sdk.shell;

import android.app.Activity;

import cn.gundam.sdk.shell.param.SDKParams;

public interface ISdk {

    void init(Activity activity, SDKParams params);

    void execute(Activity activity, SDKParams params);
}
