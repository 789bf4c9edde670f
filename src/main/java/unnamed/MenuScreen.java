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
	/**
	 * Two buffers because paint sets phrases 1 and 2 at once, as in the About text and the high
	 * score rows, and one buffer would be overwritten.
	 */
	public static byte[] buffer2 = new byte[64];

	/** Command that the yes row of the confirm panel (27) sends back to the panel below it. */
	private static int confirmCommand = -1;
	/** Text of the question the confirm panel asks. */
	private static int confirmQuestion = -1;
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
	private static final int CMD_TAB = 16;
	private static final int CMD_END_WEEK = 17;
	private static final int CMD_OFFER = 19;
	private static final int CMD_SEND = 20;
	private static final int CMD_CALL_BACK = 21;
	private static final int CMD_START = 22;
	private static final int CMD_OK = 23;
	private static final int CMD_SAVE_QUIT = 24;
	private static final int CMD_RETIRE = 25;
	private static final int CMD_RESUME = 26;
	private static final int CMD_NAME = 27;
	/** Rows of a card list send this plus the card's index. */
	private static final int CMD_CARD = 100;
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

	private static final int TXT_TABS_FIRST = 679;
	private static final int TXT_END_WEEK = 685;
	private static final int TXT_SEND = 686;
	private static final int TXT_CALL_BACK = 687;
	private static final int TXT_OFFER = 688;
	/** Labels of the value rows: price, rate, fee (by job type). */
	private static final int TXT_PRICE = 689;
	private static final int TXT_START = 692;
	private static final int TXT_OK = 693;
	/** Messages for tryStake's results 0..3. */
	private static final int TXT_STAKE_RESULTS = 694;
	/** Messages for challenge's results 0..4 (3 is never returned). */
	private static final int TXT_CHALLENGE_RESULTS = 698;
	private static final int TXT_CREW = 704;
	private static final int TXT_BALANCE_ROWS = 705;
	private static final int TXT_DATE = 711;
	private static final int TXT_FIGHT = 712;
	private static final int TXT_RACE = 713;
	private static final int TXT_NEW_GAME_QUESTION = 714;
	private static final int TXT_SAVE_QUIT = 715;
	private static final int TXT_RETIRE = 716;
	private static final int TXT_CAUGHT = 717;
	private static final int TXT_RANK_UP = 718;
	/** The week's result codes that only give a message, and their messages from TXT_TIPS on. */
	private static final int[] TIP_CODES = { 5, 6, 7, 10, 12 };
	private static final int TXT_TIPS = 719;
	/** The codes that end the game, and their reasons from TXT_OVER on. */
	private static final int[] OVER_CODES = { 3, 4, 9, 11 };
	private static final int TXT_OVER = 724;
	private static final int TXT_SCORE = 728;
	private static final int TXT_NEW_HIGH_SCORE = 729;
	private static final int TXT_MENU = 730;
	private static final int TXT_RULES = 731;
	private static final int TXT_CASH = 598;
	private static final int TXT_MONEY = 107;
	private static final int TXT_NUMBER = 217;
	private static final int TXT_NAME_PAIR = 86;
	/** Event texts for lists 0, 1 and 2. */
	private static final int[] TXT_EVENTS = { 12, 10, 11 };

	// Screens of the career.
	private static final int S_BOARD = 1;
	private static final int S_GAMBLING = 2;
	/** The three job lists follow: goods, loans and protection (cards[0..2]). */
	private static final int S_GOODS = 3;
	private static final int S_JOB = 6;
	private static final int S_CREW = 7;
	private static final int S_BETS = 8;
	private static final int S_BALANCE = 9;
	private static final int S_WEEK = 10;
	private static final int S_EVENTS = 11;
	private static final int S_PAUSE = 15;
	private static final int S_RULES = 16;
	private static final int S_STORY = 17;
	private static final int S_MESSAGE = 23;
	private static final int S_NAME = 26;
	private static final int S_GAME_OVER = 28;
	private static final int S_NOTICE = 45;

	/** Board tabs: gambling, goods, loans, protection, balance, poker. */
	private static final int TAB_COUNT = 6;
	/**
	 * Static, so the board reopens on the last tab chosen; tab n shows text TXT_TABS_FIRST + n,
	 * and 1 is goods.
	 */
	private static int boardTab = 1;
	/** The card that the next job, crew or bets panel opens on. */
	private static Settings nextCard;
	/** Phrase shown in the next message panel ({1}), or null. */
	private static byte[] messagePhrase;
	/** The week's result code that sent the game to screen 28. */
	private static int overCode;

	/** The language codes, which are also the text ids of their names. */
	private static final int[] LANGUAGES = { 491, 492, 493, 494, 495 };

	public int kind;
	public int index;
	public Vector items = new Vector();
	public int selectedIndex = 0;
	/** First row shown. */
	public int scroll = 0;
	/** Text shown above the rows, or -1. openPanel sets it. */
	public int bodyTextId = -1;
	public int selectedMin = -1;
	public int selectedMax = -1;
	public int titleId = -1;
	public boolean painted = true;
	public boolean showArrows = true;
	public int pressCounter = 0;
	public boolean animating = false;
	public boolean active = false;
	public int layoutType = 1;
	public int[] slots = { -1 };
	public boolean hiddenByPause = false;
	/** Soft key texts of this panel, put back when something else cleared them. */
	private int softLeft = -1;
	private int softRight = -1;
	/** Page of a text panel (help); step of the week's end (0 preview, 1 results). */
	private int page = 0;
	/** The card of a job, crew or bets panel. */
	public Settings card;
	/** Multiplier of the number row's steps. */
	private int unit = 1;
	/** True while a fight or race runs. */
	private boolean running = false;

	public MenuScreen(int kind, int index) {
		this.kind = kind;
		this.index = index;
		// Full-screen panels hide the panel below them; map panels rise over it.
		this.layoutType = isFullScreen(kind) ? 0 : 1;
		// Kind -1 builds an empty panel with no card and no rows.
		if (kind == -1) {
			return;
		}
		// nextCard is never cleared, so every panel takes the last card chosen; only job, crew and
		// bets panels read it.
		this.card = nextCard;
		if (isFullScreen(kind)) {
			// PokerGame draws the title and the city under full-screen panels, also when one
			// opens over the career (help or a question from the pause menu).
			GameState.ensureImage(PokerGame.menuImageIds[KeyIndex.title]);
			GameState.ensureImage(74);
		}
		// Map panels rise from the bottom of the map: messages in slot 3, the rest in slot 0.
		if (kind != S_BOARD && !isFullScreen(kind)) {
			this.slots = new int[] { (kind == S_MESSAGE || kind == S_NOTICE) ? 3 : 0 };
			PokerGame.instance.toggleSlot(this.slots[0]);
			GameState.autoPlay = true;
		}
		this.setupItems();
	}

	private static boolean isFullScreen(int kind) {
		// Kinds 0, 16, 17 and 21..31 except the message panel (23); 26 and 28 count as full
		// screen, 45 does not.
		return kind == 0 || kind == 16 || kind == 17 || (kind >= 21 && kind <= 31 && kind != S_MESSAGE);
	}

	private void addRow(int textId, int command) {
		this.addCardRow(textId, command, null);
	}

	/** A row that shows a card: its name, or the text textId with the name as {1}. */
	private void addCardRow(int textId, int command, Settings shown) {
		MenuItem item = new MenuItem(GameCanvas.menuFont, 0, 0, textId, -1, shown, command);
		this.items.addElement(item);
	}

	/** The title above the map, and the cash under it. */
	private void labels(int title) {
		PokerGame game = PokerGame.instance;
		game.setTopLabel(title);
		game.setBottomLabel(TXT_CASH, GameState.current.totalCoins(), -1);
		game.needsInfoRepaint = true;
	}

	private MenuItem item(int i) {
		return (MenuItem) this.items.elementAt(i);
	}

	/**
	 * Rebuilds the rows of this screen from the game's current values.
	 */
	public final void setupItems() {
		this.items.removeAllElements();
		// bodyTextId is kept, because openPanel sets it on message panels before the rows are
		// built.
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
			this.bodyTextId = TXT_HELP_FIRST + this.page;
			break;
		case 24:
			this.titleId = TXT_ABOUT;
			this.bodyTextId = TXT_ABOUT_TEXT;
			break;
		case 25:
			this.titleId = TXT_HIGH_SCORES;
			// The table is kept lowest first, so the best score is listed first.
			for (int i = GameState.highScores.length - 1; i >= 0; i--) {
				this.addRow(TXT_HIGH_SCORE_ROW, -1);
			}
			break;
		case 27:
			this.bodyTextId = confirmQuestion;
			this.addRow(TXT_YES, CMD_YES);
			this.addRow(TXT_NO, CMD_NO);
			break;
		case 30:
			this.bodyTextId = TXT_SOUND_QUESTION;
			this.addRow(TXT_YES, CMD_YES);
			this.addRow(TXT_NO, CMD_NO);
			break;
		case S_BOARD:
			GameState.autoPlay = true;
			this.addRow(TXT_TABS_FIRST + boardTab, CMD_TAB);
			this.addRow(TXT_END_WEEK, CMD_END_WEEK);
			this.labels(TXT_TABS_FIRST + boardTab);
			break;
		case S_GAMBLING:
			this.addCardRow(TXT_FIGHT, CMD_CARD, GameState.current.fixedCards[0]);
			this.addCardRow(TXT_RACE, CMD_CARD + 1, GameState.current.fixedCards[1]);
			this.labels(TXT_TABS_FIRST);
			break;
		case S_GOODS:
		case S_GOODS + 1:
		case S_GOODS + 2: {
			// Kinds 3, 4 and 5 read lists 0, 1 and 2; the label skips tab 0, which is gambling.
			Vector list = GameState.current.cards[this.kind - S_GOODS];
			for (int i = 0; i < list.size(); i++) {
				this.addCardRow(-1, CMD_CARD + i, (Settings) list.elementAt(i));
			}
			this.labels(TXT_TABS_FIRST + 1 + this.kind - S_GOODS);
			break;
		}
		case S_JOB: {
			// The value row: goods set their price (value 2), loans their rate (1), protection its
			// fee (0), each stepped and checked by the card.
			int value = 2 - this.card.type;
			MenuItem row = new MenuItem(GameCanvas.menuFont, 170, 1, TXT_PRICE + this.card.type, -1, this.card, value);
			switch (this.card.type) {
			case 0:
				// The price runs from 1 to twice the card's scale, e.g. scale 50 gives 1..100.
				row.setRange(TXT_MONEY, 1, 2 * this.card.getScale(), this.card.getValue(value), 1);
				row.options = MenuItem.moneySteps;
				this.unit = 1;
				break;
			case 1:
				row.setRange(TXT_NUMBER, 1, 100, this.card.getValue(value), 1);
				row.options = MenuItem.progressSteps;
				this.unit = 1;
				break;
			default:
				// With base 100 and step 20 the fee runs 100..300; unit makes every key step a
				// multiple of 20.
				row.setRange(TXT_MONEY, this.card.baseValue, this.card.baseValue + 10 * this.card.multiplierStep,
						this.card.getValue(value), 1);
				this.unit = this.card.multiplierStep;
				break;
			}
			// A locked job shows no value row and no offer, only send or call back.
			if (!this.card.isLocked) {
				this.items.addElement(row);
			}
			// Only the loan row is item 0 here, which CMD_OFFER relies on.
			if (this.card.type == 1 && !this.card.isLocked) {
				this.addRow(TXT_OFFER, CMD_OFFER);
			}
			this.addRow(this.card.opponent == null ? TXT_SEND : TXT_CALL_BACK, this.card.opponent == null ? CMD_SEND : CMD_CALL_BACK);
			this.labels(TXT_TABS_FIRST + 1 + this.card.type);
			break;
		}
		case S_CREW: {
			Vector hand = GameState.current.hand;
			for (int i = 0; i < hand.size(); i++) {
				Settings crew = (Settings) hand.elementAt(i);
				crew.secondaryLink = this.card;
				this.addCardRow(-1, CMD_CARD + i, crew);
			}
			this.labels(TXT_CREW);
			break;
		}
		case S_BETS:
			// One bet row per slot (values 1..n), checked against the cash by the card.
			if (this.card.state == -1) {
				for (int i = 1; i <= this.card.slotCount; i++) {
					MenuItem bet = new MenuItem(GameCanvas.menuFont, 60, 1, -1, -1, this.card, i);
					bet.setRange(TXT_MONEY, 0, 0x7fffffff, this.card.getValue(i), 1);
					bet.options = MenuItem.cashSteps;
					this.items.addElement(bet);
				}
				this.addRow(TXT_START, CMD_START);
			}
			this.labels(this.card.mode == 0 ? TXT_FIGHT : TXT_RACE);
			break;
		case S_BALANCE: {
			GameState state = GameState.current;
			state.computeIncome();
			int[] values = { state.coins, state.pendingCoins, state.income, state.upkeep, state.heat, GameState.turnCount };
			for (int i = 0; i < values.length; i++) {
				MenuItem row = new MenuItem(GameCanvas.menuFont, 170, 1, TXT_BALANCE_ROWS + i, -1, null, -1);
				// Minimum, maximum and value are equal and the step is 0, so the row cannot
				// change; the first four are money, heat and week count are plain numbers.
				row.setRange(i < 4 ? TXT_MONEY : TXT_NUMBER, values[i], values[i], values[i], 0);
				this.items.addElement(row);
			}
			this.addRow(GameState.rankTextIds[state.tier], -1);
			this.addRow(TXT_DATE, -1);
			this.labels(TXT_TABS_FIRST + 4);
			break;
		}
		case S_WEEK: {
			GameState state = GameState.current;
			if (this.page == 0) {
				state.computeIncome();
				// Page 0 previews the week with fresh income; page 1 follows endTurn and only has
				// OK.
				this.addRow(TXT_END_WEEK, CMD_END_WEEK);
			} else {
				this.addRow(TXT_OK, CMD_OK);
			}
			for (int list = 0; list < 3; list++) {
				for (int i = 0; i < state.discards[list].size(); i++) {
					// These rows send CMD_CARD so they can be selected for scrolling; chooseCard
					// does nothing on this screen.
					this.addCardRow(-1, CMD_CARD, (Settings) state.discards[list].elementAt(i));
				}
			}
			this.labels(TXT_END_WEEK);
			break;
		}
		case S_EVENTS:
			for (int i = 0; i < HandUtils.replayQueue.length; i++) {
				int[] entry = HandUtils.replayQueue[i];
				// entry[0] is the list, negative for an empty entry, and entry[2] the card's index
				// in it.
				if (entry[0] >= 0) {
					this.addCardRow(TXT_EVENTS[entry[0]], -1,
							(Settings) GameState.current.cards[entry[0]].elementAt(entry[2]));
				}
			}
			this.addRow(TXT_OK, CMD_OK);
			this.labels(TXT_END_WEEK);
			break;
		case S_PAUSE:
			this.addRow(115, CMD_RESUME);
			this.addRow(GameState.soundEnabled ? TXT_SOUND_ON : TXT_SOUND_OFF, CMD_SOUND);
			this.addRow(TXT_HELP, CMD_HELP);
			this.addRow(TXT_SAVE_QUIT, CMD_SAVE_QUIT);
			this.addRow(TXT_RETIRE, CMD_RETIRE);
			this.labels(51);
			break;
		case S_RULES:
			this.bodyTextId = TXT_RULES;
			break;
		case S_STORY:
		case S_MESSAGE:
		case S_NOTICE:
			this.addRow(TXT_OK, CMD_OK);
			break;
		case S_NAME: {
			MenuItem name = new MenuItem(GameCanvas.menuFont, 0, 3);
			name.id = CMD_NAME;
			name.selected = true;
			this.items.addElement(name);
			this.bodyTextId = TXT_NEW_HIGH_SCORE;
			break;
		}
		case S_GAME_OVER:
			for (int i = 0; i < OVER_CODES.length; i++) {
				if (OVER_CODES[i] == overCode) {
					this.bodyTextId = TXT_OVER + i;
				}
			}
			this.addRow(TXT_SCORE, -1);
			this.addRow(TXT_OK, CMD_OK);
			break;
		case 31:
			this.titleId = TXT_LANGUAGE;
			for (int i = 0; i < LANGUAGES.length; i++) {
				this.addRow(LANGUAGES[i], LANGUAGES[i]);
				if (LANGUAGES[i] == GameState.languageCode) {
					this.selectedIndex = i;
				}
			}
			break;
		default:
			break;
		}
		// Rows that only show a value (no command) cannot be selected.
		if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size() || this.item(this.selectedIndex).id == -1) {
			this.selectedIndex = -1;
			for (int i = 0; i < this.items.size() && this.selectedIndex < 0; i++) {
				if (this.item(i).id != -1) {
					this.selectedIndex = i;
				}
			}
		}
		this.refreshScroll();
		// On the board the left soft key opens the pause menu.
		this.softLeft = this.kind == S_BOARD ? TXT_MENU : this.selectedIndex >= 0 ? TXT_SELECT : -1;
		this.softRight = this.canGoBack() ? TXT_BACK : -1;
		GameCanvas.setSoftKey(this.softLeft, 0);
		GameCanvas.setSoftKey(this.softRight, 1);
		this.repaint();
	}

	/**
	 * Keeps the selected row inside the rows that fit on the panel.
	 */
	public final void refreshScroll() {
		if (this.selectedIndex < 0) {
			return;
		}
		// Example: 4 rows fit, row 6 selected with scroll 0 gives scroll 3.
		int visible = this.visibleRows();
		if (this.selectedIndex < this.scroll) {
			this.scroll = this.selectedIndex;
		}
		if (this.selectedIndex >= this.scroll + visible) {
			this.scroll = this.selectedIndex - visible + 1;
		}
		// Keeps the last rows filling the panel: 5 rows with 4 visible allow scroll 0 or 1.
		if (this.scroll > this.items.size() - visible) {
			this.scroll = Math.max(0, this.items.size() - visible);
		}
	}

	private int rowHeight() {
		int lh = GameCanvas.menuFont.lineHeight;
		if (isFullScreen(this.kind)) {
			return lh + 6;
		}
		// A resolved job at the week's end takes three lines (drawCard), an event two.
		if (this.kind == S_EVENTS) {
			return 2 * lh + 3;
		}
		return this.kind == S_WEEK ? 3 * lh + 2 : lh + 3;
	}

	/** Top of the panel; a map panel follows its slot while it slides. */
	private int top(boolean settled) {
		if (isFullScreen(this.kind)) {
			return Math.max(PokerGame.buttonHeight + 8, 40);
		}
		if (this.kind == S_BOARD) {
			return PokerGame.slotMaxY[0] + 2;
		}
		int slot = this.slots[0];
		// visibleRows passes settled, so the row count does not change while the panel slides.
		return (settled ? PokerGame.slotMinY[slot] : PokerGame.instance.slotY[slot]) + 3;
	}

	private int bottom() {
		if (isFullScreen(this.kind)) {
			return GameCanvas.screenHeight - 2 * GameCanvas.menuFont.lineHeight - 8;
		}
		// The board's two rows sit between the soft key labels.
		return this.kind == S_BOARD ? GameCanvas.screenHeight : PokerGame.slotMaxY[0] - 2;
	}

	/** Height of what is drawn above the rows: title, text and a card's details. */
	private int headerHeight() {
		BitmapFont font = GameCanvas.menuFont;
		int h = 0;
		if (this.titleId != -1) {
			h += 2 * this.rowHeight();
		}
		if (this.bodyTextId != -1) {
			// Measured at the width paint uses; a different width would give a different line
			// count and rows drawn over the text.
			int savedWidth = font.maxWidth;
			font.maxWidth = GameCanvas.screenWidth - 5;
			h += font.drawText(null, this.textX(), 0, this.bodyTextId, 0) * font.lineHeight + this.rowHeight();
			font.maxWidth = savedWidth;
		}
		if (this.kind == S_JOB) {
			// These heights must match what paint adds below the job and crew details.
			h += 5 * font.lineHeight + 4;
		} else if (this.kind == S_CREW) {
			h += 3 * font.lineHeight + 6;
		}
		return h;
	}

	private int textX() {
		return isFullScreen(this.kind) ? 10 : 56;
	}

	private int visibleRows() {
		// At least one row, even when the header fills the panel.
		return Math.max(1, (this.bottom() - this.top(true) - this.headerHeight()) / this.rowHeight());
	}

	private void repaint() {
		PokerGame game = PokerGame.instance;
		game.needsFullRepaint = true;
		game.needsBackgroundRepaint = true;
		game.needsInfoRepaint = true;
		// The cash under the title follows bets, fees and results.
		if (game.bottomLabel == TXT_CASH) {
			game.setBottomLabel(TXT_CASH, GameState.current.totalCoins(), -1);
		}
	}

	/**
	 * Moves the selection, adjusts number rows and sends the commands of select and back.
	 */
	public final void processInput() {
		// Another screen may have changed the soft keys; this panel's texts are put back and
		// redrawn.
		if (GameCanvas.getSoftKey(0) != this.softLeft || GameCanvas.getSoftKey(1) != this.softRight) {
			GameCanvas.setSoftKey(this.softLeft, 0);
			GameCanvas.setSoftKey(this.softRight, 1);
			this.repaint();
		}
		// Bits 1, 2, 4 and 8 are up, down, left and right as read below; pressCounter counts
		// frames a direction is held.
		if (GameCanvas.isHeld(0xf) != 0 && this.pressCounter >= 0) {
			this.pressCounter++;
		} else if (this.pressCounter < 0) {
			// After a pause, keys held through it do nothing until they are let go.
			if (GameCanvas.isHeld(0xffffffff) == 0) {
				this.pressCounter = 0;
			}
			return;
		} else {
			this.pressCounter = 0;
		}
		if (this.kind == 22) {
			// Down or right turns to the next page, up or left to the one before.
			if (GameCanvas.isPressed(0xa) != 0) {
				this.page = (this.page + 1) % HELP_PAGES;
				this.setupItems();
			} else if (GameCanvas.isPressed(0x5) != 0) {
				this.page = (this.page + HELP_PAGES - 1) % HELP_PAGES;
				this.setupItems();
			}
		}
		// Checked before select, whose mask 131088 also holds 0x20000, so on the board only the
		// other select key runs a row.
		if (this.kind == S_BOARD && GameCanvas.isPressed(0x20000) != 0) {
			PokerGame.instance.pendingScreen = S_PAUSE;
			return;
		}
		if (this.selectedIndex >= 0 && this.items.size() > 0) {
			if (GameCanvas.isPressed(1) != 0) {
				this.moveSelection(-1);
			} else if (GameCanvas.isPressed(2) != 0) {
				this.moveSelection(1);
			}
			MenuItem selected = this.item(this.selectedIndex);
			int dir = 0;
			if (GameCanvas.isHeld(8) != 0) {
				dir = 1;
			} else if (GameCanvas.isHeld(4) != 0) {
				dir = -1;
			}
			// A step on the first press, then one every frame once held longer than 6 frames.
			boolean stepNow = GameCanvas.isPressed(0xc) != 0 || this.pressCounter > 6;
			if (selected.kind == 1 && dir != 0 && stepNow) {
				// Longer holds give larger steps from the row's step list, times unit.
				selected.step = this.unit * stepFor(selected.options, this.pressCounter);
				selected.adjust(dir);
				this.repaint();
			} else if (selected.id == CMD_TAB && dir != 0 && GameCanvas.isPressed(0xc) != 0) {
				// Adding TAB_COUNT keeps the sum positive: left on tab 0 gives 5, right on tab 5
				// gives 0.
				boardTab = (boardTab + TAB_COUNT + dir) % TAB_COUNT;
				this.setupItems();
			}
			// Number rows take select as nothing; their value is read by the command of another
			// row.
			if (GameCanvas.isPressed(131088) != 0 && selected.kind != 1) {
				this.handleCommand(selected.id, selected);
				return;
			}
		}
		// Back (in the name entry the right soft key deletes a letter instead: canGoBack).
		if (GameCanvas.isPressed(262144) != 0) {
			this.handleCommand(CMD_BACK, null);
		}
	}

	/** False on the panels that must be answered: the first screens, the board and the week's end. */
	private boolean canGoBack() {
		switch (this.kind) {
		case 0:
		case 30:
		case S_BOARD:
		case S_STORY:
		case S_EVENTS:
		case S_NAME:
		case S_GAME_OVER:
			return false;
		case 31:
			return this.index != 0;
		case S_WEEK:
			return this.page == 0;
		default:
			return !this.running;
		}
	}

	/** Moves to the next selectable row (one with a command) in the direction dir. */
	private void moveSelection(int dir) {
		int n = this.items.size();
		for (int i = 1; i <= n; i++) {
			// Adding n * n keeps the sum non-negative, since dir * i is never below -n; e.g. n 3,
			// row 0, up gives (0 - 1 + 9) % 3 = 2. With no row to move to, the selection stays.
			int next = (this.selectedIndex + dir * i + n * n) % n;
			if (this.item(next).id != -1) {
				this.selectedIndex = next;
				break;
			}
		}
		this.refreshScroll();
		this.repaint();
	}

	/**
	 * A step list holds steps, each followed by the held-frame count up to which it is used, and
	 * ends with 0 after the last step.
	 */
	private static int stepFor(int[] steps, int held) {
		// Example {1, 10, 5, 30, 20, 0}: held 0..9 gives 1, 10..29 gives 5, 30 or more gives 20.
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
		if (this.running) {
			this.card.update();
			this.repaint();
			// running is cleared at once, so the leftover is added to the cash only once.
			if (this.card.state == 7) {
				// The run is over: the net result goes to the cash and the bets are cleared.
				this.running = false;
				GameState.current.coins += this.card.leftover;
				this.card.clearDurations();
				this.setupItems();
			}
		}
		if (this.kind == S_WEEK && this.page == 1) {
			// The count-up of each resolved job.
			for (int i = 1; i < this.items.size(); i++) {
				this.item(i).validator.tick();
			}
			this.repaint();
		}
	}

	public final void handleCommand(int cmd, MenuItem item) {
		PokerGame game = PokerGame.instance;
		switch (cmd) {
		case CMD_ENTERED:
			if (this.kind == 0) {
				GameState.autoPlay = false;
			}
			// Back from a poker game whose rules replaced the board: the board alone again.
			if (this.kind == S_BOARD && this.index != 0) {
				clearStack();
				game.changeScreen(S_BOARD);
				return;
			}
			this.setupItems();
			return;
		case CMD_BACK:
			if (!this.canGoBack()) {
				return;
			}
			if (this.kind == 27) {
				// Leaving the question drops its pending command.
				confirmCommand = -1;
			}
			// The rules return to the poker table they were opened from.
			if (this.kind == S_RULES) {
				GameCanvas.setNextScreen(GameCanvas.previousScreen, false);
				return;
			}
			// After a game the high scores are the only panel; back leaves for the main menu.
			if (this.kind == 25 && this.index == 0) {
				toMainMenu();
				return;
			}
			this.close();
			return;
		case CMD_RESUME:
			this.close();
			return;
		case CMD_NO_SOUND:
			GameState.soundEnabled = false;
			startSplash();
			return;
		case CMD_CONTINUE:
			GameState.loadGame();
			GameCanvas.initLanguageTables();
			enterBoard();
			return;
		case CMD_NEW_GAME:
			// Asks only when a save exists; yes sends the command again with confirmed set.
			if (GameState.saveValid && !confirmed) {
				confirm(CMD_NEW_GAME, TXT_NEW_GAME_QUESTION);
				return;
			}
			newGame();
			return;
		case CMD_POKER:
			startPoker(0);
			return;
		case CMD_TAB:
			switch (boardTab) {
			case 0:
				game.pendingScreen = S_GAMBLING;
				break;
			case 4:
				game.pendingScreen = S_BALANCE;
				break;
			case 5:
				startPoker(1);
				break;
			default:
				game.pendingScreen = S_GOODS + boardTab - 1;
				break;
			}
			return;
		case CMD_END_WEEK:
			// At the top rank there is no next week: the result is code 4, the game's end.
			if (GameState.current.tier == 5) {
				weekResult(game.evaluateRoundResult());
				return;
			}
			// The board's row only opens the week panel; that panel's own row plays the week out.
			if (this.kind == S_BOARD) {
				game.pendingScreen = S_WEEK;
				return;
			}
			// The jobs roll their outcomes and the week is played out and saved; the results
			// count up next.
			GameState.current.computeUpkeep();
			// The upkeep is computed before endTurn plays the week out.
			GameState.current.endTurn();
			this.page = 1;
			this.setupItems();
			return;
		case CMD_OFFER: {
			// Offer exists only on an unlocked loan, where item 0 is the rate row.
			int result = this.card.tryStake(this.item(0).value);
			this.setupItems();
			message(TXT_STAKE_RESULTS + result, null);
			return;
		}
		case CMD_SEND:
			nextCard = this.card;
			game.pendingScreen = S_CREW;
			return;
		case CMD_CALL_BACK:
			this.card.withdraw();
			this.setupItems();
			return;
		case CMD_START:
			this.card.startTurn();
			this.running = true;
			this.setupItems();
			return;
		case CMD_OK:
			this.confirmPanel();
			return;
		case CMD_SAVE_QUIT:
			GameState.saveGame();
			toMainMenu();
			return;
		case CMD_RETIRE:
			if (!confirmed) {
				confirm(CMD_RETIRE, TXT_ARE_YOU_SURE);
				return;
			}
			GameState.current.gameOver = true;
			weekResult(game.evaluateRoundResult());
			return;
		case CMD_NAME:
			enterHighScore(item.getText());
			return;
		case CMD_OPTIONS:
			game.pendingScreen = 21;
			return;
		case CMD_HELP:
			game.pausePanels();
			game.pendingScreen = 22;
			return;
		case CMD_HIGH_SCORES:
			game.pendingScreen = 25;
			return;
		case CMD_ABOUT:
			game.pendingScreen = 24;
			return;
		case CMD_MORE_GAMES:
			if (GameCanvas.launchUrl(GameCanvas.catalogUrl) == 2) {
				GameCanvas.exitGame();
			}
			return;
		case CMD_EXIT:
			if (!confirmed) {
				confirm(CMD_EXIT, TXT_ARE_YOU_SURE);
				return;
			}
			GameCanvas.exitGame();
			return;
		case CMD_SOUND:
			GameState.soundEnabled = !GameState.soundEnabled;
			if (GameCanvas.soundPlayer != null) {
				GameCanvas.soundPlayer.setEnabled(GameState.soundEnabled);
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
				// Either answer stores the choice and goes on to the main menu and splash.
				GameState.soundEnabled = cmd == CMD_YES;
				clearStack();
				game.changeScreen(0);
				startSplash();
			} else if (this.kind == 27) {
				int asked = confirmCommand;
				confirmCommand = -1;
				// Closed first, so the panel that asked is on top when the command is sent back;
				// confirmed is true only during that call, so it runs instead of asking again.
				this.close();
				if (cmd == CMD_YES) {
					confirmed = true;
					game.panels[game.panelIndex].handleCommand(asked, null);
					confirmed = false;
				}
			}
			return;
		default:
			// Language rows send their codes 491..495, which are also at least CMD_CARD, so this
			// check must come first.
			if (this.kind == 31) {
				chooseLanguage(cmd);
			} else if (cmd >= CMD_CARD) {
				this.chooseCard(cmd - CMD_CARD);
			}
			return;
		}
	}

	/** Select on a row that shows a card. */
	private void chooseCard(int i) {
		PokerGame game = PokerGame.instance;
		switch (this.kind) {
		case S_GAMBLING:
			nextCard = GameState.current.fixedCards[i];
			game.pendingScreen = S_BETS;
			return;
		case S_GOODS:
		case S_GOODS + 1:
		case S_GOODS + 2:
			nextCard = (Settings) GameState.current.cards[this.kind - S_GOODS].elementAt(i);
			game.pendingScreen = S_JOB;
			return;
		case S_CREW: {
			// The job takes the crew member on: 0 sent (the fee is paid), 1 short of cash, 2 busy,
			// 4 a loan given this week.
			int result = this.card.challenge((Settings) GameState.current.hand.elementAt(i));
			// Only a sent crew member closes the list; every result also shows its message.
			if (result == 0) {
				this.close();
			}
			message(TXT_CHALLENGE_RESULTS + result, null);
			return;
		}
		default:
			return;
		}
	}

	/** Select on the OK row of a panel. */
	private void confirmPanel() {
		PokerGame game = PokerGame.instance;
		switch (this.kind) {
		case S_STORY:
			clearStack();
			game.changeScreen(S_BOARD);
			return;
		case S_WEEK: {
			boolean counting = false;
			for (int i = 1; i < this.items.size(); i++) {
				counting |= this.item(i).validator.state != 7;
			}
			// The first OK ends every count-up at once; the next one goes on.
			if (counting) {
				for (int i = 1; i < this.items.size(); i++) {
					this.item(i).validator.settle();
				}
				this.repaint();
				return;
			}
			// The next week starts: bars and cards as endTurn left them, then the week's events.
			GameState state = GameState.current;
			state.restoreResources();
			state.resetTurn();
			state.pickActions();
			HandUtils.queueIndex = 0;
			// The board goes under the events panel, so closing the events leaves the board.
			game.changeScreen(S_BOARD);
			game.changeScreen(S_EVENTS);
			return;
		}
		case S_EVENTS:
			weekResult(game.evaluateRoundResult());
			return;
		case S_GAME_OVER: {
			int score = GameState.current.coins;
			// highScores[0] is the lowest score, so beating it earns a place.
			if (score > GameState.highScores[0]) {
				game.pendingScreen = S_NAME;
			} else {
				toFullScreen(25);
			}
			return;
		}
		default:
			this.close();
			return;
		}
	}

	/**
	 * Acts on the week's result code from PokerGame.evaluateRoundResult.
	 */
	private static void weekResult(int code) {
		PokerGame game = PokerGame.instance;
		GameState state = GameState.current;
		// Back to the board, its panels sliding down.
		for (int i = 0; i < PokerGame.slotStates.length; i++) {
			game.updateSlot(i);
		}
		game.changeScreen(S_BOARD);
		switch (code) {
		case 0:
			return;
		case 1: {
			// The crew member caught on a job leaves the hand.
			byte[] name = new byte[1];
			if (state.selectedCard != null) {
				name = GameCanvas.menuFont.getTextBytes(state.selectedCard.cardId);
				state.hand.removeElement(state.selectedCard);
				state.selectedCard = null;
			}
			message(TXT_CAUGHT, name);
			return;
		}
		case 2:
			// Theme 0 for tiers 0..1, 1 for 2..3, 2 from 4 on; scale is 150 at tier 2.
			state.tier++;
			GameState.theme = 0;
			if (state.tier >= 2) {
				GameState.theme++;
			}
			if (state.tier >= 4) {
				GameState.theme++;
			}
			GameState.scale = 100 + state.tier * 25;
			GameCanvas.initLanguageTables();
			game.pendingImageIds = PokerGame.careerImageIds;
			message(TXT_RANK_UP, GameCanvas.menuFont.getTextBytes(GameState.rankTextIds[state.tier]));
			return;
		default:
			for (int i = 0; i < TIP_CODES.length; i++) {
				if (TIP_CODES[i] == code) {
					message(TXT_TIPS + i, null);
					return;
				}
			}
			// 3, 4, 9 and 11 end the game; the save no longer counts.
			overCode = code;
			// Set before the save, so the saved state carries it.
			state.hardMode = true;
			GameState.saveGame();
			GameState.autoPlay = false;
			toFullScreen(S_GAME_OVER);
			return;
		}
	}

	/** Puts a new score in its place in the table, which is kept lowest first. */
	private static void enterHighScore(String name) {
		// Names are padded to at least three characters.
		while (name.length() < 3) {
			name += " ";
		}
		int score = GameState.current.coins;
		int place = 0;
		// Lower scores move down one place and the lowest drops out; {10, 20, 30} with 25 gives
		// {20, 25, 30}. An equal score does not pass the one above it. The caller only gets here
		// with a score above highScores[0].
		while (place + 1 < GameState.highScores.length && GameState.highScores[place + 1] < score) {
			GameState.highScores[place] = GameState.highScores[place + 1];
			GameState.highNames[place] = GameState.highNames[place + 1];
			place++;
		}
		GameState.highScores[place] = score;
		GameState.highNames[place] = name;
		GameState.saveHighScores();
		toFullScreen(25);
	}

	/** The poker table: mode 0 practice from the main menu, 1 the career's tab. */
	private static void startPoker(int mode) {
		GameState.gameMode = mode;
		HandUtils.trialMode = mode == 0;
		PokerGame.showPopup();
	}

	/** A full-screen panel alone on the stack, once the title images are loaded. */
	private static void toFullScreen(int kind) {
		PokerGame game = PokerGame.instance;
		for (int i = 0; i < PokerGame.slotStates.length; i++) {
			game.resetSlot(i);
		}
		game.pendingImageIds = PokerGame.menuImageIds;
		clearStack();
		game.changeScreen(kind);
		// The new panel sets itself up, as when entered from outside.
		game.panels[game.panelIndex].handleCommand(CMD_ENTERED, null);
		// Switching to the same screen skips this frame's paint until the images are loaded.
		GameCanvas.setNextScreen(game, false);
	}

	/** Empties the panel stack; PokerGame paints every panel left in it. */
	private static void clearStack() {
		PokerGame game = PokerGame.instance;
		for (int i = 0; i < game.panels.length; i++) {
			game.panels[i] = null;
		}
		game.panelIndex = -1;
	}

	private static void toMainMenu() {
		toFullScreen(0);
	}

	/** The board, alone on the stack, with the crew walking the map. */
	private static void enterBoard() {
		PokerGame game = PokerGame.instance;
		game.pendingImageIds = PokerGame.careerImageIds;
		clearStack();
		game.changeScreen(S_BOARD);
		if (PokerGame.cityMap != null) {
			PokerGame.cityMap.populateSprites();
		}
		GameCanvas.setNextScreen(game, false);
	}

	/** A new career: a fresh state, the first hand and jobs, then the intro. */
	private static void newGame() {
		PokerGame game = PokerGame.instance;
		GameCanvas.instance.stateRef = new GameState();
		GameState.reset();
		GameState.scale = 100;
		GameCanvas.initLanguageTables();
		GameState.current.refreshHand();
		if (PokerGame.cityMap != null) {
			PokerGame.cityMap.populateSprites();
		}
		GameState.autoPlay = true;
		// The intro paints over the main menu, which stays hidden until the story replaces it.
		game.panels[game.panelIndex].painted = false;
		game.pendingImageIds = PokerGame.introImageIds;
		game.setState(6);
	}

	/** Opens a message panel over the map; {1} in the text is phrase, when given. */
	private static void message(int textId, byte[] phrase) {
		messagePhrase = phrase;
		PokerGame.instance.openPanel(S_MESSAGE, textId, -1, -1);
	}

	/** Closes this map panel; its slot slides down unless the panel below uses it too. */
	private void close() {
		PokerGame game = PokerGame.instance;
		int slot = this.slots[0];
		// The slot slides down only when the panel below uses a different one, or none is below.
		if (slot >= 0 && (game.panelIndex == 0 || game.panels[game.panelIndex - 1].slots[0] != slot)) {
			game.updateSlot(slot);
		}
		game.changeScreen(-2);
		// Panels hidden under help or a question show again.
		game.resumePanels();
	}

	/**
	 * Opens the yes/no panel with a question; yes sends command back to this panel with
	 * confirmed set.
	 */
	private static void confirm(int command, int question) {
		confirmCommand = command;
		confirmQuestion = question;
		PokerGame.instance.pausePanels();
		PokerGame.instance.pendingScreen = 27;
	}

	private static void chooseLanguage(int language) {
		PokerGame game = PokerGame.instance;
		GameState.languageCode = language;
		GameCanvas.loadFontForLanguage(language);
		GameCanvas.initLanguageTables();
		// The title image follows the language, as in loading step 6.
		GameState.ensureImage(PokerGame.menuImageIds[KeyIndex.title]);
		GameState.saveOptions();
		boolean fromOptions = false;
		// Opened from the options, the list returns there; otherwise it is the first run, which
		// asks about sound next.
		for (int i = 0; i <= game.panelIndex; i++) {
			if (game.panels[i].kind == 21) {
				fromOptions = true;
			}
		}
		if (fromOptions) {
			game.changeScreen(21);
		} else {
			clearStack();
			game.changeScreen(30);
		}
	}

	/**
	 * Stores the sound answer and plays the splash over the main menu.
	 */
	private static void startSplash() {
		PokerGame game = PokerGame.instance;
		GameState.saveOptions();
		GameCanvas.setSoftKey(238, 0);
		GameCanvas.setSoftKey(-1, 1);
		game.phase = 0;
		game.phaseTimer = PokerGame.stageDurations[0];
		game.setState(1);
	}

	public final void paint(Graphics g) {
		BitmapFont font = GameCanvas.menuFont;
		boolean full = isFullScreen(this.kind);
		// Map panels centre on the area right of the 51 px left column.
		int centre = full ? GameCanvas.screenWidth >> 1 : (GameCanvas.screenWidth + 51) >> 1;
		int y = this.top(false);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (this.kind == S_BOARD) {
			g.setColor(0);
			g.fillRect(51, GameMapView.MAP_SCREEN_BOTTOM + 1, GameCanvas.screenWidth - 51, GameCanvas.screenHeight);
		}
		if (this.titleId != -1) {
			font.centered = true;
			font.drawText(g, centre, y, this.titleId, 0);
			font.centered = false;
			y += 2 * this.rowHeight();
		}
		if (this.bodyTextId != -1) {
			// The About text takes the application name and version as phrases 1 and 2.
			if (this.kind == 24) {
				BitmapFont.copyString(GameCanvas.appName == null ? "" : GameCanvas.appName, buffer, 0);
				BitmapFont.copyString(GameCanvas.version == null ? "" : GameCanvas.version, buffer2, 0);
				font.phrases[1] = buffer;
				font.phrases[2] = buffer2;
			} else if (messagePhrase != null) {
				font.phrases[1] = messagePhrase;
			}
			int savedLines = font.maxLines;
			int savedWidth = font.maxWidth;
			// Up to 20 lines for the body; maxLines and maxWidth are restored for the rows.
			font.maxLines = 20;
			font.maxWidth = GameCanvas.screenWidth - 5;
			int lines = font.drawText(g, this.textX(), y, this.bodyTextId, 0);
			font.maxLines = savedLines;
			font.maxWidth = savedWidth;
			y += lines * font.lineHeight + this.rowHeight();
		}
		if (this.kind == S_JOB) {
			this.card.drawDetail(g, 55, y, 180, 0, 0);
			y += 5 * font.lineHeight + 4;
		} else if (this.kind == S_CREW) {
			if (this.selectedIndex >= 0) {
				this.item(this.selectedIndex).validator.drawDetail(g, 55, y, 180, 0, 0);
			}
			y += 3 * font.lineHeight + 6;
		} else if (this.kind == S_BETS) {
			this.paintBets(g, centre, y);
			return;
		}
		int end = Math.min(this.items.size(), this.scroll + this.visibleRows());
		for (int i = this.scroll; i < end; i++) {
			MenuItem row = this.item(i);
			if (i == this.selectedIndex) {
				this.highlight(g, full ? 20 : 53, y, full ? GameCanvas.screenWidth - 40 : GameCanvas.screenWidth - 55);
			}
			this.paintRow(g, row, i, centre, y);
			y += this.rowHeight();
		}
		if (this.showArrows) {
			if (this.scroll > 0) {
				// The anchors are the MIDP values: 33 is centred above the point, 17 centred below
				// it.
				g.drawImage(GameState.images[34], centre, this.top(false) - 2, 33);
			}
			if (end < this.items.size()) {
				g.drawImage(GameState.images[35], centre, y, 17);
			}
		}
	}

	private void highlight(Graphics g, int x, int y, int width) {
		g.setColor(PokerGame.colorTable[GameState.theme][0]);
		g.fillRect(x, y - 2, width, this.rowHeight() - 1);
	}

	/** The odds table of a fight or race, the bet on each slot beside it, and the start row. */
	private void paintBets(Graphics g, int centre, int y) {
		int rowH = GameCanvas.menuFont.lineHeight + 2;
		this.card.paint(g, centre, y, 2, 180);
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem row = this.item(i);
			boolean bet = row.kind == 1;
			// Bet rows go one line apart under the table's first line; the start row sits two
			// lines below the last slot, plus 8 px.
			int rowY = bet ? y + (i + 1) * rowH : y + (this.card.slotCount + 2) * rowH + 8;
			int x = bet ? centre + 60 : centre;
			if (i == this.selectedIndex) {
				this.highlight(g, bet ? x - 31 : 53, rowY, bet ? 63 : GameCanvas.screenWidth - 55);
			}
			row.drawItem(g, x, rowY);
			GameCanvas.menuFont.centered = false;
		}
	}

	private void paintRow(Graphics g, MenuItem row, int i, int centre, int y) {
		BitmapFont font = GameCanvas.menuFont;
		if (this.kind == 25) {
			int entry = GameState.highScores.length - 1 - i;
			BitmapFont.copyString(GameState.highNames[entry], buffer, 0);
			font.formatIntGrouped(GameState.highScores[entry], buffer2, true, 0);
			font.phrases[1] = buffer;
			font.phrases[2] = buffer2;
		} else if (row.textId == TXT_SCORE) {
			font.formatIntGrouped(GameState.current.coins, buffer, true, 0);
			font.phrases[1] = buffer;
		} else if (row.textId == TXT_DATE) {
			GameState state = GameState.current;
			font.formatInt(state.dayOfMonth, buffer, 0);
			font.formatInt(state.year, buffer2, 0);
			font.phrases[1] = buffer;
			// Months 1..12 use texts 88..99.
			font.phrases[2] = font.getTextBytes(88 + state.month - 1);
			font.phrases[3] = buffer2;
		}
		Settings shown = row.validator;
		if (shown != null && row.kind == 0) {
			if (this.kind == S_WEEK) {
				shown.drawCard(g, 55, y);
				return;
			}
			// A job with crew on it, or a crew member on a job, is marked.
			if (shown.type == 4 ? shown.challengerLink != null : shown.opponent != null) {
				g.setColor(0xff4040);
				g.fillRect(56, y + (font.lineHeight >> 1) - 3, 6, 6);
			}
			int textId = row.textId;
			font.phrases[1] = font.getTextBytes(shown.type == 4 ? shown.cardId : shown.spriteId);
			if (shown.secondSpriteId >= 0) {
				font.phrases[2] = font.getTextBytes(shown.secondSpriteId);
			}
			if (textId == -1) {
				// Without its own text a row shows the name, or both names when there is a second.
				textId = shown.secondSpriteId >= 0 ? TXT_NAME_PAIR : TXT_NUMBER;
			}
			font.centered = true;
			font.maxLines = this.kind == S_EVENTS ? 2 : 1;
			font.drawText(g, centre, y, textId, 0);
			font.maxLines = 1;
			font.centered = false;
			return;
		}
		row.drawItem(g, centre, y);
		font.centered = false;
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
		// value 5 fills 40 of the 80 px; the mark is a 2 px line at mark * 8 px.
		g.fillRect(left, y - 2, value * width / 10, 5);
		g.drawImage(GameState.images[31], left, y, 6);
		g.drawImage(GameState.images[skill ? 32 : 33], left + value * width / 10, y, 3);
		if (mark >= 0) {
			g.setColor(0xff0000);
			g.fillRect(left + mark * width / 10 - 1, y - 4, 2, 9);
		}
	}
}
