/*
 * Models one seat's five-card hand, where each card is an int pair of suit and value. Cards are
 * added into free slots, marked with toggleHold and cleared with discardUnheld. evaluateHand sorts
 * the cards by value, runs the draw searches in scoreSpecials, moves pairs, triples and quads to
 * the front and sets handRank from 0 to 8, so compareWith can decide by rank and then position by
 * position. rollRound then uses handRank and scoreSource to pick a min and max value, optional
 * side values and a bonus flag, once per round until resetRound. updateRemaining and advanceCount
 * charge what the seat spends against its budget.
 */
package unnamed;

public final class PokerHand
{
	/**
	 * Scratch result of the last draw search, the card left outside the matched four;
	 * scoreSpecials copies it after each search because each search overwrites it.
	 */
	private int[] scoringHand = null;
	public int handRank = 0;
	public int scoreSource = 0;
	public int score = 0;
	public int[] scoringCards = null;
	
	/**
	 * unit scales the multipliers into values; limit caps those values and sets the starting
	 * budget.
	 */
	private int unit, limit;	
	public boolean resolved;
	public int seat, remaining, lastCount, spent, minValue, maxValue;
	public boolean bonusAwarded;
	
	public boolean hasSideA;
	public int sideValueA;
	public boolean hasSideB;
	public int sideValueB;	
	private int[] sideAChances, sideBChances, bonusChances;
		
	public int[][] hand = new int[5][];
		
	public boolean[] held = new boolean[5];
	public boolean finished = false;
	public int heldCount, freeSlots;
	
	/**
	 * Chance tables indexed by rank 0 to 8; rollRound compares a roll against the entry for the
	 * current rank.
	 */
	public static final int[] weightsLow = {1, 3, 5, 10, 0, 0, 0, 0, 0};
	public static final int[] weightsMid = {2, 5, 10, 25, 0, 0, 0, 0, 0};
	public static final int[] weightsHigh = {5, 10, 20, 35, 0, 0, 0, 0, 0};
	public static final int[] weightsSparse = {0, 2, 5, 10, 20, 20, 20, 20, 20};
	public static final int[] weightsFull = {10, 20, 30, 40, 50, 50, 50, 50, 50};
	public static final int[] weightsWide = {5, 20, 50, 70, 100, 100, 100, 100, 100};
	public static final int[] weightsWider = {10, 30, 65, 100, 100, 100, 100, 100, 100};
	public static final int[] weightsWidest;

	public static final int[] thresholds;
	public static final int[] multipliers;

	public PokerHand(int u, int lim, int seatIndex, int bonusType)
	{
		// reset runs first so slots and round fields are cleared before the budget below is set.
		reset();
		unit = u;
		limit = lim;
		seat = seatIndex;
		// For example, limit 50 gives a budget of 500.
		remaining = limit * 10;
		lastCount = 0;
		spent = 0;
		resolved = false;

		int[] sideAW, sideBW;
		int[] bonusW;

		// Any bonusType other than 1, 2 or 3 falls to the default tables.
		switch (bonusType)
		{
		case 1:
			sideAW = weightsLow;
			sideBW = weightsSparse;
			bonusW = weightsWide;
			break;
		case 2:
			sideAW = weightsLow;
			sideBW = weightsFull;
			bonusW = weightsWidest;
			break;
		case 3:
			sideAW = weightsHigh;
			sideBW = weightsFull;
			bonusW = weightsWider;
			break;
		default:
			sideAW = weightsMid;
			sideBW = weightsFull;
			bonusW = weightsWider;
			break;
		}

		sideAChances = sideAW;
		sideBChances = sideBW;
		bonusChances = bonusW;
	}

	/**
	 * The first position whose values differ decides: 1 means a is lower, 2 means b is lower, and
	 * 0 means all are equal. Relies on evaluateHand having grouped both hands.
	 */
	private static int compareRanks(int[][] a, int[][] b)
	{
		for (int j = 0; j < a.length; j++)
		{
			if (a[j][1] < b[j][1])
				return 1; // first hand is lower
			if (b[j][1] < a[j][1])
				return 2; // second hand is lower
		}
		return 0; // same
	}
	
	public final int compareWith(PokerHand other)
	{
		// A finished hand loses before rank is looked at; this hand's flag is checked first, so 1
		// is returned when both are finished.
		if (handRank < other.handRank || finished)
			return 1;
		if (handRank > other.handRank || other.finished)
			return 2;
	
		return compareRanks(hand, other.hand);
	}

