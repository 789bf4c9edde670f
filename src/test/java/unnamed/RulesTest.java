/*
 * Checks single rules on the game's classes directly, mostly without key presses: hand ranks and
 * comparison, chip movement, the calendar, payouts, offers, bets, decay and the save's byte
 * layout. The tests run in no fixed order, and most build a fresh GameState. Private HandUtils
 * methods are reached through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, tested on the game's own classes: poker hands and bets, dates,
 * payouts, offers, bets on the fixed cards, decay and the save's layout.
 */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		// Record stores and GameState.current need the running MIDlet.
		Harness.start();
	}

	/**
	 * Cards are {suit, rank} pairs with rank 0 to 12, where 12 serves as the ace; evaluateHand
	 * runs once all five are added.
	 */
	private static PokerHand hand(int[][] cards) {
		PokerHand hand = new PokerHand(10, 100, 0, 0);
		for (int i = 0; i < cards.length; i++) {
			hand.addCard(cards[i]);
		}
		hand.evaluateHand();
		return hand;
	}

	@Test
	public void everyHandRankFromHighCardToStraightFlush() {
		// The hand at index r must evaluate to rank r, from high card at 0 up through the made
		// hands to straight flush at 8.
		int[][][] hands = {
			{ { 0, 12 }, { 1, 9 }, { 2, 7 }, { 3, 4 }, { 0, 2 } },
			{ { 0, 9 }, { 1, 9 }, { 2, 7 }, { 3, 4 }, { 0, 2 } },
			{ { 0, 9 }, { 1, 9 }, { 2, 4 }, { 3, 4 }, { 0, 2 } },
			{ { 0, 9 }, { 1, 9 }, { 2, 9 }, { 3, 4 }, { 0, 2 } },
			{ { 0, 8 }, { 1, 7 }, { 2, 6 }, { 3, 5 }, { 0, 4 } },
			{ { 2, 12 }, { 2, 9 }, { 2, 7 }, { 2, 4 }, { 2, 2 } },
			{ { 0, 9 }, { 1, 9 }, { 2, 9 }, { 3, 4 }, { 0, 4 } },
			{ { 0, 9 }, { 1, 9 }, { 2, 9 }, { 3, 9 }, { 0, 4 } },
			{ { 1, 8 }, { 1, 7 }, { 1, 6 }, { 1, 5 }, { 1, 4 } } };
		for (int rank = 0; rank < hands.length; rank++) {
			assertEquals(rank, hand(hands[rank]).handRank);
		}
	}

	@Test
	public void aceLowStraightCountsAndAGapDoesNot() {
		// 12 with 0 to 3 counts as the ace-low straight; 12 with 0, 1, 2 and 4 has a gap and is
		// only a high card.
		assertEquals(4, hand(new int[][] { { 0, 12 }, { 1, 0 }, { 2, 1 }, { 3, 2 }, { 0, 3 } }).handRank);
		assertEquals(0, hand(new int[][] { { 0, 12 }, { 1, 0 }, { 2, 1 }, { 3, 2 }, { 0, 4 } }).handRank);
	}

	@Test
	public void equalHandsTieAndTheKickerDecidesOtherwise() {
		PokerHand a = hand(new int[][] { { 0, 9 }, { 1, 9 }, { 2, 7 }, { 3, 4 }, { 0, 2 } });
		PokerHand b = hand(new int[][] { { 2, 9 }, { 3, 9 }, { 0, 7 }, { 1, 4 }, { 2, 2 } });
		PokerHand c = hand(new int[][] { { 2, 9 }, { 3, 9 }, { 0, 7 }, { 1, 5 }, { 2, 2 } });
		// compareWith gives 0 for a tie, 1 when the argument wins and 2 when the caller wins; c's
		// 5 beats a's 4 as the kicker.
		assertEquals(0, a.compareWith(b));
		assertEquals(1, a.compareWith(c));
		assertEquals(2, c.compareWith(a));
		// A folded hand loses to anything.
		c.finished = true;
		assertEquals(1, c.compareWith(a));
	}

	@Test
	public void callsChargeOnlyTheChangeAndRaisesTheDifferenceAboveTheBet() {
		PokerHand hand = new PokerHand(10, 100, 0, 0);
		assertEquals(1000, hand.remaining);
		// updateRemaining takes the total to reach and charges only the change: 20, then 30 more
		// to reach 50, leaving 950 of 1000.
		assertEquals(20, hand.updateRemaining(20));
		assertEquals(30, hand.updateRemaining(50));
		assertEquals(950, hand.remaining);
		// Raising by 30 over a bet of 50 already matched costs 30 more.
		assertEquals(30, hand.advanceCount(30, 50));
		assertEquals(80, hand.lastCount);
		assertEquals(920, hand.remaining);
		assertEquals(80, hand.spent);
	}

	@Test
	public void aFoldAfterABetLeavesTheStakeInThePotOnce() throws Exception {
		for (int i = 0; i < HandUtils.settingKeys.length; i++) {
			GameState.ensureImage(HandUtils.settingKeys[i]);
		}
		HandUtils table = new HandUtils(1000);
		table.activeSeat = 1;
		Method betTo = HandUtils.class.getDeclaredMethod("betTo", int.class);
		Method foldHand = HandUtils.class.getDeclaredMethod("foldHand");
		betTo.setAccessible(true);
		foldHand.setAccessible(true);
		betTo.invoke(table, 50);
		foldHand.invoke(table);
		// After seat 1 bets 50 and folds, the pot plus the four stacks must still total 4000, so
		// the 50 is counted once.
		int chips = table.pot;
		for (int i = 0; i < 4; i++) {
			chips += table.hands[i].remaining;
		}
		assertEquals(4000, chips);
	}

	@Test
	public void theSeatAiDiscardsTheOddCardOfAFourFlush() {
		PokerHand hand = hand(new int[][] { { 1, 12 }, { 1, 9 }, { 1, 7 }, { 1, 4 }, { 3, 2 } });
		hand.holdMatching();
		// The four suit-1 cards are held and the suit-3 card is dropped, leaving one free slot.
		hand.discardUnheld();
		assertEquals(1, hand.freeSlots);
		for (int i = 0; i < 5; i++) {
			assertTrue(hand.hand[i] == null || hand.hand[i][0] == 1);
		}
	}

	@Test
	public void monthLengthsLeapYearsAndMonthSteps() {
		GameState state = new GameState();
		// A fresh state starts in 31-day month 1; February has 28 days, or 29 in 1952, and April
		// has 30.
		assertEquals(31, state.daysInMonth());
		state.month = 2;
		assertEquals(28, state.daysInMonth());
		state.year = 1952;
		assertEquals(29, state.daysInMonth());
		state.month = 4;
		assertEquals(30, state.daysInMonth());
		state = new GameState();
		// One step moves a fresh state to 1 February; from 31 December a step rolls into January
		// of the next year.
		state.skipDays(1);
		assertEquals(2, state.month);
		assertEquals(1, state.dayOfMonth);
		state.month = 12;
		state.dayOfMonth = 31;
		state.skipDays(1);
		assertEquals(1951, state.year);
		assertEquals(1, state.month);
		assertEquals(30, state.dayOfMonth);
	}

	@Test
	public void payoutsOfEachJobType() {
		Settings goods = new Settings(-1);
		goods.type = 0;
		goods.scale = 40;
		goods.stake = 25;
		// Goods pay scale × stake, 40 × 25 = 1000; a loan pays betAmount plus bonusRate percent,
		// 2000 + 600 = 2600.
		assertEquals(1000, goods.getPayout());
		Settings loan = new Settings(-1);
		loan.type = 1;
		loan.betAmount = 2000;
		loan.bonusRate = 30;
		assertEquals(2600, loan.getPayout());
		Settings protection = new Settings(-1);
		protection.type = 2;
		protection.baseValue = 500;
		protection.multiplierStep = 50;
		// A fee of 650 over base 500 in steps of 50 gives multiplier (650 - 500) / 50 = 3, and the
		// payout is the fee.
		assertTrue(protection.setValue(0, 650));
		assertEquals(3, protection.multiplier);
		assertEquals(650, protection.getPayout());
	}

	@Test
	public void protectionFeesAreWholeBaseAndStepPairs() {
		for (int i = 0; i < 100; i++) {
			int[] pair = Settings.rollPair(1);
			// Integer division drops any remainder, so 1050 counts as base 10; each base must come
			// with its own step.
			int base = pair[0] / 100;
			assertTrue(base == 10 && pair[1] == 100 || base == 15 && pair[1] == 100 || base == 20 && pair[1] == 150);
		}
	}

	@Test
	public void eventsSkipEmptyJobLists() {
		GameState state = new GameState();
		int[] resources = GameState.resources;
		int scale = GameState.scale;
		// The static values are swapped for the call and put back before the assertion.
		GameState.resources = new int[] { 100, 100, 100 };
		GameState.scale = 100;
		PokerGame.cityMap = new GameMapView();
		state.pickActions();
		GameState.resources = resources;
		GameState.scale = scale;
		assertEquals(-1, HandUtils.replayQueue[0][0]);
	}

	@Test
	public void theRaceShowsOneWholeQuarterOfItsStrip() {
		Settings race = new Settings(3, 1);
		race.inDrawPhase = true;
		Image strip = Image.createImage(120, 80);
		Graphics g = strip.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 120, 80);
		Image saved = GameState.images[76];
		// Image slot 76 is swapped for an all-red 120 × 80 strip and restored after paint.
		GameState.images[76] = strip;
		Image screen = Image.createImage(240, 320);
		race.paint(screen.getGraphics(), 120, 70, 2, 180);
		GameState.images[76] = saved;
		// The strip's top quarter shows below the slot rows, across its whole width.
		int top = 70 + (GameCanvas.menuFont.lineHeight + 2) * 7 + 1;
		int[] pixel = new int[1];
		// A point 10 pixels down lies inside the top quarter (80 / 4 = 20 rows) and is red; a
		// point 40 pixels down lies below it and keeps a new mutable image's white.
		screen.getRGB(pixel, 0, 1, 54 + 100, top + 10, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		screen.getRGB(pixel, 0, 1, 54 + 10, top + 40, 1, 1);
		assertEquals(0xffffff, pixel[0] & 0xffffff);
	}

	@Test
	public void textsOfSixtyFourCharactersOrMoreAreMeasuredAndDrawn() {
		String text = "The Harbour Street protection racket pays every week without fail";
		BitmapFont font = GameCanvas.menuFont;
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			// Each of the 65 characters costs its glyph width plus charSpacing, trailing spacing
			// included.
			width += font.glyphWidths[text.charAt(i)] + font.charSpacing;
		}
		assertEquals(width, font.measureString(text));
		font.maxWidth = 240;
		font.draw(Image.createImage(240, 320).getGraphics(), 0, 0, text, 0);
	}

	@Test
	public void loanOffersShortOfCashAndRefusedForGood() {
		GameState state = new GameState();
		GameState.turnCount = 1;
		Settings loan = new Settings(-1);
		loan.type = 1;
		loan.betAmount = 2000;
		loan.maxBet = 40;
		state.coins = 1999;
		// 1999 coins is one short of the 2000 loan, so even the limit rate of 40 returns 1.
		assertEquals(1, loan.tryStake(40));
		state.coins = 5000;
		// 41 is over maxBet 40: the first two tries return 3, the third returns 2, and the loan
		// never locks.
		assertEquals(3, loan.tryStake(41));
		assertEquals(3, loan.tryStake(41));
		assertEquals(2, loan.tryStake(41));
		assertFalse(loan.isLocked);
		GameState.turnCount = 0;
	}

	@Test
	public void busyCrewAndNewLoansAreRefused() {
		GameState state = new GameState();
		state.refreshHand();
		Settings crew = (Settings) state.hand.elementAt(0);
		Settings first = (Settings) state.cards[0].elementAt(0);
		Settings second = new Settings(0, 1);
		// The crew walk the map until sent.
		PokerGame.cityMap = new GameMapView();
		PokerGame.cityMap.populateSprites();
		// 0 means the free crew member is sent; 2 means the same, now busy, member is refused, and
		// second keeps no opponent.
		assertEquals(0, first.challenge(crew));
		assertEquals(2, second.challenge(crew));
		assertNull(second.opponent);
		Settings loan = (Settings) state.cards[1].elementAt(0);
		loan.isSpecial = true;
		assertEquals(4, loan.challenge((Settings) state.hand.elementAt(1)));
	}

	@Test
	public void aBetOverTheCashIsClampedToIt() {
		GameState state = new GameState();
		state.coins = 500;
		Settings race = new Settings(3, 1);
		// Bets come off totalCoins, 500 - 200 = 300; asking 400 more is clamped to the 300 left,
		// and setValue returns false.
		assertTrue(race.setValue(1, 200));
		assertEquals(300, state.totalCoins());
		assertFalse(race.setValue(2, 400));
		assertEquals(300, race.getValue(2));
		assertEquals(0, state.totalCoins());
		race.clearDurations();
		assertEquals(500, state.totalCoins());
	}

	@Test
	public void decayLowersTheScoreEachWeekButNotBelowZero() {
		Settings loan = new Settings(-1);
		loan.type = 1;
		loan.score = 120;
		loan.decay();
		// Each call takes 50: 120, then 70, then 20, then 0 rather than -30; actionCount counts
		// all 3 calls.
		assertEquals(70, loan.score);
		loan.decay();
		loan.decay();
		assertEquals(0, loan.score);
		assertEquals(3, loan.actionCount);
	}

	@Test
	public void theSaveKeepsItsFixedLittleEndianSlots() throws Exception {
		GameState state = new GameState();
		GameState.turnCount = 3;
		GameState.pokerGamesPlayed = 2;
		state.coins = 0x12345;
		state.tier = 4;
		GameState.resources = new int[] { 31, 32, 33 };
		assertTrue(GameState.saveGame());
		RecordStore rs = RecordStore.openRecordStore("save", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		// Little-endian 4-byte slots: turnCount at 0, poker games at 4, coins at 0xc (0x12345 as
		// 0x45, 0x23, 0x01), tier at 0x10 and resources at 0x14, 0x18 and 0x1c.
		assertEquals(3, b[0]);
		assertEquals(2, b[4]);
		assertEquals(0x45, b[0xc] & 0xff);
		assertEquals(0x23, b[0xd] & 0xff);
		assertEquals(0x01, b[0xe]);
		assertEquals(4, b[0x10]);
		assertEquals(31, b[0x14]);
		assertEquals(33, b[0x1c]);
		GameState.turnCount = 0;
		// turnCount is cleared so that the load must bring 3 back; the same load also sets theme 2
		// and scale 200 from this save.
		GameState.loadGame();
		assertTrue(GameState.saveValid);
		assertEquals(3, GameState.turnCount);
		assertEquals(0x12345, GameState.current.coins);
		assertEquals(2, GameState.theme);
		assertEquals(200, GameState.scale);
	}
}
