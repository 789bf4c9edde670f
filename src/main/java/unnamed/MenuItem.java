/*
 * A menu entry drawn with a BitmapFont, whose kind selects both drawing and input. Kind 1 shows a
 * label and a number that adjust steps, clamps and optionally checks with a Settings validator.
 * Kind 2 is a text field filled by multi-tap digit keys, driven each frame by update and drawn
 * with a blinking cursor. Other kinds draw an image, a string or a text id. drawItem returns the
 * pixel height it used, and edits set PokerGame.instance repaint flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem {
	public int id;
	public String text = null;
	/**
	 * 1 draws a label with a number, 2 is a text field, 3 adds a round count to a text id, and any
	 * other value draws an image, a string or a text id.
	 */
	public int kind;
	public boolean selected = false;
	public boolean showing = true;
	public boolean enabled = true;
	public int textId;
	public BitmapFont font;
	/**
	 * Text id drawn for the number; 107 switches to grouped digit formatting.
	 */
	public int valueText;
	public int dataIndex;
	public int[] keyHistory = new int[4];
	public int imageIndex = -1;
	public int value = 0;
	public int minValue = 0;
	public int maxValue = 0;
	public int step = 0;
	public boolean visible = true;
	public int fixedWidth;
	public int gap = 2;
	public static final int[] binarySteps = new int[] { 1, 0 };
	/**
	 * Step lists: a step, then the frames a key is held before the next step applies; 0 ends the
	 * list.
	 */
	public static final int[] progressSteps = new int[] { 1, 5, 5,
			0 };
	public static final int[] moneySteps = new int[] { 1, 5, 5, 10, 10,
			0 };
	public static final int[] cashSteps = new int[] { 1, 5, 10, 10, 100,
			15, 1000, 20, 10000, 0 };
	public int[] options = MenuItem.binarySteps;
	public Settings validator;
	/**
	 * Multi-tap tables indexed by digit. Each row ends with the digit itself, which mode 1 uses
	 * directly, and mode 2 uses the plain table without accented letters.
	 */
	private static final char[][] accentedTapChars = { { '_', '0' }, { '1' },
			{ 'A', 'B', 'C', 'a', 'b', 'c', '\u00C0', '\u00C1', '\u00C2',
					'\u00C4', '\u00C7', '\u00E0', '\u00E1', '\u00E2',
					'\u00E4', '\u00E7', '2' },
			{ 'D', 'E', 'F', 'd', 'e', 'f', '\u00C8', '\u00C9', '\u00CA',
					'\u00CB', '\u00E8', '\u00E9', '\u00EA', '\u00EB', '3' },
			{ 'G', 'H', 'I', 'g', 'h', 'i', '\u00CC', '\u00CD', '\u00CE',
					'\u00CF', '\u00EC', '\u00ED', '\u00EE', '\u00EF', '4' },
			{ 'J', 'K', 'L', 'j', 'k', 'l', '5' },
			{ 'M', 'N', 'O', 'm', 'n', 'o', '\u00D1', '\u00D2', '\u00D3',
					'\u00D4', '\u00D6', '\u00F1', '\u00F2', '\u00F3',
					'\u00F4', '\u00F6', '6' },
			{ 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's', '\u00DF', '7' },
			{ 'T', 'U', 'V', 't', 'u', 'v', '\u00D9', '\u00DA', '\u00DB',
					'\u00DC', '\u00F9', '\u00FA', '\u00FB', '\u00FC', '8' },
			{ 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z', '9' } };
	private static final char[][] plainTapChars = { { '_', '0' }, { '1' },
			{ 'A', 'B', 'C', 'a', 'b', 'c', '2' },
			{ 'D', 'E', 'F', 'd', 'e', 'f', '3' },
			{ 'G', 'H', 'I', 'g', 'h', 'i', '4' },
			{ 'J', 'K', 'L', 'j', 'k', 'l', '5' },
			{ 'M', 'N', 'O', 'm', 'n', 'o', '6' },
			{ 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's', '7' },
			{ 'T', 'U', 'V', 't', 'u', 'v', '8' },
			{ 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z', '9' } };
	private StringBuffer textBuffer;
	private int mode;
	private int maxLength;
	private boolean textDirty;
	/**
	 * Digit whose letters are being cycled, or -1 when the next press starts a new character.
	 */
	private int lastKey;
	private long lastKeyTime;
	private int charIndex;
	private boolean blinkOn;

	public MenuItem(final BitmapFont font, final int width, final int kind,
			final int textId, final int dataIndex,
			final Settings validator, final int id) {
		this.lastKey = -1;
		this.lastKeyTime = -1L;
		this.validator = validator;
		this.id = id;
		this.fixedWidth = width;
		this.kind = kind;
		this.font = font;
		this.textId = textId;
		this.dataIndex = dataIndex;
		this.selected = false;
		for (int i = 0; i < 4; ++i) {
			this.keyHistory[i] = -1;
		}
	}

	/**
	 * Text-field item of kind 2 with no text id, validator or width; maxLength caps the buffer,
	 * and textDirty makes the first getText build the string.
	 */
	public MenuItem(final BitmapFont font, final int mode, final int maxLength) {
		this(font, 0, 2, -1, -1, null, 0);
		this.textBuffer = new StringBuffer(maxLength);
		this.maxLength = maxLength;
		this.mode = mode;
		this.textDirty = true;
	}

	public final void setRange(final int valueText, final int minValue,
			final int maxValue, final int value, final int step) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = value;
		this.step = step;
		this.valueText = valueText;
	}

	/**
	 * Kind 2 adds 8 pixels to the measured text.
	 */
	public final int getWidth() {
		switch (this.kind) {
		case 1:
			return this.fixedWidth;
		case 2:
			return this.font.measureString(this.getText()) + 8;
		default:
			if (!this.visible) {
				return this.fixedWidth;
			}
			if (this.text != null) {
				return this.font.measureString(this.text);
			}
			return this.font.getTextWidth(this.textId);
		}
	}

	/**
	 * Example: min 0, max 10, step 5, value 8 and n 1 give 13, clamped to 10. Max is tested before
	 * min, so min wins if they cross. If a validator rejects the value, it is replaced by the one
	 * the validator reports.
	 */
	public final void adjust(final int n) {
		this.value += this.step * n;
		if (this.value > this.maxValue) {
			this.value = this.maxValue;
		}
		if (this.value < this.minValue) {
			this.value = this.minValue;
		}
		if (this.validator != null && !this.validator.setValue(this.id, this.value)) {
			this.value = this.validator.getValue(this.id);
		}
	}

	/**
	 * x is the item's centre. The result is lines * lineHeight plus (lines - 1) * lineSpacing, so
	 * two lines at lineHeight 12 and spacing 2 give 26.
	 */
	public final int drawItem(final Graphics graphics, final int x, int y) {
		GameCanvas.menuFont.maxWidth = GameCanvas.screenWidth;
		int lines = 0;
		switch (this.kind) {
		case 1: {
			// With x 120 and fixedWidth 100 the label starts at 70, and the number, put in as
			// phrase 1 of valueText, ends at 170.
			final int left = x - (this.fixedWidth >> 1);
			if (this.textId != -1) {
				this.font.drawText(graphics, left, y, this.textId, 0);
			}
			if (this.valueText == 107) {
				this.font.formatIntGrouped(this.value, MenuScreen.buffer, true, 0);
			} else {
				this.font.formatInt(this.value, MenuScreen.buffer, 0);
			}
			this.font.phrases[1] = MenuScreen.buffer;
			final int textWidth = this.font.getTextWidth(this.valueText);
			this.font.drawText(graphics, left + this.fixedWidth - textWidth, y,
					this.valueText, 0);
			lines = 1;
			break;
		}
		case 2:  {
			this.font.centered = true;
			this.font.draw(graphics, x, y, this.getText(), 0);
			// The cursor is a white bar 2 pixels high under the text. It is 4 pixels wide and
			// centred on x when the text is empty, and as wide as the last glyph while that letter
			// can still be cycled. Otherwise it sits just past the centred text's right edge.
			if (this.selected && this.blinkOn) {
				y += this.font.lineHeight - 2;
				final String text = this.getText();
				final int textWidth = this.font.measureString(text);
				int cursorX;
				int cursorWidth;
				int cursorHeight;
				if (text.length() == 0) {
					cursorX = x - 2;
					cursorWidth = 4;
					cursorHeight = 2;
				} else {
					cursorWidth = 4;
					cursorHeight = 2;
					if (this.lastKey != -1) {
						// Only the low byte of the character indexes glyphWidths.
						final int lastChar = text.charAt(text.length() - 1) & 0xFF;
						cursorWidth = this.font.glyphWidths[lastChar];
						cursorX = x + (textWidth >> 1) - cursorWidth;
					} else {
						cursorX = x + (textWidth >> 1);
					}
				}
				graphics.setColor(16777215);
				graphics.fillRect(cursorX, y, cursorWidth, cursorHeight);
			}
			this.font.centered = false;
			lines = 1;
			break;
		}
		default: {
			if (this.imageIndex >= 0) {
				// Anchor 20 is Graphics.TOP | LEFT, so x and y give the image's top-left corner.
				graphics.drawImage(GameState.images[this.imageIndex], x, y, 20);
				break;
			}
			if (this.text == null && this.textId == -1) {
				break;
			}
			this.font.centered = true;
			// Kind 3 expects textId 14 or higher, since it reads roundCounts[textId - 14] into
			// phrase 1 before the text is drawn.
			if (this.kind == 3) {
				GameCanvas.digitFont.formatIntGrouped(
						PokerGame.roundCounts[this.textId - 14],
						MenuScreen.buffer2, true, 0);
				this.font.phrases[1] = MenuScreen.buffer2;
			}
			if (this.text != null) {
				lines = this.font.draw(graphics, x, y, this.text, 0);
			} else {
				lines = this.font.drawText(graphics, x, y, this.textId, 0);
			}
			this.font.centered = false;
			break;
		}
		}
		return lines * this.font.lineHeight + (lines - 1) * this.font.lineSpacing;
	}

	/**
	 * Rebuilds the string only after an edit, so repeated calls in a frame reuse it.
	 */
	public final String getText() {
		if (this.textDirty) {
			this.text = this.textBuffer.toString();
			this.textDirty = false;
		}
		return this.text;
	}

	/**
	 * Mask 4456448 is bits 0x400000 (key code -3) and 0x40000 (a soft key); either deletes the
	 * last character. Bit 0x800000 (key code -4) ends the current cycle so the same digit starts a
	 * new letter.
	 */
	private void handleKeys(final long now) {
		if (GameCanvas.isPressed(4456448) != 0) {
			if (this.textBuffer.length() >= 1) {
				this.textBuffer.setLength(this.textBuffer.length() - 1);
			}
			this.textDirty = true;
			PokerGame.instance.needsFullRepaint = true;
			PokerGame.instance.needsBackgroundRepaint = true;
			this.lastKey = -1;
		}
		if (GameCanvas.isPressed(8388608) != 0) {
			this.lastKey = -1;
		}

		final int digit = GameCanvas.pollDigit();
		if (digit == -1) {
			return;
		}
		boolean cycle = false;
		// Mode 1 never records lastKey, so digits are always appended and never cycled.
		if (this.mode != 1) {
			if (digit == this.lastKey) {
				cycle = true;
			}
			this.lastKeyTime = now;
			this.lastKey = digit;
		}
		this.applyKey(digit, cycle);
	}

	/**
	 * Example in mode 2: 2 appends 'A', and a second 2 within a second replaces it with 'B'. The
	 * seventh press shows '2' and the eighth wraps back to 'A'.
	 */
	private void applyKey(final int digit, final boolean cycle) {
		final char[][] tapChars = (this.mode == 2) ? MenuItem.plainTapChars
				: MenuItem.accentedTapChars;
		if (this.mode == 1) {
			this.charIndex = tapChars[digit].length - 1;
		} else if (cycle) {
			++this.charIndex;
			if (this.charIndex >= tapChars[digit].length) {
				this.charIndex = 0;
			}
		} else {
			this.charIndex = 0;
		}
		final char c = tapChars[digit][this.charIndex];
		if (cycle && this.textBuffer.length() >= 1) {
			this.textBuffer.setCharAt(this.textBuffer.length() - 1, c);
		} else if (this.textBuffer.length() < this.maxLength) {
			this.textBuffer.append(c);
		} else {
			// When the buffer is full nothing is added, and clearing lastKey stops the next press
			// of the same digit from overwriting the last character.
			this.lastKey = -1;
		}
		this.textDirty = true;
		PokerGame.instance.needsFullRepaint = true;
		PokerGame.instance.needsBackgroundRepaint = true;
	}

	/**
	 * Only text fields react. A cycle expires 1000 ms after the last digit, so the next press
	 * appends a new character.
	 */
	public final void update() {
		if (this.kind != 2) {
			return;
		}
		final long gameTime = StallMonitor.getGameTime();
		if (this.lastKey != -1 && gameTime - this.lastKeyTime >= 1000L) {
			this.lastKey = -1;
			PokerGame.instance.needsFullRepaint = true;
			PokerGame.instance.needsBackgroundRepaint = true;
		}
		this.handleKeys(gameTime);
		boolean blink;
		// Bit 512 of the game time flips every 512 ms and drives the blink, and repaints are asked
		// for only when blinkOn changes. Example: at 1000 ms the bit is set, and at 1024 ms it is
		// clear.
		if ((gameTime & 512L) != 0x0L) {
			if (this.blinkOn) {
				return;
			}
			blink = true;
		} else {
			if (!this.blinkOn) {
				return;
			}
			blink = false;
		}
		this.blinkOn = blink;
		PokerGame.instance.needsFullRepaint = true;
		PokerGame.instance.needsBackgroundRepaint = true;
	}
}
