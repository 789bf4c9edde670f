/*
 * Runs the game's frame loop on a full-screen canvas and keeps shared static state for the
 * screens. The constructor reads JAD properties for screen size, sound, frame time and catalog
 * URL, resets GameState, builds the first PokerGame and starts a StallMonitor thread. Each pass of
 * run() calls updateFrame, then repaints and sleeps out the rest of frameTime. updateFrame
 * snapshots keys, applies a screen switch queued by setNextScreen, checks typed debug digit codes
 * and updates the current screen. Key events set bits in a static mask, which updateKeys turns
 * into held and newly pressed sets once per frame.
 */
package unnamed;

import com.ixtatec.GDFLS.GoodFellas;

import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	public static MIDlet midlet;
	/**
	 * Drawing size in pixels: FORCESCREENWIDTH and FORCESCREENHEIGHT when they parse as integers,
	 * otherwise the canvas's own size, so the 240 by 320 set first only lasts during construction.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static GameCanvas instance;
	public static String version;
	public static String appName;
	/**
	 * Target milliseconds per frame for run(); 66 unless the FRAMETIME property parses as an
	 * integer.
	 */
	public static int frameTime;
	public static boolean showFps;
	/**
	 * Set by a pound press and cleared once a code reaches four significant digits; digit presses
	 * only feed cheatCode while it is set.
	 */
	private boolean keyHeld;
	/**
	 * Digits typed since the last pound press, shifted in as decimal digits.
	 */
	private int cheatCode;
	public static boolean showMemory;
	private byte[] memoryBuffer;
	private long lastFpsTime;
	private int frameCounter;
	private int fps;
	private int lastFps;

	private byte[] fpsBuffer;
	public static boolean soundPresent;
	public static boolean inputEnabled;
	public static String catalogUrl;
	public static PokerGame currentScreen;
	/**
	 * Screen requested by setNextScreen; it becomes currentScreen only at the start of the next
	 * updateFrame, so a switch never lands mid-frame.
	 */
	public static PokerGame nextScreen;
	public static PokerGame previousScreen;
	public static boolean keepPrevious;
	public static BitmapFont digitFont;
	public static BitmapFont menuFont;
	public GameState stateRef;
	public static boolean paused;
	public static boolean shown;
	public boolean exiting;
	public int exitTimer;
	public static boolean ready;
	public Thread loopThread;
	public static Thread gameThread;

	public static SoundPlayer soundPlayer;

	/**
	 * Set on the event thread by any key release; the next updateKeys clears the whole mask when
	 * it sees it.
	 */
	private static volatile boolean keyReleasedFlag = false;
	/**
	 * Bits of keys currently down, ORed in by keyPressed; prevKeyBits is the snapshot from the
	 * last updateKeys and pressedKeys holds the bits that rose since the snapshot before it.
	 */
	private static int keyBits;
	private static int prevKeyBits;
	private static int pressedKeys;	
	public static BitmapFont renderer;
	/**
	 * Text ids of the two soft-key labels; -1 means the slot shows nothing.
	 */
	private static int slotKeyA = -1;
	private static int slotKeyB = -1;

	static {
		new Random();
		StallMonitor.getGameTime();
	}

	/**
	 * Needs GoodFellas.midlet set already, because version and name are read through it before the
	 * midlet argument is stored.
	 */
	public GameCanvas(MIDlet midlet)
	{
		setFullScreenMode(true);		
		setCommandListener(this);
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;

		this.memoryBuffer = new byte[20];
		this.fpsBuffer = new byte[4];

		GameState.reset();
		GameCanvas.version = GoodFellas.midlet.getAppProperty("MIDlet-Version");
		GameCanvas.appName = GoodFellas.midlet.getAppProperty("MIDlet-Name");

		GameCanvas.midlet = midlet;
		GameCanvas.instance = this;
		// Integer.parseInt throws NumberFormatException for a missing (null) property as well as
		// for non-numeric text, so either case falls back to the canvas size.
		try {
			GameCanvas.screenWidth = Integer.parseInt(midlet
					.getAppProperty("FORCESCREENWIDTH"));
		} catch (NumberFormatException e) {
			GameCanvas.screenWidth = this.getWidth();
		}
		try {
			GameCanvas.screenHeight = Integer.parseInt(midlet
					.getAppProperty("FORCESCREENHEIGHT"));
		} catch (NumberFormatException e) {
			GameCanvas.screenHeight = this.getHeight();
		}
		if (GameCanvas.isCatalogEnabled()) {
			GameCanvas.catalogUrl = GoodFellas.midlet
					.getAppProperty("UNITYGAMECATALOGURL");
		}
		GameCanvas.inputEnabled = true;
		// Sound counts as present when SOUNDPRESENT is absent, otherwise only when it is exactly
		// "Y"; without sound the player's global switch is turned off.
		GameCanvas.soundPresent = (midlet.getAppProperty("SOUNDPRESENT") == null);
		if (!GameCanvas.soundPresent) {
			GameCanvas.soundPresent = midlet.getAppProperty("SOUNDPRESENT")
					.equals("Y");
		}
		if (!GameCanvas.soundPresent) {
			SoundPlayer.soundsEnabled = false;
		}
		try {
			GameCanvas.frameTime = Integer.parseInt(midlet
					.getAppProperty("FRAMETIME"));
		} catch (NumberFormatException e) {
			GameCanvas.frameTime = 66;
		}

		currentScreen = new PokerGame(0);

		Settings.randomRange(0, 1);
		new MenuScreen(-1, 0);
		// STALL START
		if (loopThread == null) {
			// Starts a StallMonitor on its own thread, handing it this canvas.
			StallMonitor sm = new StallMonitor(this);
			loopThread = new Thread(sm);
			loopThread.start();
		}

	}

	public static void setFont(final BitmapFont renderer) {
		GameCanvas.renderer = renderer;
	}

	/**
	 * Starts the frame loop at most once; a call while gameThread is set does nothing.
	 */
	public final synchronized void startGameThread() {
		if (GameCanvas.gameThread == null) {
			GameCanvas.gameThread = new Thread(this);
			GameCanvas.gameThread.start();
		}
	}

	/**
	 * Clearing the reference is what stops the loop: run() compares it each pass and returns after
	 * the frame in progress.
	 */
	public static synchronized void stopGameThread() {
		GameCanvas.gameThread = null;
	}

	public static void exitGame() {
		((GoodFellas) GameCanvas.midlet).exitApp();
	}

	/**
	 * serviceRepaints waits for the paint, so the measured time covers the whole frame. With
	 * frameTime 66, a 20 ms frame sleeps 46 ms, while an 80 ms frame gives -14, which is clamped
	 * to 0 so no sleep happens.
	 */
	public final void run() {
		while (GameCanvas.gameThread == Thread.currentThread()) {

			final long startTime = StallMonitor.getGameTime();
			this.updateFrame();
			this.repaint();
			this.serviceRepaints();
			final long endTime = StallMonitor.getGameTime();
			int elapsedTime = (int) (endTime - startTime);

			// Sleep for whatever is left of the frame time.
			elapsedTime = GameCanvas.frameTime - elapsedTime;

			if (elapsedTime < 0) {
				elapsedTime = 0;
			}

			if (elapsedTime > 0) {
				try {
					Thread.sleep(elapsedTime);
				} catch (Exception ex) {
				}
			}
		}
	}

	public final void hideNotify() {
		GameCanvas.paused = true;
	}

	/**
	 * Dropping the key mask here keeps keys that were down while hidden from firing afterwards.
	 */
	public final void showNotify() {
		GameCanvas.shown = true;
		GameCanvas.clearKeys();
	}

	/**
	 * The current screen is skipped while a switch is pending. Soft-key labels are drawn unless
	 * GameState.loading, and the FPS and memory readouts go on top.
	 */
	public final void paint(final Graphics g) {
		if (GameCanvas.currentScreen != null) {
			if (GameCanvas.nextScreen == null) {
				GameCanvas.currentScreen.paint(g);
			}
			if (!GameState.loading) {
				paintSoftKeys(g);
			}
		}
		if (GameCanvas.showFps) {
			this.drawFps(g);
		}
		if (GameCanvas.showMemory) {
			this.drawMemory(g);
		}
	}

	public final long getRepeatDelay() {
		return 2000L;
	}

	/**
	 * Counts frames and, once more than 1000 ms have passed since the last sample, publishes the
	 * count as fps and restarts; at frameTime 66 this reads about 15.
	 */
	private void updateFps() {
		if (StallMonitor.getGameTime() - this.lastFpsTime > 1000L) {
			this.lastFpsTime = StallMonitor.getGameTime();
			this.fps = this.frameCounter;
			this.frameCounter = 0;
		} else {
			this.frameCounter++;
		}
	}

	/**
	 * Reformats the digits into fpsBuffer only when the value changed, then draws them at the
	 * top-left corner.
	 */
	private void drawFps(final Graphics g) {
		if (this.lastFps != this.fps) {
			this.lastFps = this.fps;
			GameCanvas.digitFont.formatInt(this.fps, this.fpsBuffer, 0);
		}
		GameCanvas.digitFont.drawBytes(g, 0, 0, this.fpsBuffer, 0);
	}

	/**
	 * Resets the clip to the full screen so a clip left by the screen's paint cannot hide the
	 * figure, then right-aligns the free heap at the top edge.
	 */
	private void drawMemory(final Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.digitFont.formatInt(
				(int) Runtime.getRuntime().freeMemory(), this.memoryBuffer, 0);
		final int x = GameCanvas.screenWidth
				- GameCanvas.digitFont.getBytesWidth(this.memoryBuffer);
		GameCanvas.digitFont.drawBytes(g, x, 0, this.memoryBuffer, 0);
	}

	/**
	 * Pound (bit 0x80) starts a code, and each digit key (mask 130880 covers the ten digit bits)
	 * is shifted in as a decimal digit. At 1000 or more the code is checked and entry ends. Pound,
	 * 2, 0, 0, 5 gives 2, 20, 200, 2005 and toggles the FPS readout. Leading zeros add nothing,
	 * and an unlisted four-digit value is simply dropped.
	 */
	private void handleCheats() {
		// Cheat code handler.
		int k;

		if (isPressed(128) != 0) {
			this.keyHeld = true;
			this.cheatCode = 0;
		} else if (this.keyHeld && (k = isPressed(130880))!= 0) {
			// pollDigit cannot return -1 here because the mask test above already saw a digit
			// press this frame.
			this.cheatCode = this.cheatCode * 10 + pollDigit();
			if (this.cheatCode >= 1000) {
				this.keyHeld = false;
				if (this.cheatCode == 2005) {
					GameCanvas.showFps = !GameCanvas.showFps;
				}
				if (this.cheatCode == 2006) {
					GameCanvas.showMemory = !GameCanvas.showMemory;
				}
				if (this.cheatCode == 2007) {
					System.gc();
				}
				if (this.cheatCode == 8009) {
					HandUtils.highlight = true;
				}
				if (this.cheatCode == 8002) {
					currentScreen.onFocus(true);
				}
				if (this.cheatCode == 8001) {
					setNextScreen(new HandUtils(1000), true);
				}
				// Changes to coins, resources or tier set all three repaint flags so the info
				// area, screen and background are redrawn next frame.
				if (this.cheatCode == 3000) {
					GameState.current.coins += 100000;
					PokerGame.instance.needsInfoRepaint = true;
					PokerGame.instance.needsFullRepaint = true;
					PokerGame.instance.needsBackgroundRepaint = true;
				}
				// Codes 3001, 3002, 3003 and 3007 toggle one of four Settings modes; turning one
				// on clears the other three, so these codes leave at most one set.
				if (this.cheatCode == 3001) {
					Settings.isPaused = !Settings.isPaused;
					if(Settings.isPaused){
						Settings.isFrozen = false;
						Settings.isFastMode = false;
						Settings.isAutoPlay = false;
					}
				}
				if (this.cheatCode == 3002) {
					Settings.isFrozen = !Settings.isFrozen;
					if(Settings.isFrozen){
						Settings.isPaused = false;
						Settings.isFastMode = false;
						Settings.isAutoPlay = false;
					}
				}
				if (this.cheatCode == 3003) {
					Settings.isAutoPlay = !Settings.isAutoPlay;
					if(Settings.isAutoPlay){
					Settings.isFrozen = false;
					Settings.isFastMode = false;
					Settings.isPaused = false;
				}
				}
				if (this.cheatCode == 3004) {
					for (int i = 0; i < 3; ++i) {
						GameState.resources[i] = GameState.scale;
					}
					PokerGame.instance.refreshBars();
					PokerGame.instance.needsInfoRepaint = true;
					PokerGame.instance.needsFullRepaint = true;
					PokerGame.instance.needsBackgroundRepaint = true;
				}
				if (this.cheatCode == 3005) {
					GameState.current.hardMode = true;
				}
				if (this.cheatCode == 3006) {
					GameState.current.tier = 5;
					PokerGame.instance.openPanel(23, 583, -1, -1);
					PokerGame.instance.needsInfoRepaint = true;
					PokerGame.instance.needsFullRepaint = true;
					PokerGame.instance.needsBackgroundRepaint = true;
				}
				if (this.cheatCode == 3007) {
					Settings.isFastMode = !Settings.isFastMode;
					if(Settings.isFastMode){
					Settings.isFrozen = false;
					Settings.isPaused = false;
					Settings.isAutoPlay = false;
				}
				}
				if (this.cheatCode == 3008) {
					GameState.current.year = 1989;
					GameState.current.month = 12;
					GameState.current.dayOfMonth = GameState.current.daysInMonth();
					PokerGame.instance.needsInfoRepaint = true;
				}
				if (this.cheatCode == 3009) {
					GameState.bonusUnlocked = !GameState.bonusUnlocked;
				}

				if (cheatCode == 5000 && SoundPlayer.soundsEnabled) {
					soundPlayer.playOnce(1);
				}

				if (cheatCode == 1111) {
					PokerGame.soundOn = true;
				}
				if (cheatCode == 3333) {
					PokerGame.vibrateOn = true;
				}
				if (cheatCode == 7777) {
					PokerGame.helpShown = true;
				}
			}
		}
	}

	/**
	 * Keys are snapshotted first so every later check in the frame sees the same input. While
	 * exiting, only the countdown runs, and the app exits once exitTimer drops below 0.
	 */
	private void updateFrame() {
		updateKeys();
		if (this.exiting) {
			this.exitTimer--;
			if (this.exitTimer < 0) {
				((GoodFellas) GameCanvas.midlet).exitApp();
			}
			return;
		}
		// With keepPrevious the outgoing screen is kept in previousScreen; otherwise
		// previousScreen is cleared before the swap.
		if (GameCanvas.nextScreen != null) {
			if (keepPrevious) {
				keepPrevious = false;
				previousScreen = currentScreen;
			} else {
				GameCanvas.currentScreen = (previousScreen = null);
			}
			GameCanvas.currentScreen = GameCanvas.nextScreen;
			GameCanvas.nextScreen = null;
		}
		if (inputEnabled) {
			handleCheats();
		}
		// The nextScreen test matters because a debug code just handled (8001) can queue a new
		// screen; the old screen then gets no update this frame.
		if (GameCanvas.currentScreen != null && GameCanvas.nextScreen == null) {
			GameCanvas.currentScreen.update();
		}
		updateFps();
	}

	/**
	 * Only records the request; readd true keeps the current screen as previousScreen when the
	 * swap happens.
	 */
	public static void setNextScreen(final PokerGame pokerScreen, boolean readd) {
		keepPrevious = readd;
		GameCanvas.nextScreen = pokerScreen;
	}
	
	
	/**
	 * Built on the first call while sounds are enabled, loading each ResourcePaths.paths entry at
	 * its own index. Returns null if sounds are off and no player exists.
	 */
	public static SoundPlayer getSoundPlayer()
	{
		if (SoundPlayer.soundsEnabled && soundPlayer == null) {
			soundPlayer = new SoundPlayer();
			soundPlayer.setCapacity(ResourcePaths.paths.length);
			for (int i = 0; i < ResourcePaths.paths.length; ++i) {
				soundPlayer.loadSound(i, ResourcePaths.paths[i]);
			}
		}
		return soundPlayer;
	}

	/**
	 * Every case loads into digitFont. 495, 493, 492 and 494 pick the ES, IT, FR and DE text
	 * files, and any other code, like 491, loads /mt.dat. menuFont then shares the same text
	 * table.
	 */
	public static void loadFontForLanguage(final int languageCode) {

		BitmapFont font;
		String s;
		switch (languageCode) {
		default:
		case 491:
			font = GameCanvas.digitFont;
			s = "/mt.dat";
			break;
		case 495:
			font = GameCanvas.digitFont;
			s = "/ES-mt.dat";
			break;
		case 493:
			font = GameCanvas.digitFont;
			s = "/IT-mt.dat";
			break;
		case 492:
			font = GameCanvas.digitFont;
			s = "/FR-mt.dat";
			break;
		case 494:
			font = GameCanvas.digitFont;
			s = "/DE-mt.dat";
			break;
		}
		font.loadTexts(s);

		GameCanvas.menuFont.texts = GameCanvas.digitFont.texts;

	}

	/**
	 * Title ids 73, 71 and 72 are the FR, IT and ES title images in ImageResources; any other code
	 * uses 70.
	 */
	public static void initLanguageTables() {

		// Title image for the selected language.
		switch (GameState.languageCode) {
		case 492:
			System.err.println("Loaded french at 73");
			PokerGame.menuImageIds[KeyIndex.title] = 73;
			break;
		case 493:
			PokerGame.menuImageIds[KeyIndex.title] = 71;
			break;
		case 495:
			PokerGame.menuImageIds[KeyIndex.title] = 72;
			break;
		default:
			PokerGame.menuImageIds[KeyIndex.title] = 70;
		}

		// Bar tiles and menu backgrounds follow the theme.
		if (GameState.current == null || GameState.current.tier == 0) {
			GameState.theme = 0;
			PokerGame.careerImageIds[KeyIndex.barTiles] = 36;
			PokerGame.careerImageIds[KeyIndex.menuBottom] = 9;
			PokerGame.careerImageIds[KeyIndex.menuSide] = 3;
			PokerGame.careerImageIds[KeyIndex.menuTop] = 6;
		} else {
			switch (GameState.theme) {
			case 2:
				PokerGame.careerImageIds[KeyIndex.barTiles] = 38;
				PokerGame.careerImageIds[KeyIndex.menuBottom] = 11;
				PokerGame.careerImageIds[KeyIndex.menuSide] = 5;
				PokerGame.careerImageIds[KeyIndex.menuTop] = 8;
				break;
			case 1:
				PokerGame.careerImageIds[KeyIndex.barTiles] = 37;
				PokerGame.careerImageIds[KeyIndex.menuBottom] = 10;
				PokerGame.careerImageIds[KeyIndex.menuSide] = 4;
				PokerGame.careerImageIds[KeyIndex.menuTop] = 7;
				break;
			}
		}
	}

	private static boolean isCatalogEnabled() {
		return true;
	}

	/**
	 * Notification to suspend/pause/stop the game
	 */
	public final void pause() {
		hideNotify();
	}

	/**
	 * Notification to resume the game
	 */
	public final void resume() {
		showNotify();
	}

	public void commandAction(Command cmd, Displayable s)
	{
	}

	/**
	 * Pressed bits are taken before a release clears the mask, so a key pressed and released
	 * within one frame still registers once. Any release clears every key, not just the one
	 * released. Example: key 5 sets 0x1010; the next frame sees it pressed, and the one after only
	 * held.
	 */
	public static final void updateKeys()
	{
		pressedKeys = (keyBits ^ prevKeyBits) & keyBits;
		prevKeyBits = keyBits;
		if(keyReleasedFlag)
		{
			keyReleasedFlag = false;
			keyBits = 0;
		}
		// soft keys only count for a single frame
		keyBits &= ~0x40000;
		keyBits &= ~0x20000;
	}
	
	/**
	 * Tests the snapshot from the last updateKeys, not the live mask, so the answer stays the same
	 * for the whole frame.
	 */
	public static final int isHeld(int keys)
	{
		return prevKeyBits & keys;
	}
	
	public static final int isPressed(int keys)
	{
		return pressedKeys & keys;
	}
	
	/**
	 * Example: key 2 sets 0x201 and key code -1 sets 0x100001; both share bit 0x1, so a test on
	 * that bit accepts either, while 0x200 or 0x100000 tells them apart. Keys 4, 6, 8 and 5 pair
	 * with -3, -4, -2 and -5 the same way.
	 */
	public final void keyPressed(int keyCode)
	{
		// the low five bits are shared between the arrow keys and their keypad counterparts
		switch(keyCode)
		{
			case -7:
				keyBits |= 0x40000;
				break;
			case -6:
				keyBits |= 0x20000;
				break;
			case -5:
				keyBits |= 0x10000010;
				break;
			case -4:
				keyBits |= 0x800008;
				break;
			case -3:
				keyBits |= 0x400004;
				break;
			case -2:
				keyBits |= 0x200002;
				break;
			case -1:
				keyBits |= 0x100001;
				break;
			case Canvas.KEY_POUND:
				keyBits |= 0x80;
				break;
			case Canvas.KEY_STAR:
				keyBits |= 0x20;
				break;
			case Canvas.KEY_NUM0:
				keyBits |= 0x40;
				break;
			case Canvas.KEY_NUM1:
				keyBits |= 0x100;
				break;
			case Canvas.KEY_NUM2:
				keyBits |= 0x201;
				break;
			case Canvas.KEY_NUM3:
				keyBits |= 0x400;
				break;
			case Canvas.KEY_NUM4:
				keyBits |= 0x804;
				break;
			case Canvas.KEY_NUM5:
				keyBits |= 0x1010;
				break;
			case Canvas.KEY_NUM6:
				keyBits |= 0x2008;
				break;
			case Canvas.KEY_NUM7:
				keyBits |= 0x4000;
				break;
			case Canvas.KEY_NUM8:
				keyBits |= 0x8002;
				break;
			case Canvas.KEY_NUM9:
				keyBits |= 0x10000;
				break;
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		keyReleasedFlag = true;
	}

	public static void clearKeys()
	{
		keyBits = 0;
	}	
	
	/**
	 * Checks digits 1 to 9 then 0, so if several go down in the same frame the first in that order
	 * wins; -1 means no digit was pressed this frame.
	 */
	public static final int pollDigit()
	{
		if(isPressed(256) != 0)
			return 1;
		if(isPressed(512) != 0)
			return 2;
		if(isPressed(1024) != 0)
			return 3;
		if(isPressed(2048) != 0)
			return 4;
		if(isPressed(4096) != 0)
			return 5;
		if(isPressed(8192) != 0)
			return 6;
		if(isPressed(16384) != 0)
			return 7;
		if(isPressed(32768) != 0)
			return 8;
		if(isPressed(65536) != 0)
			return 9;
		if(isPressed(64) != 0)
			return 0;
				
		return -1;
	}
	
	/**
	 * Slot 0 is drawn bottom-left and slot 1 bottom-right by paintSoftKeys; other slot numbers are
	 * ignored.
	 */
	public static void setSoftKey(int type, int slot)
	{		
		switch(slot)
		{
			case 0:
				slotKeyA = type;
				break;
			case 1:
				slotKeyB = type;
				break;
		}
	}
	
	/**
	 * Labels start at screenHeight - lineHeight + 1, e.g. y 309 at height 320 with lineHeight 12.
	 * The right label is measured so it ends 2 pixels from the right edge, matching the 2-pixel
	 * left margin.
	 */
	public static void paintSoftKeys(Graphics g)
	{
		if(slotKeyA != -1)
			renderer.drawText(g, 2, GameCanvas.screenHeight - renderer.lineHeight + 1,
					slotKeyA, 0);
		
		if(slotKeyB != -1)
			renderer.drawText(g, GameCanvas.screenWidth -
					renderer.getTextWidth(slotKeyB) - 2, GameCanvas.screenHeight -
					renderer.lineHeight + 1, slotKeyB, 0);		
	}
	
	public static void resetSoftKeys()
	{
		slotKeyA = -1;
		slotKeyB = -1;
	}
	
	public static int getSoftKey(int slot)
	{
		switch(slot)
		{
			case 0:
				return slotKeyA;
			case 1:
				return slotKeyB;
		}
		
		return -1;
	}
	
	/**
	 * Returns 2 when platformRequest reports that the MIDlet must exit before the request is
	 * handled, 1 when it returns false, and 0 when any exception is thrown.
	 */
	public static int launchUrl(String url)
	{
		try
		{
			if(!GameCanvas.midlet.platformRequest(url))
				return 1;
			else
				return 2;
		}
		catch(ConnectionNotFoundException e)
		{
		}
		catch(Exception e)
		{
		}
		
		return 0;
	}
}