	public final void reset()
	{
		for (int i = 0; i < 5; i++)
		{
			hand[i] = null;
			held[i] = false;
		}
		finished = false;
		freeSlots = 5;
		heldCount = 0;
		bonusAwarded = false;
		spent = 0;
		resetRound();
	}

	/**
	 * Fills the first slot that is empty or marked, unmarking it. freeSlots rises for a marked
	 * slot and falls on fill, so replacing a marked card leaves it unchanged. Returns false when
	 * all five slots hold unmarked cards.
	 */
	public final boolean addCard(int[] card)
	{
		for (int i = 0; i < 5; i++)
		{
			if (held[i])
				freeSlots++;
			if (hand[i] == null || held[i])
			{
				hand[i] = card;
				held[i] = false;
				freeSlots--;
				return true;
			}
		}
		return false;
	}

	public final boolean toggleHold(int index)
	{
		// At most three slots can be marked; a fourth mark is refused with false, while unmarking
		// always succeeds.
		if (!held[index] && heldCount < 3)
		{
			held[index] = true;
			heldCount++;
			return true;
		}
		if (held[index])
		{
			held[index] = false;
			heldCount--;
			return true;
		}
		return false;
	}

	/**
	 * Empties every marked slot, clears the marks and returns those slots to freeSlots.
	 */
	public final void discardUnheld()
	{
		for (int i = 0; i < 5; i++)
		{
			if (held[i])
			{
				hand[i] = null;
				held[i] = false;
				freeSlots++;
			}
		}
		heldCount = 0;
	}

	/**
	 * Selection sort by value, highest first; assumes all five slots hold cards.
	 */
	private void sortHand()
	{
		for (int i = 0; i < 5; i++)
		{
			int[] max = hand[i];
			int checkIndex = i;
			for (int j = i + 1; j < 5; j++)
				if (max[1] < hand[j][1])
				{
					max = hand[j];
					checkIndex = j;
				}
			if (checkIndex < 5)
			{
				hand[checkIndex] = hand[i];
				hand[i] = max;
			}
		}
	}

	/**
	 * Moves the block of shiftSize cards at index to the front and pushes earlier cards right;
	 * later cards stay. Example index 2, size 2: a,b,c,d,e becomes c,d,a,b,e.
	 */
	private void shiftHand(int index, int shiftSize)
	{
		int[][] newHand = new int[5][];
		for (int i = 0; i < 5; i++)
		{
			if (i >= index && i < index + shiftSize)
				newHand[i - index] = hand[i];
			else if (i < index)
				newHand[i + shiftSize] = hand[i];
			else
				newHand[i] = hand[i];
		}
		hand = newHand;
	}

	/**
	 * Applies the shiftHand reordering to the duplicate counts so they stay aligned with the
	 * cards.
	 */
	private static int[] shiftArray(int[] src, int index, int shiftSize)
	{
		int[] newArr = new int[5];
		for (int i = 0; i < 5; i++)
		{
			if (i >= index && i < index + shiftSize)
				newArr[i - index] = src[i];
			else if (i < index)
				newArr[i + shiftSize] = src[i];
			else
				newArr[i] = src[i];
		}
		return newArr;
	}

	private boolean allSameSuit()
	{
		for (int i = 0; i < 4; i++)
			if (hand[i][0] != hand[i + 1][0])
				return false;
		return true;
	}

	/**
	 * Needs descending order, each value one below the previous; the one exception is a top 12
	 * followed by 3, so 12,3,2,1,0 counts.
	 */
	private boolean isStraight()
	{
		for (int i = 0; i < 4; i++)
			if (hand[i][1] != hand[i + 1][1] + 1)
				if (i == 0 && hand[0][1] == 12 && hand[1][1] == 3)
					continue;
				else
					return false;
		return true;
	}

	/**
	 * Counts suits, not values. If four cards share a suit it stores the fifth card in scoringHand
	 * and returns the highest value among the four, else 100. With all five in one suit no card
	 * differs, so scoringHand keeps what the previous search left.
	 */
	private int fourOfKindValue()
	{
		int[] suitCounts = {0, 0, 0, 0};
		int highest = -1, quadSuit = -1;
		for (int i = 0; i < 5; i++)
		{
			suitCounts[hand[i][0]]++;
			if (suitCounts[hand[i][0]] == 4)
				quadSuit = hand[i][0];
		}
		if (quadSuit != -1)
		{
			for (int i = 0; i < 5; i++)
				if (hand[i][0] != quadSuit)
					scoringHand = hand[i];
				else if (hand[i][1] > highest)
					highest = hand[i][1];
			return highest;
		}
		return 100;
	}

