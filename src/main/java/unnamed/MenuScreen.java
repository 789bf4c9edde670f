package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One menu panel on PokerGame's stack. The kind is the screen id; the rows are MenuItems whose id
 * is the command that select sends to handleCommand.
 */
public final class MenuScreen {
	/** Number buffers shared by every text that formats a value. */
	public static byte[] buffer = new byte[64];
	public static byte[] buffer2 = new byte[64];

	/** Command that the yes row of the confirm panel (27) sends back to the panel below it. */
	private static int confirmCommand = -1;
	/** True while that command runs after yes. */
	private static boolean confirmed = false;

	// Commands of rows that are not a text id of their own.
	private static final int CMD_CONTINUE = 1;
	private static final int CMD_NEW_GAME = 2;
	private static final int CMD_POKER = 3;
	private static final int CMD_OPTIONS = 4;
	private static final int CMD_HELP = 5;
	private static final int CMD_HIGH_SCORES = 6;
	private static final int CMD_ABOUT = 7;
	private static final int CMD_MORE_GAMES = 8;
	private static final int CMD_EXIT = 9;
	private static final int CMD_SOUND = 10;
	private static final int CMD_LANGUAGE = 11;
	private static final int CMD_YES = 12;
	private static final int CMD_NO = 13;
	/** Sent by the right soft key. */
	private static final int CMD_BACK = 14;
	/** Sent by PokerGame and HandUtils when the panel is entered from outside. */
	private static final int CMD_ENTERED = 15;
	/** Sent by PokerGame to screen 0 when the phone has no sound. */
	private static final int CMD_NO_SOUND = 30;

	// Texts of the menu panels.
	private static final int TXT_ARE_YOU_SURE = 18;
	private static final int TXT_YES = 20;
	private static final int TXT_NO = 21;
	private static final int TXT_SOUND_ON = 116;
	private static final int TXT_SOUND_OFF = 117;
	private static final int TXT_BACK = 224;
	private static final int TXT_SELECT = 530;
	private static final int TXT_CONTINUE = 662;
	private static final int TXT_NEW_GAME = 663;
	private static final int TXT_POKER = 664;
	private static final int TXT_OPTIONS = 665;
	private static final int TXT_HELP = 666;
	private static final int TXT_HIGH_SCORES = 667;
	private static final int TXT_ABOUT = 668;
	private static final int TXT_MORE_GAMES = 669;
	private static final int TXT_EXIT = 670;
	private static final int TXT_LANGUAGE = 671;
	private static final int TXT_SOUND_QUESTION = 672;
	private static final int TXT_HELP_FIRST = 673;
	private static final int HELP_PAGES = 4;
	private static final int TXT_ABOUT_TEXT = 677;
	private static final int TXT_HIGH_SCORE_ROW = 678;

	/** The language codes, which are also the text ids of their names. */
	private static final int[] LANGUAGES = { 491, 492, 493, 494, 495 };

	public int kind;
	public int index;
	public Vector items = new Vector();
	public int selectedIndex = 0;
	/** First row shown. */
	public int scroll = 0;
	/** Text shown above the rows, or -1. openPanel sets it. */
	public int cursor = -1;
	public int selectedMin = -1;
	public int selectedMax = -1;
	public int titleId = -1;
	public boolean flagC = true;
	public boolean showArrows = true;
	public int pressCounter = 0;
	public boolean animating = false;
	public boolean active = false;
	public int layoutType = 1;
	public int[] args = { -1 };
	public boolean unusedFlag = false;
	/** Soft key texts of this panel, put back when something else cleared them. */
	private int softLeft = -1;
	private int softRight = -1;
	/** Page of a text panel (help). */
	private int page = 0;

	public MenuScreen(int kind, int index) {
		this.kind = kind;
		this.index = index;
		// Full-screen panels hide the panel below them; map panels rise over it.
		this.layoutType = isFullScreen(kind) ? 0 : 1;
		if (kind == -1) {
			return;
		}
		this.setupItems();
	}

	private static boolean isFullScreen(int kind) {
		return kind == 0 || kind == 16 || kind == 17 || (kind >= 21 && kind <= 31);
	}

	private void addRow(int textId, int command) {
		MenuItem item = new MenuItem(GameCanvas.menuFont, 0, 0, textId, -1, null, command);
		this.items.addElement(item);
	}

	private MenuItem item(int i) {
		return (MenuItem) this.items.elementAt(i);
	}

