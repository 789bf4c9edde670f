/*
 * Drives the poker table, a HandUtils that takes over the canvas from PokerGame. The practice
 * tests enter from main-menu row 664 and leave through quitToMainMenu, so each starts again at
 * screen 0. Test d then starts a career there and ends on the board. tableMenu steps the table's
 * own action list by text id rather than by screen rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The poker table from the main menu and from the career, and the table's own menu. One MIDlet
 * runs through the methods in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerTest {
	/**
	 * The key code of '*', which opens the table's menu.
	 */
	private static final int STAR = 42;

	@BeforeClass
	public static void start() throws Exception {
		Harness.toMainMenu();
	}

	private static HandUtils table() throws Exception {
		Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				// A null nextScreen means no screen switch is still pending.
				return GameCanvas.currentScreen instanceof HandUtils && GameCanvas.nextScreen == null;
			}
		}, "the poker table");
		return (HandUtils) GameCanvas.currentScreen;
	}

	/** Opens the table's menu (the * key) and selects the row showing textId. */
	private static void tableMenu(final HandUtils table, int textId) throws Exception {
		// The table takes no keys while its pictures load or the cards are dealt.
		for (int i = 0; table.state != 10; i++) {
			if (i > 100) {
				throw new AssertionError("the table's menu did not open");
			}
			// Each press waits until the game reads it; the loop treats state 10 as the open menu,
			// and 100 presses bound the wait.
			Harness.press(STAR);
		}
		// The first column of each actionTable row holds that row's text id.
		while (HandUtils.actionTable[table.actionIndex][0] != textId) {
			Harness.press(Harness.DOWN);
		}
		Harness.press(Harness.FIRE);
	}

	/** The yes/no rows start on no; up moves to yes. */
	private static void answerYes() throws Exception {
		Harness.press(Harness.UP, Harness.FIRE);
	}

	private static void quitToMainMenu(HandUtils table) throws Exception {
		tableMenu(table, 417);
		answerYes();
		Harness.waitForScreen(0);
		assertSame(PokerGame.instance, GameCanvas.currentScreen);
	}

	@Test
	public void a_practicePokerStartsWith1000ASeatAndQuitsToTheMainMenu() throws Exception {
		Harness.choose(664);
		HandUtils table = table();
		assertEquals(0, GameState.gameMode);
		assertEquals(1000, table.baseWidth);
		int chips = table.pot;
		for (int i = 0; i < 4; i++) {
			chips += table.hands[i].remaining;
		}
		// Four seats of 1000 each: the pot plus every seat's chips must still total 4000.
		assertEquals(4000, chips);
		quitToMainMenu(table);
	}

	@Test
	public void b_speedChangesTheTimingsAtOnce() throws Exception {
		Harness.choose(664);
		HandUtils table = table();
		int level = GameState.pokerSpeed;
		tableMenu(table, 211);
		// Speed cycles from 1 to 5, so 5 goes to 1 and 3 to 4; spacingA is (5 - speed) × 10, so
		// speed 4 gives 10.
		assertEquals(level % 5 + 1, GameState.pokerSpeed);
		assertEquals((5 - GameState.pokerSpeed) * 10, table.spacingA);
		Harness.press(Harness.RIGHT_SOFT);
		quitToMainMenu(table);
	}

	@Test
	public void c_rulesReturnToTheSameTable() throws Exception {
		Harness.choose(664);
		HandUtils table = table();
		tableMenu(table, 59);
		Harness.waitForScreen(16);
		Harness.press(Harness.RIGHT_SOFT);
		// Closing the rules must return the same table object, not a new deal.
		assertSame(table, table());
		quitToMainMenu(table);
	}

	@Test
	public void d_careerPokerPlaysTheTierStackAndAddsTheResultToCash() throws Exception {
		Harness.newGame();
		// Set before the tab opens, so the table's stack is chipTargets[1].
		GameState.current.tier = 1;
		int coins = GameState.current.coins;
		Harness.openTab(5);
		final HandUtils table = table();
		assertEquals(1, GameState.gameMode);
		assertEquals(PokerGame.chipTargets[1], table.baseWidth);
		tableMenu(table, 118);
		answerYes();
		Harness.waitForScreen(45);
		assertEquals(640, Harness.top().bodyTextId);
		// Cash changes by the final stack minus the stake: e.g. a final stack of 1500 against a
		// stake of 1000 adds 500.
		assertEquals(coins + table.hands[0].remaining - table.baseWidth, GameState.current.coins);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(1);
	}
}
