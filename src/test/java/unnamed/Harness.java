package unnamed;

import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless host, in this class
 * loader, and drives it with key presses between frames.
 */
public final class Harness {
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
		if (started) {
			return;
		}
		started = true;
		String jad = new File(Harness.class.getResource(jadResource).toURI()).getAbsolutePath();
		Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
				"--propertiesjad", jad, "com.ixtatec.GDFLS.GoodFellas" });
		waitFor(new Condition() {
			public boolean holds() {
				return PokerGame.instance != null && PokerGame.instance.state == 3 && PokerGame.instance.panelIndex >= 0;
			}
		}, "the loading steps to end");
	}

	public static void waitFor(Condition condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	/** Waits for a few frames of the game loop. */
	public static void frames(int n) throws InterruptedException {
		Thread.sleep(n * (GameCanvas.frameTime + 15));
	}

	/** Presses and releases each key, with frames between, so each counts once. */
	public static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			GameCanvas.instance.keyPressed(key);
			frames(3);
			GameCanvas.instance.keyReleased(key);
			frames(3);
		}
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

	/** Moves the selection of the top panel to the row whose command is id, then selects it. */
	public static void choose(int textId) throws InterruptedException {
		MenuScreen panel = top();
		for (int i = 0; i < panel.items.size(); i++) {
			if (((MenuItem) panel.items.elementAt(i)).valueIndex == textId) {
				while (top() == panel && panel.selectedIndex != i) {
					press(DOWN);
				}
				press(FIRE);
				return;
			}
		}
		throw new AssertionError("screen " + panel.kind + " has no row with text " + textId);
	}
}
