package unnamed;

import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless host, in this class
 * loader, and drives it with key presses between frames.
 */
public final class Harness {
	/**
	 * Negative key codes as the emulated device sends them for the arrows, fire and the two soft
	 * keys.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static boolean started;

	public interface Condition {
		boolean holds();
	}

	/** Starts the MIDlet and waits for the end of the loading steps. */
	public static void start() throws Exception {
		start("/test.jad");
	}

	/** Starts the MIDlet with the properties of the given JAD on the test class path. */
	public static synchronized void start(String jadResource) throws Exception {
		// The MIDlet starts once per JVM. Any later call returns at once, whatever JAD it names.
		if (started) {
			return;
		}
		started = true;
		String jad = new File(Harness.class.getResource(jadResource).toURI()).getAbsolutePath();
		// The system class loader makes the MIDlet's statics the same ones the tests read and set.
		Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
				"--propertiesjad", jad, "com.ixtatec.GDFLS.GoodFellas" });
		waitFor(new Condition() {
			public boolean holds() {
				// State 3 with a panel on top means the loading steps are over.
				return PokerGame.instance != null && PokerGame.instance.state == 3 && PokerGame.instance.panelIndex >= 0;
			}
		}, "the loading steps to end");
	}

	public static void waitFor(Condition condition, String what) throws InterruptedException {
		// Every wait gives up after 20 seconds and reports the screen and state it saw.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				PokerGame game = PokerGame.instance;
				// The screen reads -1 when no panel is on top.
				throw new AssertionError("timed out waiting for " + what + "; screen "
						+ (game.panelIndex >= 0 ? game.panels[game.panelIndex].kind : -1) + ", state " + game.state);
			}
			Thread.sleep(5);
		}
	}

	/** Pauses the game as the host does, and waits until the game has read the pause. */
	public static void pause() throws InterruptedException {
		GameCanvas.instance.hideNotify();
		waitFor(new Condition() {
			public boolean holds() {
				return !GameCanvas.paused;
			}
		}, "the game to read the pause");
	}

	/** Resumes the game as the host does, and waits until the game has read the resume. */
	public static void resume() throws InterruptedException {
		GameCanvas.instance.showNotify();
		waitFor(new Condition() {
			public boolean holds() {
				return !GameCanvas.shown;
			}
		}, "the game to read the resume");
	}

	/**
	 * Waits until the game's last frame read a key held (held true) or none (held false), or
	 * until the game loop has stopped.
	 */
	private static void waitForKeys(final boolean held, String what) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				// A mask of all bits reads any key held. A stopped loop also ends the wait, so
				// presses after an exit do not hang.
				return GameCanvas.gameThread == null || (GameCanvas.isHeld(0xffffffff) != 0) == held;
			}
		}, what);
	}

	/**
	 * Presses and releases each key. The game reads a press only when its last frame read no
	 * key held, so each press waits for that, and the release waits until the game read the key.
	 */
	public static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			// Panels take no keys while a slot slides (states 1 down and 3 up), nor after a pause
			// until their frame has seen no key held (pressCounter below 0).
			waitFor(new Condition() {
				public boolean holds() {
					for (int i = 0; i < PokerGame.slotStates.length; i++) {
						if (PokerGame.slotStates[i] % 2 == 1) {
							return false;
						}
					}
					PokerGame game = PokerGame.instance;
					// Only PokerGame's own panels are checked; any other screen on top passes at
					// once.
					return GameCanvas.currentScreen != game || game.state != 3 || game.panelIndex < 0
							|| game.panels[game.panelIndex] == null || game.panels[game.panelIndex].pressCounter >= 0;
				}
			}, "the panel to take keys");
			waitForKeys(false, "no key held before key " + key);
			GameCanvas.instance.keyPressed(key);
			waitForKeys(true, "the game to read key " + key);
			GameCanvas.instance.keyReleased(key);
			// Two frames later the frame that read the key has ended.
			waitForKeys(false, "the game to read the release of key " + key);
		}
	}

	/** Waits until the top panel is the given screen. */
	public static void waitForScreen(final int kind) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				PokerGame game = PokerGame.instance;
				// A preload still pending would take the screen's next key (state 2).
				return GameCanvas.currentScreen == game && GameCanvas.nextScreen == null && game.state == 3
						&& game.pendingImageIds == null
						&& game.panelIndex >= 0 && game.panels[game.panelIndex] != null
						&& game.panels[game.panelIndex].kind == kind;
			}
		}, "screen " + kind);
	}

	/** From a first start: English, no sound, the splash skipped, the main menu. */
	public static void toMainMenu() throws Exception {
		start();
		choose(491);
		// 21 answers no to the sound question; 20 answers yes.
		choose(21);
		skipSplash();
	}

	/** Skips both steps of the splash, which ends on the main menu. */
	public static void skipSplash() throws Exception {
		// One fire for each of the two splash steps.
		press(FIRE, FIRE);
		waitForScreen(0);
	}

	/** Opens the pause menu from the board and selects the row showing textId. */
	public static void pauseMenu(int textId) throws Exception {
		press(LEFT_SOFT);
		waitForScreen(15);
		choose(textId);
	}

	/** From the main menu: a new game, its intro and story skipped, the board. */
	public static void newGame() throws Exception {
		choose(663);
		// State 6 is the intro.
		waitFor(new Condition() {
			public boolean holds() {
				return PokerGame.instance.state == 6;
			}
		}, "the intro");
		press(FIRE);
		waitForScreen(17);
		choose(693);
		waitForScreen(1);
	}

	/** On the board: moves to a tab (0 gambling .. 5 poker) and opens it. */
	public static void openTab(int tab) throws InterruptedException {
		MenuScreen board = top();
		// Row 0 of the board shows text 679 + tab for the current tab. Right moves the tab only
		// from row 0, so other rows step up first. It gives up after seven moves.
		for (int i = 0; ((MenuItem) board.items.elementAt(0)).textId != 679 + tab; i++) {
			if (i > 6 || board.kind != 1) {
				throw new AssertionError("no tab " + tab + " on screen " + board.kind);
			}
			press(board.selectedIndex == 0 ? RIGHT : UP);
		}
		// Fire opens the tab only from row 0.
		while (board.selectedIndex != 0) {
			press(UP);
		}
		press(FIRE);
	}

	/** The screen id of the top panel. */
	public static int screen() {
		PokerGame game = PokerGame.instance;
		return game.panels[game.panelIndex].kind;
	}

	public static MenuScreen top() {
		PokerGame game = PokerGame.instance;
		return game.panels[game.panelIndex];
	}

	/** Moves the selection of the top panel to the row showing textId, then selects it. */
	public static void choose(int textId) throws InterruptedException {
		select(textId);
		press(FIRE);
	}

	/** The index of the row showing textId on the panel, or -1. */
	private static int rowOf(MenuScreen panel, int textId) {
		// A copy, since the game thread may rebuild the rows meanwhile.
		Object[] rows = panel.items.toArray();
		for (int i = 0; i < rows.length; i++) {
			if (((MenuItem) rows[i]).textId == textId) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the selection of the top panel to the row showing textId, once the row is there. */
	public static MenuItem select(final int textId) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				PokerGame game = PokerGame.instance;
				return game.panelIndex >= 0 && game.panels[game.panelIndex] != null && rowOf(top(), textId) >= 0;
			}
		}, "a row with text " + textId);
		MenuScreen panel = top();
		int i = rowOf(panel, textId);
		// Presses down until the row is selected. It fails after more presses than there are rows,
		// or if the top panel changes meanwhile.
		for (int n = 0; top().selectedIndex != i; n++) {
			if (n > panel.items.size() || top() != panel) {
				throw new AssertionError("row " + textId + " of screen " + panel.kind + " not reached: now screen "
						+ screen() + " row " + top().selectedIndex + ", state " + PokerGame.instance.state);
			}
			press(DOWN);
		}
		return (MenuItem) panel.items.elementAt(i);
	}
}