	/**
	 * Rebuilds the rows of this screen from the game's current values.
	 */
	public final void setupItems() {
		this.items.removeAllElements();
		this.titleId = -1;
		switch (this.kind) {
		case 0:
			if (GameState.saveValid) {
				this.addRow(TXT_CONTINUE, CMD_CONTINUE);
			}
			this.addRow(TXT_NEW_GAME, CMD_NEW_GAME);
			this.addRow(TXT_POKER, CMD_POKER);
			this.addRow(TXT_OPTIONS, CMD_OPTIONS);
			this.addRow(TXT_HELP, CMD_HELP);
			this.addRow(TXT_HIGH_SCORES, CMD_HIGH_SCORES);
			this.addRow(TXT_ABOUT, CMD_ABOUT);
			if (GameCanvas.catalogUrl != null) {
				this.addRow(TXT_MORE_GAMES, CMD_MORE_GAMES);
			}
			this.addRow(TXT_EXIT, CMD_EXIT);
			break;
		case 21:
			this.titleId = TXT_OPTIONS;
			this.addRow(GameState.soundEnabled ? TXT_SOUND_ON : TXT_SOUND_OFF, CMD_SOUND);
			this.addRow(TXT_LANGUAGE, CMD_LANGUAGE);
			break;
		case 22:
			this.titleId = TXT_HELP;
			this.cursor = TXT_HELP_FIRST + this.page;
			break;
		case 24:
			this.titleId = TXT_ABOUT;
			this.cursor = TXT_ABOUT_TEXT;
			break;
		case 25:
			this.titleId = TXT_HIGH_SCORES;
			// The table is kept lowest first, so the best score is listed first.
			for (int i = GameState.highScores.length - 1; i >= 0; i--) {
				this.addRow(TXT_HIGH_SCORE_ROW, -1);
			}
			break;
		case 27:
			this.cursor = TXT_ARE_YOU_SURE;
			this.addRow(TXT_YES, CMD_YES);
			this.addRow(TXT_NO, CMD_NO);
			break;
		case 30:
			this.cursor = TXT_SOUND_QUESTION;
			this.addRow(TXT_YES, CMD_YES);
			this.addRow(TXT_NO, CMD_NO);
			break;
		case 31:
			this.titleId = TXT_LANGUAGE;
			for (int i = 0; i < LANGUAGES.length; i++) {
				this.addRow(LANGUAGES[i], LANGUAGES[i]);
				if (LANGUAGES[i] == GameState.timeLimit) {
					this.selectedIndex = i;
				}
			}
			break;
		default:
			break;
		}
		if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
			this.selectedIndex = 0;
		}
		// Rows that only show a value (no command) cannot be selected.
		if (this.items.size() == 0 || this.item(this.selectedIndex).id == -1) {
			this.selectedIndex = -1;
		}
		this.refreshScroll();
		this.softLeft = this.selectedIndex >= 0 ? TXT_SELECT : -1;
		// The first screens of a run have nothing to go back to.
		this.softRight = (this.kind == 0 || this.kind == 30 || (this.kind == 31 && this.index == 0)) ? -1 : TXT_BACK;
		GameCanvas2.setSoftKey(this.softLeft, 0);
		GameCanvas2.setSoftKey(this.softRight, 1);
		this.repaint();
	}

	/**
	 * Keeps the selected row inside the rows that fit on the panel.
	 */
	public final void refreshScroll() {
		int visible = this.visibleRows();
		if (this.selectedIndex < this.scroll) {
			this.scroll = this.selectedIndex < 0 ? 0 : this.selectedIndex;
		}
		if (this.selectedIndex >= this.scroll + visible) {
			this.scroll = this.selectedIndex - visible + 1;
		}
		if (this.scroll > this.items.size() - visible) {
			this.scroll = Math.max(0, this.items.size() - visible);
		}
	}

	private int rowHeight() {
		return GameCanvas.menuFont.lineHeight + 6;
	}

	private int top() {
		return Math.max(PokerGame.buttonHeight + 8, 40);
	}

	private int bottom() {
		return GameCanvas.screenHeight - 2 * GameCanvas.menuFont.lineHeight - 8;
	}

	private int visibleRows() {
		int h = this.bottom() - this.top();
		if (this.titleId != -1) {
			h -= 2 * this.rowHeight();
		}
		if (this.cursor != -1) {
			h -= 3 * this.rowHeight();
		}
		return Math.max(1, h / this.rowHeight());
	}

	private void repaint() {
		if (PokerGame.instance != null) {
			PokerGame.instance.needsFullRepaint = true;
			PokerGame.instance.needsBackgroundRepaint = true;
		}
	}

	/**
	 * Moves the selection, adjusts number rows and sends the commands of select and back.
	 */
	public final void processInput() {
		if (GameCanvas2.getSoftKey(0) != this.softLeft || GameCanvas2.getSoftKey(1) != this.softRight) {
			GameCanvas2.setSoftKey(this.softLeft, 0);
			GameCanvas2.setSoftKey(this.softRight, 1);
			this.repaint();
		}
		if (GameCanvas2.isHeld(0xf) != 0 && this.pressCounter >= 0) {
			this.pressCounter++;
		} else if (this.pressCounter < 0) {
			// After a pause, keys held through it do nothing until they are let go.
			if (GameCanvas2.isHeld(0xffffffff) == 0) {
				this.pressCounter = 0;
			}
			return;
		} else {
			this.pressCounter = 0;
		}
		if (this.kind == 22) {
			if (GameCanvas2.isPressed(0xb) != 0) {
				this.page = (this.page + 1) % HELP_PAGES;
				this.setupItems();
			} else if (GameCanvas2.isPressed(0x5) != 0) {
				this.page = (this.page + HELP_PAGES - 1) % HELP_PAGES;
				this.setupItems();
			}
		}
		if (this.selectedIndex >= 0 && this.items.size() > 0) {
			if (GameCanvas2.isPressed(1) != 0) {
				this.selectedIndex = (this.selectedIndex + this.items.size() - 1) % this.items.size();
				this.refreshScroll();
				this.repaint();
			} else if (GameCanvas2.isPressed(2) != 0) {
				this.selectedIndex = (this.selectedIndex + 1) % this.items.size();
				this.refreshScroll();
				this.repaint();
			}
			MenuItem selected = this.item(this.selectedIndex);
			if (selected.kind == 1) {
				int dir = 0;
				if (GameCanvas2.isHeld(8) != 0) {
					dir = 1;
				} else if (GameCanvas2.isHeld(4) != 0) {
					dir = -1;
				}
				if (dir != 0 && (GameCanvas2.isPressed(0xc) != 0 || this.pressCounter > 3)) {
					selected.step = stepFor(selected.options, this.pressCounter);
					selected.adjust(dir);
					this.repaint();
				}
			}
			if (GameCanvas2.isPressed(131088) != 0) {
				this.handleCommand(selected.id, selected);
				return;
			}
		}
		if (GameCanvas2.isPressed(262144) != 0) {
			this.handleCommand(CMD_BACK, null);
		}
	}

	/**
	 * A step list holds steps, each followed by the held-frame count up to which it is used, and
	 * ends with 0 after the last step.
	 */
	private static int stepFor(int[] steps, int held) {
		int i = 0;
		while (i + 1 < steps.length && steps[i + 1] != 0 && held >= steps[i + 1]) {
			i += 2;
		}
		return steps[i];
	}

	/**
	 * Called each frame by PokerGame while the panel is not active: the text rows read keys here.
	 */
	public final void update() {
		for (int i = 0; i < this.items.size(); i++) {
			this.item(i).update();
		}
	}

	public final void handleCommand(int cmd, MenuItem item) {
		PokerGame game = PokerGame.instance;
		switch (cmd) {
		case CMD_ENTERED:
			if (this.kind == 0) {
				GameState.autoPlay = false;
			}
			this.setupItems();
			return;
		case CMD_BACK:
			if (this.kind == 0 || this.kind == 30 || (this.kind == 31 && this.index == 0)) {
				return;
			}
			if (this.kind == 27) {
				confirmCommand = -1;
			}
			game.changeScreen(-2);
			return;
		case CMD_NO_SOUND:
			GameState.soundEnabled = false;
			startSplash();
			return;
		case CMD_CONTINUE:
		case CMD_NEW_GAME:
		case CMD_POKER:
			return;
		case CMD_OPTIONS:
			game.pendingScreen = 21;
			return;
		case CMD_HELP:
			game.pendingScreen = 22;
			return;
		case CMD_HIGH_SCORES:
			game.pendingScreen = 25;
			return;
		case CMD_ABOUT:
			game.pendingScreen = 24;
			return;
		case CMD_MORE_GAMES:
			if (GameCanvas2.launchUrl(GameCanvas.catalogUrl) == 2) {
				GameCanvas.exitGame();
			}
			return;
		case CMD_EXIT:
			if (!confirmed) {
				confirm(CMD_EXIT);
				return;
			}
			GameCanvas.exitGame();
			return;
		case CMD_SOUND:
			GameState.soundEnabled = !GameState.soundEnabled;
			if (GameCanvas.saveState != null) {
				GameCanvas.saveState.setEnabled(GameState.soundEnabled);
			}
			GameState.saveOptions();
			this.setupItems();
			return;
		case CMD_LANGUAGE:
			game.pendingScreen = 31;
			return;
		case CMD_YES:
		case CMD_NO:
			if (this.kind == 30) {
				GameState.soundEnabled = cmd == CMD_YES;
				game.panelIndex = -1;
				game.changeScreen(0);
				startSplash();
			} else if (this.kind == 27) {
				int asked = confirmCommand;
				confirmCommand = -1;
				game.changeScreen(-2);
				if (cmd == CMD_YES) {
					confirmed = true;
					game.panels[game.panelIndex].handleCommand(asked, null);
					confirmed = false;
				}
			}
			return;
		default:
			if (this.kind == 31) {
				chooseLanguage(cmd);
			}
			return;
		}
	}

	/**
	 * Opens the yes/no panel; yes sends command back to this panel with confirmed set.
	 */
	private static void confirm(int command) {
		confirmCommand = command;
		PokerGame.instance.pendingScreen = 27;
	}

	private static void chooseLanguage(int language) {
		PokerGame game = PokerGame.instance;
		GameState.timeLimit = language;
		GameCanvas.loadFontForLanguage(language);
		GameCanvas.initLanguageTables();
		// The title image follows the language, as in loading step 6.
		GameState.ensureImage(PokerGame.iconIds[KeyIndex.title]);
		GameState.saveOptions();
		boolean fromOptions = false;
		for (int i = 0; i <= game.panelIndex; i++) {
			if (game.panels[i].kind == 21) {
				fromOptions = true;
			}
		}
		if (fromOptions) {
			game.changeScreen(21);
		} else {
			game.panelIndex = -1;
			game.changeScreen(30);
		}
	}

	/**
	 * Stores the sound answer and plays the splash over the main menu.
	 */
	private static void startSplash() {
		PokerGame game = PokerGame.instance;
		GameState.saveOptions();
		GameCanvas2.setSoftKey(238, 0);
		GameCanvas2.setSoftKey(-1, 1);
		game.phase = 0;
		game.phaseTimer = PokerGame.stageDurations[0];
		game.setState(1);
	}

	public final void paint(Graphics g) {
		BitmapFont font = GameCanvas.menuFont;
		int centre = GameCanvas.screenWidth >> 1;
		int y = this.top();
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (this.titleId != -1) {
			font.centered = true;
			font.drawText(g, centre, y, this.titleId, 0);
			font.centered = false;
			y += 2 * this.rowHeight();
		}
		if (this.cursor != -1) {
			if (this.kind == 24) {
				BitmapFont.copyString(GameCanvas.appName == null ? "" : GameCanvas.appName, buffer, 0);
				BitmapFont.copyString(GameCanvas.version == null ? "" : GameCanvas.version, buffer2, 0);
				font.phrases[1] = buffer;
				font.phrases[2] = buffer2;
			}
			int savedLines = font.maxLines;
			int savedWidth = font.maxWidth;
			font.maxLines = 20;
			font.maxWidth = GameCanvas.screenWidth - 10;
			int lines = font.drawText(g, 10, y, this.cursor, 0);
			font.maxLines = savedLines;
			font.maxWidth = savedWidth;
			y += lines * font.lineHeight + this.rowHeight();
		}
		int end = Math.min(this.items.size(), this.scroll + this.visibleRows());
		for (int i = this.scroll; i < end; i++) {
			MenuItem row = this.item(i);
			if (this.kind == 25) {
				int entry = GameState.highScores.length - 1 - i;
				BitmapFont.copyString(GameState.highNames[entry], buffer, 0);
				font.formatIntGrouped(GameState.highScores[entry], buffer2, true, 0);
				font.phrases[1] = buffer;
				font.phrases[2] = buffer2;
			}
			if (i == this.selectedIndex) {
				g.setColor(PokerGame.colorTable[GameState.stars][0]);
				g.fillRect(20, y - 2, GameCanvas.screenWidth - 40, this.rowHeight() - 2);
			}
			row.drawItem(g, centre, y);
			y += this.rowHeight();
		}
		if (this.showArrows) {
			if (this.scroll > 0) {
				g.drawImage(GameState.images[34], centre, this.top() - 2, 33);
			}
			if (end < this.items.size()) {
				g.drawImage(GameState.images[35], centre, y, 17);
			}
		}
	}

	/**
	 * Draws a 0..10 rating bar centred on x; mark (-1 for none) is the linked job's power, and
	 * skill false draws the loyalty bar.
	 */
	public static void drawBar(Graphics g, int x, int y, int value, int mark, boolean centred, boolean skill) {
		int width = 80;
		int left = centred ? x - (width >> 1) : x;
		g.setColor(0x404040);
		g.fillRect(left, y - 2, width, 5);
		g.setColor(skill ? 0x00aeff : 0xe0c000);
		g.fillRect(left, y - 2, value * width / 10, 5);
		g.drawImage(GameState.images[31], left, y, 6);
		g.drawImage(GameState.images[skill ? 32 : 33], left + value * width / 10, y, 3);
		if (mark >= 0) {
			g.setColor(0xff0000);
			g.fillRect(left + mark * width / 10 - 1, y - 4, 2, 9);
		}
	}
}
