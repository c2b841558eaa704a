/*
 * Checks the library update run at launch. A fresh boot leaves a copy in the files directory whose
 * MD5 matches the served library, and the library is flagged as loaded. Three failures follow in
 * turn: a 500 from the update query, a 500 from the download, and a zip holding a junk library.
 * Each must show its own dialog, and Retry must update again until the game goes on.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.GameServers;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@After
	public void tearDown() {
		Game.stop();
	}

	@Test
	public void freshInstallLoadsTheServedLibraryAndTheGameGoesOn() throws Exception {
		Cocos2dxActivity activity = Game.boot();
		// Equal digests show the served zip was unpacked byte for byte into the files directory.
		assertEquals(MD5.getFileDigest("target/native/libcocos2dcpp.so"),
				MD5.getFileDigest(new File(activity.getFilesDir(), "libcocos2dcpp.so").getPath()));
		assertTrue(Cocos2dxHandler.mSoLoaded);
		assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
	}

	@Test
	public void failedUpdateShowsItsDialogWhoseRetryUpdatesAgain() throws Exception {
		// The empty temp file is zipped in place of the library, while update.php still announces
		// the real library's MD5. The mismatch drives the third message.
		File junk = File.createTempFile("junk", ".so");
		String[][] failures = {
			{ "/init.gamehost.example/mobile/update.php", "检测到网络异常,请确认网络连接正常后再重新尝试" },
			{ "/init.gamehost.example/download/libcocos2dcpp.zip", "更新时发生异常,请检查网络或手机内存是否正常" },
			{ null, "更新时发生异常,请联系管理员解决或重新尝试" } };
		Cocos2dxActivity activity = Game.boot();
		for (String[] failure : failures) {
			new File(activity.getFilesDir(), "libcocos2dcpp.so").delete();
			if (failure[0] != null) {
				GameServers.failing.add(failure[0]);
			} else {
				GameServers.zipped = junk;
			}
			Game.send(Cocos2dxHandler.HANDLER_UPDATE, null);
			android.app.Dialog dialog = Game.dialog(failure[1]);
			// Failures are cleared before Retry is clicked, so the retried update succeeds and
			// prints nativecontinue().
			GameServers.failing.clear();
			GameServers.zipped = null;
			Game.click(dialog, "重试");
			Game.waitPrinted("nativecontinue()");
			// Clearing the captured output keeps the next round's wait from matching this round's
			// nativecontinue() line.
			Game.output.reset();
		}
	}
}