	/**
	 * Looks for four distinct values spanning 4 with one gap, or four in a row using 12 wrapped to
	 * -1; returns the window's top value, or 100.
	 */
	private int findStraight()
	{
		int uniqueCount = 0;
		int[] uniqueValues = new int[6];
		int dupIdx = 100, uniqueIdx;
		boolean found = false;
		// Scans all five cards; dupIdx ends as the last card repeating an earlier value.
		for (int i = 0; i < uniqueValues.length - 1; i++)
		{
			boolean duplicate = false;
			for (int j = 0; j < uniqueCount; j++)
				if (hand[i][1] == uniqueValues[j])
				{
					dupIdx = i;
					duplicate = true;
					break;
				}
			if (!duplicate)
			{
				uniqueValues[uniqueCount] = hand[i][1];
				uniqueCount++;
			}
		}
		if (uniqueCount < 4)
			return 100;
		// A top 12 is also appended as -1 so it can close a low run; the array's sixth cell holds
		// it.
		if (uniqueValues[0] == 12)
		{
			uniqueValues[uniqueCount] = -1;
			uniqueCount++;
		}
		for (int i = 0; i < uniqueCount; i++)
		{
			if (i < 3)
				continue;
			if (uniqueValues[i - 3] - uniqueValues[i] == 4)
				found = true;
			if (uniqueValues[i - 3] - uniqueValues[i] == 3 && (uniqueValues[i] == -1 || uniqueValues[i - 3] == 12))
				found = true;
			if (found)
			{
				// With no duplicate, the outlier is the distinct value outside the window. Example
				// 10,8,7,6,2: window 10..6 spans 4, so the card valued 2 is stored and 10
				// returned.
				if (dupIdx == 100)
				{
					uniqueIdx = i > 3 ? i - 4 : 4;
					for (int j = 0; j < hand.length; j++)
						if (uniqueValues[uniqueIdx] == hand[j][1])
						{
							scoringHand = hand[j];
							break;
						}
				}
				else
					scoringHand = hand[dupIdx];
				return uniqueValues[i - 3];
			}
		}
		return 100;
	}

	/**
	 * Accepts only four consecutive distinct values without the wrap. Example 12,9,8,7,6: window
	 * 9..6 matches at i 4, so the card valued 12 is stored and 9 returned.
	 */
	private int findStraightAlt()
	{
		boolean found = false;
		int uniqueCount = 0;
		int[] uniqueValues = new int[6];
		int dupIdx = 100, uniqueIdx;
		for (int i = 0; i < uniqueValues.length - 1; i++)
		{
			boolean duplicate = false;
			for (int j = 0; j < uniqueCount; j++)
				if (hand[i][1] == uniqueValues[j])
				{
					dupIdx = i;
					duplicate = true;
					break;
				}
			if (!duplicate)
			{
				uniqueValues[uniqueCount] = hand[i][1];
				uniqueCount++;
			}
		}
		if (uniqueCount < 4)
			return 100;
		if (uniqueValues[0] == 12)
		{
			uniqueValues[uniqueCount] = -1;
			uniqueCount++;
		}
		for (int i = 0; i < uniqueCount; i++)
		{
			if (i >= 3 && uniqueValues[i - 3] - uniqueValues[i] == 3 && uniqueValues[i] != -1 && uniqueValues[i - 3] != 12)
				found = true;
			if (found)
			{
				if (dupIdx == 100)
				{
					uniqueIdx = i > 3 ? i - 4 : 4;
					for (int j = 0; j < hand.length; j++)
						if (uniqueValues[uniqueIdx] == hand[j][1])
						{
							scoringHand = hand[j];
							break;
						}
				}
				else
					scoringHand = hand[dupIdx];
				return uniqueValues[i - 3];
			}
		}
		return 100;
	}

