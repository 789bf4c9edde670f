/*
 * Models one wager entity whose int type picks a behaviour: type 0 stakes on stakeTable rows, type
 * 1 bets with a bonus rate, type 2 fights for a base value plus multiplier, type 3 runs a slot
 * draw with an animated strip, and type 4 is the card that the others challenge. The two-argument
 * constructor rolls the content from static tables, and challenge or tryStake moves coins through
 * GameState.current. update resolves an encounter or animates the draw, and tick then steps state,
 * counting the reward into GameState.current.pendingCoins. settle jumps straight to the end of
 * that count, reset clears the encounter, and drawCard, drawDetailFull and paint render each
 * phase. Static tables are shared by every instance, and stakeTable is built lazily with a mutable
 * last column.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every instance carries all field groups, but only the group chosen by type is used; type 4
 * objects supply cardId and the strengths strengthA and strengthB that computeStake, rollHit and
 * rollCritical read from the challenged side.
 */
public final class Settings {

    /**
     * update reads these flags: isPaused, or GameState.turnCount of 0, forces a plain win, and
     * otherwise isFrozen, isAutoPlay and isFastMode are checked in that order to replace the
     * rolled outcome.
     */
    public static boolean isPaused;
    public static boolean isFrozen;
    public static boolean isAutoPlay;
    public static boolean isFastMode;
    /**
     * init post-increments this, so ids are distinct and follow creation order.
     */
    public static int instanceCount;

    public int id;
    public boolean finished;
    public int spriteId;
    public int secondSpriteId;
    public int type;
    public int level;
    public int score;
    /**
     * One entry for each of types 0 to 2; update writes the latest change for this object's type
     * into its slot.
     */
    public int[] scoreChanges;
    public int roundCount;
    public int lastRound;
    public boolean isChallenged;
    public int actionCount;
    /**
     * Set by challenge and cleared by withdraw, reset or a winning update; while set, the target's
     * challengerLink points back at this object.
     */
    public Settings opponent;
    /**
     * update copies opponent here first, so tick and drawCard still know who was fought after a
     * win clears opponent.
     */
    public Settings previousOpponent;
    /**
     * Rolled in update: isWinningRound needs isWinning with isDraw clear, and isCriticalHit needs
     * isDraw together with isCritical.
     */
    public boolean isWinning;
    public boolean isDraw;
    public boolean isCritical;
    /**
     * Reward from the last update; tick counts displayedReward up to it and adds each step to
     * GameState.current.pendingCoins.
     */
    public int pendingReward;
    /**
     * Reveal stage: tick raises it one step per cooldown cycle up to 7, leaves 8 untouched, and
     * for type 3 update drives stages 0 to 7 of the strip animation.
     */
    public int state;
    /**
     * Calls left before tick advances state; reset to 4 on each advance and held at 4 while stage
     * 5 is counting.
     */
    public int cooldown;
    public int displayedReward;
    public int badgeId;
    public int baseRank;
    public int baseValue;
    public int multiplier;
    public int multiplierStep;
    public boolean hasFought;
    public boolean isLocked;
    public int betAmount;
    public int variant;
    public int maxBet;
    public int bonusRate;
    public int threshold;
    public int missCount;
    public boolean isSpecial;
    public boolean isRisky;
    public int winCount;
    public int subIndex;
    public int rewardBase;
    public int stake;
    public int scale;
    public int extraStake;
    public boolean isAllIn;
    /**
     * Type 0 only: the stake shown as paid; tick counts it toward extraStake in stage 5 and settle
     * sets its final value.
     */
    private int paidRound;
    /**
     * Indexed by type 0 to 2; computeStake reads column 0 as the base percentage and column 1 as
     * the weight on the strength gap.
     */
    public static final int[][] oddsTable = {{15, 1, 3}, {10, 1, 4}, {30, 2, 3}};

    /**
     * Number of sizeTable rows that rollLevel may pick for mode 0.
     */
    private static int maxLevels;
    /**
     * Pairs {a, b}; the share b * 100 / (a + b) falls as the row rises, from 50 for {1, 1} to 40
     * for {3, 2} down to 1 for {50, 1}, which configure relies on when it nudges picks.
     */
    private static final int[][] sizeTable = {
        {1, 1}, {3, 2}, {2, 1}, {5, 2}, {3, 1}, {7, 2},
        {4, 1}, {9, 2}, {5, 1}, {7, 1}, {10, 1}, {20, 1}, {50, 1}
    };
    /**
     * Filled lazily by rollBonus with references to weightTable rows, indexed by level.
     */
    public static short[][] cachedRows = null;
    public static short[][] cachedRowsB = null;
    /**
     * Three {centre, spread} pairs indexed by variant, read by rollDuration.
     */
    private static final int[] pairTable = {45, 20, 60, 40, 80, 40};
    /**
     * One prize per stakeTable level; initTables divides it by the row's scaled rank to get the
     * pay range.
     */
    public static final int[] prizeAmounts = {
        5000, 7500, 12500, 20000, 30000, 50000, 100000, 200000, 500000, 1000000
    };
    /**
     * Built once by initTables as [level - 1][row][6]; index 5 is rewritten by rollRow, so every
     * object on a row sees the newest roll through getScale.
     */
    public static int[][][] stakeTable;
    public int cardId;
    public int strengthA;
    public int strengthB;
    public int hitCount;
    public int winStreak;
    /**
     * Back link set on a target by challenge and cleared by withdraw; hasOpponent tests it so a
     * second challenger is turned away.
     */
    public Settings challengerLink;
    public Settings secondaryLink;

    public int mode;
    public int[] slotValues;
    /**
     * Per slot {a, b} pair from sizeTable; update accepts a slot with chance b * 10000 / a out of
     * 10000, and computeLeftover pays a * 100 / b percent of its stake.
     */
    public int[][] slotRanges;
    /**
     * Amount staked on each slot, kept in step with GameState.current.pendingCoins by setValue.
     */
    public int[] slotDurations;
    /**
     * Stays -1 until update draws the winning slot; paint reads the slot label only from stage 5
     * on, once it is set.
     */
    public int selectedSlot;
    /**
     * Net result of the draw from computeLeftover; negative when more was staked than won.
     */
    public int leftover;
    public int slotCount;
    public int rounds;
    /**
     * Stage-indexed tables with eight entries, so index 7 can be read right after the last
     * advance. thresholds takes winMask or exclusiveMask as the strip's target edge per stage, and
     * steps takes loseMask or bonusMask as the tick counts; a target of 0 means the stage only
     * waits.
     */
    private static final int[] loseMask = {0, 0, 4, 4, 3, 10, 10, 0};
    private static final int[] winMask = {0, 0, 145, 128, 145, 0, 0, 0};
    private static final int[] bonusMask = {0, 0, 0, 0, 15, 10, 10, 0};
    private static final int[] exclusiveMask = {0, 0, 0, 0, 236, 0, 0, 0};

    /**
     * Set by startTurn and cleared by settle; update and paint animate the strip only while it is
     * true.
     */
    public boolean inDrawPhase;
    public int phaseTicks;
    public int progressB;
    /**
     * Cycles 0 to 3 in mode 1 and selects which quarter-height frame of the strip image paint
     * shows.
     */
    public int frameStep;
    /**
     * Shift of the strip image from x 54; offsetEnd records where the strip's right edge stood
     * when the current stage began.
     */
    public int offset;

    public int offsetEnd;
    private int[] thresholds;
    private int[] steps;
    /**
     * Cumulative weights out of 10000 for each level; rollBonus returns one more than the first
     * column whose weight reaches the roll.
     */
    public static final short[][] weightTable = {
        {5000, 7000, 8200, 9100, 9600, 9800, 9900, 9950, 9975, 10000},
        {800, 2400, 6400, 7900, 9200, 9700, 9900, 9950, 9975, 10000},
        {400, 900, 1900, 3500, 6700, 8700, 9600, 9800, 9950, 10000},
        {150, 300, 500, 900, 1700, 3300, 6500, 8500, 9500, 10000},
        {25, 50, 100, 200, 400, 800, 1600, 3200, 6800, 10000}
    };
    /**
     * Per-rank base amounts that pickWeight selects by variant: 0 uses tierTwo, 1 tierFour, 2
     * tierThree and 4 tierOne.
     */
    public static final short[] tierOne = {6, 8, 10, 12, 15};
    public static final short[] tierTwo = {2, 3, 4, 5, 5};
    public static final short[] tierThree = {4, 6, 7, 8, 10};
    public static final short[] tierFour = {4, 6, 8, 10, 15};
    /**
     * Per-level choices for type 1 betAmount, multiplied by 100 in rollTableRow.
     */
    public static final short[][] durationTable = {
        {10, 15, 20}, {20, 25, 35}, {35, 50, 75}, {75, 100, 125},
        {125, 175, 250}, {250, 350, 500}, {500, 750, 1000},
        {1000, 1500, 2000}, {2000, 2500, 5000}, {5000, 7500, 10000}
    };
    /**
     * Text ids for each stakeTable row, copied into index 0 of the entry and used as a type 0
     * spriteId.
     */
    public static final short[][] cardTable = {
        {367, 368, 369, 370}, {371, 372, 373, 374}, {375, 376, 377, 378},
        {379, 380, 381, 382}, {383, 384, 385, 386}, {387, 388, 389, 390},
        {391, 392, 393, 394}, {395, 396, 397, 398}, {399, 400, 401, 402},
        {403, 404, 405, 406}
    };
    /**
     * Per-row ranks that initTables multiplies by 10 for the value range and divides the prize by
     * for the pay range.
     */
    public static final short[][] rankTable = {
        {5, 7, 5, 10}, {8, 12, 15, 13}, {20, 10, 11, 11}, {23, 18, 20, 120},
        {150, 65, 100, 75}, {200, 25, 125, 35}, {225, 150, 175, 65},
        {450, 5000, 350, 110}, {500, 10000, 100, 200}, {25000, 650, 2000, 3500}
    };
    /**
     * Three {base, step} pairs per level for rollPair, which scales bases by 100 and steps by 10.
     */
    public static final short[][] rangeTable = {
        {10, 10, 15, 10, 20, 15}, {20, 20, 30, 15, 50, 15},
        {50, 15, 65, 15, 8, 20}, {80, 20, 100, 25, 125, 25},
        {125, 25, 150, 50, 200, 50}, {200, 50, 300, 75, 400, 75},
        {500, 75, 600, 100, 700, 100}, {700, 100, 850, 150, 1000, 250},
        {1000, 250, 1500, 500, 2000, 500}, {2000, 500, 5000, 2500, 10000, 5000}
    };

