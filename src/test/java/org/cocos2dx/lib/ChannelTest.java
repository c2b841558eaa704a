/*
 * Robolectric tests for the channel SDK path. Each boots the game through Game, sends a channel
 * message to Cocos2dxHandler and waits for the native callback the game would receive, as printed
 * to Game.output. tearDown clears SdkLoader.initFailure and stops the game so no state carries
 * into the next test.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertThrows;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.preload.SdkLoader;
import example.GameServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@After
	public void tearDown() {
		SdkLoader.initFailure = null;
		Game.stop();
	}

	@Test
	public void loginTellsTheGameItsSession() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_CHANNEL_LOGIN, null);
		// The session id varies, so only its "sid-" prefix is matched.
		Game.waitFor(() -> Game.output.toString().contains("nativechannellogincallback(0, sid-"));
	}

	@Test
	public void channelPayTellsTheGameWhetherTheOrderWasPaid() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_CHANNEL_PAY, Game.order("U1"));
		// Order U1 reports fail until GameServers.pay marks it paid; sending the same order again
		// then reports success.
		Game.waitPrinted("nativechannelpaycallback(1, fail)");
		GameServers.pay("U1");
		Game.send(Cocos2dxHandler.HANDLER_CHANNEL_PAY, Game.order("U1"));
		Game.waitPrinted("nativechannelpaycallback(0, success)");
	}

	@Test
	public void logoutTellsTheGame() throws Exception {
		Game.boot();
		Game.send(Cocos2dxHandler.HANDLER_CHANNEL_LOGOUT, null);
		Game.waitPrinted("nativechannellogoutcallback(0, success)");
	}

	@Test
	public void sdkRefusesCallsItCannotServe() throws Exception {
		Cocos2dxActivity activity = Game.boot();
		UCGameSdk sdk = UCGameSdk.defaultSdk();
		// Each call lacks what it needs: no activity, empty pay params, null role data, an unknown
		// service.
		assertThrows(AliLackActivityException.class, () -> sdk.exit(null, null));
		assertThrows(IllegalArgumentException.class, () -> sdk.pay(activity, new SDKParams()));
		assertThrows(IllegalArgumentException.class, () -> sdk.submitRoleData(activity, null));
		assertThrows(IllegalArgumentException.class, () -> sdk.execute(activity, new SDKParams().put("service", "x")));
	}

	@Test
	public void initFailureRefusesCallsAndOffersARetry() throws Exception {
		// With init set to fail, start shows the retry dialog and login throws
		// AliNotInitException; clearing the failure and pressing retry lets the boot finish with
		// nativecontinue().
		SdkLoader.initFailure = "网络错误";
		Cocos2dxActivity activity = Game.start();
		android.app.Dialog dialog = Game.dialog("游戏初始化失败，请重试");
		assertThrows(AliNotInitException.class, () -> UCGameSdk.defaultSdk().login(activity, null));
		SdkLoader.initFailure = null;
		Game.click(dialog, "重试");
		Game.waitPrinted("nativecontinue()");
	}
}