	/**
	 * Runs the three searches, then later matches override earlier ones in scoreSource and
	 * scoringCards. Always returns 0; results live in the fields.
	 */
	private int scoreSpecials()
	{
		int straightVal = 0;
		int straightAltVal = 0;
		int[] straightHand = null;
		int[] straightAltHand = null;
		int fourVal = 0;
		int[] fourHand = null;

		straightVal = findStraight();
		straightHand = scoringHand;
		straightAltVal = findStraightAlt();
		straightAltHand = scoringHand;
		fourVal = fourOfKindValue();
		fourHand = scoringHand;
		boolean straight = isStraight();

		if (straightVal != 100)
		{
			scoreSource = 1;
			scoringCards = straightHand;
			score = straightVal;
		}
		// The source is replaced, but score keeps the larger top value of the two searches.
		if (straightAltVal != 100)
		{
			scoreSource = 2;
			scoringCards = straightAltHand;
			if (straightAltVal > score)
				score = straightAltVal;
		}
		if (fourVal != 100)
		{
			scoreSource = 3;
			scoringCards = fourHand;
			score = fourVal;
		}
		// Sources 4 and 5 mean the card left out of the suit group is also the one left out of a
		// run.
		if (fourVal != 100 && straightVal != 100 && HandUtils.sameCard(fourHand, straightHand))
		{
			scoreSource = 4;
			scoringCards = straightHand;
			score = straightVal;
		}
		if (fourVal != 100 && straightAltVal != 100 && HandUtils.sameCard(fourHand, straightAltHand))
		{
			scoreSource = 5;
			scoringCards = straightAltHand;
			if (straightAltVal > score)
				score = straightAltVal;
		}
		if (straight && fourVal != 100)
		{
			if ((fourHand[1] != straightAltVal) && (fourHand[1] != straightAltVal - 4))
				score = straightAltVal;
			else
				score = straightAltVal;
		}
		return 0;
	}

	public final int evaluateHand()
	{
		int pairCount = 0;
		boolean pair = false;
		boolean twoPair = false;
		boolean threeOfKind = false;
		boolean fourOfKind = false;

		sortHand();
		// Cleared first because scoreSpecials only writes fields for matches it finds.
		handRank = 0;
		scoreSource = 0;
		score = 0;
		scoringCards = null;
		scoreSpecials();
		boolean straight = isStraight();
		boolean sameSuit = allSameSuit();
		int[] duplicates = new int[5];
		boolean[] counted = new boolean[5];
		// duplicates[i] counts later cards sharing card i's value, for the first card of each
		// value only: 1 for a pair, 2 for three, 3 for four.
		for (int i = 0; i < 4; i++)
		{
			if (counted[i])
				continue;
			int[] current = hand[i];
			for (int j = i + 1; j < 5; j++)
				if (current[1] == hand[j][1])
				{
					duplicates[i]++;
					counted[j] = true;
				}
		}

		// Scans from the back and restarts after each move; i >= pairCount*2 skips pairs already
		// moved. Example 9,9,5,5,2: the 5s move first, then the 9s move ahead, giving 9,9,5,5,2.
		for (int i = 4; i >= 0; i--)
		{
			if (duplicates[i] == 1 && i >= pairCount << 1)
			{
				pair = true;
				pairCount++;
				shiftHand(i, 2);
				duplicates = shiftArray(duplicates, i, 2);
				i = 4;
			}
		}

		// The triple then moves ahead of any pair, so 8,8,8,3,3 ends triple first after the pair
		// loop moved the 3s forward.
		for (int i = 0; i < 5; i++)
		{
			if (duplicates[i] == 2)
			{
				threeOfKind = true;
				shiftHand(i, 3);
				duplicates = shiftArray(duplicates, i, 3);
			}
		}

		for (int i = 0; i < 5; i++)
		{
			if (duplicates[i] == 3)
			{
				fourOfKind = true;
				shiftHand(i, 4);
				duplicates = shiftArray(duplicates, i, 4);
			}
		}

		if (pairCount > 1)
			twoPair = true;

		// Checks run from 8 down, so the highest matching category wins.
		handRank = sameSuit && straight ? 8 : (fourOfKind ? 7 : (threeOfKind && pair ? 6 : (sameSuit ? 5 : (straight ? 4 : (threeOfKind ? 3 : (twoPair ? 2 : (pair ? 1 : 0)))))));
		return 0;
	}

	/**
	 * bonusAwarded, spent and remaining are left alone; reset clears the first two.
	 */
	public final void resetRound()
	{
		lastCount = 0;
		minValue = maxValue = 0;
		hasSideA = hasSideB = false;
		sideValueA = sideValueB = 0;
		resolved = false;
	}