    static {
        isPaused = false;
        isFrozen = false;
        isAutoPlay = false;
        isFastMode = false;
        instanceCount = 0;
        maxLevels = 6;
        cachedRows = null;
        cachedRowsB = null;
    }

    /**
     * Makes an object holding only init's defaults and makes sure stakeTable exists; nothing is
     * rolled, so the fields that configure sets stay zero or null.
     */
    public Settings(int type) {
        secondSpriteId = -1;
        hasFought = false;
        isSpecial = false;
        extraStake = 0;
        isAllIn = false;
        hitCount = 0;
        winStreak = 0;
        selectedSlot = -1;
        leftover = 0;
        inDrawPhase = false;
        phaseTicks = 0;
        progressB = 0;
        frameStep = 0;
        offset = 0;
        offsetEnd = 0;
        // stakeTable must exist before getScale or getBonusChance read it.
        initTables();
        init(type);
    }

    /**
     * Makes a fully rolled object; tier becomes level, which must be at least 1 for types 0 to 2
     * because they index tables with level - 1, while type 3 reads it as mode 0 or 1 and type 4 as
     * strengthA.
     */
    public Settings(int type, int tier) {
        secondSpriteId = -1;
        hasFought = false;
        isSpecial = false;
        extraStake = 0;
        isAllIn = false;
        hitCount = 0;
        winStreak = 0;
        selectedSlot = -1;
        leftover = 0;
        inDrawPhase = false;
        phaseTicks = 0;
        progressB = 0;
        frameStep = 0;
        offset = 0;
        offsetEnd = 0;
        // init must come first: configure overwrites level and reads the type that init stores.
        init(type);
        configure(tier);
    }

    /**
     * Resets the per-encounter bookkeeping and takes the next id; scoreChanges is newly allocated,
     * so no two objects share it.
     */
    private void init(int type) {
        id = Settings.instanceCount++;
        finished = false;
        level = 0;
        score = 0;
        actionCount = 0;
        scoreChanges = new int[3];
        for (int i = 0; i < 3; i++) {
            scoreChanges[i] = 0;
        }

        roundCount = 0;
        isChallenged = false;
        pendingReward = 0;
        opponent = null;
        isWinning = false;
        isDraw = false;
        isCritical = false;
        lastRound = 0;
        this.type = type;
    }

    /**
     * Rolls the content for this type; types 1 and 2 first get a sprite pair from the first switch
     * and then their numbers from the second.
     */
    private void configure(int tier) {
        level = tier;
        switch (type) {
            case 1:
            case 2: {
                // The flag becomes true only when a roll matches no card of the same type in
                // GameState.current.cards, so rolling repeats until the sprite pair is new.
                boolean isDuplicate = false;
                while (!isDuplicate) {
                    spriteId = randomRange(302, 35);
                    secondSpriteId = randomRange(337, 30);
                    isDuplicate = true;
                    for (int idx = 0; idx < GameState.current.cards[type].size(); idx++) {
                        Settings other = (Settings) GameState.current.cards[type].elementAt(idx);
                        if (spriteId == other.spriteId && secondSpriteId == other.secondSpriteId) {
                            isDuplicate = false;
                        }
                    }
                }
                break;
            }
        }

        switch (type) {
            case 0: {
                boolean isDuplicate = false;
                type = 0;
                while (!isDuplicate) {
                    // rollRow also rerolls index 5 of the chosen entry; the loop ends only when no
                    // type 0 card has the same level and row.
                    subIndex = rollRow(level);
                    isDuplicate = true;
                    for (int idx = 0; idx < GameState.current.cards[type].size(); idx++) {
                        Settings other = (Settings) GameState.current.cards[type].elementAt(idx);
                        if (level == other.level && subIndex == other.subIndex) {
                            isDuplicate = false;
                        }
                    }
                }

                int[] entry = Settings.stakeTable[level - 1][subIndex];
                spriteId = entry[0];
                // rewardBase falls inside the pay range; with level 1 row 0 (pay 50 to 150) and a
                // random 40 it is 50 + 40 * 100 / 100 = 90.
                rewardBase = entry[1] + GameState.randomBelow(100) * (entry[2] - entry[1]) / 100;
                stake = rewardBase;
                // Starting at half the freshly rolled index 5 sets getBonusChance high: if index 5
                // is 50, scale is 25, ratio 50, and the chance is 50 + 50 * 50 / 75 = 83.
                scale = getScale() >> 1;
                break;
            }
            case 1: {
                // betAmount is one of the level's durationTable values times 100, bonusRate is 25
                // for variant 0 and 50 for variant 1, and winCount sits 5 plus a random amount
                // below maxBet.
                betAmount = rollTableRow(level);
                variant = GameState.randomBelow(2);
                maxBet = rollDuration(variant);
                bonusRate = 25 + 25 * variant;
                threshold = 0;
                missCount = 0;
                isLocked = false;
                isRisky = false;
                winCount = maxBet - 5 - GameState.randomBelow(10);
                break;
            }
            case 2: {
                int[] pair = rollPair(level);
                // badgeId counts up from text 407 by level, so level 1 shows 407.
                badgeId = 407 + level - 1;
                baseRank = level;
                baseValue = pair[0];
                multiplierStep = pair[1];
                multiplier = 0;
                break;
            }
            case 3: {
                mode = level;
                state = -1;
                rounds = 0;
                slotCount = mode == 0 ? 2 : 5;
                thresholds = mode == 0 ? winMask : exclusiveMask;
                steps = mode == 0 ? loseMask : bonusMask;
                slotValues = new int[slotCount];
                slotRanges = new int[slotCount][2];
                slotDurations = new int[slotCount];
                int[] picks = new int[slotCount];
                for (int i = 0; i < slotValues.length; i++) {
                    boolean isDuplicate = false;
                    while (!isDuplicate) {
                        // Slot labels come from 16 consecutive text ids, from 472 for mode 0 and
                        // from 456 for mode 1, redrawn until distinct within this object.
                        slotValues[i] = randomRange(mode == 0 ? 472 : 456, 16);
                        isDuplicate = true;
                        for (int k = 0; k < i; k++) {
                            if (slotValues[i] == slotValues[k]) {
                                isDuplicate = false;
                            }
                        }
                    }
                    // Mode 0 rolls one sizeTable row for the pair; mode 1 rolls one row per slot.
                    if (mode == 0 && i == 0 || mode == 1) {
                        picks[i] = rollLevel(mode);
                    }
                }

                if (mode == 0) {
                    // Mode 0 mirrors one pair: pick 1 ({3, 2}) gives slot 1 {3, 2} and slot 0 {2,
                    // 3}, so update's acceptance chance is 6666 for slot 1 and 15000 for slot 0,
                    // and computeLeftover pays 150 and 66 percent.
                    slotRanges[1][0] = Settings.sizeTable[picks[0]][0];
                    slotRanges[1][1] = Settings.sizeTable[picks[0]][1];
                    slotRanges[0][0] = slotRanges[1][1];
                    slotRanges[0][1] = slotRanges[1][0];
                }

                if (mode == 1) {
                    // total sums each pick's share b * 100 / (a + b); picks of rows 0, 1, 2, 4 and
                    // 6 give 50 + 40 + 33 + 25 + 20 = 168.
                    int total = 0;
                    for (int i = 0; i < slotRanges.length; i++) {
                        total += Settings.sizeTable[picks[i]][1] * 100
                                / (Settings.sizeTable[picks[i]][1] + Settings.sizeTable[picks[i]][0]);
                    }

                    // Nudge the picks until the summed percentages land between 100 and 105
                    int attempts = 0;
                    while (attempts < 20 && (total < 100 || total > 105)) {
                        // Above 105 a random pick moves to a higher row with a smaller share,
                        // below 100 to a lower row; a pick already at the end it would pass is
                        // left alone, the attempt still counts, and after 20 attempts total may
                        // remain outside the band.
                        boolean up = total > 105;
                        int pick = GameState.randomBelow(slotRanges.length - 1);
                        if (!up && picks[pick] != 0 || up && picks[pick] != Settings.sizeTable.length - 1) {
                            // Only the moved pick's share is swapped out of total, so no full
                            // re-sum is needed.
                            int without = total - Settings.sizeTable[picks[pick]][1] * 100
                                    / (Settings.sizeTable[picks[pick]][1] + Settings.sizeTable[picks[pick]][0]);
                            picks[pick] += up ? 1 : -1;
                            total = without + Settings.sizeTable[picks[pick]][1] * 100
                                    / (Settings.sizeTable[picks[pick]][1] + Settings.sizeTable[picks[pick]][0]);
                        }
                        ++attempts;
                    }

                    // Selection sort by row index: each pass copies the lowest remaining pick into
                    // slot i and marks it used with sizeTable.length, so slots run from the
                    // largest share to the smallest.
                    for (int i = 0; i < picks.length; i++) {
                        int best = -1;
                        int smallest = Settings.sizeTable.length;
                        for (int j = 0; j < picks.length; j++) {
                            if (picks[j] < smallest) {
                                smallest = picks[j];
                                best = j;
                            }
                        }

                        slotRanges[i][0] = Settings.sizeTable[picks[best]][0];
                        slotRanges[i][1] = Settings.sizeTable[picks[best]][1];
                        picks[best] = Settings.sizeTable.length;
                    }
                }
                break;
            }
            case 4: {
                boolean isDuplicate = false;
                while (!isDuplicate) {
                    // cardId is redrawn until no card in GameState.current.hand holds it;
                    // strengthB always starts at 1.
                    cardId = randomRange(253, 49);
                    isDuplicate = true;
                    for (int idx = 0; idx < GameState.current.hand.size(); idx++) {
                        Settings other = (Settings) GameState.current.hand.elementAt(idx);
                        if (cardId == other.cardId) {
                            isDuplicate = false;
                            break;
                        }
                    }
                }

                strengthA = level;
                strengthB = 1;
                break;
            }
        }
    }

