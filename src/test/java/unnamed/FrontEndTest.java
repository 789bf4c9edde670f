/*
 * Walks a first start in name order on one MIDlet: language screen 31, sound question 30, the
 * splash, main menu 0, options 21, high scores 25 and the exit question 27. Each test continues
 * from the screen the previous one left. Each checks the screen kind and the "opts" or high-score
 * record behind it. The z_ prefix keeps the exit, which stops the game loop, last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The front end from a first start: language, sound question, splash, main menu and its rows.
 * The methods run in name order, one MIDlet through all of them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	/**
	 * Opens the store without creating it and reads record 1; finally closes the store even when
	 * the read throws.
	 */
	private static byte[] record(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	@Test
	public void a_firstStartAsksForTheLanguageWithFontsAndTextsLoaded() {
		assertEquals(31, Harness.screen());
		assertNotNull(GameCanvas.menuFont.glyphImages[0]['A']);
		assertTrue(GameCanvas.digitFont.texts.length >= 662);
		assertEquals("Deutsch", GameCanvas.menuFont.getText(494));
	}

	@Test
	public void b_languageChoiceIsStoredAndReloads() throws Exception {
		Harness.choose(493);
		assertEquals(30, Harness.screen());
		assertEquals(493, GameState.languageCode);
		byte[] opts = record("opts");
		// Bytes 2 and 3 hold the code low byte first: 493 is 0x1ED, stored as 0xED then 0x01, and
		// the 0xff masks undo Java's signed bytes.
		assertEquals(493, (opts[2] & 0xff) | (opts[3] & 0xff) << 8);
		// Overwrites the code in memory, so only the stored record can bring 493 back.
		GameState.languageCode = 571;
		GameState.loadOptions();
		assertEquals(493, GameState.languageCode);
	}

	@Test
	public void c_soundAnswerIsStoredAndTheSplashLeadsToTheMainMenu() throws Exception {
		Harness.choose(20);
		assertTrue(GameState.soundEnabled);
		assertEquals(1, record("opts")[0]);
		assertEquals(1, PokerGame.instance.state);
		Harness.skipSplash();
	}

	@Test
	public void d_optionsToggleChangesTheStoredSound() throws Exception {
		Harness.choose(665);
		assertEquals(21, Harness.screen());
		Harness.choose(116);
		assertFalse(GameState.soundEnabled);
		assertEquals(0, record("opts")[0]);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.screen());
	}

	@Test
	public void e_highScoresComeFromTheHighRecord() throws Exception {
		// The scores are saved, wiped and loaded back, so the screen's five rows must come from
		// the record.
		GameState.highNames = new String[] { "AAA", "BBB", "CCC", "DDD", "EEE" };
		GameState.highScores = new int[] { 1, 2, 3, 4, 5 };
		assertTrue(GameState.saveHighScores());
		GameState.highNames = new String[5];
		GameState.highScores = new int[5];
		assertTrue(GameState.loadHighScores());
		Harness.choose(667);
		assertEquals(25, Harness.screen());
		assertEquals(5, Harness.top().items.size());
		assertEquals("EEE", GameState.highNames[4]);
		assertEquals(5, GameState.highScores[4]);
		Harness.press(Harness.RIGHT_SOFT);
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		Harness.choose(670);
		assertEquals(27, Harness.screen());
		Harness.choose(20);
		Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				// gameThread becomes null only once the game loop has ended.
				return GameCanvas.gameThread == null;
			}
		}, "the game loop to stop");
	}
}
