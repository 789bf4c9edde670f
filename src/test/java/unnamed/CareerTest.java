/*
 * Plays one career on a single running MIDlet in name order, so each test inherits the cash, jobs
 * and crew the earlier tests left. The tests steer the game only through Harness key presses and
 * row choices. They then read GameState.current and the open card to check the result.
 * openFirstJob and backToBoard keep every test starting and ending on the board, screen 1, which
 * is where openTab must begin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The career from the main menu: new game, the board's jobs, crew, fixed bets, balance, and
 * continue. One MIDlet runs through the methods in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
	/**
	 * Board tab indices; openFirstJob maps them to the list screens 3, 4 and 5.
	 */
	private static final int GOODS = 1, LOANS = 2, PROTECTION = 3;

	@BeforeClass
	public static void start() throws Exception {
		Harness.toMainMenu();
	}

	private static GameState state() {
		return GameState.current;
	}

	/** Opens a job list from the board and the first job in it. */
	private static Settings openFirstJob(int tab) throws Exception {
		Harness.openTab(tab);
		// The list's screen kind is 3 + tab - 1, so LOANS 2 waits for screen 4; FIRE then opens
		// the selected job as screen 6.
		Harness.waitForScreen(3 + tab - 1);
		Harness.press(Harness.FIRE);
		Harness.waitForScreen(6);
		return Harness.top().card;
	}

	private static void backToBoard() throws Exception {
		// Each RIGHT_SOFT backs out one screen, so this returns to the board from any depth.
		while (Harness.screen() != 1) {
			Harness.press(Harness.RIGHT_SOFT);
		}
	}

	@Test
	public void a_newGameReachesTheBoardWithJobsCardsAndCrew() throws Exception {
		Harness.newGame();
		assertTrue(GameState.autoPlay);
		for (int i = 0; i < 3; i++) {
			assertFalse(state().cards[i].isEmpty());
		}
		assertEquals(0, state().fixedCards[0].mode);
		assertEquals(1, state().fixedCards[1].mode);
		assertEquals(5, state().hand.size());
		assertEquals(10000, state().coins);
	}

	@Test
	public void b_sendingCrewChargesTheFeeAndCallingBackRefundsIt() throws Exception {
		Settings job = openFirstJob(GOODS);
		int before = state().coins;
		Harness.choose(686);
		Harness.waitForScreen(7);
		// FIRE sends the row selected by default, which must be the hand's first crew member.
		Settings crew = (Settings) state().hand.elementAt(0);
		Harness.press(Harness.FIRE);
		assertSame(crew, job.opponent);
		assertSame(job, crew.challengerLink);
		// E.g. 10000 before and 9900 after gives a fee of 100, and pending must hold that same
		// amount.
		int fee = before - state().coins;
		assertTrue(fee > 0);
		assertEquals(fee, state().pending);
		Harness.waitForScreen(23);
		Harness.press(Harness.FIRE);
		// Once screen 23 is closed, the job row showing 687 must clear the opponent and return the
		// exact starting cash.
		Harness.choose(687);
		assertNull(job.opponent);
		assertEquals(before, state().coins);
		backToBoard();
	}

	@Test
	public void c_loanIsAcceptedAtItsLimitAndRefusedAbove() throws Exception {
		Settings loan = openFirstJob(LOANS);
		MenuItem rate = (MenuItem) Harness.top().items.elementAt(0);
		// The value is written directly rather than stepped by keys; maxBet + 1 is over the limit,
		// so the loan must stay unlocked.
		rate.value = loan.maxBet + 1;
		Harness.choose(688);
		assertFalse(loan.isLocked);
		Harness.press(Harness.FIRE);
		int before = state().coins;
		// The row is fetched again because the game thread may rebuild the panel's rows.
		rate = (MenuItem) Harness.top().items.elementAt(0);
		rate.value = loan.maxBet;
		Harness.choose(688);
		assertTrue(loan.isLocked);
		assertEquals(loan.maxBet, loan.bonusRate);
		assertEquals(before - loan.betAmount, state().coins);
		Harness.press(Harness.FIRE);
		backToBoard();
	}

	@Test
	public void d_priceAndFeeRowsChangeTheCard() throws Exception {
		Settings goods = openFirstJob(GOODS);
		int price = goods.scale;
		Harness.press(Harness.RIGHT);
		assertEquals(price + 1, goods.scale);
		backToBoard();
		Settings protection = openFirstJob(PROTECTION);
		// RIGHT adds one multiplierStep to the fee and leaves multiplier at 1, so the card started
		// with no steps above its base.
		int fee = protection.getValue(0);
		Harness.press(Harness.RIGHT);
		assertEquals(fee + protection.multiplierStep, protection.getValue(0));
		assertEquals(1, protection.multiplier);
		backToBoard();
	}

	@Test
	public void e_raceRunEndsInState7AndChangesCashByTheResult() throws Exception {
		Harness.openTab(0);
		Harness.waitForScreen(2);
		Harness.choose(713);
		Harness.waitForScreen(8);
		final Settings race = Harness.top().card;
		int before = state().coins;
		Harness.press(Harness.RIGHT, Harness.RIGHT);
		assertEquals(2, race.getValue(1));
		// totalCoins already leaves out the bet of 2: e.g. 9000 before gives 8998.
		assertEquals(before - 2, state().totalCoins());
		Harness.choose(692);
		Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return race.state == 7 && Harness.top().items.isEmpty();
			}
		}, "the end of the race");
		assertEquals(before + race.leftover, state().coins);
		assertEquals(0, state().pendingCoins);
		// leftover is -2 when the stake of 2 is lost, or a positive win otherwise.
		assertTrue(race.leftover == -2 || race.leftover > 0);
		backToBoard();
	}

	@Test
	public void f_balanceShowsTheComputedIncome() throws Exception {
		Settings goods = openFirstJob(GOODS);
		// Staffs the first goods job so that the balance has income to show.
		Harness.choose(686);
		Harness.waitForScreen(7);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		backToBoard();
		Harness.openTab(4);
		Harness.waitForScreen(9);
		MenuItem income = (MenuItem) Harness.top().items.elementAt(2);
		// The staffed goods job pays price times amount; the loan given this week adds nothing.
		assertEquals(goods.scale * goods.stake, income.value);
		state().computeIncome();
		assertEquals(state().income, income.value);
		backToBoard();
	}

	@Test
	public void g_continueAfterSaveAndQuitRestoresCashDateAndCards() throws Exception {
		Harness.pauseMenu(715);
		Harness.waitForScreen(0);
		int coins = state().coins;
		int jobs = state().cards[0].size() + state().cards[1].size() + state().cards[2].size();
		Settings firstLoan = (Settings) state().cards[1].elementAt(0);
		// A restart loses everything in memory.
		GameCanvas.instance.stateRef = new GameState();
		Harness.choose(662);
		Harness.waitForScreen(1);
		assertEquals(coins, state().coins);
		assertEquals(2, state().dayOfMonth);
		assertEquals(1, state().month);
		assertEquals(1950, state().year);
		assertEquals(jobs, state().cards[0].size() + state().cards[1].size() + state().cards[2].size());
		Settings loan = (Settings) state().cards[1].elementAt(0);
		// The reloaded loan is a new object, so it is matched by its fields rather than by
		// identity.
		assertEquals(firstLoan.spriteId, loan.spriteId);
		assertEquals(firstLoan.betAmount, loan.betAmount);
		assertNotNull(state().fixedCards[1]);
	}
}
