/*
 * Checks the game's pay requests. Each request goes through the activity's handler, and the test
 * reads what comes back. WeChat and Alipay each open the web-tools activity on a pay page that
 * carries the order's serial. An empty order id, or a pay endpoint that answers 500, ends in a
 * fail callback printed by the game.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import example.GameServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@After
	public void tearDown() {
		Game.stop();
	}

	@Test
	public void wechatAndAlipayOpenThePayPageOfTheOrder() throws Exception {
		ShadowActivity activity = shadowOf(Game.boot());
		String[] pages = new String[2];
		// Index i picks both the pay kind and the expected request code: 12501 for WeChat, 12502
		// for Alipay.
		int[] kinds = { Cocos2dxHandler.HANDLER_WEIXINPAY, Cocos2dxHandler.HANDLER_ALIPAY };
		for (int i = 0; i < 2; i++) {
			// Order ids P0 and P1 differ, so the server gives each one its own serial. That is why
			// the two pages must differ at the end.
			Game.send(kinds[i], Game.order("P" + i));
			Game.waitFor(() -> activity.peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult page = activity.getNextStartedActivityForResult();
			assertEquals(Cocos2dxWebToolsActivity.class.getName(), page.intent.getComponent().getClassName());
			assertEquals(12501 + i, page.requestCode);
			pages[i] = page.intent.getAction();
			assertTrue(pages[i], pages[i].matches("https://open\\.gamehost\\.example/hpay/pay\\.aspx\\?order_serialid=\\d+"));
		}
		assertNotEquals(pages[0], pages[1]);
	}

	@Test
	public void payWithoutAnOrderOrServerFailsToTheGame() throws Exception {
		Game.boot();
		// An empty order id makes the pay endpoint answer type 0 with empty data, and the game
		// must turn that into a fail.
		Game.send(Cocos2dxHandler.HANDLER_WEIXINPAY, Game.order(""));
		Game.waitPrinted("nativeweixinpaycallback(fail)");
		// The failing entry is host plus path, because requests are rewritten to that form before
		// they reach the server.
		GameServers.failing.add("/open.paysite.example/mobile/alipay.php");
		Game.send(Cocos2dxHandler.HANDLER_ALIPAY, Game.order("P9"));
		Game.waitPrinted("nativealipaycallback(fail)");
	}
}
