/*
 * Runs a Robolectric test that drives BKPluginsSDK through a small host Activity. Host creates the
 * SDK and initialises it with itself as both context and callback interface. It then sets the
 * WeChat keys, resumes the SDK and registers a receiver whose broadcasts go into
 * sdk.handle_message. Activity and permission results are forwarded to the SDK the same way, and
 * each interface callback prints its arguments. The test starts GameServers, builds the Activity,
 * waits, calls check and auth, and drains the main looper so queued callbacks print.
 */
package cn.pelvovex.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.pelvovex.BKPluginsSDK.BKPluginsInterface;
import cn.pelvovex.BKPluginsSDK.BKPluginsSDK;

import example.GameServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An example of BKPluginsSDK's caller, with the plug-in server stood in for on this machine:
 * mvn test -Dtest=PluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

  // 调用SDK的Activity: 打印每个回调, 把结果和插件的返回广播交给SDK
  public static class Host extends Activity implements BKPluginsInterface {

    /**
     * Owned by this Activity; tests reach it through host.sdk to call the SDK directly.
     */
    public final BKPluginsSDK sdk = new BKPluginsSDK();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        sdk.handle_message(intent);
      }
    };

    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      sdk.init(this, this);
      sdk.init_wechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_APP_KEY");
      // resume is what asks the server for the plug-in info; the tests wait for that answer before
      // relying on check().
      sdk.resume();
      IntentFilter filter = new IntentFilter();
      // Registers <package>.PLUGINS_RET_1 through .PLUGINS_RET_6, one per job kind; the SDK puts
      // the matching action on each job it starts, and the plug-in answers on it.
      for (int i = 1; i <= 6; i++) {
        filter.addAction(getPackageName() + ".PLUGINS_RET_" + i);
      }
      // RECEIVER_EXPORTED lets broadcasts sent from other packages reach this receiver.
      registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    protected void onDestroy() {
      // Pairs with the registration in onCreate so the receiver does not outlive the Activity.
      unregisterReceiver(receiver);
      super.onDestroy();
    }

    /**
     * Some answers come back as activity results instead of broadcasts; both end up in the SDK.
     */
    public void onActivityResult(int request, int result, Intent data) {
      sdk.activity_result(request, result, data);
    }

    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
      sdk.permission_result(request, permissions, results);
    }

    public void on_permission_ret(int code) {
      System.out.println("on_permission_ret(" + code + ")");
    }

    public void on_auth_ret(int code, String msg, String data) {
      System.out.println("on_auth_ret(" + code + ", " + msg + ", " + data + ")");
    }

    public void on_share_ret(int code, String other) {
      System.out.println("on_share_ret(" + code + ", " + other + ")");
    }

    public void on_pay_ret(int paytype, int code, String msg) {
      System.out.println("on_pay_ret(" + paytype + ", " + code + ", " + msg + ")");
    }

    public void on_create_image_ret(int request, String filepath) {
      System.out.println("on_create_image_ret(" + request + ", " + filepath + ")");
    }
  }

  @Test
  public void run() throws Exception {
    GameServers.start(null);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    Thread.sleep(500); // 等插件服务器回答
    System.out.println("check: " + host.sdk.check());
    System.out.println("auth: " + host.sdk.auth());
    // Runs the messages the SDK posted to the main looper, so callbacks triggered by check and
    // auth print before the test returns.
    ShadowLooper.idleMainLooper();
  }
}
