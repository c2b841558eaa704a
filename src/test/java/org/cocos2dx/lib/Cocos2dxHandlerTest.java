/*
 * Robolectric tests for the Cocos2dxHandler messages the game sends after Game.boot: dialogs, the
 * edit box, message boxes, URL handling, WeChat requests with no WeChat installed, and storing the
 * user id. Each test sends a HANDLER_ code with its payload, then checks the shown dialog, the
 * started Intent, the printed native callback or shared preferences. tearDown stops the game
 * between tests.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHandlerTest {

	@After
	public void tearDown() {
		Game.stop();
	}

	@Test
	public void applicationReadsItsConfig() {
		// Checks the config constants Cocos2dxApplication holds and that its static context is the
		// running application.
		assertEquals("YOUR_UMENG_APPKEY", Cocos2dxApplication.UMENG_APP_KEY);
		assertEquals("UC", Cocos2dxApplication.UMENG_CHANNEL);
		assertEquals("YOUR_UMENG_MESSAGE_SECRET", Cocos2dxApplication.UMENG_MESSAGE_SECRET);
		assertSame(RuntimeEnvironment.getApplication(), Cocos2dxApplication.mAppContext);
	}

	@Test
	public void dialogShowsTheMessageUntilClosed() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_SHOW_DIALOG, Game.map("title", "公告", "message", "维护中"));
		Dialog dialog = Game.dialog("维护中");
		Game.click(dialog, "确定");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void editBoxGivesTheGameTheText() throws Exception {
		Game.boot();
		// The assertions read 6, 2, 1, 8 as mode, flag, return type and max length: plain text
		// with CAP_WORDS, the Done key, and input cut to 8 characters.
		Game.send(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage("昵称", "abc", 6, 2, 1, 8));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = Game.view(dialog.getWindow().getDecorView(), EditText.class, null);
		assertEquals("abc", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, input.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, input.getImeOptions());
		input.setText("player1234");
		// Fires the editor action directly; the 10-character text comes back as its first 8 and
		// the dialog closes.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Game.waitPrinted("nativeeditboxcallback(player12)");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageBoxTellsTheGameEachAnswer() throws Exception {
		Game.boot();
		// Type 0 shows a single button that answers ok; type 1 also offers a cancel answer.
		Game.send(Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, Game.map("title", "提示", "message", "已领取", "type", "0"));
		Game.click(Game.dialog("已领取"), "确定");
		Game.waitPrinted("nativemessageboxcallback(ok)");
		Game.send(Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, Game.map("title", "提示", "message", "退出?", "type", "1"));
		Game.click(Game.dialog("退出?"), "取消");
		Game.waitPrinted("nativemessageboxcallback(cancel)");
	}

	@Test
	public void urlsOpenInTheBrowserOrTheGamesWebViews() throws Exception {
		ShadowActivity activity = shadowOf(Game.boot());
		// OPEN_URL hands the URL to the system as ACTION_VIEW.
		Game.send(Cocos2dxHandler.HANDLER_OPEN_URL, "https://www.gamehost.example/news");
		Intent intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.gamehost.example/news", intent.getDataString());

		// SHOW_URL opens the URL inside Cocos2dxWebView instead.
		Game.send(Cocos2dxHandler.HANDLER_SHOW_URL, "https://www.gamehost.example/help");
		intent = activity.getNextStartedActivity();
		assertEquals(Cocos2dxWebView.class.getName(), intent.getComponent().getClassName());
		// Building the page from that Intent shows the WebView loaded the URL carried as its data.
		Cocos2dxWebView page = Robolectric.buildActivity(Cocos2dxWebView.class, intent).setup().get();
		assertEquals("https://www.gamehost.example/help", shadowOf(Game.view(page.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());

		// RUN_URL starts Cocos2dxWebGameActivity for a result with request code 12401.
		Game.send(Cocos2dxHandler.HANDLER_RUN_URL, "https://www.gamehost.example/game");
		ShadowActivity.IntentForResult run = activity.getNextStartedActivityForResult();
		assertEquals(Cocos2dxWebGameActivity.class.getName(), run.intent.getComponent().getClassName());
		assertEquals(Uri.parse("https://www.gamehost.example/game"), run.intent.getData());
		assertEquals(12401, run.requestCode);
	}

	@Test
	public void appUrlLaunchesTheAppOnlyWhenInstalled() throws Exception {
		ShadowActivity activity = shadowOf(Game.boot());
		// An app scheme whose app is not installed starts nothing.
		Game.send(Cocos2dxHandler.HANDLER_OPEN_URL, "com.tencent.mm://");
		assertNull(activity.getNextStartedActivity());

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.tencent.mm";
		launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		// Registering a launcher activity for the package makes it resolvable, so SHOW_URL
		// launches that activity instead of a web view.
		Game.install("com.tencent.mm", 1).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
		Game.send(Cocos2dxHandler.HANDLER_SHOW_URL, "com.tencent.mm://");
		assertEquals("com.tencent.mm.ui.LauncherUI", activity.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wechatRequestsWithoutWechatTellTheGameTheyFailed() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_WECHATSHARE, Game.map("title", "t", "messgae", "m", "icon", "icon.png", "url", "https://x.example", "type", "0"));
		// Without WeChat the share reports code 1 with "fail", and a notice dialog appears that
		// must be closed.
		Game.waitPrinted("nativesharewechatcallback(1, fail)");
		Game.click(Game.dialog("请安装微信后再尝试"), "确定");
		// Image and mini-program shares fail the same way; output is reset so each wait sees only
		// its own line.
		for (int what : new int[] { Cocos2dxHandler.HANDLER_WECHATSHARE_IMAGE, Cocos2dxHandler.HANDLER_WECHATSHARE_PROGRAM }) {
			Game.output.reset();
			Game.send(what, null);
			Game.waitPrinted("nativesharewechatcallback(1, fail)");
		}
		Game.send(Cocos2dxHandler.HANDLER_WECHATAUTH, null);
		// Login without WeChat reports -1 with an empty message.
		Game.waitPrinted("nativewechatlogincallback(-1, )");
	}

	@Test
	public void umengInitKeepsTheUserId() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_UMENG_INIT, Game.map("userid", "10086"));
		// The user id is kept under "userid" in the private "bpdata" preferences.
		assertEquals("10086", RuntimeEnvironment.getApplication().getSharedPreferences("bpdata", Context.MODE_PRIVATE).getString("userid", ""));
	}
}