    /**
     * A cooldown of 4 makes tick hold the new state for four calls and advance on the fifth.
     */
    public final void setState(int state) {
        this.state = state;
        this.cooldown = 4;
    }

    /**
     * Jumps the reveal to its end: whatever tick has not yet counted into pendingCoins is added at
     * once, so the total credited equals pendingReward either way.
     */
    public final void settle() {
        inDrawPhase = false;
        GameState.current.pendingCoins += this.pendingReward - this.displayedReward;
        this.displayedReward = this.pendingReward;
        this.state = 7;
        // For type 0 the paid column shows 0 after an all-in that did not win, extraStake after an
        // all-in win, and stake otherwise.
        if (this.type == 0) {
            int value;
            if (this.isAllIn && !this.isWinningRound()) {
                value = 0;
            } else if (this.isAllIn) {
                value = this.extraStake;
            } else {
                value = this.stake;
            }
            this.paidRound = value;
        }
    }

    /**
     * Steps the reveal: state advances once per cooldown cycle, except at 7, and 8 is never
     * changed here, then stage 2 may skip ahead and stages 4 and 5 zero or count the amounts.
     */
    public final void tick() {
        if (this.state != 8) {
            if (this.cooldown == 0) {
                if (this.state != 7) {
                    this.cooldown = 4;
                    ++this.state;
                    // The sound plays only when the increment itself lands on 4; the jump from 2
                    // to 4 below happens after this check and plays nothing.
                    if (SoundPlayer.soundsEnabled && this.state == 4) {
                        if (this.isWinningRound()) {
                            GameCanvas.soundPlayer.playOnce(3);
                        } else {
                            GameCanvas.soundPlayer.playOnce(4);
                        }
                    }
                }
            } else {
                --this.cooldown;
            }
        }

        // Without a previous opponent the opponent and outcome stages are skipped straight to 4.
        if (this.state == 2) {
            if (this.previousOpponent == null) {
                this.state = 4;
            }
        }

        // Entering stage 4 zeroes the shown amounts, so stage 5 counts up from nothing.
        if (this.state == 4) {
            this.displayedReward = 0;
            this.paidRound = 0;
        }

        int step;
        if (this.type == 0) {
            // Stage 5 raises paidRound by a twentieth of extraStake, at least 1, and keeps
            // cooldown at 4 so the stage lasts until the count is done; extraStake 45 steps by 2
            // and reaches 45 on the 23rd call, clamped from 46.
            if (this.state == 5 && this.paidRound < this.extraStake) {
                this.cooldown = 4;
                step = this.extraStake / 20;
                if (step < 1) {
                    step = 1;
                }
                this.paidRound += step;
                if (this.paidRound > this.extraStake) {
                    this.paidRound = this.extraStake;
                }

                // Removing the old shown amount before adding the new one keeps this object's
                // share of pendingCoins equal to paidRound * scale.
                GameState.current.pendingCoins -= this.displayedReward;
                this.displayedReward = this.paidRound * this.scale;
                GameState.current.pendingCoins += this.displayedReward;
            }
        } else if (this.state == 5 && this.displayedReward < this.pendingReward) {
            this.cooldown = 4;
            step = this.pendingReward / 20;
            if (step < 1) {
                step = 1;
            }
            this.displayedReward += step;
            GameState.current.pendingCoins += step;
            if (this.displayedReward > this.pendingReward) {
                GameState.current.pendingCoins -= this.displayedReward - this.pendingReward;
                this.displayedReward = this.pendingReward;
            }
        }
    }

