/*
 * Runs a four-seat, five-card draw poker table as a state machine that `update` advances once per
 * frame and `paint` draws. Seat 0 is steered by keys; seats 1 to 3 are steered by `decideBet` and
 * `chooseDiscards`. A round goes deal (state 0), betting (1), draw (3, 2, 4), a second betting
 * pass, showdown (5) and payout (14), after which `newRound` reshuffles. Timed effects such as
 * waits, slides, blinks and messages sit in the `actions` queue, and while any blocking entry
 * remains, `update` only ticks that queue. Messages are posted through `pendingImage` and
 * `pendingSlot`, which `update` turns into a code-4 action that `drawHistory` shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HandUtils extends PokerGame {
   /**
    * Trial mode hides the menu entry with id 118, keeps the resource bars unchanged, lifts the
    * 15-round limit and sends the game-over state straight back to screen 0.
    */
   public static boolean trialMode = false;
   /**
    * When set, `paint` draws the three resource bars and `layoutPanels` leaves 14 extra pixels for
    * them; it becomes true once more than one game has been played, or when a kind-1 message is
    * dismissed.
    */
   public static boolean multiRound = false;
   /**
    * Static request checked by `update` after its loading steps; when set, `clearHandCards`
    * replaces hand 0 and clears the flag again.
    */
   public static boolean pendingReset = false;
   /**
    * Makes an AI seat that `decideBet` would fold match the current bet instead.
    */
   public static boolean autoPlay = false;
   /**
    * Makes `paint` use the third pot picture for any nonzero pot, instead of choosing by
    * `levelLimits`.
    */
   public static boolean highlight = false;
   /**
    * Horizontal centre of each top panel, filled by `layoutPanels`; `drawHistory` aims the message
    * arrow at entry `pendingSlot` − 1.
    */
   public int[] panelCenterX = new int[]{0, 0, 0};
   /**
    * Top-left corner of each AI seat's card row, one entry per seat 1 to 3; `slotPos` holds three
    * chip-pile anchors per seat, derived from it in `layoutPanels`.
    */
   public int[][] iconPos;
   public int[][][] slotPos;
   public int dealCount;
   public boolean showExtras;
   public boolean exitRequested = false;
   public int panelHeight = 0;
   public int boxX = 0;
   public int bottomY = GameCanvas.screenHeight - GameCanvas.digitFont.lineHeight;
   public int separatorY = 0;
   public int lineY1 = 0;
   public int lineY2 = 0;
   public int titleY = 0;
   public int panelY = 0;
   public int handRowX = 0;
   public int centerX = 0;
   public int centerY = 0;
   /**
    * Hands tied for best after `findWinners`, in seat order; `groupIndices` copies their seat
    * numbers, and they decide who is named and who shares the pot.
    */
   public Vector handGroups = null;
   public int[] groupIndices;
   /**
    * The {suit, rank} card built in state 13, or null; `setState(5)` compares it with every live
    * hand to decide `bonusPending`.
    */
   public int[] pickedCards = null;
   public boolean altMenu = false;
   public boolean secondMenu = false;
   /**
    * Submenu cursor; it starts on the last entry and `cycle` keeps it within 1 to length − 1, so
    * it never rests on entry 0.
    */
   public int menuIndex = menuTable.length - 1;
   public int pad = 0;
   public int tableY = 0;
   public boolean repaint = false;
   public boolean allMatched = false;
   /**
    * Timed-effect queue whose rows are {code, countdown, blocking flag}. `addAction` stores at
    * most 7 rows, which leaves the spare row that `removeAction`'s shift reads.
    */
   public int[][] actions;
   public int actionCount;
   /**
    * Number of queued rows whose flag is 1; while it is above zero, `update` only ticks the queue
    * and runs no game logic.
    */
   public int blockingCount;
   public int chipIndex;
   public int betIndex;
   public int visibleRows;
   /**
    * `lastRow` is the last line number reported for the current message, and `firstRow` is the
    * first line shown, counting from 1; messages are paged `visibleRows` lines at a time.
    */
   public int lastRow;
   public int firstRow;
   /**
    * Tick counts set by `updateTimings`: `spacingA` is the AI pause (code 1), `spacingB` the
    * per-card deal and auto-hold step (codes 2 and 13), `spacingC` is for code 9, and `spacingD`
    * is how long a message stays.
    */
   public int spacingA;
   public int spacingB;
   public int spacingC;
   public int spacingD;
   public int rowWidth;
   public int rowBase;
   /**
    * Seat whose code-1 pause was queued last. An AI seat acts only once this equals `activeSeat`,
    * so every AI turn starts with a pause; `setState` resets it to −1.
    */
   public int lastSide = 0;
   public int stepSize = 0;
   public boolean ascending = true;
   /**
    * Showdown slide positions: the browsed hand is drawn at `targetX` and the hand being left at
    * `currentX`. At rest they sit at `centerX` and one screen width off to the left.
    */
   public int targetX = 0;
   public int currentX = -1 * GameCanvas.screenWidth;
   public boolean firstRound = true;
   public int activeCount = 0;
   /**
    * Id of a message waiting to be shown, or −1. `pendingSlot` is the panel it points at, and
    * `pendingKind` selects what `removeAction` does once the message is dismissed.
    */
   public int pendingImage;
   public int pendingSlot;
   public int pendingKind;
   public boolean showPanelText;
   public byte[] nameBuf;
   public boolean recording;
   public int[][] history;
   public int historyIndex;
   /**
    * Blink toggles left for the code-11 action; set to 10 each time that action is queued.
    */
   public int loopCount = 1;
   public boolean blinkState = false;
   /**
    * Set when a key press has queued the blink; the choice is carried out on the next pass, after
    * the blink has finished blocking.
    */
   public boolean waitingKey = false;
   public boolean cancelledSubmenu = false;
   /**
    * Values that the code-10 action moves the three `GameState.resources` bars toward, by 4 units
    * per tick.
    */
   public int[] targetBars;
   /**
    * Set at showdown when the bonus message should play. `bonusSide` is the seat holding the
    * picked card, or 0, in which case a random seat is used.
    */
   public boolean bonusPending;
   public int bonusSide;
   /**
    * Enables the fourth betting button (`cursorB` 3, card pick); it is rolled in `setState(1)`
    * from the second betting pass on, and cleared when a pass ends or the player folds.
    */
   public boolean extraSlot = false;
   public int shiftAmount;
   /**
    * Seat that `nextSeat` last started from, or the seat left during a backward browse; `drawInfo`
    * draws that hand sliding out at `currentX`.
    */
   public int lastSource;
   /**
    * `activeSlot` is the seat that acted last; `pendingCode` is its action: 32 for discards, 33 or
    * 37 for setting a new bet, 35 or 36 for matching, 34 for a fold.
    */
   public int activeSlot;
   public int pendingCode;
   /**
    * Floor for the amount in bet entry; reset to `minStep` each round and raised to the player's
    * last entered bet.
    */
   public int minBet;
   public byte[] chipsBuf;
   public byte[][] panelBufs;
   public byte[] hintBuf;
   public byte[][] valueBufs;
   public byte[] betBuf;
   public int textWidth = 0;
   public int textHeightTotal = 0;
   public int baseWidth = 0;
   public int unit = 0;
   public int minStep = 0;
   public int halfStep = 0;
   /**
    * Pot thresholds for the three pot pictures; with width 1000 they are 0, 150 and 500.
    */
   public int[] levelLimits = new int[]{0, 0, 0};
   public int[] panelX = new int[]{0, 0, 0};
   public int panelWidth = 0;
   public int panelMax = 0;
   public int textTop = 0;
   public static final int[] backgroundIds = new int[]{30, 29, 28};
   public static final int[] overlayIds = new int[]{47, 48, 49};
   /**
    * Pause-menu rows whose first column is both the label drawn and the command run;
    * `updateSoundToggle` switches the sound row between 116 and 117.
    */
   public static int[][] actionTable = new int[][]{{115, -7}, {116, -6}, {211, -16}, {118, 0}, {59, -8}, {417, -9}};
   /**
    * Confirmation submenu: id 20 carries out the pending choice and id 21 closes the submenu.
    */
   public static int[][] menuTable = new int[][]{{18, 0}, {20, 0}, {21, 0}};
   public static final int[] rankIconIds = new int[]{41, 42, 43, 44, 45, 46, 47, 48, 49};
   /**
    * Text ids of the four betting buttons; `updateSlots` rewrites entries 0, 2 and 3 to suit the
    * turn.
    */
   public int[] rowIcons = new int[]{37, 34, 36, 32};
   public static final int[] settingKeys = new int[]{39, 41, 42, 40, 78, 43, 44, 45, 46, 47, 48, 49, 51, 54, 56, 53, 55, 57, 52, 50, 27, 30, 29, 28};
   public int[] suitIcons;
   public boolean cardsVisible = false;
   public boolean arrowsVisible = false;
   /**
    * `cursorA` picks a card position from 0 to 4. `cursorB` picks a betting button from 0 to 2, or
    * up to 3 when `extraSlot` is set.
    */
   public int cursorA = 0;
   public int cursorB = 0;
   public int actionIndex = 0;
   /**
    * Turns taken in the current pass, including seats that `nextSeat` skips. A betting pass can
    * end only at 4 or more and is forced to end above 50.
    */
   public int actionsTaken = 0;
   public boolean gameOver;
   public int state;
   public int previousState;
   public int betAmount;
   public int roundsPlayed;
   /**
    * Equals 1 after the deal and 2 after the draw; it decides whether a finished betting pass
    * leads to the draw or to showdown.
    */
   public int dealCycles;
   /**
    * Dealer seat; it moves one seat per round, and dealing starts from the seat after it.
    */
   public int seatIndex;
   public int pot;
   /**
    * Amount that picks the pot picture. It lags behind `pot`: it is set at the ante, grows by
    * folded stakes, and is resynced when the draw starts.
    */
   public int potDisplay;
   public int currentBet;
   public int activeSeat;
   /**
    * A card taken from the deck that `addCard` has not yet accepted; it is offered again on the
    * next tick instead of drawing another.
    */
   public int[] drawBuffer;
   public PokerHand[] hands = new PokerHand[4];
   /**
    * Cards stored as {suit, rank}; only indexes below `deckSize` hold cards, and `takeCard`
    * removes from the top.
    */
   private int[][] deck;
   private int deckSize;
   private boolean layoutReady = false;
   private static int replayIndex = 0;
   private static boolean replayAvailable = true;
   /**
    * Scripted messages as {games played, rounds played, panel, message id, kind}, read in order by
    * `nextReplay`; the kind becomes `pendingKind`.
    */
   private static final int[][] replayEvents = new int[][]{{1, 0, 1, 120, 0}, {1, 0, 2, 121, 0}, {1, 0, 3, 122, 0}, {1, 3, 1, 123, 0}, {1, 3, 3, 124, 0}, {1, 3, 2, 125, 0}, {1, 3, 1, 131, 1}, {1, 3, 2, 132, 0}, {1, 3, 3, 133, 0}, {1, 3, 1, 134, 0}, {1, 3, 1, 130, 2}};
   /**
    * Message ids grouped by the code in column 0, each group contiguous; `lookupPayout` picks from
    * `payoutsA` for table 0 and from this table otherwise.
    */
   private static final int[][] payoutsB = new int[][]{{33, 163}, {33, 164}, {33, 165}, {33, 166}, {33, 167}, {33, 168}, {33, 169}, {33, 170}, {33, 171}, {33, 172}, {33, 173}, {34, 143}, {34, 144}, {34, 145}, {34, 146}, {34, 147}, {34, 148}, {34, 149}, {34, 150}, {35, 174}, {35, 175}, {35, 176}, {35, 177}, {35, 178}, {35, 179}, {37, 180}, {37, 181}, {37, 182}, {37, 183}, {37, 184}};
   private static final int[][] payoutsA = new int[][]{{33, 158}, {33, 159}, {33, 160}, {33, 161}, {33, 162}, {34, 151}, {34, 152}, {34, 153}, {34, 154}, {34, 155}, {34, 156}, {34, 157}, {37, 185}, {37, 186}, {37, 187}, {37, 188}, {37, 189}};
   public static final int[] extraIds = new int[]{135, 136, 137};
   public static final int[] bonusIds = new int[]{22, 607, 608, 647};
   public static final int[] sideIds = new int[]{645, 646};
   public static int queueIndex = 0;
   /**
    * Up to four rows of {category, panel, index}; a row whose category is negative ends the queue,
    * and `nextQueued` turns each row into a message.
    */
   public static int[][] replayQueue = new int[4][3];

   /**
    * Refills all 52 slots in rank-major order, suits 0 to 3 within each rank from 0 to 12, as
    * fresh arrays; `shuffleDeck` must follow before any deal.
    */
   private void resetDeck() {
      this.deckSize = 52;
      int idx = 0;

      for(int rank = 0; rank <= 12; ++rank) {
         for(int suit = 0; suit <= 3; ++suit) {
            this.deck[idx] = new int[2];
            this.deck[idx][0] = suit;
            this.deck[idx][1] = rank;
            ++idx;
         }
      }

   }

   private int[] takeCard() {
      // Takes the card at `deckSize` − 1 and nulls its slot, so more than 52 draws between resets
      // would index below zero.
      int[] card = this.deck[--this.deckSize];
      this.deck[this.deckSize] = null;
      return card;
   }

   private void shuffleDeck() {
      // Three passes; each one swaps every live slot with a slot chosen by
      // `GameState.randomBelow(deckSize − 1)`.
      for(int pass = 0; pass < 3; ++pass) {
         for(int i = 0; i < this.deckSize; ++i) {
            int other = GameState.randomBelow(this.deckSize - 1);
            int[] tmp = this.deck[i];
            this.deck[i] = this.deck[other];
            this.deck[other] = tmp;
         }
      }

   }

   public static boolean sameCard(int[] a, int[] b) {
      // Compares suit and rank only, so two separately built arrays for the same card count as
      // equal.
      return a[0] == b[0] && a[1] == b[1];
   }

   /**
    * `width` becomes `baseWidth`, and every money unit is derived from it: 1000 gives `unit` 100,
    * `minStep` 10 and `halfStep` 5. `newRound` runs last because it reads the hands and
    * `seatIndex` and enters state 0, which starts the deal.
    */
   public HandUtils(int width) {
      this.updateSettings();
      pendingReset = false;
      this.baseWidth = width;
      this.unit = this.baseWidth / 10;
      this.minStep = this.unit / 10;
      this.halfStep = this.minStep >> 1;
      this.levelLimits[0] = 0;
      this.levelLimits[1] = this.unit + (this.unit >> 1);
      this.levelLimits[2] = 5 * this.unit;
      this.hands[0] = new PokerHand(this.minStep, this.unit, 0, 0);
      this.hands[1] = new PokerHand(this.minStep, this.unit, 1, 1);
      this.hands[2] = new PokerHand(this.minStep, this.unit, 2, 2);
      this.hands[3] = new PokerHand(this.minStep, this.unit, 3, 3);
      this.deck = new int[52][];
      this.resetDeck();
      // Random first dealer; `newRound` moves it on by one seat before the first deal.
      this.seatIndex = GameState.randomBelow(3);
      this.gameOver = false;
      this.showExtras = false;
      replayIndex = 0;
      this.recording = false;
      this.history = null;
      this.lastRow = 0;
      this.firstRow = 1;
      this.pendingKind = -1;
      this.suitIcons = new int[4];
      this.suitIcons[0] = 43;
      this.suitIcons[3] = 46;
      this.suitIcons[1] = 44;
      this.suitIcons[2] = 45;
      this.roundsPlayed = 0;
      this.shiftAmount = 0;
      this.lastSource = -1;
      this.activeSlot = -1;
      this.pendingCode = -1;
      // Aligns the sound menu row and the sound player with the saved setting, without playing a
      // cue.
      updateSoundToggle(false);
      this.chipsBuf = new byte[64];
      this.panelBufs = new byte[4][64];
      this.hintBuf = new byte[64];
      this.valueBufs = new byte[4][64];
      this.betBuf = new byte[64];
      GameCanvas.digitFont.formatIntGrouped(0, this.chipsBuf, true, 0);
      GameCanvas.digitFont.formatIntGrouped(0, this.hintBuf, true, 0);

      for(int slot = 0; slot < 4; ++slot) {
         GameCanvas.digitFont.formatIntGrouped(this.hands[slot].remaining, this.panelBufs[slot], true, 0);
      }

      this.actions = new int[8][3];
      this.actionCount = 0;
      this.blockingCount = 0;
      this.pendingImage = -1;
      this.pendingSlot = -1;
      this.showPanelText = false;
      this.spacingD = 0;
      // Games-played count; the replay script, the reward queue and the resource-bar changes all
      // test it.
      ++GameState.pokerGamesPlayed;
      multiRound = GameState.pokerGamesPlayed > 1;
      GameCanvas.resetSoftKeys();
      this.updateTimings();
      this.newRound();
   }

   /**
    * Clears the round totals and all four hands, rebuilds and shuffles the deck, then enters state
    * 0; `minBet` drops back to `minStep`.
    */
   private void newRound() {
      this.dealCycles = 0;
      this.seatIndex = this.nextSeat(this.seatIndex, false);
      this.pot = 0;
      this.potDisplay = 0;
      this.currentBet = 0;
      this.minBet = this.minStep;
      this.pickedCards = null;

      for(int idx = 0; idx < 4; ++idx) {
         this.hands[idx].reset();
      }

      this.resetDeck();
      this.shuffleDeck();
      this.setState(0);
   }

   /**
    * Folding moves the hand's current stake into the shown pot (betTo already added it to pot)
    * and marks the hand finished. Code 34 is the fold message code used by findHint and the AI
    * text lookup.
    */
   private void foldHand() {
      this.potDisplay += this.hands[this.activeSeat].lastCount;
      this.hands[this.activeSeat].finished = true;
      this.hands[this.activeSeat].lastCount = 0;
      this.activeSlot = this.activeSeat;
      this.pendingCode = 34;
      this.updateBuffers(false);
   }

   /**
    * Counts the seats that are not finished and caches the count in `activeCount`, which
    * `drawInfo` reads later.
    */
   private int countActive() {
      int count = 0;

      for(int idx = 0; idx < 4; ++idx) {
         if (!this.hands[idx].finished) {
            ++count;
         }
      }

      this.activeCount = count;
      return count;
   }

   private static void clearBuf(byte[] buf) {
      for(int idx = 0; idx < buf.length; ++idx) {
         buf[idx] = 0;
      }

   }

   /**
    * Always reformats the pot and the current bet. It reformats the stake and stack text of every
    * seat when `all` is set, or of `activeSeat` only; `paint` reads these buffers, not the
    * numbers.
    */
   private void updateBuffers(boolean all) {
      clearBuf(this.chipsBuf);
      GameCanvas.digitFont.formatIntGrouped(this.pot, this.chipsBuf, true, 0);
      clearBuf(this.betBuf);
      GameCanvas.digitFont.formatIntGrouped(this.currentBet, this.betBuf, true, 0);
      if (all) {
         for(int idx = 0; idx < 4; ++idx) {
            clearBuf(this.valueBufs[idx]);
            GameCanvas.digitFont.formatIntGrouped(this.hands[idx].lastCount, this.valueBufs[idx], true, 0);
            clearBuf(this.panelBufs[idx]);
            GameCanvas.digitFont.formatIntGrouped(this.hands[idx].remaining, this.panelBufs[idx], true, 0);
         }

      } else {
         clearBuf(this.valueBufs[this.activeSeat]);
         GameCanvas.digitFont.formatIntGrouped(this.hands[this.activeSeat].lastCount, this.valueBufs[this.activeSeat], true, 0);
         clearBuf(this.panelBufs[this.activeSeat]);
         GameCanvas.digitFont.formatIntGrouped(this.hands[this.activeSeat].remaining, this.panelBufs[this.activeSeat], true, 0);
      }
   }

   /**
    * Sets `activeSeat`'s stake to `bet`. Matching `currentBet` posts code 36 at zero and 35
    * otherwise; any other amount becomes the new `currentBet` and posts 37 if the seat had
    * matched, or 33 if not. The pot grows by whatever the hand method returns, and the method
    * always returns true.
    */
   private boolean betTo(int bet) {
      this.activeSlot = this.activeSeat;
      int code;
      if (bet == this.currentBet) {
         if (bet == 0) {
            code = 36;
         } else {
            code = 35;
         }

         this.pendingCode = code;
         this.pot += this.hands[this.activeSeat].updateRemaining(bet);
      } else {
         if (this.hands[this.activeSeat].lastCount == this.currentBet) {
            code = 37;
         } else {
            code = 33;
         }

         this.pendingCode = code;
         this.pot += this.hands[this.activeSeat].advanceCount(bet - this.currentBet, this.currentBet);
         this.currentBet = bet;
      }

      this.updateBuffers(false);
      return true;
   }

   /**
    * Chooses the AI bet for `activeSeat` from values its `PokerHand` has prepared. The first
    * branch handles a seat that owes chips; the second handles a seat that has already matched.
    */
   private void decideBet() {
      int remaining = this.hands[this.activeSeat].lastCount;
      int held = this.hands[this.activeSeat].maxValue;
      int sideA = this.hands[this.activeSeat].sideValueA;
      boolean flag = this.hands[this.activeSeat].bonusAwarded;
      boolean hasSideA = this.hands[this.activeSeat].hasSideA;
      boolean rates = this.hands[this.activeSeat].hasSideB;
      int sideValue = this.hands[this.activeSeat].minValue;
      int sideRate = this.hands[this.activeSeat].sideValueB;
      if (this.currentBet > remaining) {
         // Example: stake 40 against `currentBet` 50 gives (40 × 3) >> 2 = 30 ≤ 50, so unless
         // `sideValueA` is at least 50 or `bonusAwarded` is set, the seat folds, or matches under
         // `autoPlay`.
         if (this.currentBet > sideA && remaining * 3 >> 2 <= this.currentBet && !flag) {
            if (autoPlay) {
               this.betTo(this.currentBet);
            } else {
               this.foldHand();
            }

            return;
         }

         // A current bet below half of `maxValue` is raised to `maxValue`, but only when
         // `hasSideB` is off.
         if (this.currentBet < held >> 1 && !rates) {
            this.betTo(held);
            return;
         }

         if (hasSideA && sideValue > this.currentBet) {
            this.betTo(sideValue);
         } else {
            this.betTo(this.currentBet);
         }

         return;
      }

      GameState.randomBelow(100);
      // A matched seat picks `minValue` if `hasSideA`, else `maxValue` if positive without
      // `hasSideB`, else `sideValueB` if `hasSideB` and positive, else simply matches.
      if (hasSideA) {
         this.betTo(sideValue);
         return;
      }

      if (held > 0 && !rates) {
         this.betTo(held);
      } else if (rates && sideRate > 0) {
         this.betTo(sideRate);
      } else {
         this.betTo(this.currentBet);
      }

   }

   /**
    * Marks the AI seat's draw, then posts code 32 so the hint and message logic know cards were
    * exchanged.
    */
   private void chooseDiscards() {
      int handRank = this.hands[this.activeSeat].handRank;
      int scoreSource = this.hands[this.activeSeat].scoreSource;
      int keepAll = 0;
      int discards = 0;
      // With a rank of 0 or less and a nonzero `scoreSource`, the hand calls `holdMatching`
      // instead when `randomBelow(10000)` falls below `PokerHand.thresholds[scoreSource]`.
      if (handRank <= 0 && scoreSource != 0 && GameState.randomBelow(10000) < PokerHand.thresholds[scoreSource]) {
         keepAll = 1;
      }

      // The fall-through gives a count of positions to toggle: rank 0 or 1 gives 3, rank 3 gives
      // 2, rank 2 or 7 gives 1, and any other rank gives 0. `toggleHold` is applied from position
      // 4 downward.
      switch(handRank) {
      case 0:
         discards = 3;
         break;
      case 1:
         ++discards;
      case 3:
         ++discards;
      case 2:
      case 7:
         ++discards;
      }

      if (keepAll != 0) {
         this.hands[this.activeSeat].holdMatching();
      } else {
         for(int n = 1; n <= discards; ++n) {
            this.hands[this.activeSeat].toggleHold(5 - n);
         }
      }

      this.activeSlot = this.activeSeat;
      this.pendingCode = 32;
   }

   /**
    * Runs only after seat 0 has acted. It offers the action to seats 1 to 3 in order, and the
    * first unfinished seat whose `pickSideA` returns a message id gets it queued, with the amount
    * formatted into `hintBuf`.
    */
   private void findHint() {
      int side = 0;
      if (this.activeSlot == 0) {
         for(int idx = 1; idx < 4; ++idx) {
            // Codes 33, 34, 35 and 37 quote `currentBet`, and other codes quote 0; codes 33 and 37
            // then never reach `pickSideA`, so they never produce a hint.
            switch(this.pendingCode) {
            case 33:
            case 34:
            case 35:
            case 37:
               side = this.currentBet;
            }

            int slot;
            if (this.pendingCode != 33 && this.pendingCode != 37 && !this.hands[idx].finished && (slot = this.hands[idx].pickSideA(this.pendingCode, side)) != -1) {
               GameCanvas.digitFont.formatIntGrouped(side, this.hintBuf, true, 0);
               GameCanvas.digitFont.phrases[1] = this.hintBuf;
               this.pendingImage = slot;
               this.pendingSlot = idx;
               return;
            }
         }

      }
   }

   /**
    * State 12 replays message history; `history` is rebuilt there only when `recording` is set.
    */
   public final void setRecording(boolean recording) {
      this.recording = recording;
      this.setState(12);
   }

   private boolean hasAction(int code) {
      for(int idx = 0; idx < this.actionCount; ++idx) {
         if (this.actions[idx][0] == code) {
            return true;
         }
      }

      return false;
   }

   /**
    * Appends a row only when fewer than 7 are queued. Codes without a case are written as 0 and
    * not kept. The blocking count is recounted after each call.
    */
   private void addAction(int code) {
      if (this.actionCount + 1 < 8) {
         this.actions[this.actionCount][0] = code;
         this.actions[this.actionCount][1] = 0;
         this.actions[this.actionCount][2] = 0;
         switch(code) {
         case 1:
            this.repaint = true;
            this.actions[this.actionCount][1] = this.spacingA;
            // The AI pause blocks the game logic; the pause for seat 0 does not.
            this.actions[this.actionCount][2] = this.activeSeat == 0 ? 0 : 1;
            this.lastSide = this.activeSeat;
            break;
         case 2:
            this.actions[this.actionCount][1] = this.spacingB;
            this.actions[this.actionCount][2] = 1;
            break;
         case 3:
            this.actions[this.actionCount][1] = 4;
            this.actions[this.actionCount][2] = 1;
            // Example: screen 240 with `boxX` 20 gives a step of 50, so an ascending slide starts
            // the new hand 200 pixels right of centre and moves it back over 4 ticks.
            this.stepSize = (GameCanvas.screenWidth - 2 * this.boxX) / 4;
            this.currentX = this.centerX;
            if (this.ascending) {
               this.targetX = this.centerX + this.stepSize * this.actions[this.actionCount][1];
            } else {
               this.targetX = this.centerX - this.stepSize * this.actions[this.actionCount][1];
            }
            break;
         case 4:
            if (this.pendingImage != -1) {
               int width = GameCanvas.screenWidth - 2 * this.pad;
               int widthCalc = width - 6;
               int savedOffset = this.tableY;
               int half = GameCanvas.screenWidth - width >> 1;
               int savedWidth = GameCanvas.digitFont.maxWidth;
               int savedLines = GameCanvas.digitFont.maxLines;
               GameCanvas.digitFont.maxWidth = half + widthCalc;
               GameCanvas.digitFont.maxLines = this.visibleRows;
               GameCanvas.digitFont.phrases[2] = this.nameBuf;
               GameCanvas.digitFont.phrases[1] = this.hintBuf;
               // Called with a null Graphics for its return value, the last line number of the
               // message, which decides how many pages `removeAction` will show.
               this.lastRow = GameCanvas.digitFont.drawText(null, half + 6, savedOffset + 6, this.pendingImage, 0);
               int base;
               int lines;
               if (this.lastRow - this.firstRow + 1 < this.visibleRows) {
                  base = this.rowBase;
                  lines = this.lastRow - this.firstRow + 1;
               } else {
                  base = this.rowBase;
                  lines = this.visibleRows;
               }

               // The message stays on screen for rowBase + rowWidth × the number of shown lines,
               // capped at visibleRows lines. For example, at speed 3 with 2 lines: 16 + 2 ×
               // 20 = 56 ticks.
               this.spacingD = base + lines * this.rowWidth;
               GameCanvas.digitFont.maxWidth = savedWidth;
               GameCanvas.digitFont.maxLines = savedLines;
               this.showPanelText = true;
               this.actions[this.actionCount][1] = this.spacingD;
               this.actions[this.actionCount][2] = 1;
               this.repaint = true;
            } else {
               // Without a pending message there is nothing to show, so the row is dropped.
               this.actions[this.actionCount][0] = 0;
            }
            break;
         case 5:
         case 6:
         case 7:
         case 8:
         default:
            this.actions[this.actionCount][0] = 0;
            break;
         case 9:
            this.actions[this.actionCount][1] = this.spacingC;
            this.actions[this.actionCount][2] = 1;
            break;
         case 10:
            this.actions[this.actionCount][2] = 1;
            break;
         case 11:
            this.actions[this.actionCount][1] = 1;
            this.actions[this.actionCount][2] = 1;
            // Ten toggles at one tick each, ending with `blinkState` false in `removeAction`.
            this.loopCount = 10;
            this.blinkState = false;
            break;
         case 12:
            this.showExtras = true;
            this.actions[this.actionCount][1] = 4;
            this.actions[this.actionCount][2] = 1;
            break;
         case 13:
            this.actions[this.actionCount][1] = this.spacingB;
            this.actions[this.actionCount][2] = 1;
            break;
         case 14:
            this.repaint = true;
            this.actions[this.actionCount][1] = 15;
            this.actions[this.actionCount][2] = 1;
         }

         if (this.actions[this.actionCount][0] != 0) {
            ++this.actionCount;
         }

         this.blockingCount = 0;

         for(int idx = 0; idx < this.actionCount; ++idx) {
            if (this.actions[idx][2] == 1) {
               ++this.blockingCount;
            }
         }

      }
   }

   /**
    * Advances every queued row once per frame. A row that `removeAction` shifts into the current
    * index is not ticked until the next call.
    */
   private void tickActions() {
      for(int idx = 0; idx < this.actionCount; ++idx) {
         int next;
         int moved;
         switch(this.actions[idx][0]) {
         // Code 12 also forces a repaint every tick, so the jittered deal drawing in `drawHand`
         // moves.
         case 12:
            this.repaint = true;
         case 1:
         case 2:
         case 9:
         case 14:
            this.actions[idx][1]--;
            if (this.actions[idx][1] <= 0) {
               this.removeAction(this.actions[idx][0]);
            }
            break;
         case 3:
            this.repaint = true;
            --this.actions[idx][1];
            if (this.ascending) {
               this.targetX -= this.stepSize;
               next = this.currentX - this.stepSize;
            } else {
               this.targetX += this.stepSize;
               next = this.currentX + this.stepSize;
            }

            this.currentX = next;
            if (this.actions[idx][1] <= 0) {
               this.removeAction(3);
            }
            break;
         case 4:
            --this.actions[idx][1];
            // During history playback the countdown is ignored, and only key mask 53 dismisses the
            // message.
            if (this.state == 12) {
               if (GameCanvas.isPressed(53) != 0) {
                  this.removeAction(4);
               }
            } else if (this.actions[idx][1] <= 0) {
               this.removeAction(4);
            }
            break;
         case 10:
            moved = 0;
            this.repaint = true;

            for(int slot = 0; slot < 3; ++slot) {
               // Example: a bar at 10 with target 21 goes 14, 18, then 22, which is clamped to 21,
               // and the action ends on the next tick when nothing moves.
               if (this.targetBars[slot] != GameState.resources[slot]) {
                  int dir = this.targetBars[slot] > GameState.resources[slot] ? 1 : -1;
                  moved = 1;
                  GameState.resources[slot] += dir * 4;
                  if (GameState.resources[slot] > this.targetBars[slot] && dir > 0 || GameState.resources[slot] < this.targetBars[slot] && dir < 0) {
                     GameState.resources[slot] = this.targetBars[slot];
                  }
               }
            }

            if (moved == 0) {
               this.removeAction(10);
            }
            break;
         case 11:
            this.repaint = true;
            --this.actions[idx][1];
            if (this.actions[idx][1] <= 0) {
               this.blinkState = !this.blinkState;
               --this.loopCount;
               if (this.loopCount <= 0) {
                  this.removeAction(11);
               } else {
                  this.actions[idx][1] = 1;
               }
            }
            break;
         // Every `spacingB` ticks, the first unheld card of hand 0 is marked held; once all five
         // are held, the row is removed, which finishes hand 0.
         case 13:
            --this.actions[idx][1];
            if (this.actions[idx][1] <= 0) {
               this.repaint = true;
               this.actions[idx][1] = this.spacingB;
               moved = 1;

               for(next = 0; next < 5; ++next) {
                  if (!this.hands[0].held[next]) {
                     moved = 0;
                     this.hands[0].held[next] = true;
                     ++this.hands[0].heldCount;
                     break;
                  }
               }

               if (moved != 0) {
                  this.removeAction(this.actions[idx][0]);
               }
            }
         }
      }

   }

   /**
    * Removes the first row with `code`, shifting the code and countdown of later rows down,
    * recounts blocking rows, and then runs the follow-up for that code.
    */
   private void removeAction(int code) {
      int found = -1;

      int idx;
      for(idx = 0; idx < this.actionCount; ++idx) {
         if (this.actions[idx][0] == code) {
            found = idx;
            break;
         }
      }

      if (found >= 0) {
         for(idx = found; idx < this.actionCount; ++idx) {
            this.actions[idx][0] = this.actions[idx + 1][0];
            this.actions[idx][1] = this.actions[idx + 1][1];
         }

         --this.actionCount;
         this.blockingCount = 0;

         for(idx = 0; idx < this.actionCount; ++idx) {
            if (this.actions[idx][2] == 1) {
               ++this.blockingCount;
            }
         }

         switch(code) {
         case 1:
         case 2:
         case 9:
         case 10:
         case 14:
            if (code == 1) {
               GameCanvas.setSoftKey(-1, 1);
               return;
            }
            break;
         case 3:
            // Returns the slide positions to rest: the browsed hand at centre, the old one off
            // screen.
            this.targetX = this.centerX;
            this.currentX = -1 * GameCanvas.screenWidth;
            return;
         case 4:
            if (this.lastRow > this.firstRow + this.visibleRows - 1) {
               this.firstRow += this.visibleRows;
               this.addAction(4);
               return;
            }

            this.firstRow = 1;
            this.pendingImage = -1;
            this.showPanelText = false;
            GameCanvas.setSoftKey(-1, 1);
            this.repaint = true;
            // Kind 1: outside trial mode the bars appear for the first time, layout is redone to
            // make room for them, and they grow from 0 to 30.
            if (this.pendingKind == 1) {
               if (!trialMode) {
                  multiRound = true;
                  this.layoutPanels();
                  this.targetBars = new int[3];

                  for(idx = 0; idx < 3; ++idx) {
                     GameState.resources[idx] = 0;
                     this.targetBars[idx] = 30;
                  }

                  this.addAction(10);
               }
            } else if (!trialMode && this.pendingKind == 2) {
               this.setState(9);
            } else if (this.pendingKind == 3) {
               // Kind 3: after the first game, the bars shrink by `scale` >> 4 each, floored at 0;
               // for example, scale 160 takes 10 off. Hand 0 is then auto-held and finished via
               // code 13.
               if (!trialMode && GameState.pokerGamesPlayed > 1) {
                  this.targetBars = new int[3];

                  for(idx = 0; idx < 3; ++idx) {
                     this.targetBars[idx] = GameState.resources[idx] - (GameState.scale >> 4);
                     if (this.targetBars[idx] < 0) {
                        this.targetBars[idx] = 0;
                     }
                  }

                  this.addAction(10);
               }

               this.addAction(13);
            } else if (this.gameOver && !trialMode) {
               int full = GameState.scale / 5;
               int half = full >> 1;
               // The very first round of the first game starts the bars from 30 before they
               // change.
               if (GameState.pokerGamesPlayed == 1 && this.roundsPlayed < 1) {
                  for(idx = 0; idx < 3; ++idx) {
                     GameState.resources[idx] = 30;
                  }
               }

               this.targetBars = new int[3];

               for(idx = 0; idx < 3; ++idx) {
                  if (this.hands[0].remaining >= this.baseWidth + 20 * this.baseWidth / 100) {
                     this.targetBars[idx] = GameState.resources[idx] + full;
                  } else if (this.hands[0].remaining > this.baseWidth) {
                     this.targetBars[idx] = GameState.resources[idx] + half;
                  } else if (this.hands[0].remaining >= this.baseWidth - 20 * this.baseWidth / 100) {
                     this.targetBars[idx] = GameState.resources[idx] - half;
                  } else {
                     this.targetBars[idx] = GameState.resources[idx] - full;
                  }
               }

               this.addAction(10);
            }

            this.pendingKind = -1;
            return;
         case 11:
            this.blinkState = false;
            break;
         case 13:
            this.repaint = true;
            this.hands[0].discardUnheld();
            this.hands[0].finished = true;
            // When only one seat is left it goes to showdown. Otherwise the state is assigned
            // directly, so `setState(1)`'s entry work does not run again mid-pass.
            if (this.countActive() <= 1) {
               this.setState(5);
               return;
            }

            this.advanceSeat();
            this.state = 1;
            return;
         }

      }
   }

   /**
    * Enters `newState`: it forces a repaint, clears both soft keys, and keeps `previousState`
    * unchanged when re-entering the same state, so the menu and submenus return to the right
    * place.
    */
   public final void setState(int newState) {
      this.repaint = true;
      GameCanvas.setSoftKey(-1, 0);
      GameCanvas.setSoftKey(-1, 1);
      if (this.state != newState) {
         this.previousState = this.state;
      }

      this.state = newState;
      this.lastSide = -1;
      switch(this.state) {
      case 0:
         if (this.gameOver) {
            this.setState(9);
            return;
         }

         // Ante: each seat pays `halfStep`. With `halfStep` 5 the pot starts at 20, and play
         // begins at the seat after the dealer.
         for(int idx = 0; idx < 4; ++idx) {
            this.hands[idx].remaining -= this.halfStep;
         }

         this.pot = 4 * this.halfStep;
         this.potDisplay = this.pot;
         this.updateBuffers(true);
         this.activeSeat = this.nextSeat(this.seatIndex, false);
         this.activeCount = 4;
         this.extraSlot = false;
         this.dealCount = 0;
         this.showExtras = false;
         this.currentBet = 0;
         ++this.dealCycles;
         this.updateSlots();
         return;
      case 1:
         // Each live hand is evaluated and prepared for the pass. Returning from bet entry (state
         // 7) skips the deal animation and keeps `actionsTaken`, so the pass continues.
         for(int idx = 0; idx < 4; ++idx) {
            if (!this.hands[idx].finished) {
               this.hands[idx].evaluateHand();
               this.hands[idx].rollRound();
            }
         }

         if (this.previousState != 7) {
            this.addAction(12);
            this.showExtras = true;
         }

         // From the second pass on, a live player gets the fourth button when `randomBelow(100)`
         // is under 50.
         if (this.dealCycles >= 2) {
            int roll = GameState.randomBelow(100);
            if (!this.hands[0].finished && roll < 50) {
               this.extraSlot = true;
            }
         }

         int panelBase;
         int panelCount;
         if (this.extraSlot) {
            panelBase = GameCanvas.screenWidth;
            panelCount = this.rowIcons.length;
         } else {
            panelBase = GameCanvas.screenWidth;
            panelCount = this.rowIcons.length - 1;
         }

         // Centres 3 or 4 buttons of 60 pixels; for example, screen 240 with 3 buttons starts at
         // (240 − 180) / 2 = 30.
         this.handRowX = panelBase - panelCount * 60 >> 1;
         if (this.previousState != 7) {
            this.actionsTaken = 0;
         }

         this.cursorB = 0;
         this.arrowsVisible = false;
         this.cardsVisible = true;
         return;
      case 2:
         return;
      case 3:
         // Start of the draw: it counts the second cycle, starts at the first live seat after the
         // dealer, resyncs the pot picture, and passes straight to state 2.
         ++this.dealCycles;
         this.actionsTaken = 0;
         this.activeSeat = this.nextSeat(this.seatIndex, true);
         this.cursorB = 3;
         this.arrowsVisible = true;
         this.cardsVisible = false;
         this.updateSlots();
         this.potDisplay = this.pot;
         this.repaint = true;
         this.setState(2);
         return;
      case 4:
         // Draw for `activeSeat`: the held count is formatted for the message, AI seats get
         // message 419 queued, and unheld cards are discarded so that `update` state 4 can refill
         // them from the deck.
         GameCanvas.digitFont.formatInt(this.hands[this.activeSeat].heldCount, this.hintBuf, 0);
         if (this.activeSeat != 0) {
            this.pendingImage = 419;
            this.pendingSlot = this.activeSeat;
         }

         this.currentBet = 0;
         this.hands[this.activeSeat].resetRound();
         this.hands[this.activeSeat].discardUnheld();
         return;
      case 5:
         this.firstRound = true;
         this.bonusPending = false;
         this.bonusSide = 0;
         // The bonus check runs only if the player is live and built a card in state 13: the
         // picked card is searched among the live hands.
         if (!this.hands[0].finished && this.pickedCards != null) {
            int matches = 0;
            int sideCount = 0;

            for(int idx = 0; idx < 4; ++idx) {
               if (!this.hands[idx].finished) {
                  sideCount += 5;

                  for(int card = 0; card < 5; ++card) {
                     if (sameCard(this.hands[idx].hand[card], this.pickedCards)) {
                        this.bonusSide = idx;
                        ++matches;
                     }
                  }
               }
            }

            // Example: all four seats live gives `sideCount` 20, so the bonus fires on a second
            // copy of the card or when `randomBelow(100)` is under 10; with two seats live the
            // threshold is 20.
            if (matches > 1 || GameState.randomBelow(100) < 30 - sideCount) {
               this.bonusPending = true;
            }
         }

         this.findWinners();
         this.groupIndices = new int[this.handGroups.size()];

         for(int idx = 0; idx < this.groupIndices.length; ++idx) {
            this.groupIndices[idx] = ((PokerHand)this.handGroups.elementAt(idx)).seat;
         }

         this.activeSeat = this.groupIndices[0];
         return;
      case 7:
         // Bet entry starts at `currentBet`, or at `minStep` when nothing is bet yet, and never
         // below `minBet`.
         this.betAmount = this.currentBet == 0 ? this.minStep : this.currentBet;
         if (this.minBet > this.betAmount) {
            this.betAmount = this.minBet;
         }

         GameCanvas.digitFont.formatIntGrouped(this.betAmount, this.betBuf, true, 0);
         return;
      case 9:
         this.gameOver = true;
         instance.dialogShown = false;

         // Clears the queue from the end, with at most nine removals.
         for(int idx = 0; this.actionCount > 0 && idx <= 8; ++idx) {
            this.removeAction(this.actions[this.actionCount - 1][0]);
         }

         // From here on, `hintBuf` is the same array as `panelBufs[0]`, so the farewell message
         // shows the player's stack text, and later writes to either one change both.
         this.hintBuf = this.panelBufs[0];
         this.pendingImage = extraIds[GameState.randomBelow(extraIds.length - 1)];
         GameCanvas.digitFont.phrases[1] = this.hintBuf;
         this.pendingSlot = GameState.randomBelow(2) + 1;
         this.spacingD = 60;
         return;
      case 10:
         instance.dialogShown = true;
         return;
      case 12:
         if (this.recording) {
            this.history = buildHistory();
         }

         this.historyIndex = 0;
         break;
      case 13:
         this.repaint = true;
         this.chipIndex = 0;
         this.betIndex = 12;
         this.arrowsVisible = true;
         return;
      case 14:
         // Splits the pot evenly among the winners with integer division. Example: pot 100 and
         // three winners gives 33 each, and the leftover 1 is dropped when `pot` is set to 0.
         int share = this.pot / this.handGroups.size();

         for(int idx = 0; idx < this.groupIndices.length; ++idx) {
            this.hands[this.groupIndices[idx]].remaining += share;
         }

         this.shiftAmount = share;
         this.pot = 0;
         this.updateBuffers(true);
         clearBuf(this.hintBuf);
         GameCanvas.digitFont.formatIntGrouped(this.shiftAmount, this.hintBuf, true, 0);

         for(int idx = 0; idx < 4; ++idx) {
            // Example: with `unit` 100 and `halfStep` 5, any stack below 205 ends the game after
            // this round.
            if (this.hands[idx].remaining < this.unit * 2 + this.halfStep) {
               this.gameOver = true;
            }
         }

         ++this.roundsPlayed;
         if (!trialMode && this.roundsPlayed > 15) {
            this.gameOver = true;
         }

         this.newRound();
         return;
      }

   }

   /**
    * Per-frame step: it handles pause and resume, loading, first layout and pending resets, ticks
    * the action queue, and then runs the current state's logic unless a blocking action or a
    * message is pending.
    */
   public final void update() {
      // Losing focus opens the pause menu (state 10) unless the menu or the game-over state is
      // already showing; `pendingExit` records a pause that happened during loading.
      if (GameCanvas.paused) {
         GameCanvas.paused = false;
         instance.dialogShown = true;
         if (GameState.loading) {
            super.pendingExit = true;
         }

         if (this.state != 10 && this.state != 9) {
            this.setState(10);
            return;
         }
      } else if (GameCanvas.shown) {
         GameCanvas.clearKeys();
         GameCanvas.shown = false;
         this.repaint = true;
         instance.dialogShown = false;
         if (super.pendingExit || !GameState.loading && this.state != 10 && this.state != 9) {
            super.pendingExit = false;
            this.setState(10);
         }
      }

      // While a dialog is up, only the menu state keeps running.
      if (instance.dialogShown && this.state != 10) {
         return;
      }

      if (GameState.loading) {
         GameState.preloadStep();
         return;
      }

      if (this.exitRequested) {
         this.updateSettings();
         return;
      }

      // Layout runs lazily on the first frame that gets this far, and `paint` draws nothing until
      // it has set `layoutReady`.
      if (this.textHeightTotal <= 0) {
         this.layoutPanels();
      }

      if (pendingReset) {
         this.clearHandCards();
      }

      // Key mask 32 or a pending exit opens the menu, except after game over, when play continues
      // to the end screen.
      if (this.state != 10 && (super.pendingExit || GameCanvas.isPressed(32) != 0)) {
         super.pendingExit = false;
         if (!this.gameOver) {
            this.setState(10);
            return;
         }
      }

      if (this.state != 10) {
         this.tickActions();
         if (this.blockingCount > 0) {
            return;
         }

         // A posted message always takes over before any state logic, so each state can just set
         // `pendingImage` and return.
         if (this.pendingImage != -1) {
            this.addAction(4);
            return;
         }
      }

      switch(this.state) {
      case 0:
         int[] replayArr = null;
         // After the second game, queued reward messages play first, one per frame. The message
         // text is built in `hintBuf` from the sprite names: the first name, then byte 32, then
         // the second name when there is one.
         if (!trialMode && GameState.pokerGamesPlayed > 2) {
            replayArr = nextQueued();
         }

         if (replayArr != null) {
            this.pendingImage = replayArr[1];
            this.pendingSlot = replayArr[0];
            this.pendingKind = 0;

            int len;
            for(len = 0; len < GameCanvas.digitFont.getTextBytes(replayArr[2]).length; ++len) {
               this.hintBuf[len] = GameCanvas.digitFont.getTextBytes(replayArr[2])[len];
            }

            this.hintBuf[len] = 0;
            if (replayArr[3] >= 0) {
               this.hintBuf[len++] = 32;

               int j;
               for(j = 0; j < GameCanvas.digitFont.getTextBytes(replayArr[3]).length; ++j) {
                  this.hintBuf[len + j] = GameCanvas.digitFont.getTextBytes(replayArr[3])[j];
               }

               this.hintBuf[len + j] = 0;
            }

            this.addAction(4);
            return;
         }

         if (!trialMode) {
            // Scripted messages are matched against games played and rounds played; for example,
            // the first round of the first game plays the three rows whose second column is 0, one
            // after another.
            replayArr = nextReplay(GameState.pokerGamesPlayed, this.roundsPlayed);
         }

         if (replayArr != null) {
            this.pendingImage = replayArr[1];
            this.pendingSlot = replayArr[0];
            this.pendingKind = replayArr[2];
            this.addAction(4);
            return;
         }

         // Four seats × 5 cards = 20 deal steps, one per tick with a `spacingB` pause each,
         // skipping finished seats.
         if (this.dealCount >= 20) {
            this.setState(1);
            break;
         }

         if (this.drawBuffer == null) {
            this.drawBuffer = this.takeCard();
         }

         if (this.hands[this.activeSeat].addCard(this.drawBuffer)) {
            this.drawBuffer = null;
         }

         this.activeSeat = this.nextSeat(this.activeSeat, true);
         ++this.dealCount;
         this.addAction(2);
         this.repaint = true;
         return;
      case 1:
         // A pass ends when at least 4 turns are taken and every live stake equals `currentBet`,
         // when one seat is left, or after more than 50 turns.
         this.allMatched = true;
         if (this.actionsTaken >= 4) {
            for(int idx = 0; idx < 4; ++idx) {
               if (!this.hands[idx].finished && this.hands[idx].lastCount != this.currentBet) {
                  this.allMatched = false;
                  break;
               }
            }
         } else {
            this.allMatched = false;
         }

         if (this.countActive() <= 1) {
            this.setState(5);
            return;
         }

         if (!this.allMatched && this.actionsTaken <= 50) {
            if (this.activeSeat != 0) {
               // An AI seat first gets its code-1 pause; it decides only after the pause has run
               // and `lastSide` has recorded it.
               if (this.activeSeat != this.lastSide) {
                  this.addAction(1);
                  return;
               }

               this.decideBet();
               int bid;
               // When `pickSideB` has no line for the action, a fixed message id is chosen by the
               // posted code.
               if ((bid = this.hands[this.activeSeat].pickSideB(this.pendingCode, this.currentBet)) == -1) {
                  switch(this.pendingCode) {
                  case 33:
                     bid = 586;
                     break;
                  case 34:
                     bid = 588;
                     break;
                  case 35:
                     bid = 587;
                     break;
                  case 36:
                     bid = 590;
                     break;
                  case 37:
                     bid = 589;
                  }
               }

               if (bid != -1) {
                  GameCanvas.digitFont.formatIntGrouped(this.currentBet, this.hintBuf, true, 0);
                  GameCanvas.digitFont.phrases[1] = this.hintBuf;
                  this.pendingImage = bid;
                  this.pendingSlot = this.activeSeat;
               }

               this.updateSlots();
               this.advanceSeat();
               if (bid != -1) {
                  return;
               }

               this.repaint = true;
               return;
            }

            // Seat 0's turn: `hintBuf` holds the amount it owes, and key masks 4 and 8 step
            // `cursorB` backward and forward with wrap.
            GameCanvas.digitFont.formatIntGrouped(this.currentBet - this.hands[0].lastCount, this.hintBuf, true, 0);
            GameCanvas.setSoftKey(530, 0);
            if (GameCanvas.isPressed(131088) == 0 && !this.waitingKey) {
               int limit;
               int step;
               if (GameCanvas.isPressed(4) == 0) {
                  if (GameCanvas.isPressed(8) == 0) {
                     break;
                  }

                  limit = this.extraSlot ? 3 : 2;
                  step = 1;
               } else {
                  limit = this.extraSlot ? 3 : 2;
                  step = -1;
               }

               this.cursorB = this.cycle(this.cursorB, step, 0, limit);
               return;
            }

            // The first press starts the blink and returns; the choice below runs on the frame
            // after the blink finishes.
            this.repaint = true;
            if (!this.waitingKey) {
               this.addAction(11);
               this.waitingKey = true;
               return;
            }

            this.waitingKey = false;
            if (this.cancelledSubmenu) {
               this.cancelledSubmenu = false;
            }

            // Button 0 matches, 1 folds (and may end the round at once), 2 opens bet entry, and 3
            // opens the card pick.
            switch(this.cursorB) {
            case 0:
               this.betTo(this.currentBet);
               this.advanceSeat();
               GameCanvas.setSoftKey(-1, 0);
               break;
            case 1:
               this.foldHand();
               if (this.countActive() <= 1) {
                  this.setState(5);
                  return;
               }

               this.extraSlot = false;
               this.advanceSeat();
               GameCanvas.setSoftKey(-1, 0);
               break;
            case 2:
               this.setState(7);
               break;
            case 3:
               this.setState(13);
            }

            this.updateSlots();
            break;
         }

         // The betting pass is over: after the draw it goes to showdown, otherwise to the draw.
         this.extraSlot = false;
         int nextState;
         if (this.dealCycles >= 2) {
            nextState = 5;
         } else {
            nextState = 3;
         }

         this.setState(nextState);
         return;
      case 2:
         // An AI seat pauses, chooses discards, then draws in state 4.
         if (this.activeSeat != 0) {
            if (this.activeSeat != this.lastSide) {
               this.addAction(1);
               return;
            }

            this.chooseDiscards();
            this.repaint = true;
            this.setState(4);
            return;
         }

         int chosen = -1;
         GameCanvas.setSoftKey(655, 0);
         GameCanvas.setSoftKey(32, 1);
         // Key mask 131088 toggles hold on `cursorA`, and the cursor keys move it over positions 0
         // to 4 with wrap. Key mask 262144 blinks once and then starts the draw.
         if (GameCanvas.isPressed(262144) == 0 && !this.waitingKey) {
            if (GameCanvas.isPressed(131088) != 0) {
               chosen = this.cursorA;
            } else if (GameCanvas.isPressed(4) != 0) {
               this.cursorA = this.cycle(this.cursorA, -1, 0, 4);
            } else if (GameCanvas.isPressed(8) != 0) {
               this.cursorA = this.cycle(this.cursorA, 1, 0, 4);
            }
         } else {
            if (!this.waitingKey) {
               this.addAction(11);
               this.waitingKey = true;
               return;
            }

            this.waitingKey = false;
            GameCanvas.setSoftKey(-1, 1);
            this.setState(4);
         }

         if (chosen != -1) {
            this.repaint = true;
            this.hands[0].toggleHold(chosen);
         }

         return;
      case 3:
      case 6:
      case 8:
      case 11:
      default:
         break;
      case 4:
         // Refills one card per tick until the hand reports no free slots. After four or more
         // seats have drawn, the second betting pass starts; otherwise the next seat draws.
         if (this.hands[this.activeSeat].freeSlots == 0) {
            this.advanceSeat();
            if (this.actionsTaken >= 4) {
               this.updateSlots();
               this.setState(1);
               return;
            }

            this.setState(2);
            return;
         }

         if (this.drawBuffer == null) {
            this.drawBuffer = this.takeCard();
         }

         if (this.hands[this.activeSeat].addCard(this.drawBuffer)) {
            this.drawBuffer = null;
         }

         this.addAction(2);
         this.repaint = true;
         return;
      case 5:
         this.repaint = true;
         // On entry, a 15-tick pause (code 14) precedes the results when more than one seat is
         // live.
         if (this.firstRound) {
            this.firstRound = false;
            if (this.countActive() > 1) {
               this.addAction(14);
               return;
            }
         }

         // The bonus message is posted at most once, pointing at the card's holder or a random AI
         // seat; kind 3 later auto-holds and finishes hand 0.
         if (this.bonusPending && bonusIds != null) {
            int side;
            if (this.bonusSide != 0) {
               this.pendingImage = sideIds[GameState.randomBelow(sideIds.length - 1)];
               side = this.bonusSide;
            } else {
               this.pendingImage = bonusIds[GameState.randomBelow(bonusIds.length - 1)];
               side = GameState.randomBelow(2) + 1;
            }

            this.pendingSlot = side;
            this.pendingKind = 3;
            this.bonusPending = false;
            return;
         }

         GameCanvas.setSoftKey(530, 0);
         // Key mask 131088 pays out; the cursor keys browse the live hands with a slide.
         if (GameCanvas.isPressed(131088) != 0) {
            this.setState(14);
            return;
         }

         if (GameCanvas.isPressed(8) != 0) {
            this.activeSeat = this.nextSeat(this.activeSeat, true);
            this.ascending = true;
            this.addAction(3);
         }

         // Backward browse, mirroring `nextSeat`: it wraps from seat 0 to 3, skips finished seats,
         // and records the seat being left in `lastSource`.
         if (GameCanvas.isPressed(4) != 0) {
            int seat = this.activeSeat;
            this.lastSource = seat;
            int prev = seat - 1;

            for(int step = 0; step < 4; ++step) {
               if (prev < 0) {
                  prev = 3;
               }

               if (!this.hands[prev].finished) {
                  break;
               }

               ++this.actionsTaken;
               --prev;
            }

            this.activeSeat = prev;
            this.ascending = false;
            this.addAction(3);
            return;
         }
         break;
      case 7:
         GameCanvas.setSoftKey(530, 0);
         GameCanvas.setSoftKey(224, 1);
         if (GameCanvas.isPressed(131088) != 0) {
            // The confirmed amount becomes the floor for later entries this round; re-entering
            // state 1 from 7 keeps the pass going.
            if (this.betTo(this.betAmount)) {
               this.minBet = this.betAmount;
               this.advanceSeat();
            } else {
               this.betAmount = 0;
            }

            this.setState(1);
         }

         if (GameCanvas.isPressed(262144) != 0) {
            this.repaint = true;
            this.state = 1;
            this.cancelledSubmenu = true;
            GameCanvas.resetSoftKeys();
         }

         // Steps wrap. Example: with `minStep` 10, `unit` 100 and `currentBet` 30, going up from
         // 100 wraps to 30, and going down from 30 wraps to 100.
         if (GameCanvas.isPressed(8) != 0) {
            this.repaint = true;
            this.betAmount += this.minStep;
            if (this.betAmount > this.unit) {
               this.betAmount = this.minStep < this.currentBet ? this.currentBet : this.minStep;
            }

            GameCanvas.digitFont.formatIntGrouped(this.betAmount, this.betBuf, true, 0);
         }

         if (GameCanvas.isPressed(4) != 0) {
            this.repaint = true;
            this.betAmount -= this.minStep;
            if (this.betAmount < this.minStep || this.betAmount < this.currentBet) {
               this.betAmount = this.unit;
            }

            GameCanvas.digitFont.formatIntGrouped(this.betAmount, this.betBuf, true, 0);
            return;
         }
         break;
      case 9:
         this.pendingImage = -1;
         // The player's net result against `baseWidth` goes into coins, floored at 0; for example,
         // a stack of 1150 with `baseWidth` 1000 adds 150.
         GameState.current.coins += this.hands[0].remaining - this.baseWidth;
         if (GameState.current.coins < 0) {
            GameState.current.coins = 0;
         }

         instance.pendingImageIds = PokerGame.careerImageIds;
         GameState.dirty = true;
         GameCanvas.setNextScreen(instance, false);
         if (trialMode) {
            instance.pendingImageIds = PokerGame.menuImageIds;
            GameState.dirty = true;
            instance.panelIndex = -1;
            instance.dialogShown = false;
            instance.changeScreen(0);
            GameCanvas.setNextScreen(instance, false);
            instance.panels[instance.panelIndex].handleCommand(15, null);
            return;
         }

         if (GameState.pokerGamesPlayed == 1) {
            instance.changeScreen(1);
            instance.panels[instance.panelIndex].handleCommand(15, null);
            GameState.selectedIndex = -1;
            instance.openPanel(45, 640, -1, -1);
            instance.setTopLabel(-1);
            instance.needsBackgroundRepaint = true;
            instance.needsInfoRepaint = true;
            return;
         }

         instance.changeScreen(1);
         instance.panels[instance.panelIndex].handleCommand(15, null);
         return;
      case 10:
         // Key mask 262144 closes the menu and resumes the state it interrupted.
         if (GameCanvas.isPressed(262144) != 0) {
            this.repaint = true;
            instance.dialogShown = false;
            this.altMenu = false;
            this.secondMenu = false;
            this.actionIndex = 0;
            this.state = this.previousState;
            GameCanvas.setSoftKey(-1, 0);
            GameCanvas.setSoftKey(-1, 1);
         }

         if (GameCanvas.isPressed(131088) != 0) {
            if (this.altMenu || this.secondMenu) {
               this.repaint = true;
               // Confirming the first submenu quits to screen 0; in game mode 0 it also zeroes the
               // games-played count.
               if (this.altMenu && menuTable[this.menuIndex][0] == 20) {
                  if (GameState.gameMode == 0) {
                     GameState.current.needsRefresh = false;
                     GameState.pokerGamesPlayed = 0;
                  }

                  this.altMenu = false;
                  instance.pendingImageIds = PokerGame.menuImageIds;
                  GameState.dirty = true;
                  instance.panelIndex = -1;
                  instance.dialogShown = false;
                  instance.changeScreen(0);
                  GameCanvas.setNextScreen(instance, false);
                  instance.panels[instance.panelIndex].handleCommand(15, null);
               }

               // Confirming the second submenu ends the game early: any pot goes to a random seat,
               // stacks are shuffled pairwise, and then the game-over state runs.
               if (this.secondMenu && menuTable[this.menuIndex][0] == 20) {
                  this.secondMenu = false;
                  if (this.pot != 0) {
                     this.hands[GameState.randomBelow(3)].remaining += this.pot;
                     this.pot = 0;
                  }

                  for(int i = 0; i < 4; ++i) {
                     for(int i2 = i + 1; i2 < 4; ++i2) {
                        int remaining = this.hands[i].remaining - this.unit * 2;
                        int remaining2 = this.hands[i2].remaining - this.unit * 2;
                        int cap = 10 * this.baseWidth / 100;
                        // For each pair, the movable amount is 10% of `baseWidth` when both stacks
                        // exceed 2 × `unit` by more than that, and otherwise the smaller excess.
                        // Example: stacks 1200 and 250 with `unit` 100 give excesses 1000 and 50,
                        // so 50; r = 80 gives delta 30, rounded toward zero to a multiple of
                        // `minStep`.
                        int amount = remaining > cap && remaining2 > cap ? cap : (remaining > remaining2 ? remaining2 : remaining);
                        int r = GameState.randomBelow(100);
                        int delta = (r - 50) * amount / 50;
                        int shift = delta - delta % this.minStep;
                        this.hands[i].remaining += shift;
                        this.hands[i2].remaining -= shift;
                     }
                  }

                  instance.dialogShown = false;
                  this.updateBuffers(true);
                  this.setState(9);
               }

               if (menuTable[this.menuIndex][0] == 21) {
                  this.secondMenu = false;
                  this.altMenu = false;
               }

               return;
            }

            this.repaint = true;
            // The menu row's id is the command. 59 leaves to screen 16 and sets `exitRequested`,
            // so the next updates reload images and reopen the menu; 115 resumes; 116 and 117
            // toggle sound; 211 changes speed; 118 and 417 open submenus.
            switch(actionTable[this.actionIndex][0]) {
            case 59:
               GameCanvas.setSoftKey(-1, 0);
               GameCanvas.setSoftKey(-1, 1);
               instance.dialogShown = false;
               this.state = this.previousState;
               this.exitRequested = true;
               GameState.dirty = true;
               instance.panelIndex = -1;
               instance.pendingImageIds = PokerGame.menuImageIds;
               instance.changeScreen(16);
               instance.panels[instance.panelIndex].handleCommand(15, null);
               GameCanvas.setNextScreen(instance, true);
               break;
            case 115:
               instance.dialogShown = false;
               this.state = this.previousState;
               GameCanvas.setSoftKey(-1, 0);
               GameCanvas.setSoftKey(-1, 1);
               break;
            case 116:
            case 117:
               GameState.soundEnabled = !GameState.soundEnabled;
               updateSoundToggle(true);
               break;
            case 118:
               this.menuIndex = menuTable.length - 1;
               this.secondMenu = true;
               break;
            case 211:
               // The speed cycles 1..5 and the timings are recomputed at once.
               GameState.pokerSpeed++;
               if (GameState.pokerSpeed > 5) {
                  GameState.pokerSpeed = 1;
               }

               this.updateTimings();
               break;
            case 417:
               this.menuIndex = menuTable.length - 1;
               this.altMenu = true;
            }
         }

         if (GameCanvas.isPressed(1) != 0) {
            if (!this.altMenu && !this.secondMenu) {
               // In trial mode, row 118 is hidden, so the cursor steps over it.
               this.actionIndex = this.cycle(this.actionIndex, -1, 0, actionTable.length - 1);
               if (trialMode && actionTable[this.actionIndex][0] == 118) {
                  this.actionIndex = this.cycle(this.actionIndex, -1, 0, actionTable.length - 1);
               }
            } else {
               this.menuIndex = this.cycle(this.menuIndex, -1, 1, menuTable.length - 1);
            }
         }

         if (GameCanvas.isPressed(2) != 0) {
            if (!this.altMenu && !this.secondMenu) {
               this.actionIndex = this.cycle(this.actionIndex, 1, 0, actionTable.length - 1);
               if (trialMode && actionTable[this.actionIndex][0] == 118) {
                  this.actionIndex = this.cycle(this.actionIndex, 1, 0, actionTable.length - 1);
                  return;
               }
               break;
            }

            this.menuIndex = this.cycle(this.menuIndex, 1, 1, menuTable.length - 1);
            return;
         }
         break;
      case 12:
         // Plays each history row as a message, one per dismissal, then returns to the interrupted
         // state.
         if (this.historyIndex < this.history.length) {
            this.pendingImage = this.history[this.historyIndex][1];
            this.pendingSlot = this.history[this.historyIndex][0];
            this.addAction(4);
            ++this.historyIndex;
            return;
         }

         this.state = this.previousState;
         break;
      case 13:
         GameCanvas.setSoftKey(655, 0);
         GameCanvas.setSoftKey(224, 1);
         // With a card held, the picker is active: key mask 2 cycles the suit from 0 to 3, the
         // cursor keys cycle the rank from 0 to 12, and key mask 131088 adds that card to hand 0
         // and returns to betting.
         if (this.hands[0].heldCount > 0) {
            if (GameCanvas.isPressed(131088) != 0) {
               this.pickedCards = new int[2];
               this.pickedCards[0] = this.chipIndex;
               this.pickedCards[1] = this.betIndex;
               this.hands[0].addCard(this.pickedCards);
               this.hands[0].evaluateHand();
               this.extraSlot = false;
               this.state = 1;
               this.cursorB = 0;
               this.handRowX = GameCanvas.screenWidth - (this.rowIcons.length - 1) * 60 >> 1;
               this.repaint = true;
               GameCanvas.setSoftKey(530, 0);
               GameCanvas.setSoftKey(-1, 1);
            }

            if (GameCanvas.isPressed(262144) != 0) {
               this.repaint = true;
               this.hands[0].toggleHold(this.cursorA);
               this.arrowsVisible = true;
            }

            if (GameCanvas.isPressed(2) != 0) {
               this.chipIndex = this.cycle(this.chipIndex, 1, 0, 3);
               this.repaint = true;
            }

            if (GameCanvas.isPressed(4) != 0) {
               this.betIndex = this.cycle(this.betIndex, -1, 0, 12);
               this.repaint = true;
            }

            if (GameCanvas.isPressed(8) != 0) {
               this.betIndex = this.cycle(this.betIndex, 1, 0, 12);
               this.repaint = true;
               return;
            }
            break;
         }

         // With no card held yet, key mask 131088 holds the card at `cursorA`, which switches the
         // next frame to the picker; key mask 262144 cancels back to betting.
         if (GameCanvas.isPressed(131088) != 0) {
            this.arrowsVisible = false;
            this.hands[0].toggleHold(this.cursorA);
            this.repaint = true;
         }

         if (GameCanvas.isPressed(262144) != 0) {
            this.repaint = true;
            this.arrowsVisible = false;
            this.state = 1;
            this.cancelledSubmenu = true;
            GameCanvas.resetSoftKeys();
         }

         if (GameCanvas.isPressed(4) != 0) {
            this.cursorA = this.cycle(this.cursorA, -1, 0, 4);
         }

         if (GameCanvas.isPressed(8) != 0) {
            this.cursorA = this.cycle(this.cursorA, 1, 0, 4);
            return;
         }
      }

   }

   /**
    * Draws a bar whose fill is `percent` of the inner width, capped at 100: width 48 at 50% fills
    * 19 of 39 pixels. The frame image is drawn in four clipped pieces so that its corners meet the
    * bar's size.
    */
   private static void drawBar(Graphics g, int x, int y, int width, int height, int percent, int backColor, int fillColor) {
      int pct = percent > 100 ? 100 : percent;
      int innerW = width - 9;
      int fillW = pct * innerW / 100;
      int innerH = height - 9;
      int xC = x + 5;
      int yC = y + 5;
      g.setColor(backColor);
      g.fillRect(xC, yC, innerW, innerH);
      g.setColor(fillColor);
      g.fillRect(xC, yC, fillW, innerH);
      Image frame = GameState.images[52];
      g.setClip(x, y, width - 5, height - 4);
      g.drawImage(frame, x, y, 20);
      // The lower pieces are raised by 31 − `height`, so height 31 draws them unshifted and height
      // 14 draws them 17 pixels higher.
      g.setClip(x, y + 21 - (31 - height), width - 5, 21);
      g.drawImage(frame, x, y - (31 - height), 20);
      g.setClip(x + (width - 5), y, 5, height - 4);
      g.drawImage(frame, x + width - 5 - (frame.getWidth() - 5), y, 20);
      g.setClip(x + (width - 5), y + 21 - (31 - height), width - 5, 21);
      g.drawImage(frame, x + width - 5 - (frame.getWidth() - 5), y - (31 - height), 20);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Draws nothing unless a repaint is due, layout is ready, loading is over, and no dialog covers
    * the game (the menu state excepted). It clears `repaint` at the end.
    */
   public final void paint(Graphics gx) {
      if (this.repaint && this.layoutReady && !GameState.loading && (!instance.dialogShown || this.state == 10)) {
         int highlightSlot = 0;
         // The player's buttons and cursors are live only on seat 0's turn in states 1, 2 and 13.
         if ((this.state == 1 || this.state == 2 || this.state == 13) && this.activeSeat == 0 && !this.hands[0].finished) {
            highlightSlot = 1;
         }

         gx.drawImage(GameState.images[27], 3, GameCanvas.screenHeight - GameState.images[27].getHeight(), 20);
         gx.drawImage(GameState.images[backgroundIds[GameState.theme]], 0, 0, 20);
         int top = GameState.images[backgroundIds[GameState.theme]].getHeight();

         for(int px = 0; px < 3; ++px) {
            gx.setColor(PokerGame.colorTable[GameState.theme][px]);
            gx.drawLine(px, top, px, GameCanvas.screenHeight - 1);
            gx.drawLine(GameCanvas.screenWidth - 1 - px, top, GameCanvas.screenWidth - 1 - px, GameCanvas.screenHeight - 1);
         }

         GameCanvas.digitFont.centered = true;

         for(int px = 0; px < 3; ++px) {
            int pct = GameState.resources[px] * 100 / GameState.scale;
            gx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int labelY = this.textTop - GameCanvas.digitFont.lineHeight + 2;
            // Bars appear only outside trial mode and after the first game, and the text below
            // them moves down to make room.
            if (!trialMode && multiRound && GameState.resources[px] >= 0) {
               drawBar(gx, this.panelX[px], this.textTop, this.panelWidth, 14, pct, 0, 44799);
            }

            GameCanvas.digitFont.drawText(gx, this.panelX[px] + (this.panelWidth >> 1), labelY, 25 + px, 0);
            int valueY;
            if (!trialMode && multiRound) {
               valueY = labelY + 14 + GameCanvas.digitFont.lineHeight - 4;
            } else {
               valueY = labelY + GameCanvas.digitFont.lineHeight;
            }

            GameCanvas.digitFont.phrases[1] = this.panelBufs[px + 1];
            GameCanvas.digitFont.drawText(gx, this.panelX[px] + (this.panelWidth >> 1), valueY, 39, 0);
            if (this.state != 10) {
               // Each chip stands for `minStep`, with at least one chip for any stake. Up to 4
               // chips per pile over 3 piles, each level 4 pixels higher; a stake of 55 with
               // `minStep` 10 gives 4 chips in pile 0 and 1 in pile 1.
               int stacks = this.hands[px + 1].lastCount / this.minStep;
               if (stacks == 0 && this.hands[px + 1].lastCount > 0) {
                  ++stacks;
               }

               for(int pile = 0; pile < 3; ++pile) {
                  for(int level = 0; stacks > 0 && level < 4; --stacks, ++level) {
                     gx.drawImage(GameState.images[39], this.slotPos[px][pile][0], this.slotPos[px][pile][1] - (level << 2), 20);
                     if (level == 0 && pile < 2) {
                        gx.drawImage(GameState.images[40], this.slotPos[px][pile][0], this.slotPos[px][pile][1] + 10, 20);
                     }
                  }
               }

               GameCanvas.digitFont.phrases[1] = this.valueBufs[px + 1];
               if (this.hands[px + 1].lastCount > 0) {
                  GameCanvas.digitFont.drawText(gx, this.slotPos[px][0][0] + (GameState.images[39].getWidth() >> 1), this.slotPos[px][0][1] - (GameState.images[39].getHeight() - GameCanvas.digitFont.lineHeight >> 1), 39, 0);
               }

               if (!this.hands[px + 1].finished) {
                  // The active AI seat is framed while its pause runs, or during the draw, unless
                  // the pass is already settled.
                  if (this.activeSeat == px + 1 && (this.hasAction(1) || this.state == 2) && !this.allMatched) {
                     gx.setColor(16506240);
                     gx.fillRect(this.iconPos[px][0] - 4 - 2, this.iconPos[px][1] - 2, 35, 36);
                  }

                  this.drawHand(gx, px + 1, this.iconPos[px][0], this.iconPos[px][1], true);
               }
            }
         }

         GameCanvas.digitFont.centered = true;
         Image potImage = null;
         // The pot picture is chosen by `levelLimits`. Example: with limits 150 and 500, a pot of
         // 120 uses the first picture, 300 the second, and 600 the third.
         if (this.potDisplay > 0 && this.potDisplay <= this.levelLimits[1]) {
            if (!highlight) {
               potImage = GameState.images[overlayIds[0]];
            } else {
               potImage = GameState.images[overlayIds[2]];
            }
         } else if (this.potDisplay > this.levelLimits[1] && this.potDisplay <= this.levelLimits[2]) {
            if (!highlight) {
               potImage = GameState.images[overlayIds[1]];
            } else {
               potImage = GameState.images[overlayIds[2]];
            }
         } else if (this.potDisplay > this.levelLimits[2] && this.potDisplay > this.levelLimits[2]) {
            potImage = GameState.images[overlayIds[2]];
         }

         if (potImage != null) {
            gx.drawImage(potImage, GameCanvas.screenWidth - potImage.getWidth() >> 1, this.titleY - (potImage.getHeight() >> 1), 20);
         }

         GameCanvas.digitFont.phrases[1] = this.chipsBuf;
         GameCanvas.digitFont.centered = false;
         GameCanvas.digitFont.drawText(gx, 3, this.lineY1, 29, 0);
         GameCanvas.digitFont.centered = true;
         GameCanvas.digitFont.centered = false;
         GameCanvas.digitFont.phrases[1] = this.panelBufs[0];
         GameCanvas.digitFont.drawText(gx, 3, this.lineY2, 30, 0);
         GameCanvas.digitFont.centered = true;
         if (this.state != 10) {
            this.drawHand(gx, 0, this.centerX, this.centerY, false);
            if (this.activeSeat == 0 && this.showExtras && this.state != 13 && !this.hasAction(4)) {
               for(int k = 0; k < 4; ++k) {
                  // Buttons are 60 pixels wide and overlap by one pixel. The selected one is
                  // lifted by a quarter line and alternates colour with `blinkState`; the first
                  // three show while `cardsVisible`, and the fourth only with `extraSlot`.
                  int px = this.handRowX + k * 60 - k;
                  int lift = 0;
                  int hidden = 0;
                  if (highlightSlot != 0 && (this.cardsVisible && k != 3 || this.extraSlot && k == 3)) {
                     if (!this.arrowsVisible) {
                        if (k == this.cursorB) {
                           lift = -1 * GameCanvas.digitFont.lineHeight >> 2;
                        }

                        if (k == this.cursorB && !this.blinkState) {
                           drawBar(gx, px, this.panelY + lift, 60, 31, 0, 9961472, 9961472);
                        } else {
                           drawBar(gx, px, this.panelY + lift, 60, 31, 0, PokerGame.colorTable[GameState.theme][3], PokerGame.colorTable[GameState.theme][3]);
                        }
                     } else {
                        hidden = 1;
                     }
                  } else {
                     hidden = 1;
                  }

                  if (hidden == 0) {
                     GameCanvas.digitFont.drawText(gx, px + 30, this.panelY + lift + 15 - (GameCanvas.digitFont.lineHeight >> 1), this.rowIcons[k], 0);
                  }
               }
            }
         }

         GameCanvas.digitFont.centered = false;
         if (this.state != 10) {
            if (highlightSlot != 0 && !this.hasAction(4) && this.arrowsVisible) {
               int aw = GameState.images[51].getWidth();
               int ah = GameState.images[51].getHeight();
               // Uses the same fan offsets as `drawHand`'s vertical layout (26 = 46 − 20 across, 7
               // = 63 − 56 down), so the arrow sits above card `cursorA`.
               int offset = 2 - this.cursorA;
               int px = this.centerX - offset * 26 + (46 - aw >> 1);
               int m = 2 > this.cursorA ? offset : -1 * offset;
               int py = this.centerY + m * 7 - ah;
               gx.setClip(px, py, aw, ah);
               gx.drawImage(GameState.images[51], px, py, 20);
            }

            gx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         }

         if (this.state == 7) {
            GameCanvas.digitFont.phrases[1] = this.betBuf;
            int py = this.panelY;
            int tw = GameCanvas.digitFont.getTextWidth(119) + 3 * GameCanvas.digitFont.spaceWidth + 2 * GameState.images[54].getWidth() + GameCanvas.digitFont.getTextWidth(39);
            int m = GameCanvas.screenWidth - tw >> 1;
            PokerGame.drawRoundedPanel(gx, m - 6, py - 6, tw + 12, GameCanvas.digitFont.lineHeight + 12);
            GameCanvas.digitFont.drawText(gx, m, py, 119, 0);
            int px = m + (GameCanvas.digitFont.getTextWidth(119) + GameCanvas.digitFont.spaceWidth);
            gx.drawImage(GameState.images[54], px, py, 20);
            px += GameState.images[54].getWidth() + GameCanvas.digitFont.spaceWidth;
            GameCanvas.digitFont.drawText(gx, px, py, 39, 0);
            px += GameCanvas.digitFont.getTextWidth(39) + GameCanvas.digitFont.spaceWidth;
            gx.drawImage(GameState.images[53], px, py, 20);
         }

         gx.setColor(PokerGame.colorTable[GameState.theme][3]);
         gx.fillRect(0, this.separatorY, GameCanvas.screenWidth, GameCanvas.screenHeight - this.separatorY);
         gx.setColor(16506240);
         gx.drawLine(0, this.separatorY, GameCanvas.screenWidth, this.separatorY);
         if (this.state != 10) {
            int boxBottom = 0;
            // A showing message replaces the lower panel and ends the frame early.
            if (this.showPanelText) {
               this.drawHistory(gx);
               this.repaint = false;
               return;
            }

            if (this.state == 5 && !this.hasAction(13) && (!this.bonusPending || this.bonusPending && !this.firstRound)) {
               this.drawInfo(gx);
            } else if (this.state == 13 && this.hands[0].heldCount > 0) {
               Image leftArrow = GameState.images[56];
               Image rightArrow = GameState.images[55];
               Image downArrow = GameState.images[51];
               Image cardFace = GameState.images[50];
               int boxH = 2 * (3 + downArrow.getHeight()) + cardFace.getHeight();
               int boxW = 2 * (3 + leftArrow.getWidth()) + cardFace.getWidth();
               gx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
               int bx = GameCanvas.screenWidth - boxW >> 1;
               int by = GameCanvas.screenHeight - boxH >> 1;
               gx.setClip(bx + 3 + leftArrow.getWidth(), 0, cardFace.getWidth(), GameCanvas.screenHeight);
               // Clipped to one card width, the suit image is shifted by `betIndex` × (width − 1),
               // so the selected rank's frame shows through.
               gx.drawImage(GameState.images[this.suitIcons[this.chipIndex]], (GameCanvas.screenWidth - cardFace.getWidth() >> 1) - this.betIndex * cardFace.getWidth() + this.betIndex, GameCanvas.screenHeight - cardFace.getHeight() >> 1, 20);
               boxBottom = (GameCanvas.screenHeight - cardFace.getHeight() >> 1) - downArrow.getHeight();
               gx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
               gx.drawImage(leftArrow, bx, by + (boxH - leftArrow.getHeight() >> 1), 20);
               gx.drawImage(rightArrow, bx + boxW - rightArrow.getWidth(), by + (boxH - rightArrow.getHeight() >> 1), 20);
               gx.drawImage(downArrow, bx + (boxW - downArrow.getWidth() >> 1), by + boxH - downArrow.getHeight(), 20);
            }

            if (this.state == 13) {
               int textId = this.hands[0].heldCount > 0 ? 644 : 643;
               int textW = GameCanvas.digitFont.getTextWidth(textId);
               int boxH = GameCanvas.digitFont.lineHeight + 12;
               int boxW = textW + 12;
               if (boxBottom == 0) {
                  boxBottom = this.centerY - (GameState.images[51].getHeight() << 1);
               }

               int by = boxBottom - boxH;
               PokerGame.drawRoundedPanel(gx, GameCanvas.screenWidth - boxW >> 1, by, boxW, boxH);
               GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - textW >> 1, by + 6, textId, 0);
            }
         } else {
            this.drawMenu(gx);
         }

         this.repaint = false;
      } else {
         if (GameState.loading) {
            GameState.drawProgressBar(gx);
         }

      }
   }

   /**
    * Draws the pause menu or the active submenu, centred between y 50 and `bottomY`. The row at
    * `sel` gets a border, and row 118 is left out in trial mode.
    */
   private void drawMenu(Graphics gx) {
      byte[] buf = new byte[8];
      int[][] table;
      int sel;
      if (!this.altMenu && !this.secondMenu) {
         table = actionTable;
         sel = this.actionIndex;
      } else {
         table = menuTable;
         sel = this.menuIndex;
      }

      int selected = sel;
      int count = table.length;
      if (trialMode && table == actionTable) {
         --count;
      }

      // Example: `lineHeight` 12 and 6 rows give 72 + 15 + 18 = 105 pixels.
      int boxH = GameCanvas.digitFont.lineHeight * count + 3 * (count - 1) + 12 + 6;
      int maxW = 0;

      for(int idx = 0; idx < table.length; ++idx) {
         int w;
         if ((w = GameCanvas.digitFont.getTextWidth(table[idx][0])) > maxW) {
            maxW = w;
         }
      }

      maxW += 22;
      // The speed is formatted into phrase slot 1 so that the speed row can show it.
      GameCanvas.digitFont.formatIntGrouped(GameState.pokerSpeed, buf, true, 0);
      GameCanvas.digitFont.phrases[1] = buf;
      int y = 50 + (this.bottomY - 50 - boxH >> 1);
      PokerGame.drawRoundedPanel(gx, GameCanvas.screenWidth - maxW >> 1, y, maxW, boxH);
      y += 9;

      for(int h = 0; h < table.length; ++h) {
         if (!trialMode || table[h][0] != 118) {
            int w = GameCanvas.digitFont.getTextWidth(table[h][0]);
            int x = GameCanvas.screenWidth - w >> 1;
            if (selected == h) {
               PokerGame.drawBorder(gx, x - 6, y, w + 12, GameCanvas.digitFont.lineHeight, 3);
            }

            if (!trialMode || table[h][0] != 118) {
               GameCanvas.digitFont.drawText(gx, x, y, table[h][0], 0);
               y += GameCanvas.digitFont.lineHeight + 3;
            }
         }
      }

      GameCanvas.setSoftKey(530, 0);
      GameCanvas.setSoftKey(115, 1);
   }

   /**
    * Draws the current message page in a box, with an arrow pointing at panel `pendingSlot`. Font
    * limits are saved and restored around the drawing, because `addAction` measures with the same
    * font.
    */
   private void drawHistory(Graphics gx) {
      int rowW = GameCanvas.screenWidth - 2 * this.pad;
      int textW = rowW - 6;
      int boxY = this.tableY;
      int rowX = GameCanvas.screenWidth - rowW >> 1;
      Image arrow = GameState.images[57];
      int startLine = 0;
      int aw = arrow.getWidth();
      int ah = arrow.getHeight();
      int aW = aw >> 1;
      if (this.pendingSlot < 1) {
         this.pendingSlot = 1;
      }

      if (this.pendingImage < 0) {
         this.pendingImage = 120;
      }

      int savedWidth = GameCanvas.digitFont.maxWidth;
      int savedLines = GameCanvas.digitFont.maxLines;
      GameCanvas.digitFont.maxWidth = rowX + textW;
      GameCanvas.digitFont.maxLines = this.visibleRows;
      // Past the first page, the text resumes from the start offset of line `firstRow` − 1 + 1; a
      // negative result falls back to the start.
      if (this.firstRow > 1 && (startLine = GameCanvas.digitFont.getLineStart(rowX + 6, boxY + 6, this.pendingImage, this.firstRow - 1, 0)) < 0) {
         startLine = 0;
      }

      GameCanvas.digitFont.phrases[1] = this.hintBuf;
      int rows = this.lastRow - this.firstRow + 1;
      if (rows > this.visibleRows) {
         rows = this.visibleRows;
      }

      int boxH = rows * GameCanvas.digitFont.lineHeight + 12;
      if (boxH < 12 + GameCanvas.digitFont.lineHeight) {
         boxH = 12 + GameCanvas.digitFont.lineHeight;
      }

      PokerGame.drawRoundedPanel(gx, rowX, boxY, rowW, boxH);
      // The clip shows half of the arrow image: its left half under panels 1 and 2, and its right
      // half under panel 3, where the image starts half a width further left.
      gx.setClip(this.panelCenterX[this.pendingSlot - 1], boxY - aW + 3, aW, aW);
      int arrowX;
      if (this.pendingSlot != 1 && this.pendingSlot != 2) {
         arrowX = this.panelCenterX[this.pendingSlot - 1] - aW;
      } else {
         arrowX = this.panelCenterX[this.pendingSlot - 1];
      }

      gx.drawImage(arrow, arrowX, boxY - ah + 3, 20);
      gx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      GameCanvas.digitFont.drawText(gx, rowX + 6, boxY + 6, this.pendingImage, startLine);
      GameCanvas.digitFont.maxWidth = savedWidth;
      GameCanvas.digitFont.maxLines = savedLines;
   }

   /**
    * Draws the showdown panel: a tall box while more than one seat is live, otherwise a two-line
    * box. Its text names the winners, or waits while the opening pause is running.
    */
   private void drawInfo(Graphics gx) {
      int players = 0;
      int contentH = 3 * GameCanvas.digitFont.lineHeight + 63;

      for(int idx = 0; idx < 4; ++idx) {
         if (!this.hands[idx].finished) {
            ++players;
         }
      }

      int boxY;
      int bx;
      int by;
      int bw;
      int bh;
      if (players > 1) {
         boxY = 50 + (this.bottomY - 50 - this.panelHeight >> 1);
         gx.setColor(PokerGame.colorTable[GameState.theme][3]);
         gx.fillRect(this.boxX, boxY, GameCanvas.screenWidth - 2 * this.boxX, this.panelHeight);
         gx.setColor(16506240);
         bx = this.boxX;
         by = boxY;
         bw = GameCanvas.screenWidth - 2 * this.boxX - 1;
         bh = this.panelHeight;
      } else {
         boxY = 50 + (this.bottomY - 50 - (GameCanvas.digitFont.lineHeight + 2) >> 1);
         gx.setColor(PokerGame.colorTable[GameState.theme][3]);
         gx.fillRect(this.boxX, boxY, GameCanvas.screenWidth - 2 * this.boxX, 2 * GameCanvas.digitFont.lineHeight + 2);
         gx.setColor(16506240);
         bx = this.boxX;
         by = boxY;
         bw = GameCanvas.screenWidth - 2 * this.boxX - 1;
         bh = 2 * GameCanvas.digitFont.lineHeight + 2;
      }

      gx.drawRect(bx, by, bw, bh);
      int textY = boxY - (GameCanvas.digitFont.lineHeight >> 1);
      // Results show once the opening pause is over, or at once when one seat is left. A tie shows
      // text 50, an AI winner text 651 with seat name and pot, and the player text 40.
      if (!this.hasAction(14) && !this.firstRound || this.activeCount <= 1) {
         int rows = textY + (this.panelHeight - contentH >> 1);
         if (this.groupIndices.length > 1) {
            GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(50) >> 1, rows, 50, 0);
         } else if (this.groupIndices[0] != 0) {
            GameCanvas.digitFont.phrases[1] = GameCanvas.digitFont.getTextBytes(GameState.seatNameIds[this.groupIndices[0]]);
            GameCanvas.digitFont.phrases[2] = this.chipsBuf;
            GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(651) >> 1, rows, 651, 0);
         } else {
            GameCanvas.digitFont.phrases[1] = this.chipsBuf;
            if (players > 1) {
               GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(40) >> 1, rows, 40, 0);
            } else {
               GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(40) >> 1, rows, 40, 0);
            }
         }

         // The browsed hand is drawn at `targetX`, and while a slide runs, the hand being left is
         // drawn at `currentX`. The caption names the seat and its rank, so `handRank` must be 0
         // to 8.
         if (players > 1) {
            rows += GameCanvas.digitFont.lineHeight + (GameCanvas.digitFont.lineHeight >> 1);
            this.drawHand(gx, this.activeSeat, this.targetX, rows, false);
            if (this.actionCount > 0) {
               this.drawHand(gx, this.lastSource, this.currentX, rows, false);
            }

            rows += GameCanvas.digitFont.lineHeight >> 1;
            Image hr = GameState.images[56];
            Image hl = GameState.images[55];
            int hy = rows + (this.textHeightTotal - hr.getHeight() >> 1);
            gx.drawImage(hl, GameCanvas.screenWidth - this.boxX - 3 - hl.getWidth(), hy, 20);
            gx.drawImage(hr, this.boxX + 3, hy, 20);
            GameCanvas.digitFont.phrases[1] = GameCanvas.digitFont.getTextBytes(GameState.seatNameIds[this.activeSeat]);
            GameCanvas.digitFont.phrases[2] = GameCanvas.digitFont.getTextBytes(rankIconIds[this.hands[this.activeSeat].handRank]);
            GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(449) >> 1, hy + (this.textHeightTotal + hr.getHeight() >> 1), 449, 0);
         }

      } else {
         int rows = textY + (this.panelHeight - GameCanvas.digitFont.lineHeight >> 1);
         GameCanvas.digitFont.drawText(gx, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(642) >> 1, rows, 642, 0);
      }
   }

   /**
    * Draws seat `gi`'s five cards as a fan around x, y. The `horizontal` flag selects the small
    * row used for AI seats; otherwise the large layout is used. Each card is clipped to the band
    * between `startX` and `endX`, and above `separatorY`.
    */
   private void drawHand(Graphics g, int gi, int x, int y, boolean horizontal) {
      int clipBottom = 0;
      int card = 0;
      Image backImage = GameState.images[41];
      Image smallFront = GameState.images[42];
      Image largeFront = GameState.images[50];
      int gap;
      int height;
      int startX;
      int endX;
      int overlapX;
      int overlapY;
      if (horizontal) {
         gap = 23;
         height = 32;
         startX = 0;
         endX = GameCanvas.screenWidth;
         overlapX = 21;
         overlapY = 32;
      } else {
         gap = 46;
         height = 63;
         startX = this.boxX + 4;
         endX = GameCanvas.screenWidth - this.boxX - 2;
         overlapX = 20;
         overlapY = 56;
      }

      // while dealing, the player's cards are drawn in a rotating order with jitter
      boolean shuffling = this.hasAction(12) && gi == 0;

      for(int por = 0; por < 5; ++por) {
         if (shuffling) {
            if (++card >= 5) {
               card = 0;
            }
         } else {
            card = por;
         }

         // Offset m = 2 − card puts the middle card at x, y and drops the outer cards. Vertical
         // example: card 0 at x − 52, y + 14; card 2 at x, y; card 4 at x + 52, y + 14. Horizontal
         // cards sit 2 pixels apart on one line.
         int m = 2 - card;
         int cx = x - m * (gap - overlapX);
         int cy = y + (2 > card ? m : -1 * m) * (height - overlapY);
         if (this.hands[gi].hand[card] != null && !this.hands[gi].finished) {
            int clipLeft = 0;
            int clipCut = 0;
            boolean visible = true;
            if (cx > endX || cx + gap < startX) {
               visible = false;
            }

            if (visible) {
               if (this.hasAction(12) && gi == 0) {
                  cx = x - (gap >> 2) + GameState.randomBelow(gap >> 1);
               }

               if (cx < startX) {
                  clipCut = clipLeft = startX - cx;
               }

               if (cx + gap > endX) {
                  clipCut = cx + gap - endX;
               }

               if (cy + height > this.separatorY) {
                  clipBottom = cy + height - this.separatorY;
               }

               g.setClip(cx + clipLeft, cy, gap - clipCut, height - clipBottom);
               Image cardImage;
               int drawX;
               if (this.hands[gi].held[por]) {
                  if (!horizontal) {
                     cardImage = largeFront;
                  } else {
                     cardImage = smallFront;
                  }

                  drawX = cx;
               } else if (horizontal) {
                  cardImage = backImage;
                  drawX = cx;
               } else {
                  int suit = this.hands[gi].hand[card][0];
                  int rank = this.hands[gi].hand[card][1];
                  cardImage = GameState.images[this.suitIcons[suit]];
                  // Suit images hold the rank frames every `gap` − 1 pixels, so shifting left by
                  // rank × (`gap` − 1) under a one-card clip shows that rank.
                  drawX = cx - rank * gap + rank;
               }

               g.drawImage(cardImage, drawX, cy, 20);
            }
         }
      }

      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Fits the button labels to the turn: the last button differs during the draw state, and
    * buttons 0 and 2 depend on whether the player's stake is below `currentBet`.
    */
   private void updateSlots() {
      int lastIcon;
      if (this.state == 2) {
         lastIcon = 32;
      } else {
         lastIcon = 38;
      }

      this.rowIcons[3] = lastIcon;
      int firstIcon;
      if (this.currentBet > this.hands[0].lastCount) {
         this.rowIcons[2] = 33;
         firstIcon = 35;
      } else {
         this.rowIcons[2] = 37;
         firstIcon = 36;
      }

      this.rowIcons[0] = firstIcon;
   }

   /**
    * Recomputes the animation timings from speed 1 to 5. A lower speed gives longer waits. For
    * example, speed 3 gives spacingA 20, spacingB 4, spacingC 10, rowWidth 20 and rowBase 16.
    * Speed 5 makes most of them 0.
    */
   private void updateTimings() {
      int oldA = this.spacingA;
      int oldB = this.spacingB;
      int oldC = this.spacingC;
      int oldD = this.spacingD;
      if (GameState.pokerSpeed > 0 && GameState.pokerSpeed <= 5) {
         this.spacingA = (5 - GameState.pokerSpeed) * 10;
         this.spacingB = (5 - GameState.pokerSpeed) * 2;
         this.spacingC = (5 - GameState.pokerSpeed) * 5;
         this.rowWidth = 16 + (5 - GameState.pokerSpeed) * 2;
         this.rowBase = 12 + (5 - GameState.pokerSpeed) * 2;
         int base;
         int lines;
         if (this.lastRow - this.firstRow + 1 < this.visibleRows) {
            base = this.rowBase;
            lines = this.lastRow - this.firstRow + 1;
         } else {
            base = this.rowBase;
            lines = this.visibleRows;
         }

         this.spacingD = base + lines * this.rowWidth;
      }

      // Running countdowns are shifted by the change in their timing, so a speed change made
      // in the menu also affects actions already queued.
      if (this.actionCount > 0) {
         for(int idx = 0; idx < this.actionCount; ++idx) {
            int oldValue;
            int newValue;
            switch(this.actions[idx][0]) {
            case 1:
               oldValue = oldA;
               newValue = this.spacingA;
               break;
            case 2:
               oldValue = oldB;
               newValue = this.spacingB;
               break;
            case 4:
               oldValue = oldD;
               newValue = this.spacingD;
               break;
            case 9:
               oldValue = oldC;
               newValue = this.spacingC;
               break;
            default:
               continue;
            }

            // Example: going from speed 3 to 4 changes `spacingA` from 20 to 10, so a code-1
            // countdown at 15 becomes 5, and one at 8 becomes −2 and ends on the next tick.
            this.actions[idx][1] -= oldValue - newValue;
         }
      }

   }

   /**
    * Computes every screen position from the screen size and line height, then sets `layoutReady`.
    * `update` calls it on the first frame, and `removeAction` calls it again when the resource
    * bars first appear.
    */
   private void layoutPanels() {
      int left = 0;
      int right = 0;
      int bottom = 0;
      this.centerX = 0;
      this.centerY = 0;
      int top = this.centerY;

      // Measures the large fan from `drawHand` around 0, 0: it spans x −52 to 98 and y 0 to 77, so
      // `textWidth` is 150 and `textHeightTotal` 77.
      for(int idx = 0; idx < 5; ++idx) {
         int o = 2 - idx;
         int k = this.centerX - o * 26;
         int p = 2 > idx ? o : -1 * o;
         int cy = this.centerY + p * 7;
         if (idx == 0) {
            left = k;
         }

         if (idx == 4) {
            right = k + 46;
         }

         if (cy + 63 > bottom) {
            bottom = cy + 63;
         }
      }

      this.textWidth = right - left;
      this.textHeightTotal = bottom - top;
      this.bottomY = GameCanvas.screenHeight - GameCanvas.digitFont.lineHeight;
      this.separatorY = this.bottomY - 1;
      this.centerY = this.separatorY - (this.textHeightTotal >> 1) - 2;
      // Adding 52 turns the fan's left edge into its centre card position; on a 240-pixel screen
      // the fan runs from 45 to 195 with `centerX` 97.
      this.centerX = (GameCanvas.screenWidth - this.textWidth >> 1) + 52;
      this.targetX = this.centerX;
      this.panelY = this.centerY - 31;
      this.handRowX = GameCanvas.screenWidth - (this.rowIcons.length - 1) * 60 >> 1;
      this.titleY = 178;
      this.lineY2 = this.centerY - 31 - 3 - GameCanvas.digitFont.lineHeight;
      this.lineY1 = this.lineY2 - GameCanvas.digitFont.lineHeight;
      this.panelMax = 48;
      this.panelWidth = GameCanvas.screenWidth / 3;
      if (this.panelWidth > this.panelMax) {
         this.panelWidth = this.panelMax;
      }

      // Example: on a 240-pixel screen, panels are 48 wide with gaps of (240 − 144) / 4 = 24, so
      // they start at 24, 96 and 168.
      int gapX = GameCanvas.screenWidth - 3 * this.panelWidth >> 2;

      for(int o = 0; o < 3; ++o) {
         this.panelX[o] = o * this.panelWidth + (o + 1) * gapX;
      }

      int base;
      int height;
      if (multiRound) {
         base = 50;
         height = 2 * GameCanvas.digitFont.lineHeight + 14;
      } else {
         base = 50;
         height = 2 * GameCanvas.digitFont.lineHeight;
      }

      this.textTop = base - height >> 1;
      this.textTop += GameCanvas.digitFont.lineHeight;

      for(int o = 0; o < 3; ++o) {
         if (this.iconPos == null) {
            this.iconPos = new int[3][2];
         }

         this.iconPos[o][0] = this.panelX[o] + (this.panelWidth - 21 >> 1);
         int iconY;
         if (o == 1) {
            iconY = 52;
         } else {
            iconY = 66;
         }

         this.iconPos[o][1] = iconY;
         if (this.slotPos == null) {
            this.slotPos = new int[3][3][2];
         }

         this.slotPos[o][0][0] = this.iconPos[o][0] - 6;
         this.slotPos[o][0][1] = this.iconPos[o][1] + 50;
         this.slotPos[o][1][0] = this.slotPos[o][0][0] + 10;
         this.slotPos[o][1][1] = this.slotPos[o][0][1] + 5;
         this.slotPos[o][2][0] = this.slotPos[o][0][0] + 5;
         this.slotPos[o][2][1] = this.slotPos[o][0][1] - 12 - 1;
      }

      for(int o = 0; o < this.panelCenterX.length; ++o) {
         this.panelCenterX[o] = this.panelX[o] + (this.panelWidth >> 1);
      }

      // The showdown box is 150 tall, shrunk to fit above `separatorY` − 50, but never below three
      // lines plus the fan height.
      this.panelHeight = 150;
      int minH = 3 * GameCanvas.digitFont.lineHeight + this.textHeightTotal;
      int maxH = this.separatorY - 50;
      if (this.panelHeight > maxH) {
         this.panelHeight = maxH;
         if (this.panelHeight < minH) {
            this.panelHeight = minH;
         }
      }

      int boxW = this.textWidth + 2 * (3 + GameState.images[56].getWidth());
      if (boxW > GameCanvas.screenWidth) {
         boxW = GameCanvas.screenWidth;
      }

      this.boxX = GameCanvas.screenWidth - boxW >> 1;
      int baseT;
      int lineH;
      if (!trialMode && multiRound) {
         baseT = this.textTop;
         lineH = 2 * GameCanvas.digitFont.lineHeight;
      } else {
         baseT = this.textTop;
         lineH = GameCanvas.digitFont.lineHeight;
      }

      this.tableY = baseT + lineH + 5;
      this.pad = 10;
      // Whole text lines that fit between the message box top and the separator, less the box
      // padding; for example, (307 − 50 − 12) / 12 = 20.
      this.visibleRows = (this.separatorY - this.tableY - 12) / GameCanvas.digitFont.lineHeight;
      this.layoutReady = true;
   }

   /**
    * Starts with hand 0 as leader, then checks seats 1 to 3 that are not finished. A `compareWith`
    * result of 1 makes that hand the sole leader, 0 adds it as a tie, and any other result leaves
    * it out.
    */
   private void findWinners() {
      this.handGroups = new Vector();
      PokerHand leader = this.hands[0];
      this.handGroups.addElement(leader);

      for(int idx = 1; idx < 4; ++idx) {
         if (!this.hands[idx].finished) {
            int cmp;
            if ((cmp = leader.compareWith(this.hands[idx])) == 1) {
               leader = this.hands[idx];
               this.handGroups.removeAllElements();
            } else if (cmp != 0) {
               continue;
            }

            this.handGroups.addElement(this.hands[idx]);
         }
      }

   }

   /**
    * Returns the seat after `seat`, wrapping 3 to 0. With `skipDone`, finished seats are passed
    * over, and each one skipped adds to `actionsTaken`, so folded seats count toward a pass's four
    * turns.
    */
   private int nextSeat(int seat, boolean skipDone) {
      this.lastSource = seat;
      int next = seat + 1;

      for(int step = 0; step < 4; ++step) {
         if (next == 4) {
            next = 0;
         }

         if (!this.hands[next].finished || !skipDone) {
            break;
         }

         ++this.actionsTaken;
         ++next;
      }

      return next;
   }

   /**
    * Puts five unheld copies of the card {2, 12} into hand 0 and zeroes its held and free counts.
    */
   private void clearHandCards() {
      this.repaint = true;
      pendingReset = false;
      this.hands[0].heldCount = 0;
      this.hands[0].freeSlots = 0;

      for(int idx = 0; idx < 5; ++idx) {
         int[] card;
         (card = new int[2])[0] = 2;
         card[1] = 12;
         this.hands[0].held[idx] = false;
         this.hands[0].hand[idx] = card;
      }

   }

   /**
    * Moves to the next live seat, lets the AI seats answer if seat 0 just acted, and counts the
    * turn.
    */
   private void advanceSeat() {
      this.activeSeat = this.nextSeat(this.activeSeat, true);
      if (this.activeSlot == 0) {
         this.findHint();
      }

      ++this.actionsTaken;
   }

   /**
    * Finds the first sound row (116 or 117), applies the setting to the sound player when sounds
    * are supported, plays cue 3 or stops playback when `force` is set, and relabels the row to
    * match.
    */
   private static void updateSoundToggle(boolean force) {
      for(int idx = 0; idx < actionTable.length; ++idx) {
         if (actionTable[idx][0] == 116 || actionTable[idx][0] == 117) {
            if (SoundPlayer.soundsEnabled) {
               if (GameState.soundEnabled) {
                  GameCanvas.soundPlayer.setEnabled(true);
                  if (force) {
                     GameCanvas.soundPlayer.playOnce(3);
                  }
               } else {
                  if (force) {
                     GameCanvas.soundPlayer.stop();
                  }

                  GameCanvas.soundPlayer.setEnabled(false);
               }
            }

            actionTable[idx][0] = GameState.soundEnabled ? 116 : 117;
            return;
         }
      }

   }

   /**
    * Steps `value` with wrap: `cycle(4, 1, 0, 4)` gives 0 and `cycle(0, −1, 0, 4)` gives 4. It
    * also forces a repaint.
    */
   private int cycle(int value, int step, int min, int max) {
      this.repaint = true;
      int next;
      if ((next = value + step) < min) {
         next = max;
      }

      if (next > max) {
         next = min;
      }

      return next;
   }

   /**
    * Finds the contiguous run of rows whose code is `rank` and returns the id at `randomBelow(run
    * length − 1)` before its last row, or −1 if the code is absent. Example: code 35 in `payoutsB`
    * covers rows 19 to 24, so the pick is row 24 − `randomBelow(5)`.
    */
   public static int lookupPayout(int rank, int table) {
      int[][] entries = table == 0 ? payoutsA : payoutsB;

      int first;
      for(first = 0; first < entries.length && entries[first][0] != rank; ++first) {
      }

      if (first >= entries.length) {
         return -1;
      } else {
         int last;
         for(last = first + 1; last < entries.length && entries[last][0] == rank; ++last) {
         }

         --last;
         return entries[last - GameState.randomBelow(last - first)][1];
      }
   }

   /**
    * Walks `replayEvents` with the static cursor `replayIndex`, where −1 means exhausted. Rows for
    * earlier values of `round` are skipped. A row matching both values is returned as {panel,
    * message, kind}, and one call returns only one row. Rows whose second value is below `seat`
    * are also skipped.
    */
   private static int[] nextReplay(int round, int seat) {
      int[] found = null;
      if (replayIndex >= 0 && replayAvailable) {
         if (round > replayEvents[replayIndex][0]) {
            while(round > replayEvents[replayIndex][0]) {
               ++replayIndex;
               if (replayIndex >= replayEvents.length) {
                  replayIndex = -1;
                  return null;
               }
            }
         }

         if (round == replayEvents[replayIndex][0] && seat == replayEvents[replayIndex][1]) {
            found = new int[3];
            found[0] = replayEvents[replayIndex][2];
            found[1] = replayEvents[replayIndex][3];
            found[2] = replayEvents[replayIndex][4];
            ++replayIndex;
            if (replayIndex >= replayEvents.length) {
               replayIndex = -1;
            }
         } else if (round == replayEvents[replayIndex][0] && seat > replayEvents[replayIndex][1]) {
            while(round == replayEvents[replayIndex][0] && seat > replayEvents[replayIndex][1] && replayIndex >= 0) {
               ++replayIndex;
               if (replayIndex >= replayEvents.length) {
                  replayIndex = -1;
               }
            }
         }
      }

      return found;
   }

   /**
    * Pops the next `replayQueue` row while fewer than 4 have been used. Its category and index
    * select a Settings entry, and the result is {panel, message id 12, 10 or 11, first sprite,
    * second sprite or −1}.
    */
   private static int[] nextQueued() {
      if (queueIndex < 4 && replayQueue[queueIndex][0] >= 0) {
         int[] entry = replayQueue[queueIndex++];
         int[] result;
         (result = new int[4])[0] = entry[1];
         Settings settings = (Settings)GameState.current.cards[entry[0]].elementAt(entry[2]);
         switch(entry[0]) {
         case 0:
            result[1] = 12;
            result[2] = settings.spriteId;
            result[3] = -1;
            return result;
         case 1:
            result[1] = 10;
            break;
         case 2:
            result[1] = 11;
            break;
         default:
            return result;
         }

         result[2] = settings.spriteId;
         result[3] = settings.secondSpriteId;
         return result;
      }

      return null;
   }

   /**
    * If the images in `settingKeys` are not all loaded, it frees other images and starts a preload
    * that `update` steps through. Once they are loaded, a pending exit request reopens the pause
    * menu.
    */
   private void updateSettings() {
      if (!GameState.imagesLoaded(settingKeys)) {
         GameState.releaseUnused(settingKeys);
         GameState.dirty = true;
         GameState.startPreload(settingKeys);
         if (SoundPlayer.soundsEnabled) {
            GameCanvas.soundPlayer.playOnce(2);
         }
      } else {
         this.repaint = true;
         if (this.exitRequested) {
            this.setState(10);
            this.exitRequested = false;
         }
      }

   }

   /**
    * Flattens every message source into {panel, message} rows for history playback: script rows
    * keep their panel, and all other rows point at panel 1. `replayIndex` is saved and restored
    * around the build.
    */
   private static int[][] buildHistory() {
      int[][] out = new int[replayEvents.length + extraIds.length + replayQueue.length + payoutsA.length + payoutsB.length + bonusIds.length + sideIds.length][2];
      int idx = 0;
      int savedIndex = replayIndex;
      replayIndex = 0;

      for(int i = 0; i < replayEvents.length; ++i) {
         out[idx][0] = replayEvents[i][2];
         out[idx][1] = replayEvents[i][3];
         ++idx;
      }

      for(int i = 0; i < extraIds.length; ++i) {
         out[idx][0] = 1;
         out[idx][1] = extraIds[i];
         ++idx;
      }

      GameCanvas.digitFont.phrases[1] = GameCanvas.digitFont.getTextBytes(253);

      for(int i = 0; i < replayQueue.length; ++i) {
         out[idx][0] = 1;
         switch(i) {
         case 0:
            out[idx][1] = 12;
            break;
         case 1:
            out[idx][1] = 10;
            break;
         case 2:
            out[idx][1] = 11;
            break;
         default:
            continue;
         }

         ++idx;
      }

      for(int i = 0; i < payoutsA.length; ++i) {
         out[idx][0] = 1;
         out[idx][1] = payoutsA[i][1];
         ++idx;
      }

      for(int i = 0; i < payoutsB.length; ++i) {
         out[idx][0] = 1;
         out[idx][1] = payoutsB[i][1];
         ++idx;
      }

      for(int i = 0; i < bonusIds.length; ++i) {
         out[idx][0] = 1;
         out[idx][1] = bonusIds[i];
         ++idx;
      }

      for(int i = 0; i < sideIds.length; ++i) {
         out[idx][0] = 1;
         out[idx][1] = sideIds[i];
         ++idx;
      }

      replayIndex = savedIndex;
      return out;
   }
}