	/**
	 * Returns -1 when the roll is above 50 or value is below a quarter of limit (limit 100 means
	 * below 25), else a payout from column 0; pickSideB uses column 1.
	 */
	public final int pickSideA(int numCards, int value)
	{
		int chance = GameState.randomBelow(100);
		if (chance > 50 || value < (limit >> 2))
			return -1;
		return HandUtils.lookupPayout(numCards, 0);
	}

	public final int pickSideB(int numCards, int value)
	{
		int chance = GameState.randomBelow(100);
		if (chance > 50 || value < (limit >> 2))
			return -1;
		return HandUtils.lookupPayout(numCards, 1);
	}

	/**
	 * resolved blocks a second roll until resetRound. The local score shadows the field and holds
	 * the rank.
	 */
	public final void rollRound()
	{
		if (resolved)
			return;
		int score = handRank;

		// A rank-0 hand with scoreSource above 1 is treated as rank 1.
		if (score < 1 && scoreSource > 1)
			score = 1;

		// Example unit 10, rank 2, side 0: 2*10 + 2*10 = 40, then clamped to 0..limit.
		minValue = multipliers[score] * unit;
		int side = GameState.randomBelow(3);
		minValue += (2 - side) * unit;

		if (minValue > limit)
			minValue = limit;
		if (minValue < 0)
			minValue = 0;
		// Uses the next multiplier up plus 1 or 2 units, kept between minValue and limit.
		maxValue = multipliers[score + 1] * unit;

		side = GameState.randomBelow(2);
		maxValue += (2 - side) * unit;

		if (maxValue < minValue)
			maxValue = minValue;
		if (maxValue > limit)
			maxValue = limit;

		// On success sideValueA uses a higher multiplier: height is at least 1 unless rank is 0,
		// and rank plus height stays at most 8.
		int sideA = GameState.randomBelow(100);
		if (sideA <= sideAChances[score])
		{
			hasSideA = true;
			int height = GameState.randomBelow(8 - score);
			if (height == 0 && (8 - score) != 8)
				height++;
			if (score + height > 8)
				height--;

			sideValueA = multipliers[score + height] * unit;
		}

		int sideB = GameState.randomBelow(100);
		// sideValueB uses a multiplier picked below the rank.
		if (sideB <= sideBChances[score])
		{
			hasSideB = true;
			int depth = GameState.randomBelow(score);
			if (depth == score && score != 0)
				depth--;
			sideValueB = multipliers[depth] * unit;
		}

		// When both came up only one flag stays set.
		if (hasSideA && hasSideB)
		{
			hasSideA = GameState.randomBelow(1) == 0;
			hasSideB = !hasSideA;
		}

		int bonusChance = GameState.randomBelow(100);
		// Once awarded, the bonus stays set until reset.
		if (bonusAwarded || bonusChance <= bonusChances[score])
			bonusAwarded = true;

		resolved = true;
	}
	
	/**
	 * Marks the first slot whose card HandUtils.sameCard matches with scoringCards.
	 */
	public final void holdMatching()
	{
		for (int i = 0; i < 5; i++)
			if (HandUtils.sameCard(hand[i], scoringCards))
			{
				toggleHold(i);
				break;
			}
	}

	/**
	 * Only the rise since the last total is charged. Example lastCount 20, total 50: 30 moves from
	 * remaining to spent.
	 */
	public final int updateRemaining(int total)
	{
		int delta = total - lastCount;
		lastCount = total;
		remaining -= delta;
		spent += delta;
		return delta;
	}
	
	/**
	 * Example base 10, previous 40, lastCount 20: 30 is charged and lastCount becomes 50.
	 */
	public final int advanceCount(int base, int previous)
	{
		int added = base + (previous - lastCount);
		lastCount = base + previous;
		remaining -= added;
		spent += added;
		return added;
	}

	static 
	{
		int[] weightsMax = { 20, 35, 40, 50, 60, 60, 60, 60, 60 };

		weightsWidest = new int[] { 20, 40, 100, 100, 100, 100, 100, 100, 100 };
		
		thresholds = new int[] { 
			0, 851, 1702, 1915, 2553, 3191 };
		
		// Indexed by rank; rollRound reads score+1, hence the entry past rank 8.
		multipliers = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 10, 10 };
	}
}
