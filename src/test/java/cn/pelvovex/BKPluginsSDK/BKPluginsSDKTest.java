/*
 * Robolectric tests that run BKPluginsSDK inside PluginsExample.Host against local GameServers.
 * setUp makes the server advertise plug-in version 25, the download URL and the pay types for the
 * two pay channels. It then builds the Host, installs version 24 and waits until check() turns
 * false, so every test starts with the SDK knowing an update is needed. Callback results are
 * asserted on Game.output, which collects what the Host prints. Helpers drain the main looper and
 * click through the install prompt, checking it opens the download URL.
 */
package cn.pelvovex.BKPluginsSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.pelvovex.example.PluginsExample;
import example.GameServers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Game;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BKPluginsSDKTest {

  private static final String PLUGINS = "cn.pelvovex.Plugins";
  private static final String DOWNLOAD = "http://init.plugins-host.example/download/plugins-25.apk";
  private static final String INFO = "https://init.plugins-host.example/mobile/plugins.php";

  private ActivityController<PluginsExample.Host> controller;
  private PluginsExample.Host host;
  private BKPluginsSDK sdk;
  private ShadowActivity activity;

  @Before
  public void setUp() throws Exception {
    GameServers.start(null);
    // pluginWechat and pluginAlipay are the paytype values expected on the pay intents below: 2
    // for pay type 1 and 3 for pay type 2.
    GameServers.pluginVersion = 25;
    GameServers.pluginUrl = DOWNLOAD;
    GameServers.pluginWechat = 2;
    GameServers.pluginAlipay = 3;
    // Cleared so each test sees only the callbacks it caused.
    Game.output.reset();
    controller = Robolectric.buildActivity(PluginsExample.Host.class).setup();
    host = controller.get();
    sdk = host.sdk;
    activity = shadowOf(host);
    // resume取得插件信息后, 版本24的插件需要更新
    Game.install(PLUGINS, 24);
    // The info answer arrives asynchronously, so the test polls here instead of assuming it has
    // landed.
    Game.waitFor(() -> !sdk.check());
    // Drops the dialog raised by that failing check so prompt() reads the test's own dialog.
    ShadowAlertDialog.reset();
  }

  @After
  public void tearDown() {
    controller.destroy();
  }

  /**
   * An 8x8 image is enough for the share calls to carry non-empty bytes.
   */
  private static Bitmap bitmap() {
    return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
  }

  /**
   * Runs queued main-looper messages, where BKPluginsHandler does its work.
   */
  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The prompt's message; its ok is clicked and must open the plug-in's download URL. */
  private String prompt() {
    idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(dialog).getMessage().toString();
    // Confirming must start an ACTION_VIEW of DOWNLOAD; reset clears the dialog for the next
    // prompt.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Intent download = activity.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertEquals(DOWNLOAD, download.getDataString());
    ShadowAlertDialog.reset();
    return message;
  }

  @Test
  public void resumeTakesThePluginInfoFromTheServer() throws Exception {
    // The Host's resume in setUp has already asked the info URL once.
    assertTrue(GameServers.asked.containsKey(INFO));
    // Installing 25 matches the advertised version, so check passes and pay calls go through.
    Game.install(PLUGINS, 25);
    assertTrue(sdk.check());
    assertTrue(sdk.pay("gold", "B1", "6", 1, 0));
    assertEquals(2, activity.getNextStartedActivity().getIntExtra("paytype", 0));
    assertTrue(sdk.pay("gold", "B2", "6", 2, 9));
    assertEquals(3, activity.getNextStartedActivity().getIntExtra("paytype", 0));

    // 回答不是JSON时隔一会儿再问
    GameServers.garbled.add("/init.plugins-host.example/mobile/plugins.php");
    // A fresh SDK makes its own request, which brings the ask count from 1 to 2.
    BKPluginsSDK other = new BKPluginsSDK();
    other.init(host, host);
    other.resume();
    Game.waitFor(() -> GameServers.asked.get(INFO) >= 2);
    // After a reply that is not JSON, the retry is expected to wait longer than one second, so the
    // count must still be 2.
    Thread.sleep(1000);
    assertEquals(2, (int) GameServers.asked.get(INFO));
  }

  @Test
  public void checkPromptsToInstallOrUpdateThePlugin() {
    // With no plug-in the prompt offers to install; with version 24 it offers to update.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PLUGINS);
    assertFalse(sdk.check());
    assertEquals("该功能需要安装晨星插件后才能使用，是否安装？", prompt());
    Game.install(PLUGINS, 24);
    assertFalse(sdk.auth());
    assertEquals("该功能需要更新晨星插件后才能使用，是否更新？", prompt());

    // With pluginVersion 0 the test expects per-call minimums to remain: 16 is too old for
    // share_image and 20 too old for share_mini_program.
    GameServers.pluginVersion = 0;
    Game.install(PLUGINS, 16);
    assertFalse(sdk.share_image(bitmap(), 0));
    assertEquals("该功能需要更新晨星插件后才能使用，是否更新？", prompt());
    Game.install(PLUGINS, 20);
    assertFalse(sdk.share_mini_program("t", "m", "u", "gh_1", "/p", bitmap(), 0));
    assertEquals("该功能需要更新晨星插件后才能使用，是否更新？", prompt());
  }

  @Test
  public void pluginRunsEachJobAndItsAnswersReachTheCaller() throws Exception {
    Game.install(PLUGINS, 25);
    String ret = host.getPackageName() + ".PLUGINS_RET_";
    assertTrue(sdk.auth());
    assertTrue(sdk.share("t", "m", "https://x.example", bitmap(), 1));
    assertTrue(sdk.pay("gold", "B3", "6", 1, 0));
    assertTrue(sdk.pay("gold", "B4", "6", 2, 9));
    assertTrue(sdk.share_image(bitmap(), 0));
    assertTrue(sdk.share_mini_program("t", "m", "u", "gh_1", "/p", bitmap(), 0));
    // Slot 0 is left unused so started[i] lines up with job number i.
    Intent[] started = new Intent[7];
    // Started intents come back newest first, so the loop runs 6 down to 1: auth 1, share 2, pay
    // type 1 is job 3, pay type 2 is job 4, image share 5, mini program 6.
    for (int i = 6; i >= 1; i--) {
      started[i] = activity.getNextStartedActivity();
      assertEquals("cn.pelvovex.action.PLUGINS" + i, started[i].getAction());
      // Each job carries the broadcast action its answer must use, matching the receiver's
      // PLUGINS_RET_i.
      assertEquals(ret + i, started[i].getStringExtra("action"));
    }
    assertEquals("YOUR_WECHAT_APP_ID", started[1].getStringExtra("appid"));
    assertTrue(started[2].getByteArrayExtra("icon").length > 0);
    // A price of "6" goes out as "600" on job 3 but stays "6" on job 4.
    assertEquals("600", started[3].getStringExtra("price"));
    assertEquals("YOUR_WECHAT_MCH_ID", started[3].getStringExtra("mchid"));
    assertEquals("6", started[4].getStringExtra("price"));
    assertEquals(9, started[4].getIntExtra("channel", 0));
    assertTrue(started[5].getByteArrayExtra("image").length > 0);
    assertEquals("gh_1", started[6].getStringExtra("username"));

    // Answers arrive both ways: jobs 1, 6 and 3 by broadcast through the receiver, job 4 through
    // onActivityResult.
    host.sendBroadcast(new Intent(ret + 1).putExtra("code", 0).putExtra("msg", "ok").putExtra("data", "c0de"));
    host.sendBroadcast(new Intent(ret + 6).putExtra("code", -2).putExtra("msg", "cancel"));
    host.sendBroadcast(new Intent(ret + 3).putExtra("code", 0).putExtra("msg", "paid"));
    host.onActivityResult(1, 0, new Intent(ret + 4).putExtra("code", 1).putExtra("msg", "fail"));
    // Pay callbacks carry which pay type answered: job 3 reports 1 and job 4 reports 2.
    idle();
    assertTrue(Game.output.toString().contains(
        "on_auth_ret(0, ok, c0de)\non_share_ret(-2, cancel)\non_pay_ret(1, 0, paid)\non_pay_ret(2, 1, fail)\n"));
  }

  @Test
  public void permissionsReportWhetherEveryForcedOneIsGranted() {
    String[] forces = {Manifest.permission.RECORD_AUDIO};
    String[] needs = {Manifest.permission.CAMERA};
    int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
    // Neither permission is held yet, so both are requested at once.
    sdk.request_permissions(forces, needs);
    idle();
    assertEquals(2, activity.getLastRequestedPermission().requestedPermissions.length);
    // Forced one denied gives 1; forced granted and optional denied gives 0; an empty answer while
    // the forced one is not held gives 1.
    host.onRequestPermissionsResult(0, new String[] {forces[0], needs[0]}, new int[] {denied, granted});
    host.onRequestPermissionsResult(0, new String[] {forces[0], needs[0]}, new int[] {granted, denied});
    host.onRequestPermissionsResult(0, new String[0], new int[0]);
    idle();
    // Once both are held, the next request reports 0 without asking.
    shadowOf(host.getApplication()).grantPermissions(forces[0], needs[0]);
    sdk.request_permissions(forces, needs);
    idle();
    assertTrue(Game.output.toString().contains(
        "on_permission_ret(1)\non_permission_ret(0)\non_permission_ret(1)\non_permission_ret(0)\n"));
  }

  @Test
  public void audioRecordAsksForItsPermissionsThenWritesAWav() throws Exception {
    // Without MODIFY_AUDIO_SETTINGS and RECORD_AUDIO, start returns -1 and requests both in that
    // order.
    assertEquals(-1, sdk.start_audio_record());
    assertArrayEquals(new String[] {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO},
        activity.getLastRequestedPermission().requestedPermissions);
    shadowOf(host.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO);
    assertTrue(sdk.start_audio_record() > 0);
    Thread.sleep(50);
    byte[] wav = Files.readAllBytes(Paths.get(sdk.finish_audio_record(0)));
    // The header is read little-endian as a 44-byte PCM WAV: RIFF size is file length minus 8, one
    // channel at 44100 Hz, byte rate 44100 × 2 = 88200, block align 2, 16 bits, data size file
    // length minus 44.
    ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    assertEquals(wav.length - 8, header.getInt(4));
    assertEquals(1, header.getShort(22));
    assertEquals(44100, header.getInt(24));
    assertEquals(88200, header.getInt(28));
    assertEquals(2, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals(wav.length - 44, header.getInt(40));

    // 刚开始就结束也得到录音
    assertTrue(sdk.start_audio_record() > 0);
    assertFalse(sdk.finish_audio_record(0).isEmpty());
  }

  @Test
  public void smsOpensTheSmsAppWithTheDecodedText() {
    // Text with a space, an ampersand and non-ASCII must reach sms_body unchanged after the
    // handler's URL decoding.
    assertTrue(sdk.send_sms("10086", "查询 余额&1"));
    idle();
    Intent sms = activity.getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("smsto:10086", sms.getDataString());
    assertEquals("查询 余额&1", sms.getStringExtra("sms_body"));
  }

  @Test
  public void createImageReportsAFileOfThatSize() {
    assertTrue(sdk.create_image(7, 64, 32));
    idle();
    String out = Game.output.toString();
    // 23 is the length of "on_create_image_ret(7, ", so the path runs from there to the next ')'.
    String path = out.substring(out.indexOf("on_create_image_ret(7, ") + 23, out.indexOf(")", out.indexOf("on_create_image_ret(7, ")));
    Bitmap image = BitmapFactory.decodeFile(path);
    // The PNG must have the requested 64x32 size, whatever the window's size.
    assertEquals(64, image.getWidth());
    assertEquals(32, image.getHeight());
  }

  @Test
  public void clipboardGivesBackWhatWasSet() {
    // A round trip through the clipboard must keep non-ASCII text intact.
    sdk.set_clipboard_data("邀请码 8848");
    assertEquals("邀请码 8848", sdk.get_clipboard_data());
  }
}
