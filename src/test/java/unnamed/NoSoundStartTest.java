package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A phone without sound (SOUNDPRESENT N) skips the sound question: PokerGame sends commands 30
 * and 15 to the main menu, which must end in the splash over the main menu like a "no" answer.
 */
public class NoSoundStartTest {
	@Test
	public void languageChoiceGoesThroughThePausableSplashToTheMainMenuWithSoundOff() throws Exception {
		// Takes effect only when this is the JVM's first start.
		Harness.start("/nosound.jad");
		assertEquals(31, Harness.screen());
		Harness.choose(491);
		// The language choice goes straight to the splash (state 1), with no sound question.
		assertEquals(1, PokerGame.instance.state);
		assertFalse(GameState.soundEnabled);
		// A pause in the splash shows the paused overlay until select.
		Harness.pause();
		Harness.resume();
		assertTrue(PokerGame.instance.overlayShown);
		Harness.press(Harness.FIRE);
		assertFalse(PokerGame.instance.overlayShown);
		assertEquals(1, PokerGame.instance.state);
		Harness.skipSplash();
		// Only the main menu is on the panel stack.
		assertEquals(0, PokerGame.instance.panelIndex);
	}
}
