/*
 * Keeps the game's settings, scores, image cache and one career, and saves them in the MIDP record
 * stores "opts", "save" and "high". Static fields hold values shared across screens, and the
 * GameState instance in current holds the career: coins, calendar, hand and three card lists. In a
 * turn, computeUpkeep and computeIncome fill discards from challenged or special cards, then
 * endTurn applies them, refills the hand, moves the calendar on a week and saves. Record I/O goes
 * through the shared buffer and cursor, with little-endian ints and shorts. Bundled resources and
 * images are read as big-endian framed entries, and after startPreload the images load one per
 * preloadStep call.
 */
package unnamed;

import com.ixtatec.GDFLS.GoodFellas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameState
{
	public static final int[] seatNameIds	=	{ 28, 25, 26, 27 };
	public static final int[] rankTextIds	=	{ 247, 248, 249, 250, 251, 252 };
	/**
	 * Raised once per endTurn; refreshHand handles turn 0 and turn 1 differently from later turns.
	 */
	public static int	turnCount	=	0;
	public static int	pokerGamesPlayed		=	0;
	public static int	pokerSpeed 		=	2;
	/**
	 * Three values that start at 30; pickActions turns each into an event chance, and endTurn
	 * changes them and then restores the pre-turn copy.
	 */
	public static int[]		resources = { 30, 30, 30 };
	/**
	 * endTurn rebuilds entries 0..2 from the three card lists, percentOf sums entries 0..3, and
	 * all five are written at fixed save offsets.
	 */
	public static int[] 	scores	=	{ 0, 0, 0, 0, 0 };
	/**
	 * Set by saveGame and loadGame from the record result, then forced false for a hard-mode
	 * career.
	 */
	public static boolean saveValid =	false;
	
	/**
	 * Shared read/write position in buffer; every serializer sets it before the first access.
	 */
	private static int		cursor;

	/**
	 * Scratch array for record I/O, allocated at the start of each save or load and set to null
	 * after, so these methods must not overlap.
	 */
	private static byte[] 	buffer	=	null;
	
	/**
	 * Percentage that loadGame sets to 100 + 25 * tier; scaleCosts and pickActions divide by it.
	 */
	public static int		scale		=	100;
	public static int		selectedIndex =	-1;
	public static boolean 	showHint = 		false;
	
	public static int theme	=	0;
	public static boolean	paused	= false;
	
	public static boolean	soundOn	=	false;
	
	public static boolean	dirty	=	false;
	public static boolean	storeFull	= false;
	
	/**
	 * 0..100, set by percentOf and read by progressColor, so percentOf must run first for the
	 * colour to be current.
	 */
	private static int		progress =	0;
	
	public static boolean	soundEnabled = false;
	
	public static String[] highNames = new String[5]; 
	
	public static int		languageCode	=	571;
		
	private static String[]	dayNames =	{ "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private static int[]		monthLengths =	{ 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	
	private static Random	random	=	new Random();
	
	/**
	 * Image cache indexed by image id; loadImage gives a 1x1 placeholder for index 78.
	 */
	public static Image[] images = new Image[79];
	public static int loadIndex;
	public static boolean loading = false;
	
	/**
	 * Ids that preloadStep loads in order; loadIndex is the next position to load.
	 */
	public static int[] loadQueue;
	
	/**
	 * Allows one retry after a failed preloadStep, which first frees every cached image.
	 */
	public static boolean	canRetry	= true;
	
	public static int			barColor	= 15255922;
	
	public static boolean	graphicsEnabled	= true;
	/** True while a career screen is up, so a pause opens the pause menu. */
	public static boolean	autoPlay	= false;
	/** 0: poker from the main menu with 1000 chips; 1: from the career's poker tab. */
	public static int		gameMode	= 0;
	/**
	 * When set, preloadStep saves the game once the last queued image has loaded, and then clears
	 * it.
	 */
	public static boolean	pendingReset	= false;
	
	/**
	 * New resource and score arrays replace the old ones, so code still holding the old arrays no
	 * longer sees the live values. pokerSpeed becomes 3, not the initial 2.
	 */
	public static void reset()
	{
		turnCount = 0;
		pokerGamesPlayed = 0;
		pokerSpeed = 3;
		resources = new int[3];
		for (int	i	= 0; i < resources.length; i++)
		{
			resources[i] = 30;
		}
		scores = new int[5];
	}
	
	/**
	 * Returns true only when the stores are known to be full. If all three store names exist,
	 * nothing is written. Otherwise each record is rewritten with a placeholder of its full size
	 * (35, 4 and 10000 bytes).
	 */
	public static boolean checkStores()
	{
		if (storeFull)
			return true;
		
		int success = 0;
		
		String[] recordStores = RecordStore.listRecordStores();
		
		for (int i = 0; recordStores != null && i < recordStores.length; ++i)
		{
			if (recordStores[i].compareTo("opts") == 0)
				success++;
			if (recordStores[i].compareTo("save") == 0)
				success++;
			if (recordStores[i].compareTo("high") == 0)
				success++;
		}
		
		if (success == 3)
		{
			return false;
		}
		else
		{
			buffer = new byte[35];
			// A first byte of 0xff marks the record as empty; loadGame, loadOptions and
			// loadHighScores then use their defaults.
			buffer[0] = (byte) 0xff;
			
			success = writeRecord("high", buffer, buffer.length);
			
			buffer = new byte[4];
			buffer[0] = (byte) 0xff;
			
			int result = writeRecord("opts", buffer, buffer.length);
						
			buffer = new byte[2500 << 2];
			buffer[0] = (byte) 0xff;
			
			int saveResult = writeRecord("save", buffer, buffer.length);
			
			// -3 is writeRecord's store-full code; storeFull then latches, and later saves return
			// false at once.
			if (success == -3 || result == -3 || saveResult == -3)
			{
				storeFull = true;
				
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Writes the whole game into a 10000-byte buffer stored as record 1 of "save". The first 0x34
	 * bytes use fixed little-endian int slots: 0x00 turnCount, 0x04 pokerGamesPlayed, 0x08
	 * pokerSpeed, 0x0c coins, 0x10 tier, 0x14-0x1f resources and 0x20-0x33 scores. Everything
	 * after is written in sequence, and loadGame must read it back in exactly this order. Returns
	 * true only when the record write reports 0.
	 */
	public static boolean saveGame() 
	{
		// Fixed 10000-byte image of the save; every field must fit, since the buffer does not
		// grow.
		buffer = new byte[2500 << 2];
		
		cursor = 0;
		
		
		writeInt(turnCount);
		
		cursor = 0x04;
		
		writeInt(pokerGamesPlayed);
		
		cursor = 0x08;
		
		writeInt(pokerSpeed);
		
		// Offsets are set explicitly, so tier at 0x10 can be written before coins at 0x0c.
		cursor = 0x10;
		
		writeInt(current.tier);

		cursor = 0xc;
		
		writeInt(current.coins);
		
		for (int i = 0; i < 3; ++i)
		{
			cursor = 0x14 + (i << 2);
			
			writeInt(resources[i]);
		}
		
		for (int i = 0; i < 5; ++i)
		{
			cursor = 0x20 + (i << 2);
			
			writeInt(scores[i]);
		}
		
		// The sequential part starts at 0x34, just after the last score slot (0x20 + 5 * 4): six
		// ints for the flags and date, then the hand.
		writeInt(current.tutorialDone ? 1 : 0);
		writeInt(current.hardMode ? 1 : 0);

		writeInt(current.year);
		writeInt(current.month);
		writeInt(current.dayOfMonth);
		writeInt(current.weekday);
		
		writeInt(current.hand.size());
		
		Settings card;
		
		for (int i = 0; i < current.hand.size(); ++i)
		{
			// The stored id is cardId - 253, and loadGame adds 253 back.
			writeInt((card = (Settings) current.hand.elementAt(i)).cardId - 253);
			
			// Single bytes keep only values 0..255; loadGame reads them back unsigned.
			buffer[cursor++] = (byte) card.strengthA;
			buffer[cursor++] = (byte) card.strengthB;
			buffer[cursor++] = (byte) card.hitCount;
			buffer[cursor++] = (byte) card.winStreak;
		}
		
		// Each card takes 20 common bytes plus a tail chosen by type: 8 bytes for type 0, 10 for
		// type 1 and 14 for type 2.
		for (int i = 0; i < 3; ++i)
		{						
			writeInt(current.cards[i].size());
			
			for (int j = 0; j < current.cards[i].size(); ++j)
			{
				writeInt((card = (Settings) current.cards[i].elementAt(j)).spriteId);
				writeInt(card.secondSpriteId);
				
				buffer[cursor++] = (byte) card.type;
				buffer[cursor++] = (byte) card.level;
				
				// Shorts keep the low 16 bits and are read back unsigned, so only 0..65535
				// round-trip unchanged.
				writeShort(card.score);
				
				for (int k = 0; k < 3; ++k)
				{
					writeShort(card.scoreChanges[k]);
				}
				
				buffer[cursor++] = (byte) card.roundCount;
				buffer[cursor++] = (byte) card.actionCount;
				
				switch (card.type)
				{
					case 0:
						buffer[cursor++] = (byte) card.subIndex;
						writeShort(card.rewardBase);
						writeShort(card.stake);
						writeShort(card.scale);
						// Padding byte that loadGame skips with cursor++.
						buffer[cursor++] = (byte) 0;
					break;
					
					case 1:
						buffer[cursor++] = (byte) (card.isLocked ? 1 : 0);
						writeInt(card.betAmount);
						buffer[cursor++] = (byte) card.variant;
						buffer[cursor++] = (byte) card.maxBet;
						buffer[cursor++] = (byte) card.bonusRate;
						buffer[cursor++] = (byte) card.winCount;
						buffer[cursor++] = (byte) card.missCount;
					break;
					
					case 2:
						writeInt(card.badgeId);
						buffer[cursor++] = (byte) card.baseRank;
						writeInt(card.baseValue);
						buffer[cursor++] = (byte) card.multiplier;
						writeInt(card.multiplierStep);
					break;
				}
			}
		}
		
		// saveValid becomes true when writeRecord returns 0.
		boolean ok = saveValid = writeRecord("save", buffer, buffer.length) == 0;
		
		// Hard-mode games never count as a valid save
		if (current.hardMode)
			saveValid = false;
		
		// Dropping the buffer lets the 10000 bytes be collected between saves.
		buffer = null;
		
		return ok;
	}
	
	public static void loadGame()
	{
		buffer = new byte[2500 << 2];
		
		saveValid = readRecord("save", buffer);
		
		// The constructor stores itself in current, so the career is replaced before any field is
		// read, and a fresh career exists even when no save is found.
		GameCanvas.instance.stateRef = new GameState();
		
		// A failed read, or the 0xff placeholder from checkStores, leaves the fresh default
		// career.
		if (GameState.saveValid && buffer[0] != (byte) 0xff)
		{
			cursor = 0;
			
			cursor = 0;
			
			turnCount = readInt();
			
			cursor = 0x04;
			
			pokerGamesPlayed = readInt();
			
			cursor = 0x08;
			
			pokerSpeed = readInt();
			
			cursor = 0x10;
			GameState.current.tier = readInt();
			
			// The theme follows tier: tier 2 or 3 gives 1 (metal), and tier 4 and above gives 2
			// (marble). scale rises 25 per tier, so tier 2 gives 150.
			theme = 0;
			
			if (GameState.current.tier >= 2)
				theme++;
				
			if (GameState.current.tier >= 4)
				theme++;	
			
			GameState.scale = 100 + GameState.current.tier * 25;
			
			cursor = 0xc;
			
			GameState.current.coins = readInt();
			
			for (int i = 0; i < 3; ++i)
			{
				cursor = 0x14 + (i << 2);
				
				resources[i] = readInt();
			}
			
			for (int i = 0; i < 5; ++i)
			{
				cursor = 0x20 + (i << 2);
				
				scores[i] = readInt(); 
			}
			
			GameState.current.tutorialDone = readInt() == 1;
			GameState.current.hardMode = readInt() == 1;
			
			
			GameState.current.year = readInt();
			GameState.current.month = readInt();
			GameState.current.dayOfMonth = readInt();
			GameState.current.weekday = readInt();
			
			int count = readInt();
			
			Settings sms;
			
			// The list is already empty on a fresh instance, so the clear only matters if
			// something was added since construction.
			GameState.current.hand.removeAllElements();
			
			for (int i = 0; i < count; ++i)
			{
				sms = new Settings(4);
				
				// Reverses the -253 applied in saveGame.
				sms.cardId = readInt() + 253;
				
				sms.strengthA = buffer[cursor++] & 0xff; 
				sms.strengthB = buffer[cursor++] & 0xff;
				sms.hitCount = buffer[cursor++] & 0xff;
				sms.winStreak = buffer[cursor++] & 0xff;
							
				GameState.current.hand.addElement(sms);
			}
			
			// Runs before the card lists are read, so the stake-table entries set in case 0 come
			// after it.
			Settings.initTables();
			
			for (int i = 0; i < 3; ++i)
			{						
				count = readInt();
				
				GameState.current.cards[i].removeAllElements();
				GameState.current.activeSlots[i].removeAllElements();
						
				for (int j = 0; j < count; ++j)
				{
					int spriteId = readInt();
					
					int secondSpriteId = readInt();
					
					int cardType = buffer[cursor++] & 0xff;
					int cardLevel = buffer[cursor++] & 0xff;
					
					int score = readShort();
					
					int[] scoreChanges = new int[3];
					
					for (int k = 0; k < scoreChanges.length; ++k)
					{
						scoreChanges[k] = readShort();
					}
					
					int roundCount = buffer[cursor++] & 0xff;
					int actionCount = buffer[cursor++] & 0xff;
					
					Settings card = new Settings(-1);
					
					card.spriteId = spriteId;
					card.secondSpriteId = secondSpriteId;
					card.type = cardType;
					card.level = cardLevel;
					card.score = score;
					card.scoreChanges = scoreChanges;
					card.roundCount = roundCount;
					card.actionCount = actionCount;
					
					switch (cardType)
					{
						case 0:
							card.subIndex = buffer[cursor++] & 0xff;
							card.rewardBase = readShort();
							card.stake = readShort();
							card.scale = readShort();
							
							// Copies the saved scale back into entry [5] of the row for this
							// card's level and subIndex; pickActions doubles that same entry.
							Settings.stakeTable[cardLevel - 1][card.subIndex][5] = card.scale;						
							// Skips the padding byte written by saveGame.
							cursor++;
							
						break;
						
						case 1:
							card.isLocked = (buffer[cursor++] & 0xff) == 1;
							card.betAmount = readInt();
							card.variant = buffer[cursor++] & 0xff;
							card.maxBet = buffer[cursor++] & 0xff;
							card.bonusRate = buffer[cursor++] & 0xff;
							card.winCount = buffer[cursor++] & 0xff;
							card.missCount = buffer[cursor++] & 0xff;
						
							// threshold is not saved, so it is rolled again: maxBet 60 gives 60 -
							// 5 - (0..10), a value in 45..55.
							card.threshold = card.maxBet - 5 - GameState.randomBelow(10);
						break;
						
						case 2:
							card.badgeId = readInt();
							card.baseRank = buffer[cursor++] & 0xff;
							card.baseValue = readInt();
							card.multiplier = buffer[cursor++] & 0xff;
							card.multiplierStep = readInt();
						break;
					}
					
					GameState.current.cards[i].addElement(card);
					
					// activeSlots is not saved; it is rebuilt from the cards that still have an
					// actionCount above 0.
					if (card.actionCount > 0)
						GameState.current.activeSlots[i].addElement(card);
				}
			}
			
			// The two fixed cards are rebuilt the same way refreshHand builds them.
			GameState.current.fixedCards[0] = new Settings(3, 0);
			GameState.current.fixedCards[1] = new Settings(3, 1);
					
			// Hard-mode games never count as a valid save
			if (GameState.current.hardMode)
				saveValid = false;
		}
		else
		{
			saveValid = false;
		}
		
		buffer = null;
	}
	
	/**
	 * Blends green to yellow for progress 0..25, then yellow to red up to 100. Progress 25 gives
	 * 0xffff00, 50 gives red 0xff with green 50*255/75 = 170 (0xffaa00), and 100 gives 0xff0000.
	 */
	public static int progressColor()
	{
		if (progress <= 25)
		{
			// The division is on ints before the float conversion, so the fraction is already
			// dropped.
			float currentByte = progress * 255 / 25;
			
			return (0xff << 8) | ((int) currentByte << 16);
		}
		else
		{
			float currentByte = (100 - progress) * 255 / 75;
			
			return (0xff << 16) | ((int) currentByte << 8);
		}
	}
	
	/**
	 * Scales val by overall progress, taken from scores 0..3 against a total of 1500. Scores
	 * summing to 750 give progress 50, so val 200 returns 100. It also stores progress for
	 * progressColor.
	 */
	public static int percentOf(int val)
	{
		int currentVal = 0;
		
		for (int i = 0; i < 4; ++i)
		{
			// Negative scores are set to zero in the shared array itself, not just in the sum.
			if (scores[i] < 0)
				scores[i] = 0;
			
			currentVal += scores[i];
		}
		
		progress = currentVal * 100 / 1500;
		
		if (progress > 100)
			progress = 100;
		
		currentVal = progress * val / 100;
		
		if (currentVal > val)
			currentVal = val;
		
		return currentVal;
	}
	
	/**
	 * Each cost becomes cost * 100 / scale, capped at 100, and is then taken as lvl percent. A
	 * cost of 60 at scale 150 gives 40, and lvl 50 gives 20. Returns a new array.
	 */
	public static int[] scaleCosts(int[] mechanicsCosts, int lvl)
	{
		int[] scaledCosts = new int[3];
		
		for (int i = 0; i < scaledCosts.length; ++i)
		{
			int cost = mechanicsCosts[i] * 100 / GameState.scale;
			
			if (cost > 100)
				cost = 100;
			
			// The clamp runs after cost was computed, so it only changes what later calls see in
			// the caller's array.
			if (mechanicsCosts[i] < 0)
				mechanicsCosts[i] = 0;
			
			scaledCosts[i] = cost * lvl / 100;
		}
		
		return scaledCosts;
	}
	
	/**
	 * Reads the 4-byte "opts" record: the sound flag as a short, then languageCode as a short.
	 * Always returns false, whether or not a record was found.
	 */
	public static boolean loadOptions()
	{
		buffer = new byte[4];
		
		if (readRecord("opts", buffer) && buffer[0] != (byte) 0xff)
		{
			cursor = 0;

			// readShort is unsigned, so only a stored 1 turns sound on.
			GameState.soundEnabled = readShort() == 1;
			
			GameState.languageCode = readShort();
		}
		else
		{
			// If no options present, use the defaults
			GameState.soundEnabled = false;
			
			GameState.languageCode = 571;
		}
		
		buffer = null;
		
		return false;
	}
	
	/**
	 * Writes the same 4-byte layout that loadOptions reads; returns false without writing once
	 * storeFull is set.
	 */
	public static boolean saveOptions()
	{
		if (storeFull)
			return false;
		
		cursor = 0;
		
		buffer = new byte[4];
		
		writeShort(GameState.soundEnabled ? 1 : 0);
		writeShort(GameState.languageCode);
		
		boolean ok = writeRecord("opts", buffer, buffer.length) == 0;
		
		buffer = null;
		
		return ok;
	}
	
	/**
	 * Little-endian: 0x1234 is stored as 0x34 then 0x12.
	 */
	private static void writeShort(int val)
	{
		buffer[cursor] = (byte) (val & 0xff);
		buffer[cursor + 1] = (byte) ((val & 0xff00) >> 8);
		
		cursor += 2;
	}
	
	/**
	 * Returns 0..65535; a stored -1 comes back as 65535.
	 */
	private static int readShort()
	{
		int x = buffer[cursor] & 0xff;
		int y = (buffer[cursor + 1] & 0xff) << 8;
		
		cursor += 2;
		
		return (x | y) & 0xffff;
	}
	
	/**
	 * Stores all 32 bits little-endian; readInt rebuilds the sign through the << 24, so negative
	 * ints round-trip.
	 */
	private static void writeInt(int val)
	{
		buffer[cursor] = (byte) (val & 0xff);
		buffer[cursor + 1] = (byte) ((val & 0xff00) >> 8);
		buffer[cursor + 2] = (byte) ((val & 0xff0000) >> 16);
		buffer[cursor + 3] = (byte) ((val & 0xff000000) >> 24);
		
		cursor += 4;
	}
	
	private static int readInt()
	{
		int x = buffer[cursor] & 0xff;
		int y = (buffer[cursor + 1] & 0xff) << 8;
		int z = (buffer[cursor + 2] & 0xff) << 16;
		int w = (buffer[cursor + 3] & 0xff) << 24;
		
		cursor += 4;
		
		return x | y | z | w;
	}
		
	/**
	 * Copies record 1 of the named store into the given array, which shadows the static buffer,
	 * creating the store if needed. Returns false on any failure.
	 */
	private static boolean readRecord(String fileName, byte[] buffer)
	{
		RecordStore rs = null;
		boolean result = false;
		
		try
		{
			rs = RecordStore.openRecordStore(fileName, true);
		}
		catch (RecordStoreException rse) {}
		
		try
		{
			result = true;
			
			// A missing record 1, or a store that failed to open (rs still null), throws here and
			// sets result to false.
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			
			// Copies at most buffer.length bytes; a shorter record leaves the rest of the array as
			// it was.
			bais.read(buffer, 0, buffer.length);
		}
		catch (RecordStoreException rse)
		{
			result = false;
		}
		catch (Exception e)
		{
			result = false;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * Return codes are 0 for success, -1 for a general failure or an unexpected new record id, -2
	 * for a failed add and -3 for a full store.
	 */
	private static int writeRecord(String fileName, byte[] data, int size)
	{
		RecordStore rs = null;
		int result = 0;
		
		try
		{
			rs = RecordStore.openRecordStore(fileName, true);
			
			rs.setRecord(1, data, 0, size);
		}
		catch (InvalidRecordIDException irie)
		{
			try
			{
				size = rs.addRecord(data, 0, size);
				
				// In a new store the first record gets id 1; any other id means later setRecord(1)
				// calls would miss it.
				if (size != 1)
				{
					result = -1;
				}
			}
			catch (RecordStoreFullException rsfe)
			{
				result = -3;
			}
			catch (Exception e)
			{
				result = -2;
			}
		}
		catch (RecordStoreFullException rsfe)
		{
			result = -3;
		}
		catch (Exception e)
		{
			result = -1;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e) {}
			}
		}
		
		System.gc();
		
		return result;
	}

	/**
	 * Joins each pair of bytes, low byte first, into a short; an odd trailing byte is dropped.
	 * length is passed to readResource as its entry argument.
	 */
	public static short[]		loadShorts(String fileName, int length)
	{
		byte[] bytes = readResource(fileName, length);
		short[] res = new short[bytes.length >> 1];
		
		for (int i = 0; i < res.length; ++i)
		{
			res[i] = (short) ((short) bytes[i << 1] & 0xff | (((short) bytes[(i << 1) + 1] & 0xff) << 8)); 
		}
		
		return res;
	}
	
	/**
	 * Reads one framed entry from a bundled resource. It skips 4 + 4 * size bytes, reads a
	 * big-endian int n and skips n bytes, then reads a big-endian int m and returns the next m
	 * bytes. Returns null on any exception.
	 */
	private static byte[] readResource(String resourceName, int size)
	{
		InputStream is = null;		
		byte[] buf = new byte[4096];
		
		try
		{
			is = GoodFellas.midlet.getClass().getResourceAsStream((resourceName));
			
			int read = 0;
			// For example, size 2 skips the first 12 bytes.
			int total = 4 + (size << 2);
			
			while (total > 0)
			{
				read = is.read(buf, 0, total < buf.length ? total : buf.length);
				
				total -= read;
			}
			
			// These framing ints are big-endian, unlike the little-endian record fields.
			int length = 	((is.read() & 0xff) << 24) |
							((is.read() & 0xff) << 16) | 
							((is.read() & 0xff) << 8) | 
							(is.read() & 0xff);
			
			total = length;
			
			while (total > 0)
			{
				read = is.read(buf, 0, total < buf.length ? total : buf.length);
				
				total -= read;
			}
			
			total = 	((is.read() & 0xff) << 24) |
						((is.read() & 0xff) << 16) | 
						((is.read() & 0xff) << 8) | 
						(is.read() & 0xff);
			
			byte[] results = new byte[total];
			
			read = 1;
			int offset = 0;

			// Stops when the array is full or read returns 0 or less.
			while (offset < results.length && read > 0)
			{
				read = is.read(results, offset, results.length - offset);
				
				offset += read;
			}
			
			System.gc();

			return results;
		}
		catch (Exception e)
		{
			System.gc();
			
			return null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e) {}
			}
		}
	}
		
	/**
	 * Returns a value in 0..range inclusive, so randomBelow(10) can return 10.
	 */
	public static int randomBelow(int range)
	{
		int result = random.nextInt();
		
		// For small ranges the unsigned shift leaves 0..4095 before the modulo.
		if (range < 256)
			result >>>= 20;
		
		if (result < 0)
			result *= -1;
		
		result %= (range + 1);
			
		return result;
	}
	
	/**
	 * Rounds to the nearest multiple of invSize, with halves going up, for a non-negative location
	 * and an even invSize. With invSize 10, 37 gives remainder 7 and 37 % 5 = 2, so 37 + 3 = 40;
	 * 33 gives 33 - 3 = 30.
	 */
	public static int	snapToGrid(int location, int invSize)
	{
		int result = location;
		
		int remainder = result % invSize;
		
		result %= (invSize >> 1);
		
		if (remainder < (invSize >> 1))
			result = location - result;
		else
			result = location + ((invSize >> 1) - result);
		
		return result;
	}
	
	/**
	 * Loads the image only if it is not cached yet; any exception, such as an id outside the
	 * cache, is ignored.
	 */
	public static void		ensureImage(int resourceId)
	{
		try
		{
			if (images[resourceId] == null)
					images[resourceId] = loadImage(resourceId);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Call before the preloadStep calls; this also restores the one retry.
	 */
	public static void		startPreload(int[] ids)
	{
		canRetry = true;

		loadQueue = ids;
		
		loadIndex = 0;
		
		loading = true;
	}
	
	/**
	 * Negative ids are skipped, so they can fill unused entries in an id list.
	 */
	public static boolean	 imagesLoaded(int[] ids)
	{
		for (int i = 0; i < ids.length; ++i)
		{
			if (ids[i] < 0)
				continue;
			
			if (images[ids[i]] == null)
				return false;
		}
		
		return true;
	}
	
	public static void releaseImages(int[] ids)
	{
		for (int i = 0; i < ids.length; ++i)
		{
			images[ids[i]] = null;
		}
		
		System.gc();
	}
	
	private static void releaseAllImages()
	{
		for (int i = 0; i < images.length; ++i)
		{
			images[i] = null;
		}
		
		System.gc();
	}
	
	/**
	 * Keeps only the listed ids in the cache and clears every other slot.
	 */
	public static void releaseUnused(int[] ids)
	{
		for (int i = images.length - 1; i >= 0; --i)
		{
			boolean found = false;
			
			for (int j = 0; j < ids.length; ++j)
			{
				if (ids[j] == i)
				{
					found = true;
				}
			}
			
			if (!found)
			{
				images[i] = null;
			}
		}
		
		System.gc();
	}
	
	/**
	 * Loads the next queued image on each call while loading is true.
	 */
	public static void		preloadStep()
	{		
		if (loadQueue == null)
			return;
		
		if (loading)
		{
			try
			{
				if (GameState.graphicsEnabled)
				{
					if (images[loadQueue[loadIndex]] == null)
					{
						images[loadQueue[loadIndex]] = loadImage(loadQueue[loadIndex]);
						
						System.gc();	
					}
					
					// loadIndex advances even when the image was already cached.
					loadIndex++;
					
					if (loadIndex >= loadQueue.length)
					{
						// The save waits until the whole queue has loaded.
						if (pendingReset)
						{
							saveGame();
							
							pendingReset = false;
						}
						
						loading = false;
					}
				}
				else
				{
					// With graphics off, the whole queue loads in one call, and this path never
					// does the pendingReset save.
					for (int i = 0; i < loadQueue.length; ++i)
					{
						if (images[loadQueue[i]] == null)
							images[loadQueue[i]] = loadImage(loadQueue[i]);
					}
					
					loading = false;
					
					System.gc();
				}
			}
			catch (Exception e)
			{
				// The first failure frees every image and keeps loading true with loadIndex
				// unchanged, so the next call retries the same id; a second failure stops loading.
				if (canRetry)
				{
					releaseAllImages();
					
					System.gc();
					
					canRetry = false;
				}
				else
				{
					loading = false;
				}
			}
		}
	}
	
	/**
	 * Ignores x and always clears the screen first.
	 */
	private static void drawProgressAt(Graphics g, int x, int total, int cur)
	{
		drawProgress(g, total, cur, true);
	}
	
	/**
	 * Draws a 100-pixel bar centred 8 pixels above the bottom edge, filled cur/total of the way.
	 */
	public static void 	drawProgress(Graphics g, int total, int cur, boolean clear)
	{
		if (!graphicsEnabled)
			return;

		if (clear)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		
		int y = GameCanvas.screenHeight - 8;
		int x = ((GameCanvas.screenWidth - 100) >> 1);
		
		// This local hides the static progress. cur 3 of total 6 fills 50 columns.
		int progress = 100 * cur / total;
		
		g.setColor(GameState.barColor);
		g.drawRect(x - 2, y, 100 + 3, 6);
		
		if (showHint)
		{
			GameCanvas.menuFont.centered = true;
			// Text 488 is drawn centred just above the bar; centered is reset afterwards so other
			// menu text is unaffected.
			GameCanvas.menuFont.drawText(g, GameCanvas.screenWidth >> 1, y - GameCanvas.menuFont.lineHeight - 1, 488, 0);
			GameCanvas.menuFont.centered = false;
		}
		
		for (int i = x; i < x + progress; ++i)
		{
			// The colour depends on the absolute column i, so a bar further right is brighter.
			g.setColor(Math.min(132 + i, 0xff), Math.min(101 + i, 0xff), Math.min(14 + i, 0xff));
			g.drawLine(i, y + 2, i, y + 4);
		}
	}
	
	public static void 	drawProgressBar(Graphics g)
	{
		drawProgressAt(g, -1, GameState.loadQueue.length, GameState.loadIndex);
	}
	
	
	/**
	 * Tries the image path table first, then the framed "/img.bin" bundle, and returns a 1x1 image
	 * if both fail.
	 */
	public static Image	loadImage(int index)
	{
		try
		{
			// Index 78 and above have no path, so they get a 1x1 image.
			if (index >= 78)
			{
				return Image.createImage(1, 1);
			}
			
			return Image.createImage(ImageResources.imagePaths[index]);
		}
		catch (Exception e)
		{
			Image result = null;
			InputStream is = null;
			byte[] buf = new byte[4096];
			
			try
			{
				if (index >= 78)
				{
					throw new Exception();
				}
				
				is = GameCanvas.midlet.getClass().getResourceAsStream(("/img.bin"));
				
				int read = 0;
				// Uses the same framing as readResource, with index as the entry argument.
				int total = 4 + (index << 2);
				
				while (total > 0)
				{
					read = is.read(buf, 0, total < buf.length ? total : buf.length);
					
					total -= read;
				}
				
				int length = 	((is.read() & 0xff) << 24) |
								((is.read() & 0xff) << 16) | 
								((is.read() & 0xff) << 8) | 
								(is.read() & 0xff);
				
				total = length;
				
				while (total > 0)
				{
					read = is.read(buf, 0, total < buf.length ? total : buf.length);
					
					total -= read;
				}
				
				total = 	((is.read() & 0xff) << 24) |
							((is.read() & 0xff) << 16) | 
							((is.read() & 0xff) << 8) | 
							(is.read() & 0xff);
				
				byte[] results = new byte[total];
				
				read = 1;
				int offset = 0;
	
				while (offset < results.length && read > 0)
				{
					read = is.read(results, offset, results.length - offset);
					
					offset += read;
				}
				
				
				result = Image.createImage(results, 0, results.length);
			}
			catch (Exception ex)
			{
				// Any failure in the fallback still returns a usable 1x1 image.
				result = Image.createImage(1, 1);
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception e2) {}
				}
				
				System.gc();
			}
			
			return result;
		}
	}
	
	public int		coins;
	/**
	 * Added to coins by totalCoins; endTurn sets it to -upkeep for the next turn.
	 */
	public int		pendingCoins;
	public int		tier;
	
	public Settings selectedCard = null;
	
	public static boolean		bonusUnlocked	=	false;
	
	public int heat;
	public int upkeep;
	
	public boolean	hardMode = false;
	
	public boolean tutorialDone	=	false;
	
	public int[]		savedResources	=	new int[3];
	public int[]		backupResources	=	new int[3];
	
	/**
	 * Three parallel lists indexed 0..2, matching the first argument passed to new Settings in
	 * refreshHand: all owned cards, cards collected by computeIncome or computeUpkeep, and cards
	 * that endTurn decays.
	 */
	public Vector[]	cards;
	public Vector[]	discards;
	public Vector[] activeSlots;
	
	public Vector	hand;
	
	public int		income;
	
	/**
	 * pending counts coins spent this turn; overflow collects refunds above that, and
	 * computeIncome adds it to income.
	 */
	public int		pending = 0;
	public int		overflow = 0;
	
	public Settings[] fixedCards	=	new Settings[2];
		
	public boolean	gameOver	=	false;
	public boolean needsRefresh = false;
	
	public static GameState	current	=	null;
	
	public int		weekday;
	public int 		dayOfMonth;
	public int 		month;
	public int 		year;
	
	public static int			minRank	=	-1;
	public static int			maxRank	=	-1;
	
	public static int[] 	highScores			=	new int[5];
	
	/**
	 * Becomes current as soon as it is constructed, starting with 10000 coins at tier 0.
	 */
	public GameState()
	{
		current = this;
		
		coins = 10000;
		
		tier = 0;
		selectedCard = null;
		
		heat = 0;
		upkeep = 0;
		
		// Rows with -1 in column 0 are empty event rows.
		for (int i = 0; i < HandUtils.replayQueue.length; ++i)
		{
			HandUtils.replayQueue[i][0] = -1; 
		}
		
		this.cards = new Vector[3];
		this.discards = new Vector[3];
		this.activeSlots = new Vector[3];
		this.hand = new Vector();
		
		for (int i = 0; i < cards.length; ++i)
		{
			cards[i] = new Vector();
			discards[i] = new Vector();
			activeSlots[i] = new Vector();
		}
		
		// The start date is fixed, so the month and day clamps below leave it at January 2.
		this.year = 1950;
		this.month = 1;
		this.dayOfMonth = 2;
		
		if (this.month > 12)
			this.month = 12;
		
		if (this.month < 1)
			this.month = 1;
		
		int daysInMonth = daysInMonth(this.month, this.year);
		
		if (this.dayOfMonth > daysInMonth)
			this.dayOfMonth = daysInMonth;
		
		if (this.dayOfMonth < 1)
			this.dayOfMonth = 1;
		
		this.weekday = 1;
	}
	
	public int		totalCoins()
	{
		return current.coins + pendingCoins;
	}
		
	/**
	 * Always acts on current's coins, even when called on another instance.
	 */
	public void		spend(int amount)
	{
		pending += amount;
		current.coins -= amount;
	}
	
	/**
	 * With pending 50, refund(80) leaves pending -30, so overflow gains 30 and pending goes to 0,
	 * while coins gain 80.
	 */
	public void		refund(int amount)
	{
		pending -= amount;
		
		if (pending < 0)
		{
			overflow -= pending;
			pending = 0;
		}
		
		current.coins += amount;
	}
	
	/**
	 * Resets every owned card and clears the discard lists and this turn's coin counters.
	 */
	public void		resetTurn()
	{
		for (int i = 0; i < 3; ++i)
		{
			Vector cs = cards[i];
			
			for (int j = 0; j < cs.size(); ++j)
			{
				((Settings) cs.elementAt(j)).reset();
			}
			
			discards[i].removeAllElements();
		}
		
		this.pending = 0;
		this.pendingCoins = 0;
		
		this.needsRefresh = false;
	}
	
	/**
	 * Ages or drops hand cards, tops the hand up to rollAmount(tier, 4), sorts it, then tops up
	 * each card list.
	 */
	public void		refreshHand()
	{
		fixedCards[0] = new Settings(3, 0);
		fixedCards[1] = new Settings(3, 1);		
		
		for (int i = 0; i < hand.size(); ++i)
		{
			Settings tmp = (Settings) hand.elementAt(i);
			
			// A card with no challenger link gains a round and is removed at its second; index i--
			// keeps the next element from being skipped.
			if (tmp.challengerLink == null)
			{
				tmp.roundCount++;
				tmp.isChallenged = false;
				
				if (tmp.roundCount >= 2)
				{
					hand.removeElementAt(i--);
				}
			}
			else
			{
				// On turn 1 a linked card is removed; on later turns it is unlinked and its round
				// count starts again.
				if (GameState.turnCount == 1)
				{
					hand.removeElementAt(i--);
				}
				else
				{
					tmp.challengerLink = null;
					tmp.roundCount = 0;
					tmp.isChallenged = false;
				}
			}
		}
		
		int baseCount = Settings.rollAmount(tier, 4);
		
		int beginIndex = hand.size();
		int endIndex = baseCount;
		
		// Nothing is added if the hand already holds baseCount or more; cards are never removed
		// here to reach it.
		for (int i = beginIndex; i < endIndex; ++i)
		{
			// On turn 0 each new card gets 1 instead of a rolled bonus.
			Settings tmp = GameState.turnCount == 0 ? new Settings(4, 1) : new Settings(4, Settings.rollBonus(tier));
						
			hand.addElement(tmp);
		}
				
		int maxValue = -1;
		
		// Sort the hand by strength, highest first
		for (int i = 0; i < hand.size() - 1; ++i)
		{
			Settings highestTemp = (Settings) hand.elementAt(i); 
			
			maxValue = i;
			
			for (int j = i + 1; j < hand.size(); ++j)
			{
				Settings nextHighest = (Settings) hand.elementAt(j);
				
				if (nextHighest.strengthA > highestTemp.strengthA || (nextHighest.strengthA == highestTemp.strengthA && nextHighest.strengthB > highestTemp.strengthB))
				{
					highestTemp = nextHighest;
					maxValue = j;
				}
			}
			
			// Selection sort by strengthA, then strengthB; the highest remaining card is moved to
			// position i.
			if (maxValue != i)
			{
				highestTemp = (Settings) hand.elementAt(maxValue);
				
				hand.removeElementAt(maxValue);
				hand.insertElementAt(highestTemp, i);
			}
		}
		
		for (int i = 0; i < 3; ++i)
		{
			Settings card = null;
			
			Vector cs = cards[i];
			
			// delta is how many cards the list is short of its rolled size; zero or less adds
			// nothing.
			int delta = Settings.rollAmount(tier, i) - cs.size();
			
			for (int j = 0; j < delta; ++j)
			{
				card = null;
				
				int desiredLevel = Settings.rollBonus(tier);
				
				if (GameState.turnCount == 0)
					desiredLevel = 1;
				
				switch (i)
				{
					case 0:
						int repeatCount = 0;
						
						for (int k = 0; k < cs.size(); ++k)
						{
							if (desiredLevel == ((Settings) cs.elementAt(k)).level)
								repeatCount++;
						}
						
						// List 0 accepts a card only while fewer cards of that level exist than
						// rows in that level's stake table; a refused slot is not rolled again, so
						// the list can stay short.
						if (repeatCount < Settings.stakeTable[desiredLevel - 1].length)
							card = new Settings(i, desiredLevel);
					break;
					
					case 1:
					case 2:
						card = new Settings(i, desiredLevel);
					break;
				}
				
				if (card != null)
				{
					cs.addElement(card);
				}
			}
		}
	}
	
	/**
	 * Empties only activeSlots; cards and discards are left as they are.
	 */
	public static void clearCardLists()
	{
		for (int i = 0; i < 3; ++i)
		{
			GameState.current.activeSlots[i].removeAllElements();
		}
	}
	
	/**
	 * Works out the turn's results on the resources, saves them, then shows the pre-turn values
	 * again until restoreResources applies the result.
	 */
	public void		endTurn()
	{
		System.gc();
		
		for (int i = 0; i < 3; ++i)
		{
			// Pre-turn snapshot, put back after the save.
			savedResources[i] = resources[i];
		}
		
		// Only scores 0..2 are rebuilt here; 3 and 4 keep their values.
		for (int i = 0; i < 3; ++i)
		{
			scores[i] = 0;
		}
				
		if (bonusUnlocked)
		{
			scores[0] = 1425;
		}
		
		// Apply effects here:
		Settings card;
		
		for (int cardIndex = 0; cardIndex < 3; ++cardIndex)
		{
			Vector cs = activeSlots[cardIndex];
			
			for (int i = 0; i < cs.size(); ++i)
			{
				card = (Settings) cs.elementAt(i);
				
				card.decay();
				
				scores[cardIndex] += card.score;
				
				// A card whose score drops to 0 leaves the active list; i-- keeps the next card in
				// place.
				if (card.score == 0)
				{
					cs.removeElementAt(i--);
				}
			}
			
			Vector ds = discards[cardIndex];
			
			for (int i = 0; i < ds.size(); ++i)
			{
				card = (Settings) ds.elementAt(i);
				
				scores[cardIndex] += card.score;
				
				for (int j = 0; j < 3; ++j)
				{				
					resources[j] += card.scoreChanges[j];
				}
				
				current.coins += card.pendingReward;
				
				// cs is still activeSlots here, so these discards join the active list after this
				// turn's decay loop and start decaying next turn.
				if (card.actionCount < 1)
					cs.addElement(card);
			}
			
			// Locked owned cards in list 1 apply their resource changes every turn unless
			// challenged or special.
			if (cardIndex == 1)
			{
				cs = cards[cardIndex];
				
				for (int i = 0; i < cs.size(); ++i)
				{
					card = (Settings) cs.elementAt(i);
					
					if (!card.isChallenged && !card.isSpecial && card.isLocked)
					{
						for (int j = 0; j < 3; ++j)
						{				
							resources[j] += card.scoreChanges[j];
						}
					}
				}
			}
		}
		
		// 1500 is percentOf's divisor, so this score alone makes progress 100.
		if (current.selectedCard != null)
			scores[0] = 1500;
		
		turnCount++;
		
		// Runs after turnCount is raised, so the turn-1 rules in refreshHand take effect at the
		// end of the first turn.
		current.refreshHand();
		
		pendingCoins = -current.upkeep;
		overflow = 0;
		
		advanceDays(7);
		
		// The save holds the post-turn resources; the in-memory values are then swapped back to
		// the snapshot.
		saveGame();
		
		for (int i = 0; i < 3; ++i)
		{
			backupResources[i] = resources[i];
			resources[i] = savedResources[i];
		}
		
		System.gc();
	}
	
	/**
	 * Applies the post-turn resources saved in backupResources and redraws the bars.
	 */
	public void		restoreResources()
	{
		for (int i = 0; i < 3; ++i)
		{
			resources[i] = backupResources[i];
		}
		
		PokerGame.instance.refreshBars();
	}
	
	/**
	 * Rolls up to one event for each of the three lists and records each in the next free
	 * replayQueue row as event type, list and card index.
	 */
	public void		pickActions()
	{
		PokerGame.cityMap.populateSprites();		
				
		for (int i = 0; i < HandUtils.replayQueue.length; ++i)
		{
			HandUtils.replayQueue[i][0] = -1; 
		}
		
		int alertRow = 0;
		
		for (int thrower = 0; thrower < 3; ++thrower)
		{
			// With resource 30 at scale 100 the threshold is 90, so a roll in 0..100 triggers the
			// event 90 times out of 101.
			int threshold = 3 * resources[thrower] * 100 / scale;
			int chance = randomBelow(100);
			
			// randomBelow(size - 1) gives a valid index 0..size-1, but on an empty list its modulo
			// would divide by zero, so an empty list has no event.
			if (chance < threshold && cards[thrower].size() > 0)
			{
				switch (thrower)
				{
					case 0:					
						int fringe = randomBelow(cards[0].size() - 1);
						
						Settings card = (Settings) cards[0].elementAt(fringe);
						
						// Doubles the table entry; card.scale is set to half of it, which is the
						// value before doubling.
						Settings.stakeTable[card.level - 1][card.subIndex][5] *= 2;
						
						card.scale = Settings.stakeTable[card.level - 1][card.subIndex][5] >> 1;
						
						HandUtils.replayQueue[alertRow][0] = 0;
						HandUtils.replayQueue[alertRow][1] = thrower;
						HandUtils.replayQueue[alertRow][2] = fringe;
						
						alertRow++;
					break;
					
					case 1:
						fringe = randomBelow(((cards[1].size()) - 1));
						
						card = (Settings) cards[1].elementAt(fringe);
						
						int oldBet = card.maxBet;
						
						// If the new roll is below old + 10, the maximum becomes old + 10 +
						// (0..15), capped at 100. For example, old 50 with a roll of 55 gives
						// 60..75.
						card.maxBet = Settings.rollDuration(2);
						
						if (card.maxBet < oldBet + 10)
						{
							card.maxBet = oldBet + 10 + randomBelow(15);
							
							if (card.maxBet > 100)
								card.maxBet = 100;
						}
						
						HandUtils.replayQueue[alertRow][0] = 1;
						HandUtils.replayQueue[alertRow][1] = thrower;
						HandUtils.replayQueue[alertRow][2] = fringe;
						
						alertRow++;
					break;
					
					case 2:
						fringe = randomBelow(((cards[2].size()) - 1));
						
						card = (Settings) cards[2].elementAt(fringe);
						
						// Below level 10 both values are rolled again for the next level; at 10 or
						// above they double.
						if (card.level < 10)
						{
							int levelFactor = card.level + 1;
							
							int[] results = Settings.rollPair(levelFactor);
							
							card.baseValue = results[0];
							card.multiplierStep = results[1];
						}
						else
						{
							card.baseValue *= 2;
							card.multiplierStep *= 2;
						}
												
						HandUtils.replayQueue[alertRow][0] = 2;
						HandUtils.replayQueue[alertRow][1] = thrower;
						HandUtils.replayQueue[alertRow][2] = fringe;
						
						alertRow++;
					break;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the discard lists from challenged or special cards and sums their payouts into
	 * income; an all-in type-0 card or a special type-1 card adds nothing.
	 */
	public void			computeIncome()
	{
		income = 0;
		
		for (int i = 0; i < 3; ++i)
		{
			Vector cs = cards[i];
			Vector ds = discards[i];
			
			ds.removeAllElements();
			
			for (int j = 0; j < cs.size(); ++j)
			{
				Settings card = (Settings) cs.elementAt(j);
				
				if (card.isChallenged || card.isSpecial)
				{
					card.setState(8);
							
					ds.addElement(card);
					
					if (card.type == 0 && card.isAllIn)
						income += 0;
					else if (card.type == 1 && card.isSpecial)
						income += 0;
					else
						income += card.getPayout();
				}
			}
		}
		
		// Refunds above pending, kept in overflow, count as income.
		income += overflow;
	}
	
	/**
	 * Updates every owned card, collects challenged or special ones with their rewards summed into
	 * upkeep, applies heat from critical hits and drops finished cards. It also clears the discard
	 * lists that computeIncome fills.
	 */
	public void			computeUpkeep()
	{
		upkeep = 0;
		
		for (int i = 0; i < 3; ++i)
		{
			Vector cs = cards[i];
			Vector ds = discards[i];
			
			ds.removeAllElements();
			
			for (int j = 0; j < cs.size(); ++j)
			{
				Settings card = (Settings) cs.elementAt(j);
				
				card.update();
				
				if (card.isChallenged || card.isSpecial)
				{
					card.setState(0);
							
					ds.addElement(card);
					
					upkeep += card.pendingReward;
				}
				
				if (card.isCriticalHit())
				{
					selectedCard = card.opponent;

					// Each critical hit adds power * 12 heat, so power 4 adds 48, and heat is
					// capped at 120.
					heat += card.getPower() * 12;
					
					if (heat > 120)
						heat = 120;
				}
				
				if (card.finished)
				{
					// j-- keeps the next card from being skipped after the removal.
					cs.removeElementAt(j--);
				}
			}
		}
	}
		
	// Walks back from the current day to the first of the month, tracking the weekday
	public final int countdownDays()
	{
		// The result is weekday - (dayOfMonth - 1) while that stays at least 1; once the count
		// would fall below 1, the loop restarts at 0 and returns 0. Day 3 at weekday 5 gives 3.
		int dayCount = this.dayOfMonth;
		int weekStart = this.weekday;
		
		LOOP:
		while (true)
		{
			int weekCount = weekStart;
			
			while (dayCount > 1)
			{
				dayCount--;
				
				if (--weekCount < 1)
				{
					weekStart = 0;
					
					continue LOOP;
				}
			}
			
			return weekCount;
		}
	}
	
	public final int daysInMonth()
	{
		return daysInMonth(this.month, this.year);
	}
	
	/**
	 * Starts at 31 and takes one off for April, June, September and November; February becomes 28,
	 * or 29 when year % 4 == 0. Month 9 gives 30, and February 1952 gives 29.
	 */
	private static int daysInMonth(int month, int year)
	{
		int daysInMonth = 31;
		
		if ((month < 7 && (month & 1) == 0) || (month > 8 && (month & 1) == 1))
		{
			daysInMonth--;
		}
		
		if (month == 2)
		{
			daysInMonth -= 2;
			
			if (year % 4 == 0)
				daysInMonth++;
		}
		
		return daysInMonth;
	}
	
	private void advanceDays(int days)
	{
		for (int i = 0; i < days; ++i)
		{
			advanceDay();
		}
	}
	
	/**
	 * Each step is a 30-day advanceMonth, so skipDays(2) moves the calendar 60 days.
	 */
	public final void skipDays(int days)
	{
		for (int i = 0; i < days; ++i)
		{
			advanceMonth();
		}
	}
	
	private void advanceDay()
	{
		dayOfMonth++;
		
		weekday++;
		
		// weekday cycles through 0..6.
		if (weekday >= 7)
			weekday = 0;
		
		int daysInMonth = daysInMonth(this.month, this.year);
		
		if (dayOfMonth > daysInMonth)
		{
			this.month += 1;
			this.dayOfMonth = 1;
		}
		
		// After December, month 13 becomes January of the next year.
		if (this.month == 13)
		{
			this.year += 1;
			this.month = 1;
		}
	}
	
	private void advanceMonth()
	{
		advanceDays(30);
	}
	
	/**
	 * Writes five entries of three name bytes plus a 4-byte score, 35 bytes in all, the size
	 * checkStores reserves. Every name must have at least three characters, and only each
	 * character's low byte is kept.
	 */
	public static boolean saveHighScores()
	{
		if (storeFull)
			return false;
		
		cursor = 0;
		
		boolean ok;
		
		buffer = new byte[35];
		
		for (int i = 0; i < 5; ++i)
		{
			for (int j = 0; j < 3; ++j)
			{
				buffer[cursor++] = (byte) (GameState.highNames[i].charAt(j) & 0xff);
			}
			
			writeInt(highScores[i]);
		}
		
		ok = writeRecord("high", buffer, buffer.length) == 0;
		
		buffer = null;
		
		return ok;
	}
	
	/**
	 * Returns true only when a real record was read; otherwise every entry gets a fixed
	 * three-letter name and scores 10000 through 50000.
	 */
	public static boolean loadHighScores()
	{
		cursor = 0;
		
		buffer = new byte[35];
		
		boolean ok;
				
		if ((ok = readRecord("high", buffer)) && buffer[0] != (byte) 0xff)
		{						
			StringBuffer nameBuf = new StringBuffer();
			
			for (int i = 0; i < 5; ++i)
			{
				nameBuf.setLength(0);
				
				for (int j = 0; j < 3; ++j)
				{
					nameBuf.append((char) (buffer[cursor++] & 0xff));
				}
				
				GameState.highNames[i] = nameBuf.toString(); 
				highScores[i] = readInt();
			}
			
			buffer = null;
			return true;
		}
		
		for (int i = 0; i < 5; ++i)
		{
			GameState.highNames[i] = new String("GDF");
			highScores[i] = (i + 1) * 10000;
		}
		
		buffer = null;
		
		return false;
	}
}
