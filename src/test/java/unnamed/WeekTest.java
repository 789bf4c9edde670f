/*
 * Drives one running game through the end of a week, its results, the pause menu, game over and
 * the high scores. The game is started once in start(), so each test starts where the one before
 * it stopped. The helpers send key presses and menu choices through Harness and wait for numbered
 * screens. Results are checked through the static GameState fields and the "save" record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The end of the week, its results, the pause menu, game over and the high scores. One MIDlet
 * runs through the methods in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeekTest {
	private static final int POUND = 35, NUM0 = 48;

	/**
	 * Runs once for the whole class, so every test shares this one game.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Harness.toMainMenu();
		Harness.newGame();
	}

	/**
	 * Reads GameState.current each time instead of keeping it, because Continue and new games can
	 * change what it holds.
	 */
	private static GameState state() {
		return GameState.current;
	}

	/** Sends the first crew member on the first goods job. */
	private static Settings staffGoods() throws Exception {
		Harness.openTab(1);
		Harness.waitForScreen(3);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(6);
		// Takes the card before choosing 686, so the caller can later read the reward and score
		// changes this job records.
		Settings job = Harness.top().card;
		Harness.choose(686);
		Harness.waitForScreen(7);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(23);
		Harness.press(Harness.FIRE);
		// The number of right soft presses needed to reach the board isn't fixed, so this keeps
		// pressing until screen 1 shows.
		while (Harness.screen() != 1) {
			Harness.press(Harness.RIGHT_SOFT);
		}
		return job;
	}

	/** Ends the week from the board up to the week's events. */
	private static void endWeek() throws Exception {
		Harness.choose(685);
		Harness.waitForScreen(10);
		Harness.choose(685);
		// The first OK settles the count-up, the next one leaves for the events.
		while (Harness.screen() == 10) {
			Harness.choose(693);
		}
		Harness.waitForScreen(11);
	}

	/**
	 * Sends '#' and then exactly four digits, thousands first: for 3006 the loop sends 3, 0, 0 and
	 * 6. Any digit above the thousands is dropped.
	 */
	private static void cheat(int code) throws Exception {
		Harness.press(POUND);
		for (int d = 1000; d > 0; d /= 10) {
			Harness.press(NUM0 + code / d % 10);
		}
	}

	/** Paints a whole frame as the host does; a picture the preload left out throws here. */
	private static void paintFrame() {
		PokerGame game = PokerGame.instance;
		// All three flags are set so that this paint draws every layer, not only the parts marked
		// as changed.
		game.needsBackgroundRepaint = game.needsInfoRepaint = game.needsFullRepaint = true;
		// Paints onto a 240 x 320 off-screen image, so no display is needed.
		GameCanvas.instance.paint(Image.createImage(240, 320).getGraphics());
	}

	/** The top rank by cheat 3006, its message closed. */
	private static void topRank() throws Exception {
		cheat(3006);
		Harness.waitForScreen(23);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(1);
	}

	private static void newGameFromGameOver() throws Exception {
		Harness.choose(693);
		Harness.waitForScreen(25);
		Harness.press(Harness.RIGHT_SOFT);
		Harness.waitForScreen(0);
		Harness.newGame();
	}

	@Test
	public void a_weekPassesWithDateSaveRewardsBarsAndEvents() throws Exception {
		Settings job = staffGoods();
		int coins = state().coins;
		endWeek();
		int events = 0;
		// A queue row counts as an event only when its first entry is not negative.
		for (int i = 0; i < HandUtils.replayQueue.length; i++) {
			if (HandUtils.replayQueue[i][0] >= 0) {
				events++;
			}
		}
		// The events screen lists one item more than the events that were counted.
		assertEquals(events + 1, Harness.top().items.size());
		assertEquals(0, HandUtils.queueIndex);
		assertEquals(9, state().dayOfMonth);
		assertEquals(1, GameState.turnCount);
		// The job's pending reward has been added to the coins that were held before the week
		// ended.
		assertEquals(coins + job.pendingReward, state().coins);
		// The first week's jobs always succeed: goods raise the first bar by 20.
		assertEquals(20, job.scoreChanges[0]);
		assertEquals(50, GameState.resources[0]);
		assertTrue(GameState.saveValid);
		RecordStore rs = RecordStore.openRecordStore("save", false);
		assertEquals(1, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		Harness.choose(693);
		Harness.waitForScreen(1);
	}

	@Test
	public void b_fullBarsRaiseTheRank() throws Exception {
		// Every bar is filled to 500, so the next week's end should raise the tier to 1.
		GameState.resources = new int[] { 500, 500, 500 };
		endWeek();
		Harness.choose(693);
		Harness.waitForScreen(23);
		assertEquals(1, state().tier);
		assertEquals(125, GameState.scale);
		assertEquals(718, Harness.top().bodyTextId);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(1);
	}

	@Test
	public void c_caughtCrewMemberLeavesTheHand() throws Exception {
		cheat(3003);
		assertTrue(Settings.isAutoPlay);
		Settings job = staffGoods();
		Settings crew = job.opponent;
		endWeek();
		Harness.choose(693);
		Harness.waitForScreen(23);
		assertEquals(717, Harness.top().bodyTextId);
		// The crew member taken from the job before the week ended must no longer be in the hand.
		assertFalse(state().hand.contains(crew));
		assertNull(state().selectedCard);
		Harness.press(Harness.FIRE);
		// Sending the same cheat code again turns auto-play back off, so the later tests play
		// normally.
		cheat(3003);
		assertFalse(Settings.isAutoPlay);
	}

	@Test
	public void d_pauseOnTheBoardOpensThePauseMenu() throws Exception {
		Harness.pause();
		Harness.waitForScreen(15);
		Harness.resume();
		Harness.choose(115);
		Harness.waitForScreen(1);
	}

	@Test
	public void e_saveAndQuitThenContinueRestoresTheWeek() throws Exception {
		Harness.pauseMenu(715);
		Harness.waitForScreen(0);
		int week = GameState.turnCount;
		int day = state().dayOfMonth;
		int crew = state().hand.size();
		// Replaces the state with a fresh one and zeroes the week count. The checks after Continue
		// can then pass only if the values come from the save.
		GameCanvas.instance.stateRef = new GameState();
		GameState.turnCount = 0;
		Harness.choose(662);
		Harness.waitForScreen(1);
		assertEquals(week, GameState.turnCount);
		assertEquals(day, state().dayOfMonth);
		assertEquals(1, state().tier);
		assertEquals(crew, state().hand.size());
	}

	@Test
	public void f_bankruptcyEndsTheGameAndTheSaveNoLongerCounts() throws Exception {
		// With no coins left, the end of this week leads to game over.
		state().coins = 0;
		endWeek();
		Harness.choose(693);
		Harness.waitForScreen(28);
		assertEquals(724, Harness.top().bodyTextId);
		assertTrue(state().hardMode);
		assertFalse(GameState.saveValid);
		// No high score: the table comes next, then the main menu without Continue.
		newGameFromGameOver();
	}

	@Test
	public void g_year1990EndsTheGameAndTheNameIsStored() throws Exception {
		cheat(3000);
		cheat(3008);
		assertEquals(31, state().dayOfMonth);
		endWeek();
		Harness.choose(693);
		Harness.waitForScreen(28);
		assertEquals(726, Harness.top().bodyTextId);
		int score = state().coins;
		Harness.choose(693);
		Harness.waitForScreen(26);
		// Each -1 presses RIGHT to move to the next letter. The runs of 2s are one, two and three
		// presses, which type "ABC".
		int[] keys = { 2, -1, 2, 2, -1, 2, 2, 2 };
		for (int i = 0; i < keys.length; i++) {
			Harness.press(keys[i] < 0 ? Harness.RIGHT : NUM0 + keys[i]);
		}
		assertEquals("ABC", ((MenuItem) Harness.top().items.elementAt(0)).getText());
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(25);
		assertEquals("ABC", GameState.highNames[4]);
		assertEquals(score, GameState.highScores[4]);
		// Clears the name in memory and reloads it, which shows the name was written to storage.
		GameState.highNames[4] = null;
		GameState.loadHighScores();
		assertEquals("ABC", GameState.highNames[4]);
		Harness.press(Harness.RIGHT_SOFT);
		Harness.waitForScreen(0);
		Harness.newGame();
	}

	@Test
	public void h_retiringEndsTheGame() throws Exception {
		Harness.pauseMenu(716);
		Harness.waitForScreen(27);
		Harness.choose(20);
		Harness.waitForScreen(28);
		assertEquals(727, Harness.top().bodyTextId);
	}

	@Test
	public void i_continueAndNewGameAfterASaveAtTheTopRankPaint() throws Exception {
		// Starts from the game-over screen that h left open.
		newGameFromGameOver();
		topRank();
		Harness.pauseMenu(715);
		Harness.waitForScreen(0);
		Harness.choose(662);
		Harness.waitForScreen(1);
		paintFrame();
		Harness.pauseMenu(715);
		Harness.waitForScreen(0);
		Harness.choose(663);
		Harness.waitForScreen(27);
		Harness.choose(20);
		// FIRE is pressed after choosing 20, and only then does screen 17 appear.
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(17);
		Harness.choose(693);
		Harness.waitForScreen(1);
		assertEquals(0, GameState.theme);
		paintFrame();
	}

	@Test
	public void j_theTopRankEndsTheGameWithCode4() throws Exception {
		topRank();
		Harness.choose(685);
		Harness.waitForScreen(28);
		assertEquals(725, Harness.top().bodyTextId);
	}
}
