package org.cocos2dx.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would (the manifest's Application, then Cocos2dxActivity), with the game's servers
 * stood in for on this machine, and runs its boot until the updated game library goes on:
 * mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Nothing is asserted: the test passes as long as boot returns without throwing. stop runs
		// after it so the next test starts fresh.
		Game.boot();
		Game.stop();
	}
}