    /**
     * Draws a card of up to three lines at x, y: the title, the fought opponent with the outcome
     * right-aligned, and the amount line, each appearing as state reaches its stage; state 8 shows
     * the stored terms instead of counted amounts.
     */
    public final void drawCard(Graphics graphics, int x, int y) {
        GameCanvas.menuFont.maxWidth = GameCanvas.screenWidth;
        // The live opponent is preferred, and previousOpponent covers the time after a win has
        // cleared opponent.
        Settings source = opponent != null ? opponent : previousOpponent;
        int nameY;
        int valueY;
        if (state >= 1) {
            // A non-negative secondSpriteId marks a two-part title (types 1 and 2), drawn through
            // template text 86 with phrases 1 and 2.
            if (secondSpriteId >= 0) {
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(spriteId);
                GameCanvas.menuFont.phrases[2] = GameCanvas.menuFont.getTextBytes(secondSpriteId);
                GameCanvas.menuFont.drawText(graphics, x, y, 86, 0);
            } else {
                GameCanvas.menuFont.drawText(graphics, x, y, spriteId, 0);
            }
        }

        nameY = y + GameCanvas.menuFont.lineHeight;
        if (type == 0) {
            if ((state >= 2 || state == 8) && source != null) {
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(source.cardId);
                GameCanvas.menuFont.drawText(graphics, x, nameY, 108, 0);
            }

            if (state >= 3 && state != 8) {
                if (source != null) {
                    if (isDraw) {
                        // Right-aligned text sits 2 pixels from the screen edge by subtracting its
                        // width.
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(210), nameY, 210, 0);
                    } else if (this.isWinningRound()) {
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(208), nameY, 208, 0);
                    } else {
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(209), nameY, 209, 0);
                    }
                }
            }

            valueY = nameY + GameCanvas.menuFont.lineHeight;
            // At state 8 type 0 shows stake and scale; from stage 4 it shows paidRound and the
            // counted displayedReward.
            if (state == 8) {
                GameCanvas.menuFont.formatInt(stake, MenuScreen.buffer, 0);
                GameCanvas.menuFont.formatIntGrouped(scale, MenuScreen.buffer2, true, 0);
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                GameCanvas.menuFont.phrases[2] = MenuScreen.buffer2;
                GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(592), valueY, 592, 0);
            } else if (state >= 4) {
                GameCanvas.menuFont.formatInt(paidRound, MenuScreen.buffer, 0);
                GameCanvas.menuFont.formatIntGrouped(displayedReward, MenuScreen.buffer2, true, 0);
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                GameCanvas.menuFont.phrases[2] = MenuScreen.buffer2;
                GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(635), valueY, 635, 0);
            }

            if (state == 8) {
                GameCanvas.menuFont.drawText(graphics, x, valueY, 104, 0);
            } else if (state >= 4) {
                GameCanvas.menuFont.drawText(graphics, x, valueY, 221, 0);
            }
        } else {
            if ((state >= 2 || state == 8) && source != null) {
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(source.cardId);
                GameCanvas.menuFont.drawText(graphics, x, nameY, 108, 0);
            }

            if (state >= 3 && state != 8) {
                if (source != null) {
                    if (isDraw) {
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(210), nameY, 210, 0);
                    } else if (this.isWinningRound()) {
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(208), nameY, 208, 0);
                    } else {
                        GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(209), nameY, 209, 0);
                    }
                }
            }

            valueY = nameY + GameCanvas.menuFont.lineHeight;
            if (state == 8) {
                // A type 1 made special by tryStake shows betAmount under text 636 in place of its
                // payout.
                if (type == 1 && isSpecial) {
                    GameCanvas.menuFont.formatIntGrouped(betAmount, MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(39), valueY, 39, 0);
                } else {
                    GameCanvas.menuFont.formatIntGrouped(this.getPayout(), MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(39), valueY, 39, 0);
                }
            } else if (state >= 4) {
                if (type == 1 && isSpecial) {
                    GameCanvas.menuFont.formatIntGrouped(betAmount, MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(39), valueY, 39, 0);
                } else {
                    GameCanvas.menuFont.formatIntGrouped(displayedReward, MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, GameCanvas.screenWidth - 2 - GameCanvas.menuFont.getTextWidth(39), valueY, 39, 0);
                }
            }

            switch (type) {
                case 1:
                    if (state == 8) {
                        if (isSpecial) {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 636, 0);
                            break;
                        }
                        if (isRisky) {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 75, 0);
                        } else {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 76, 0);
                        }
                    } else if (state >= 4) {
                        if (isSpecial) {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 636, 0);
                            break;
                        }
                        if (isRisky) {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 220, 0);
                        } else {
                            GameCanvas.menuFont.drawText(graphics, x, valueY, 216, 0);
                        }
                    }
                    break;
                case 2:
                    if (state == 8) {
                        GameCanvas.menuFont.drawText(graphics, x, valueY, 76, 0);
                    } else if (state >= 4) {
                        GameCanvas.menuFont.drawText(graphics, x, valueY, 216, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Clears the encounter so the object can be challenged again; for type 0 extraStake is
     * subtracted from stake and zeroed, and setConfirmed(false) puts roundCount back to lastRound.
     */
    public final void reset() {
        opponent = null;
        previousOpponent = null;
        isWinning = false;
        isDraw = false;
        isCritical = false;
        pendingReward = 0;
        isChallenged = false;
        isSpecial = false;
        if (type == 0) {
            stake -= extraStake;
            extraStake = 0;
            isAllIn = false;
        }

        setConfirmed(false);
    }

    /**
     * Types 0 and 1 return level; type 2 weights baseRank 75 and multiplier 25, so baseRank 2 and
     * multiplier 3 give 225 before GameState.snapToGrid with 100 and the division by 100; types 3
     * and 4 return 0.
     */
    public final int getPower() {
        int power = 0;
        int temp;
        switch (type) {
            case 0:
            case 1:
                power = level;
                break;
            case 2:
                temp = baseRank * 75 + multiplier * 25;
                temp = GameState.snapToGrid(temp, 100);
                power = temp / 100;
        }

        return power;
    }

    /**
     * Type 3 runs the slot draw and the strip animation while inDrawPhase is set; types 0 to 2
     * roll an encounter against opponent and set reward and score; type 4 only has its shown
     * amounts cleared.
     */
    public final void update() {
        this.displayedReward = 0;
        this.paidRound = 0;
        if (this.type == 3) {
            if (this.inDrawPhase) {
                // Rejection sampling: a random slot is proposed and kept when a roll out of 10000
                // is below b * 10000 / a, so {3, 2} is kept below 6666; proposals repeat until one
                // is kept.
                if (this.selectedSlot == -1 && this.state == 0) {
                    int[] hits = new int[this.slotValues.length];
                    while (this.selectedSlot < 0) {
                        int pick = GameState.randomBelow(hits.length - 1);
                        int chance = this.slotRanges[pick][1] * 10000 / this.slotRanges[pick][0];
                        int roll;
                        if ((roll = GameState.randomBelow(10000)) < chance) {
                            this.selectedSlot = pick;
                            ++hits[this.selectedSlot];
                        }
                    }

                    // The draw runs once, at state 0 with no slot chosen, then moves to state 1
                    // and fixes leftover from the stakes present now.
                    this.rounds = GameState.randomBelow(9) + 1;
                    ++this.state;
                    this.leftover = this.computeLeftover();
                }

                Image slot;
                if (this.mode == 0) {
                    slot = GameState.images[67];
                } else {
                    slot = GameState.images[76];
                }

                // parallaxDist is the strip image's right edge, 53 plus its width, which is
                // compared with each stage's target.
                int parallaxDist = 53 + slot.getWidth();
                if (this.state >= 1 && this.state < 7) {
                    // A stage ends when it has no target and its ticks are used up, when it is
                    // stage 1, or when the edge sits exactly on the target with its ticks used up;
                    // stage 6 is skipped when nothing was staked.
                    if (this.thresholds[this.state] == 0 && this.phaseTicks >= this.steps[this.state] || this.state == 1 || parallaxDist + this.offset == this.thresholds[this.state] && this.phaseTicks >= this.steps[this.state]) {
                        ++this.state;
                        this.offsetEnd = this.offset + parallaxDist;
                        this.phaseTicks = 0;
                        if (this.state == 6 && this.sumDurations() == 0) {
                            ++this.state;
                        }
                    }

                    // Speed spreads the distance over the stage's ticks: in mode 0 with a 20-pixel
                    // image, stage 2 moves from edge 73 to 145 at 72 / 4 = 18 a tick, and stage 3
                    // returns to 128 at -17 / 4 = -4.
                    int delta = this.thresholds[this.state] - this.offsetEnd;
                    int speed = 0;
                    if (this.thresholds[this.state] > 0) {
                        if (this.steps[this.state] > 0) {
                            speed = delta / this.steps[this.state];
                            if (this.mode == 1) {
                                ++this.progressB;
                                if (this.phaseTicks > 1) {
                                    ++this.frameStep;
                                    if (this.frameStep == 4) {
                                        this.frameStep = 0;
                                    }
                                }
                            }
                        }

                        if (speed == 0) {
                            speed = 1;
                        }
                    }

                    // Only stages 2 to 4 move the strip, and overshoot is clamped so the edge
                    // lands exactly on the target that the == test above needs.
                    switch (this.state) {
                        case 2:
                        case 3:
                        case 4:
                            this.offset += speed;
                            if (speed > 0 && parallaxDist + this.offset >= this.thresholds[this.state] || speed < 0 && parallaxDist + this.offset <= this.thresholds[this.state]) {
                                this.offset = this.thresholds[this.state] - parallaxDist;
                            }
                    }

                    ++this.phaseTicks;
                }
            }
        } else {
            // Type 4 objects are the challenged side and are not resolved here.
            if (this.type != 4) {
                this.previousOpponent = this.opponent;
                // roundCount advances unless a challenge is confirmed; a locked type 1 counts
                // rounds even while challenged.
                if (!this.isChallenged || this.isLocked) {
                    ++this.roundCount;
                    this.lastRound = this.roundCount;
                }

                // With no opponent the object only ages: type 1 ends unless locked and records -5
                // once roundCount passes 1, type 2 ends if it never fought or has seen 4 rounds,
                // and other types end at once.
                if (this.opponent == null) {
                    switch (this.type) {
                        case 1:
                            if (!this.isLocked) {
                                this.finished = true;
                            }

                            if (this.roundCount > 1) {
                                System.out.println("Lose respect");
                                this.scoreChanges[1] = -5;
                            }
                            break;
                        case 2:
                            if (!this.hasFought) {
                                this.finished = true;
                                return;
                            }

                            if (this.roundCount >= 4) {
                                this.finished = true;
                                return;
                            }
                            break;
                        default:
                            this.finished = true;
                            return;
                    }

                    return;
                } else {
                    // isWinning comes from rollHit, isDraw from rollWin given that result, and
                    // isCritical is rolled only when isDraw is set.
                    this.isWinning = rollHit(this.opponent, this);
                    this.isDraw = rollWin(this.isWinning, this.opponent, this);
                    this.isCritical = this.isDraw ? rollCritical(this.opponent) : false;
                    // The static flags and the game state can override the rolled outcome
                    if (!isPaused && GameState.turnCount != 0) {
                        if (isFrozen) {
                            this.isWinning = false;
                            this.isDraw = false;
                            this.isCritical = false;
                        } else if (isAutoPlay) {
                            this.isWinning = false;
                            this.isDraw = true;
                            this.isCritical = true;
                        } else if (isFastMode) {
                            this.isWinning = false;
                            this.isDraw = true;
                            this.isCritical = false;
                        } else if (GameState.current.heat <= 0 && GameState.current.tier == 0) {
                            this.isWinning = false;
                            this.isDraw = true;
                            this.isCritical = true;
                        }
                    } else {
                        // While paused or on turn 0, each encounter is forced to a plain win.
                        this.isWinning = true;
                        this.isDraw = false;
                        this.isCritical = false;
                    }

                    // The opponent counts every encounter; a plain win also raises its winStreak
                    // and strengthB up to 10, which lowers the chance rollCritical later gives
                    // against it.
                    ++this.opponent.hitCount;
                    if (this.isWinning && !this.isDraw) {
                        ++this.opponent.winStreak;
                        ++this.opponent.strengthB;
                        if (this.opponent.strengthB > 10) {
                            this.opponent.strengthB = 10;
                        }
                    }

                    switch (this.type) {
                        case 0:
                            // A plain win adds 150 score and frees the opponent, then
                            // getBonusChance decides the share of the stake paid: nothing at
                            // chance 0, the whole stake when the roll is at most the chance,
                            // otherwise a random part.
                            if (this.opponent != null && this.isWinning && !this.isDraw) {
                                this.score += 150;
                                this.scoreChanges[0] = 20;
                                this.opponent = null;
                                int bonusChance = this.getBonusChance();
                                int roll = GameState.randomBelow(100);
                                if (bonusChance <= 0) {
                                    this.extraStake = 0;
                                    this.isWinning = false;
                                    this.pendingReward = 0;
                                } else if (roll <= bonusChance) {
                                    this.pendingReward = this.stake * this.scale;
                                    this.extraStake = this.stake;
                                } else {
                                    // With chance 50, roll 70, random 40 and stake 200: 40 * 80 /
                                    // 100 = 32, then 32 * 200 / 100 = 64.
                                    this.extraStake = GameState.randomBelow(100) * (100 - (roll - bonusChance)) / 100 * this.stake / 100;
                                    if (this.stake <= 0) {
                                        this.extraStake += this.stake;
                                        this.stake = 0;
                                    }

                                    if (this.extraStake == 0) {
                                        this.isWinning = false;
                                    }

                                    this.pendingReward = this.extraStake * this.scale;
                                }

                                this.finished = true;
                                break;
                            }

                            // A loss adds 150 with a -15 change; with both isWinning and isDraw
                            // set neither branch matches, and the encounter only ends.
                            if (this.opponent != null && !this.isWinning) {
                                this.score += 150;
                                this.scoreChanges[0] = -15;
                            }

                            this.finished = true;
                            break;
                        case 1:
                            // threshold counts the bouts this type 1 has fought.
                            if (this.opponent != null) {
                                ++this.threshold;
                            }

                            // A plain win ends the encounter, and score is set rather than added:
                            // a risky object earns betAmount and 750, others getPayout and 150.
                            if (this.isWinningRound()) {
                                if (this.isRisky) {
                                    this.score = 750;
                                    this.scoreChanges[1] = 50;
                                    this.pendingReward = this.betAmount;
                                } else {
                                    this.score = 150;
                                    this.scoreChanges[1] = 20;
                                    this.pendingReward = this.getPayout();
                                }

                                this.opponent = null;
                                this.finished = true;
                                break;
                            }

                            if (!this.isWinningRound() && this.isRisky) {
                                this.finished = true;
                            }
                            break;
                        // A loss keeps opponent set and only records -10, so type 2 stays in the
                        // fight.
                        case 2:
                            this.hasFought = true;
                            this.previousOpponent = this.opponent;
                            if (this.isWinningRound()) {
                                this.score = 80;
                                this.scoreChanges[2] = 8;
                                this.pendingReward = this.getPayout();
                                this.opponent = null;
                            } else if (!this.isWinningRound()) {
                                this.scoreChanges[2] = -10;
                            }
                    }

                    // A draw adds 375 on top of whatever the type branch set.
                    if (this.isDraw) {
                        this.score += 375;
                    }
                }
            }
        }
    }

    /**
     * Lowers score by 40 for types 0 and 2 and 50 for type 1, counts the action, and floors score
     * at 0; other types are only counted and floored.
     */
    public final void decay() {
        Settings current;
        int delta;
        int scoreNow;
        switch (this.type) {
            case 0: {
                current = this;
                scoreNow = current.score;
                delta = -40;
                current.score = scoreNow + delta;
                break;
            }
            case 1: {
                current = this;
                scoreNow = current.score;
                delta = -50;
                current.score = scoreNow + delta;
                break;
            }
            case 2: {
                current = this;
                scoreNow = current.score;
                delta = -40;
                current.score = scoreNow + delta;
                break;
            }
        }

        ++this.actionCount;
        if (this.score < 0) {
            this.score = 0;
        }

    }

    /**
     * Confirming parks roundCount in lastRound and restarts it at 0; unconfirming sets it back to
     * lastRound.
     */
    private void setConfirmed(boolean confirmed) {
        this.isChallenged = confirmed;
        Settings current;
        int value;
        if (this.isChallenged) {
            this.lastRound = this.roundCount;
            current = this;
            value = 0;
        } else {
            current = this;
            value = this.lastRound;
        }

        current.roundCount = value;
    }

    /**
     * A win only counts when no draw was rolled with it.
     */
    private boolean isWinningRound() {
        boolean winning = false;
        if (this.isWinning && !this.isDraw) {
            winning = true;
        }

        return winning;
    }

    /**
     * A critical only counts together with a draw.
     */
    public final boolean isCriticalHit() {
        boolean critical = false;
        if (this.isDraw && this.isCritical) {
            critical = true;
        }

        return critical;
    }

    /**
     * Compares scale with the row's index 5: equal gives ratio 100 and chance 50, half gives 50 +
     * 50 * 50 / 75 = 83, and above it each percent over costs 2, so 125 percent gives 0; results
     * under 0 are floored. Needs type 0 with level 1 or more.
     */
    private int getBonusChance() {
        int[] entry = Settings.stakeTable[this.level - 1][this.subIndex];
        int ratio = this.scale * 100 / entry[5];
        int bonus;
        int clamped;
        if (this.scale <= entry[5]) {
            bonus = (100 - ratio) * 50 / 75;
        } else {
            bonus = -((ratio - 100) * 200 / 100);
        }

        clamped = bonus + 50;
        if (clamped < 0) {
            clamped = 0;
        }

        return clamped;
    }

    /**
     * Returns 0 when placed, 1 when coins fall short, 2 when the target already has a challenger,
     * 4 for a special type 1; apart from 2 and 4, any earlier challenge is withdrawn and refunded
     * before the new stake is checked.
     */
    public final int challenge(Settings target) {
        int result = 0;
        if (this.isSpecial && this.type == 1) {
            result = 4;
        } else if (target.hasOpponent()) {
            result = 2;
        } else {
            this.withdraw();
            if (target != null) {
                if (GameState.current.coins >= this.computeStake(target)) {
                    this.setConfirmed(true);
                    this.opponent = target;
                    this.opponent.isChallenged = true;
                    this.opponent.challengerLink = this;
                    // The stake leaves GameState.current, and the target's entry in the hand is
                    // hidden on PokerGame.cityMap by its index.
                    GameState.current.spend(this.computeStake(target));

                    for (int idx = 0; idx < GameState.current.hand.size(); idx++) {
                        Settings other = (Settings) GameState.current.hand.elementAt(idx);
                        if (target.cardId == other.cardId) {
                            PokerGame.cityMap.hideSprite(idx);
                            break;
                        }
                    }
                } else {
                    result = 1;
                }
            } else {
                this.setConfirmed(false);
                this.opponent = target;
            }
        }

        return result;
    }

    /**
     * Undoes challenge: unconfirms, frees the target, refunds computeStake as computed now rather
     * than a stored amount, and shows the hand entry again.
     */
    public final void withdraw() {
        if (this.opponent != null) {
            this.setConfirmed(false);
            this.opponent.isChallenged = false;
            GameState.current.refund(this.computeStake(this.opponent));

            for (int idx = 0; idx < GameState.current.hand.size(); idx++) {
                Settings other = (Settings) GameState.current.hand.elementAt(idx);
                if (this.opponent.cardId == other.cardId) {
                    PokerGame.cityMap.showSprite(idx);
                    break;
                }
            }

            this.opponent.challengerLink = null;
            this.opponent = null;
        }

    }

    /**
     * Type 1 with betAmount 1000 at bonusRate 25 pays 1250; type 2 with baseValue 1000, step 100
     * and multiplier 3 pays 1300; types 3 and 4 pay 0.
     */
    public final int getPayout() {
        int payout = 0;
        switch (this.type) {
            case 0:
                payout = this.scale * this.stake;
                break;
            case 1:
                payout = this.betAmount + this.bonusRate * this.betAmount / 100;
                break;
            case 2:
                payout = this.baseValue + this.multiplier * this.multiplierStep;
        }

        return payout;
    }

    /**
     * Price to challenge other, as a percentage of this object's value: the oddsTable base, plus
     * for a stronger target or minus for a weaker one a term from the gap between other's blend
     * (65 strengthA, 35 strengthB) and power times 100. Type 1 at level 2 against strengths 3 and
     * 1 compares 230 with 200, and a gap of 30 times weight 1 is snapped and divided by 100. Only
     * types 0 to 2.
     */
    private int computeStake(Settings other) {
        int threshold = 0;
        int base = Settings.oddsTable[this.type][0];
        int diff = other.strengthA * 65 + other.strengthB * 35;
        int pivot = this.getPower() * 100;
        int adjust = 0;
        int sign = 1;
        if (diff < pivot) {
            adjust = Settings.oddsTable[this.type][1];
            sign = -1;
        } else if (diff > pivot) {
            adjust = Settings.oddsTable[this.type][1];
            sign = 1;
        }

        int delta = diff - pivot;
        if (delta <= 0) {
            delta = -delta;
        }

        delta = delta * adjust;
        delta = GameState.snapToGrid(delta, 100) / 100;
        threshold = base + sign * delta;
        // Type 0 prices half the row's index 5 times stake; the others price their payout.
        return this.type == 0 ? (this.getScale() >> 1) * this.stake * threshold / 100 : this.getPayout() * threshold / 100;
    }

    /**
     * Returns 0 when accepted, 1 when coins are below betAmount, 2 when refused after three or
     * more tries past turn 0, and 3 otherwise; each try with enough coins counts in missCount, and
     * acceptance keeps value as bonusRate and spends betAmount.
     */
    public final int tryStake(int value) {
        int result = 0;
        if (GameState.current.coins >= this.betAmount) {
            ++this.missCount;
            if (value <= this.maxBet) {
                this.bonusRate = value;
                this.isLocked = true;
                GameState.current.spend(this.betAmount);
                this.isSpecial = true;
            } else {
                result = this.missCount >= 3 && GameState.turnCount > 0 ? 2 : 3;
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Reads the shared index 5 of this object's row, which rollRow may since have rerolled; needs
     * level 1 or more.
     */
    public final int getScale() {
        return Settings.stakeTable[this.level - 1][this.subIndex][5];
    }

    /**
     * For type 3 the index is shifted by 10, so indices 1 to slotCount read slotDurations[index -
     * 1]; for others 0, 1 and 2 read the type 2 value formula, bonusRate and scale, and 3 to 9
     * give 0.
     */
    public final int getValue(int index) {
        if (this.type == 3) {
            index += 10;
        }

        int value;
        switch (index) {
            case 0:
                value = this.multiplier * this.multiplierStep + this.baseValue;
                break;
            case 1:
                value = this.bonusRate;
                break;
            case 2:
                value = this.scale;
                break;
            default:
                if (index < 10) {
                    value = 0;
                } else {
                    index -= 10;
                    value = this.slotDurations[index - 1];
                }
        }

        return value;
    }

    /**
     * Stakes live in pendingCoins as negatives: the slot's old amount is returned and the new one
     * taken, so coins 100, pendingCoins -30 and slot 30 allow up to 100, and setting 50 leaves
     * pendingCoins at -50. Index 0 needs a nonzero multiplierStep; false means the stake was cut.
     */
    public final boolean setValue(int index, int value) {
        if (this.type == 3) {
            index += 10;
        }

        boolean isApplied = true;
        int total;
        switch (index) {
            case 0:
                this.multiplier = (value - this.baseValue) / this.multiplierStep;
                break;
            case 1:
                this.bonusRate = value;
                break;
            case 2:
                this.scale = value;
                break;
            default:
                if (index >= 10) {
                    index -= 10;
                    total = GameState.current.coins + GameState.current.pendingCoins + this.slotDurations[index - 1];
                    if (total >= value) {
                        GameState.current.pendingCoins += this.slotDurations[index - 1];
                        this.slotDurations[index - 1] = value;
                        GameState.current.pendingCoins -= this.slotDurations[index - 1];
                    } else {
                        // Short of funds, the slot takes everything available instead: coins plus
                        // pendingCoins once its old amount is returned.
                        if (this.slotDurations[index - 1] != total) {
                            GameState.current.pendingCoins += this.slotDurations[index - 1];
                            total = GameState.current.coins + GameState.current.pendingCoins;
                            this.slotDurations[index - 1] = total;
                            GameState.current.pendingCoins -= this.slotDurations[index - 1];
                        }

                        isApplied = false;
                    }
                }
        }

        return isApplied;
    }

    /**
     * Same panel with no extra gap between lines.
     */
    public final void drawDetail(Graphics g, int x, int y, int width, int baseY, int height) {
        this.drawDetailFull(g, x, y, width, baseY, height, 0);
    }

    /**
     * Draws a type's detail panel from y down, lines spaced by lineHeight plus step; baseY and
     * height are two numbers that, when both are nonzero, are formatted into the title. Types 0,
     * 1, 2 and 4 end with a MenuScreen.drawBar centred at x + width / 2, and type 3 draws nothing.
     */
    public final void drawDetailFull(Graphics graphics, int x, int y, int width, int baseY, int height, int step) {
        int temp = -1;
        int cursorY = y;
        int centerX = x + (width >> 1);
        switch (this.type) {
            case 0:
                // menuFont.centered is shared font state, on for titles and bars and off for
                // left-aligned lines; each drawing case leaves it off.
                GameCanvas.menuFont.centered = true;
                if (baseY != 0 && height != 0) {
                    GameCanvas.menuFont.formatInt(baseY, MenuScreen.buffer, 0);
                    GameCanvas.menuFont.formatInt(height, MenuScreen.buffer2, 0);
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.spriteId);
                    GameCanvas.menuFont.phrases[2] = MenuScreen.buffer;
                    GameCanvas.menuFont.phrases[3] = MenuScreen.buffer2;
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 609, 0);
                } else {
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, this.spriteId, 0);
                }

                cursorY += GameCanvas.menuFont.lineHeight + step;
                GameCanvas.menuFont.formatInt(this.stake, MenuScreen.buffer, 0);
                GameCanvas.menuFont.formatIntGrouped(this.getScale(), MenuScreen.buffer2, true, 0);
                GameCanvas.menuFont.centered = false;
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                GameCanvas.menuFont.drawText(graphics, x, cursorY, 101, 0);
                cursorY += GameCanvas.menuFont.lineHeight + step;
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer2;
                GameCanvas.menuFont.drawText(graphics, x, cursorY, 102, 0);
                cursorY += GameCanvas.menuFont.lineHeight + step;
                GameCanvas.menuFont.formatIntGrouped(this.scale, MenuScreen.buffer2, true, 0);
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer2;
                GameCanvas.menuFont.drawText(graphics, x, cursorY, 593, 0);
                GameCanvas.menuFont.centered = true;
                cursorY += GameCanvas.menuFont.lineHeight + step;
                MenuScreen.drawBar(graphics, centerX, cursorY + (GameCanvas.menuFont.lineHeight >> 1) - 1, this.getPower(), -1, true, true);
                GameCanvas.menuFont.centered = false;
                break;
            case 1:
                GameCanvas.menuFont.centered = true;
                if (baseY != 0 && height != 0) {
                    GameCanvas.menuFont.formatInt(baseY, MenuScreen.buffer, 0);
                    GameCanvas.menuFont.formatInt(height, MenuScreen.buffer2, 0);
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.spriteId);
                    GameCanvas.menuFont.phrases[2] = GameCanvas.menuFont.getTextBytes(this.secondSpriteId);
                    GameCanvas.menuFont.phrases[3] = MenuScreen.buffer;
                    GameCanvas.menuFont.phrases[4] = MenuScreen.buffer2;
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 610, 0);
                } else {
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.spriteId);
                    GameCanvas.menuFont.phrases[2] = GameCanvas.menuFont.getTextBytes(this.secondSpriteId);
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 86, 0);
                }

                cursorY += GameCanvas.menuFont.lineHeight + step;
                GameCanvas.menuFont.centered = false;
                // Before tryStake locks it, the line shows betAmount and text 79 + variant;
                // afterwards the payout, with 630 or 629 by isSpecial.
                GameCanvas.menuFont.formatIntGrouped(this.isLocked ? this.getPayout() : this.betAmount, MenuScreen.buffer, true, 0);
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                GameCanvas.menuFont.drawText(graphics, x, cursorY, 66, 0);
                cursorY += GameCanvas.menuFont.lineHeight + step;
                if (!this.isLocked) {
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(79 + this.variant);
                    GameCanvas.menuFont.drawText(graphics, x, cursorY, 78, 0);
                } else {
                    if (this.isSpecial) {
                        GameCanvas.menuFont.drawText(graphics, x, cursorY, 630, 0);
                    } else {
                        GameCanvas.menuFont.drawText(graphics, x, cursorY, 629, 0);
                    }
                }

                cursorY += GameCanvas.menuFont.lineHeight + step;
                MenuScreen.drawBar(graphics, centerX, cursorY + (GameCanvas.menuFont.lineHeight >> 1) - 1, this.getPower(), -1, true, true);
                return;
            case 2:
                GameCanvas.menuFont.centered = true;
                if (baseY != 0 && height != 0) {
                    GameCanvas.menuFont.formatInt(baseY, MenuScreen.buffer, 0);
                    GameCanvas.menuFont.formatInt(height, MenuScreen.buffer2, 0);
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.spriteId);
                    GameCanvas.menuFont.phrases[2] = GameCanvas.menuFont.getTextBytes(this.secondSpriteId);
                    GameCanvas.menuFont.phrases[3] = MenuScreen.buffer;
                    GameCanvas.menuFont.phrases[4] = MenuScreen.buffer2;
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 610, 0);
                } else {
                    GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.spriteId);
                    GameCanvas.menuFont.phrases[2] = GameCanvas.menuFont.getTextBytes(this.secondSpriteId);
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 86, 0);
                }

                GameCanvas.menuFont.centered = false;
                cursorY += GameCanvas.menuFont.lineHeight + step;
                // charSpacing is narrowed by one for the badge line and restored right after.
                --GameCanvas.menuFont.charSpacing;
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.badgeId);
                GameCanvas.menuFont.drawText(graphics, x, cursorY, 112, 0);
                ++GameCanvas.menuFont.charSpacing;
                cursorY += GameCanvas.menuFont.lineHeight + step;
                if (this.opponent != null) {
                    GameCanvas.menuFont.formatIntGrouped(this.getPayout(), MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, x, cursorY, 66, 0);
                    cursorY += GameCanvas.menuFont.lineHeight + step;
                }

                MenuScreen.drawBar(graphics, centerX, cursorY + (GameCanvas.menuFont.lineHeight >> 1) - 1, this.getPower(), -1, true, true);
                return;
            case 3:
                return;
            case 4:
                GameCanvas.menuFont.centered = true;
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.cardId);
                if (baseY != 0 && height != 0) {
                    GameCanvas.menuFont.formatInt(baseY, MenuScreen.buffer, 0);
                    GameCanvas.menuFont.formatInt(height, MenuScreen.buffer2, 0);
                    GameCanvas.menuFont.phrases[2] = MenuScreen.buffer;
                    GameCanvas.menuFont.phrases[3] = MenuScreen.buffer2;
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 609, 0);
                } else {
                    GameCanvas.menuFont.drawText(graphics, centerX, cursorY, 217, 0);
                }

                GameCanvas.menuFont.centered = false;
                cursorY += GameCanvas.menuFont.lineHeight + step;
                if (this.secondaryLink != null) {
                    // The linked challenger's price for this card is shown, and its power marks
                    // the strengthA bar; without a link the bar gets -1.
                    GameCanvas.menuFont.formatIntGrouped(this.secondaryLink.computeStake(this), MenuScreen.buffer, true, 0);
                    GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
                    GameCanvas.menuFont.drawText(graphics, x, cursorY, 100, 0);
                    cursorY += GameCanvas.menuFont.lineHeight + step;
                }

                if (this.secondaryLink != null) {
                    temp = this.secondaryLink.getPower();
                }

                MenuScreen.drawBar(graphics, centerX - 47, cursorY + (GameCanvas.menuFont.lineHeight >> 1) - 1, this.strengthA, temp, true, true);
                MenuScreen.drawBar(graphics, centerX + 47, cursorY + (GameCanvas.menuFont.lineHeight >> 1) - 1, this.strengthB, -1, true, false);
        }

    }

    /**
     * Mode 0 draws among maxLevels rows; mode 1 among sizeTable.length - 1.
     */
    private static int rollLevel(int mode) {
        return GameState.randomBelow(mode == 0 ? Settings.maxLevels : Settings.sizeTable.length - 1);
    }

    /**
     * Maps a roll out of 10000 to 1 to 10 through the level's cumulative weights; level 0 with
     * roll 6000 passes 5000 and stops at 7000, returning 2. level must index weightTable, 0 to 4.
     */
    public static int rollBonus(int level) {
        if (Settings.cachedRows == null) {
            Settings.cachedRows = new short[10][];
        }

        short[] cachedRow = null;
        if (Settings.cachedRows[level] == null) {
            cachedRow = Settings.weightTable[level];
            Settings.cachedRows[level] = cachedRow;
        } else {
            cachedRow = Settings.cachedRows[level];
        }

        int roll;
        int idx;
        for (roll = GameState.randomBelow(10000), idx = 0; idx <= 9; ++idx) {
            if (roll <= cachedRow[idx]) {
                return idx + 1;
            }
        }

        // Reached only if the roll exceeds every weight.
        idx = 0;
        return idx;
    }

    /**
     * Only variants 0, 1, 2 and 4 select a table; rank indexes it, 0 to 4.
     */
    private static int pickWeight(int rank, int variant) {
        if (Settings.cachedRowsB == null) {
            Settings.cachedRowsB = new short[5][];
        }

        short[] table = null;
        switch (variant) {
            case 0:
                table = tierTwo;
                break;
            case 1:
                table = tierFour;
                break;
            case 2:
                table = tierThree;
                break;
            case 4:
                table = tierOne;
                break;
        }

        return table[rank];
    }

    /**
     * The tier amount is scaled by 50 plus GameState.randomBelow(50) percent and snapped, but
     * variant 4 always returns 5 and tier 0 always returns 1.
     */
    public static final int rollAmount(int rank, int variant) {
        int amount = pickWeight(rank, variant);
        amount *= 50 + GameState.randomBelow(50);
        amount = GameState.snapToGrid(amount, 100) / 100;
        switch (variant) {
            case 4:
                return 5;
            default:
                if (GameState.current.tier == 0) {
                    return 1;
                }
                return amount;
        }
    }

    /**
     * Centre plus a random part of the spread minus half of it; variant 0 with a random 50 gives
     * 45 + (20 * 50 / 100 - 10) = 45.
     */
    public static final int rollDuration(int variant) {
        int range = Settings.pairTable[(variant << 1) + 1];
        return Settings.pairTable[variant << 1] + (range * GameState.randomBelow(100) / 100 - (range >> 1));
    }

    /**
     * Level 1 with column 1 gives 15 * 100 = 1500.
     */
    private static int rollTableRow(int level) {
        return Settings.durationTable[level - 1][GameState.randomBelow(Settings.durationTable[level - 1].length - 1)] * 100;
    }

    /**
     * Builds stakeTable once: ranks times 10 give the value range at plus and minus 50 percent,
     * and the prize divided by that base gives the pay range. Level 1 row 0 (rank 5) becomes {367,
     * 50, 150, 25, 75, 25}: base 50, values 25 to 75, pay 5000 / 50 = 100, so 50 to 150.
     */
    public static final void initTables() {
        if (Settings.stakeTable == null) {
            Settings.stakeTable = new int[Settings.prizeAmounts.length][][];

            for (int a = 0; a < Settings.stakeTable.length; ++a) {
                int metaBase;
                int metaLower;
                int metaUpper;
                int payBase;
                int payLower;
                int payUpper;
                short[] visuals = Settings.cardTable[a];
                short[] information = Settings.rankTable[a];
                Settings.stakeTable[a] = new int[visuals.length][];

                // Each entry: sprite, pay range, value range and the current value (index 5)
                for (int b = 0; b < Settings.stakeTable[a].length; ++b) {
                    Settings.stakeTable[a][b] = new int[6];
                    metaBase = information[b] * 10;
                    metaLower = metaBase - metaBase * 50 / 100;
                    metaUpper = metaBase + metaBase * 50 / 100;
                    payBase = Settings.prizeAmounts[a] / metaBase;
                    payLower = payBase - payBase * 50 / 100;
                    payUpper = payBase + payBase * 50 / 100;
                    Settings.stakeTable[a][b][0] = visuals[b];
                    Settings.stakeTable[a][b][1] = payLower;
                    Settings.stakeTable[a][b][2] = payUpper;
                    Settings.stakeTable[a][b][3] = metaLower;
                    Settings.stakeTable[a][b][4] = metaUpper;
                    Settings.stakeTable[a][b][5] = metaLower;
                }
            }
        }

    }

    /**
     * Picks a row, then rerolls its index 5 inside the value range: 25 to 75 with a random 40
     * gives 25 + 40 * 50 / 100 = 45.
     */
    private static int rollRow(int level) {
        Settings.initTables();
        int idx = GameState.randomBelow(Settings.stakeTable[level - 1].length - 1);
        int[] entry = Settings.stakeTable[level - 1][idx];
        entry[5] = entry[3] + GameState.randomBelow(100) * (entry[4] - entry[3]) / 100;
        return idx;
    }

    /**
     * Each row holds base and step pairs, read from entries idx and idx + 1 at an even idx. For
     * example, level 1 with idx 0 gives baseValue 1000 and step 100.
     */
    public static final int[] rollPair(int level) {
        short[] info = Settings.rangeTable[level - 1];
        int idx = 2 * GameState.randomBelow((info.length >> 1) - 1);
        int[] values = new int[2];
        values[0] = info[idx] * 100;
        values[1] = info[idx + 1] * 10;
        return values;
    }

    /**
     * Chance in hundredths of a percent: threshold percent plus a tenth of the scaled gap,
     * weighted by threshold when powerA is lower and by 100 - threshold otherwise. With threshold
     * 85, powers 3 and 2 give 8500 + 10 * 15 = 8650, and 2 and 3 give 8500 - 10 * 85 = 7650.
     */
    private static int calcChance(int powerA, int powerB, int threshold) {
        int chance;
        powerA *= 100;
        powerB *= 100;
        if (powerA < powerB) {
            chance = 100 * threshold;
            chance += (powerA - powerB) / 10 * threshold;
        } else {
            chance = 100 * threshold;
            chance += (powerA - powerB) / 10 * (100 - threshold);
        }

        return chance;
    }

    /**
     * Types 0 to 2 use 85 percent, other types 10000, and the opponent's strengthA is weighed
     * against this object's power.
     */
    private static boolean rollHit(Settings opponent, Settings user) {
        int threshold;
        switch (user.type) {
            case 0:
                threshold = 85;
                break;
            case 1:
                threshold = 85;
                break;
            case 2:
                threshold = 85;
                break;
            default:
                threshold = 10000;
        }

        int chance = Settings.calcChance(opponent.strengthA, user.getPower(), threshold);
        return GameState.randomBelow(10000) <= chance;
    }

    /**
     * Mirror of calcChance with the gap reversed and 10000 - threshold as the upper weight;
     * threshold 50 with powers 2 and 3 gives 5000 + 10 * 50 = 5500, and 3 and 2 give 5000 - 10 *
     * 9950 = -94500.
     */
    private static int calcChanceTwo(int powerA, int powerB, int threshold) {
        int chance;
        powerA *= 100;
        powerB *= 100;
        if (powerA < powerB) {
            chance = 100 * threshold;
            chance += (powerB - powerA) / 10 * threshold;
        } else {
            chance = 100 * threshold;
            chance += (powerB - powerA) / 10 * (10000 - threshold);
        }

        return chance;
    }

    /**
     * After a hit the chance is threshold times level, so type 0 at level 3 gets 150 out of 10000;
     * after a miss it comes from calcChanceTwo.
     */
    private static boolean rollWin(boolean win, Settings opponent, Settings user) {
        int threshold;
        switch (user.type) {
            case 0:
                threshold = 50;
                break;
            case 1:
                threshold = 20;
                break;
            case 2:
                threshold = 30;
                break;
            default:
                threshold = 10000;
        }

        int chance = 0;
        int roll;
        if (!win) {
            chance = calcChanceTwo(opponent.strengthA, user.getPower(), threshold);
            roll = GameState.randomBelow(10000);
        } else {
            chance = threshold * user.level;
            roll = GameState.randomBelow(10000);
        }

        return roll <= chance;
    }

    /**
     * update passes the opponent, so its strengthB sets the rate: 1 gives 100 * 9 / 10 = 90
     * percent (chance 9000) and 10 gives 0.
     */
    private static boolean rollCritical(Settings user) {
        int rate = 100 * (10 - user.strengthB) / 10;
        int chance = 100 * rate;
        return GameState.randomBelow(10000) <= chance;
    }

    /**
     * randomRange(302, 35) is 302 plus GameState.randomBelow(34).
     */
    public static final int randomRange(int offset, int range) {
        return offset + GameState.randomBelow(range - 1);
    }

    /**
     * True while another object's challenge is placed on this one.
     */
    public final boolean hasOpponent() {
        return this.challengerLink != null;
    }

    /**
     * update uses a total of 0 to skip the leftover stage.
     */
    private int sumDurations() {
        int total = 0;
        for (int idx = 0; idx < this.slotDurations.length; ++idx) {
            total += this.slotDurations[idx];
        }

        return total;
    }

    /**
     * pendingCoins is set to 0 outright rather than adjusted by the removed stakes.
     */
    public final void clearDurations() {
        for (int idx = 0; idx < this.slotDurations.length; ++idx) {
            this.slotDurations[idx] = 0;
        }
        GameState.current.pendingCoins = 0;
    }


    /**
     * Win on the chosen slot minus all stakes: with {3, 2} chosen and stakes 10 and 20 on slots 0
     * and 1, slot 1 gives 150 * 20 / 100 + 20 = 50, and 50 - 30 = 20.
     */
    private int computeLeftover() {
        if (this.selectedSlot < 0) {
            return 0;
        }
        int ratioValue = this.slotRanges[this.selectedSlot][0] * 100 / this.slotRanges[this.selectedSlot][1];
        int scaledval = ratioValue * this.slotDurations[this.selectedSlot];
        int result = scaledval / 100;
        result += this.slotDurations[this.selectedSlot];
        for (int idx = 0; idx < this.slotRanges.length; ++idx) {
            result -= this.slotDurations[idx];
        }
        return result;
    }

    /**
     * Must come before update's draw, which runs only when selectedSlot is -1 and state is 0, both
     * set here.
     */
    public final void startTurn() {
        inDrawPhase = true;
        phaseTicks = 0;
        state = 0;
        offset = 0;
        offsetEnd = 0;
        selectedSlot = -1;
        progressB = 0;
        frameStep = 0;
    }

    /**
     * Draws the slot table centred on startX with width step, and while inDrawPhase also the strip
     * box below it with the result lines.
     */
    public final void paint(Graphics graphics, int startX, int startY, int extraVertical, int step) {
        GameCanvas.menuFont.maxWidth = GameCanvas.screenWidth;
        if (this.inDrawPhase) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // The box sits one line below the last table row; the line just above it, between
            // table and box, carries the result text.
            int currentHeight = startY + (GameCanvas.menuFont.lineHeight + extraVertical) * (this.slotValues.length + 2);
            int charmHeight = 0;
            if (this.mode == 0) {
                charmHeight = GameCanvas.menuFont.lineHeight;
            }

            Image slot;
            if (this.mode == 0) {
                slot = GameState.images[67];
            } else {
                slot = GameState.images[76];
            }

            Image charm = GameState.images[68];
            int parallaxPart = slot.getHeight() / 4;
            // Mode 0 shows the whole image; mode 1 shows a quarter, as its image stacks four
            // frames that frameStep selects.
            int tall = this.mode == 0 ? slot.getHeight() : parallaxPart;
            tall += 2;
            int parallaxDist = currentHeight + tall;
            graphics.setColor(0xffffff);
            graphics.fillRect(53, currentHeight + charmHeight, 185, tall);
            graphics.setColor(16506240);
            graphics.drawRect(53, currentHeight + charmHeight, 184, tall - 1);
            int focus;
            if (this.mode == 0) {
                focus = currentHeight + (tall >> 1);
                // Anchors 6 and 10 are VCENTER|LEFT and VCENTER|RIGHT, so the strip moves right
                // from x 54 + offset while the charm mirrors it from x 237 - offset.
                graphics.drawImage(slot, 54 + this.offset, focus + charmHeight, 6);
                graphics.drawImage(charm, 237 - this.offset, focus + charmHeight, 10);
                currentHeight = focus - (tall >> 1);
            } else {
                currentHeight += 1;
                // Show one quarter-height animation frame of the strip
                graphics.setClip(54 + this.offset, currentHeight, slot.getWidth(), parallaxPart);
                graphics.drawImage(slot, 54 + this.offset, currentHeight - this.frameStep * parallaxPart, 20);
                currentHeight -= 1;
            }

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The band above the box is filled with the theme colour before the result line is
            // drawn on it.
            graphics.setColor(PokerGame.colorTable[GameState.theme][3]);
            int delta = currentHeight - GameCanvas.menuFont.lineHeight - extraVertical;
            graphics.fillRect(53, delta, 187, GameCanvas.menuFont.lineHeight + extraVertical + charmHeight);
            // From stage 5 the chosen slot's label and rounds are shown; from stage 6 the absolute
            // leftover, with text 455 for a loss and 454 otherwise.
            if (this.state >= 5) {
                GameCanvas.menuFont.formatInt(this.rounds, MenuScreen.buffer, 0);
                GameCanvas.menuFont.centered = true;
                GameCanvas.menuFont.phrases[1] = GameCanvas.menuFont.getTextBytes(this.slotValues[this.selectedSlot]);
                GameCanvas.menuFont.phrases[2] = MenuScreen.buffer;
                GameCanvas.menuFont.maxWidth = GameCanvas.screenWidth - 2;
                if (this.mode == 1) {
                    GameCanvas.menuFont.drawText(graphics, 145, delta, 453, 0);
                } else {
                    GameCanvas.menuFont.drawText(graphics, 145, delta, 591, 0);
                }

                GameCanvas.menuFont.centered = false;
            }

            if (this.state >= 6) {
                GameCanvas.menuFont.centered = true;
                int absMiss = this.leftover < 0 ? -this.leftover : this.leftover;
                GameCanvas.menuFont.formatIntGrouped(absMiss, MenuScreen.buffer2, true, 0);
                GameCanvas.menuFont.phrases[1] = MenuScreen.buffer2;
                GameCanvas.menuFont.drawText(graphics, 145, parallaxDist + extraVertical + charmHeight, this.leftover < 0 ? 455 : 454, 0);
                GameCanvas.menuFont.centered = false;
            }
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // column is a 25th of step, and the second column begins 13 columns in.
        int left = startX - (step >> 1);
        int column = step / 25;
        int arrowMove = left;
        int gunMove = startY;
        graphics.setColor(16506240);
        // A zero-height drawRect draws the one-pixel rule under the header.
        graphics.drawRect(left - 1, startY + (extraVertical + GameCanvas.menuFont.lineHeight) - 2, step, 0);
        if (this.mode == 0) {
            GameCanvas.menuFont.drawText(graphics, arrowMove, gunMove, 446, 0);
        } else {
            GameCanvas.menuFont.drawText(graphics, arrowMove, gunMove, 452, 0);
        }

        arrowMove += column * 13;
        GameCanvas.menuFont.centered = true;
        GameCanvas.menuFont.drawText(graphics, arrowMove + (column >> 1) + 4, gunMove, 447, 0);
        GameCanvas.menuFont.centered = false;
        GameCanvas.menuFont.drawText(graphics, left + step - GameCanvas.menuFont.getTextWidth(37), gunMove, 37, 0);

        // Each row lists a slot label and its {a, b} pair in the second column.
        for (int row = 0; row < this.slotValues.length; ++row) {
            gunMove += GameCanvas.menuFont.lineHeight + extraVertical;
            arrowMove = left;
            GameCanvas.menuFont.drawText(graphics, arrowMove, gunMove, this.slotValues[row], 0);
            arrowMove += column * 13;
            GameCanvas.menuFont.formatInt(this.slotRanges[row][0], MenuScreen.buffer, 0);
            GameCanvas.menuFont.formatInt(this.slotRanges[row][1], MenuScreen.buffer2, 0);
            GameCanvas.menuFont.phrases[1] = MenuScreen.buffer;
            GameCanvas.menuFont.phrases[2] = MenuScreen.buffer2;
            GameCanvas.menuFont.centered = true;
            GameCanvas.menuFont.drawText(graphics, arrowMove + (column >> 1) + 2, gunMove, 449, 0);
            GameCanvas.menuFont.centered = false;
        }

    }

}
