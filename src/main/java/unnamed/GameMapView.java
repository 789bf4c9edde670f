/*
 * Loads one level grid from a bundled resource, derives a grid of tile types from it, places
 * sprites on that grid and draws a scrolling, clipped window onto the map. The constructor sizes
 * everything through buildLevel and loadLevel. populateSprites then builds sprites, which take
 * path rows through slotUsed and cells through claimed. Each update moves the focus walker along
 * path row 0, ticks every sprite and eases the scroll towards the focus. paint fills and draws
 * tiles through paintTiles, draws sprites band by band, then clears the revealed flags that
 * Sprite.tick set, so only those cells are redrawn on a paint where dirty is false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMapView {
    /**
     * Each row is a flat list of x,y pairs in tile units, which walkers multiply by the tile size;
     * every consecutive pair of points, including the wrap from the last point back to the first,
     * shares an x or a y. Row 0 is walked by the focus and rows 1 to 5 are offered to path-walking
     * sprites.
     */
    private static final int[][] PATH_POINTS = {
        {2, 2, 11, 2, 11, 8, 2, 8}, {3, 4, 3, 7}, {4, 4, 4, 7},
        {0, 8, 7, 8}, {5, 4, 12, 4}, {8, 5, 8, 8, 12, 8, 12, 5, 12, 8, 8, 8}
    };

    /**
     * With six rows this is 5; slotUsed gets one flag per row, and populateSprites keeps the
     * number of path-walking sprites at or below this value.
     */
    public static final int MAX_PATH_INDEX = PATH_POINTS.length - 1;
    public static int MAP_ORIGIN_Y = 62;
    public static int MAP_SCREEN_BOTTOM = 231;
    /**
     * Final and computed once at class load from the starting values, 231 - 62 = 169, so later
     * changes to the non-final bounds do not update it.
     */
    public static final int MAP_VIEW_HEIGHT = MAP_SCREEN_BOTTOM - MAP_ORIGIN_Y;
    public static int viewportHeight = MAP_SCREEN_BOTTOM - MAP_ORIGIN_Y;
    public static int MAP_ORIGIN_X = 51;
    public static int MAP_SCREEN_RIGHT = 240;
    /**
     * The width counts both edge columns, 240 - 51 + 1 = 190, while viewportHeight starts at 169.
     */
    public static int viewWidth = MAP_SCREEN_RIGHT - MAP_ORIGIN_X + 1;
    /**
     * paint and Sprite.paint stop drawing at this y, and paint fills clipHeight rows of black
     * background.
     */
    public static int clipBottom = MAP_SCREEN_BOTTOM;
    public static int clipHeight = viewportHeight;

    /**
     * Per-cell redraw flags: Sprite.tick sets them under a walker's old and new cell, paintTiles
     * draws only these cells when dirty is false, and paint clears all of them after each frame.
     */
    public boolean[][] revealed;
    /**
     * One flag per path row, set when a path-walking sprite takes that row so two sprites rarely
     * share a path.
     */
    public boolean[] slotUsed;
    /**
     * Cells already taken by a standing sprite or a pickup.
     */
    public boolean[][] claimed;
    /**
     * Tile type per cell, with two more rows than levelData; in the shown code it steers sprite
     * placement only, since paintTiles draws from the raw level bytes.
     */
    public byte[][] tiles;
    /**
     * buildLevel sets these to the view size plus 32 pixels, so tilesAcross is (190 + 32) >> 4 =
     * 13 and tilesDown is (169 + 32) >> 4 = 12, enough cells to cover partial tiles at both edges.
     */
    public int worldX;
    public int worldY;
    public int tileWidth;
    public int tileHeight;
    public int spriteWidth;
    public int spriteHeight;
    public int tilesAcross;
    public int tilesDown;
    /**
     * Current scroll in map pixels, index 0 for x and 1 for y; scrollTarget and scrollStep use the
     * same layout.
     */
    public int[] scrollPos;
    public int[] scrollTarget;
    public int[] scrollStep;
    /**
     * Exponent of the easing divisor; at 0 each step covers the whole remaining distance, so the
     * scroll reaches its target in one update.
     */
    private byte scrollShift;
    public int pixelOffsetX;
    public int pixelOffsetY;
    public int tileX;
    public int tileY;
    /**
     * Starting at -1 makes the first scroll step always differ from the previous tile and offset.
     */
    public int prevTileX;
    public int prevTileY;
    public int prevPixelX;
    public int prevPixelY;
    /**
     * When true, paint clears the viewport and redraws every visible cell instead of only revealed
     * ones.
     */
    public boolean dirty;
    public boolean tileChanged;
    public byte[][] levelData;
    public int rows;
    public int cols;
    public int pixelWidth;
    public int pixelHeight;
    public Sprite[] sprites;
    /**
     * Copy of the focus walker's pixel position, the point the scroll centres on.
     */
    public int[] focusPos;
    public PathWalker focus;
    /**
     * Number of cells passed to drawing in the last paintTiles run, clipped-out ones included.
     */
    public int drawCount;

    /**
     * The resource starts with a 4-byte header and then 4-byte entries; for level 0 the first skip
     * is (0 << 2) + 4 = 4 bytes. The stream is then read as two length-prefixed blocks: the first
     * is skipped and the second holds the level body. Any exception makes the method return null.
     */
    private static byte[][] loadLevel(final int levelIndex) {
        final byte[] buf = new byte[4096];
        InputStream in = null;
        boolean failed = false;
        byte[] bytes = null;
        try {
            in = GameCanvas.midlet.getClass().getResourceAsStream("/levels.bin");
            // Skip the index table entries up to this level
            int toSkip = (levelIndex << 2) + 4;
            // read may return fewer bytes than asked, so the loop keeps subtracting until the
            // whole span is consumed, at most 4096 bytes per call.
            while (toSkip > 0) {
                toSkip -= in.read(buf, 0, (toSkip < buf.length) ? toSkip : buf.length);
            }
            // Big-endian 32-bit length with the first byte most significant: bytes 00 00 01 00
            // give 256.
            final int dataLen = ((in.read() & 0xFF) << 24) | ((in.read() & 0xFF) << 16) | ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
            // This whole block is passed over with the same chunked skip, so only the second block
            // is kept.
            int skipped = dataLen;
            while (skipped > 0) {
                skipped -= in.read(buf, 0, (skipped < buf.length) ? skipped : buf.length);
            }
            final int binLen = ((in.read() & 0xFF) << 24) | ((in.read() & 0xFF) << 16) | ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
            bytes = new byte[binLen];
            int readTotal = 0;
            int bytesRead = 1;
            // bytesRead starts at 1 so the loop runs; it ends when the array is full or read
            // returns 0 or -1.
            while (readTotal < bytes.length && bytesRead > 0) {
                readTotal += (bytesRead = in.read(bytes, readTotal, bytes.length - readTotal));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception ex2) {}
            }
            System.gc();
        }
        // A failed read returns null instead of a grid, after the stream has been closed.
        if (failed) {
            return null;
        }

        // Body layout is width, height, then width * height bytes in row order; for a 3 by 2 body,
        // bytes 2 to 4 fill row 0 and bytes 5 to 7 fill row 1.
        final int width = bytes[0];
        final int height = bytes[1];
        final byte[][] levelData = new byte[height][width];
        int i = 2;
        int row = 0;
        while (row < height) {
            for (int j = 0; j < width; ++j) {
                levelData[row][j] = bytes[i];
                ++i;
            }
            ++row;
        }
        return levelData;
    }

    /**
     * Sets 16-pixel tiles and 25-pixel sprite cells, resets the scroll state and sets both dirty
     * flags so the first paint clears and redraws everything, then loads and converts the level in
     * buildLevel.
     */
    public GameMapView() {
        final int[] pair = {59, 36};
        this.worldX = 0;
        this.worldY = 0;
        this.tileWidth = 16;
        this.tileHeight = 16;
        this.spriteWidth = 25;
        this.spriteHeight = 25;
        this.scrollPos = new int[2];
        this.scrollTarget = new int[2];
        this.scrollStep = new int[2];
        this.scrollShift = 0;
        this.pixelOffsetX = 0;
        this.pixelOffsetY = 0;
        this.tileX = 0;
        this.tileY = 0;
        this.prevTileX = -1;
        this.prevTileY = -1;
        this.prevPixelX = -1;
        this.prevPixelY = -1;
        this.dirty = true;
        this.tileChanged = true;
        final int[] directionDeltas = {0, -1, -1, 0, 0, 1, 1, 0};
        final byte[] directions = {0, 1, 2, 3};
        this.focusPos = new int[2];
        this.drawCount = 1;
        this.buildLevel();
    }

    private void buildLevel() {
        // One null placeholder entry; update and paint skip null entries until populateSprites
        // replaces the array.
        this.sprites = new Sprite[1];
        this.sprites[0] = null;
        this.focus = new PathWalker(0);
        // The focus follows path row 0 and starts at its first point, which scaled by 16 is pixel
        // (32, 32).
        this.worldX = GameMapView.viewWidth + 32;
        this.worldY = GameMapView.viewportHeight + 32;
        this.tilesAcross = this.worldX >> 4;
        this.tilesDown = this.worldY >> 4;
        this.levelData = loadLevel(0);
        // Two border rows are added under the loaded grid; rows and cols must be set before
        // clearFlags sizes claimed from them.
        this.rows = this.levelData.length + 2;
        this.cols = this.levelData[0].length;
        this.pixelWidth = this.cols * 16;
        this.pixelHeight = this.rows * 16;
        this.revealed = new boolean[this.rows][this.cols];
        this.tiles = new byte[this.rows][this.cols];
        this.clearFlags();
        // Maps each raw level value to a tile type: 18 to 0, 20 to 1, 17 to 2, 16 to 3, 19 to 6
        // and any other value to 8. The loop reads levelData[0].length entries from every row.
        for (int col = 0; col < this.cols; ++col) {
            for (int row = 0; row < this.rows - 2; ++row) {
                switch (this.levelData[row][col]) {
                    case 18: {
                        this.tiles[row][col] = 0;
                        break;
                    }
                    case 20: {
                        this.tiles[row][col] = 1;
                        break;
                    }
                    case 17: {
                        this.tiles[row][col] = 2;
                        break;
                    }
                    case 16: {
                        this.tiles[row][col] = 3;
                        break;
                    }
                    case 19: {
                        this.tiles[row][col] = 6;
                        break;
                    }
                    default: {
                        this.tiles[row][col] = 8;
                        break;
                    }
                }
                // The top two rows and the first three cells of row 2 become type 9, whatever the
                // level holds.
                if (row <= 1 || (row == 2 && col < 3)) {
                    this.tiles[row][col] = 9;
                }
                // Rows 4 and 8 and columns 3, 4, 8 and 12 below row 3 become type 7; path rows 1
                // to 5 lie entirely on these cells. For example, a value of 20 at row 5, column 6
                // stays type 1, but at column 8 it becomes 7.
                if (row == 4 || row == 8 || (row > 3 && col == 3) || (row > 3 && col == 4) || (row > 3 && col == 8) || (row > 3 && col == 12)) {
                    this.tiles[row][col] = 7;
                }
            }
            // The two added border rows are always type 7, matching the type 7 that paintTiles
            // draws there.
            for (int row = this.rows - 2; row < this.rows; ++row) {
                this.tiles[row][col] = 7;
            }
        }
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * Replaces both flag arrays, so every path row and every cell starts free; this must run
     * before Sprite constructors, which mark slots and cells as taken.
     */
    private void clearFlags() {
        this.slotUsed = new boolean[GameMapView.MAX_PATH_INDEX + 1];
        this.claimed = new boolean[this.rows][this.cols];
        for (int slot = 0; slot < this.slotUsed.length; ++slot) {
            this.slotUsed[slot] = false;
        }
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                this.claimed[row][col] = false;
            }
        }
    }

    public final void populateSprites() {
        // Reset the used path slots and the claimed tiles
        this.clearFlags();

        // Sum the first four scores, clamping negative ones to zero
        int totalScore = 0;
        // Only the first four entries are used, and a negative score is written back as 0, so
        // GameState.scores is changed as a side effect.
        for (int i = 0; i < 4; i++) {
            if (GameState.scores[i] < 0) {
                GameState.scores[i] = 0;
            }
            totalScore += GameState.scores[i];
        }

        // Scores of 300, 300, 300 and 0 give 900; 900 * 100 / 1500 = 60, and 60 / 20 + 1 gives a
        // tier of 4.
        int normalizedDifficulty = (totalScore * 100) / 1500;
        int tierIdx = normalizedDifficulty / 20 + 1;

        // A low roll clears the tier
        if (GameState.percentOf(85) <= 5) {
            tierIdx = 0;
        }

        // Split the tier between path walkers and standing sprites
        int pathSlotCount = GameState.randomBelow(tierIdx);

        // pathSlotCount is kept within 0 to MAX_PATH_INDEX so the walkers it adds never exceed the
        // path rows that can be offered.
        if (pathSlotCount > MAX_PATH_INDEX) {
            pathSlotCount = MAX_PATH_INDEX;
        }
        if (pathSlotCount < 0) {
            pathSlotCount = 0;
        }

        // What the tier does not spend on walkers becomes standing sprites; a tier of 4 with 1
        // walker leaves 3.
        int remainingTier = tierIdx - pathSlotCount;
        if (remainingTier < 0) {
            remainingTier = 0;
        }

        // Split the hand size between pickups, path walkers and standing sprites
        int handSpritesA = 0;
        // A is pickups, C is path walkers and D is standing sprites; all stay 0 when there is no
        // hand.
        int handSpritesB = 0;
        int handSpritesC = 0;
        int handSpritesD = 0;

        if (GameState.current.hand != null) {
            int handSize = GameState.current.hand.size();
            handSpritesA = GameState.randomBelow(handSize);

            int remainingHand = handSize - handSpritesA;
            if (remainingHand > 0) {
                handSpritesC = GameState.randomBelow(remainingHand);

                // Cap against the path slots that are left
                if (handSpritesC > MAX_PATH_INDEX - pathSlotCount) {
                    // The cap keeps C plus pathSlotCount at or below MAX_PATH_INDEX; the
                    // difference moves into D, so A + C + D still equals the hand size. A hand of
                    // 5 with A = 2 and C = 3 against 4 path slots caps C at 1 and gives D = 2.
                    handSpritesC = MAX_PATH_INDEX - pathSlotCount;
                }

                handSpritesD = remainingHand - handSpritesC;
            }
        }

        if (handSpritesC < 0) {
            handSpritesC = 0;
        }
        if (handSpritesD < 0) {
            handSpritesD = 0;
        }
        if (handSpritesA < 0) {
            handSpritesA = 0;
        }

        // Sized exactly to the counts, so every slot gets a sprite; they are stored in mode order
        // 0, 2, 4, 1, 3, which is the order hideSprite and showSprite indices follow.
        int totalSprites =
                pathSlotCount +
                handSpritesC +
                (remainingTier +
                handSpritesD) +
                handSpritesA;

        this.sprites = new Sprite[totalSprites];
        int spriteIdx = 0;

        // Path walkers with image 59 or 60
        for (int i = 0; i < handSpritesC; i++) {
            // Each constructor marks the path row or cell it takes, so later sprites in this
            // sequence see earlier choices.
            this.sprites[spriteIdx] = new Sprite(0);
            spriteIdx++;
        }

        // Standing sprites with image 59 or 60
        for (int i = 0; i < handSpritesD; i++) {
            this.sprites[spriteIdx] = new Sprite(2);
            spriteIdx++;
        }

        // Pickups placed on tile types 0..3
        for (int i = 0; i < handSpritesA; i++) {
            this.sprites[spriteIdx] = new Sprite(4);
            spriteIdx++;
        }

        // Path walkers with image 65
        for (int i = 0; i < pathSlotCount; i++) {
            this.sprites[spriteIdx] = new Sprite(1);
            spriteIdx++;
        }

        // Standing sprites with image 65
        for (int i = 0; i < remainingTier; i++) {
            this.sprites[spriteIdx] = new Sprite(3);
            spriteIdx++;
        }
    }

    /**
     * Out-of-range indices are ignored; an inactive sprite is not drawn and tick leaves it where
     * it is.
     */
    public final void hideSprite(int index) {
        if (index >= 0 && index < this.sprites.length) {
            this.sprites[index].active = false;
        }
    }

    public final void showSprite(int index) {
        if (index >= 0 && index < this.sprites.length) {
            this.sprites[index].active = true;
        }
    }

    /**
     * Moves the focus 1 pixel along path row 0, then ticks the sprites before updateScroll eases
     * towards the new focus. Because dirty is set here, a paint right after update fills the
     * background and redraws every visible cell.
     */
    public final void update() {
        this.focus.advance(1);
        this.focusPos[0] = this.focus.x;
        this.focusPos[1] = this.focus.y;
        this.dirty = true;
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i] != null) {
                this.sprites[i].tick();
            }
        }
        this.updateScroll();
    }

    private void updateScroll() {
        // Centres the focus in the view, using half widths of 190 >> 1 = 95 and 169 >> 1 = 84; a
        // focus x of 200 aims the scroll at 105 before clamping.
        this.scrollTarget[0] = this.focusPos[0] - (GameMapView.viewWidth >> 1);
        this.scrollTarget[1] = this.focusPos[1] - (GameMapView.viewportHeight >> 1);

        // =========== X (Horizontal) smoothing ===========
        if (this.scrollTarget[0] < 0) {
            this.scrollTarget[0] = 0;
        }

        // The far clamp keeps the right edge of the view on the map; with 14 columns the largest x
        // target is 224 - 190 = 34.
        if (this.scrollTarget[0] > this.pixelWidth - GameMapView.viewWidth) {
            this.scrollTarget[0] = this.pixelWidth - GameMapView.viewWidth;
        }
        // A negative difference means the view is left of its target, so the step is positive. The
        // step is the gap shifted by scrollShift with a floor of 1; with a shift of 2, a gap of 10
        // closes by 2, then 2, then 1.
        int scrollDiffX = this.scrollPos[0] - this.scrollTarget[0];
        if (scrollDiffX != 0) {
            int speedX = Math.abs(scrollDiffX) >> this.scrollShift;
            if (speedX == 0) {
                speedX = 1;
            }
            this.scrollStep[0] = scrollDiffX < 0 ? speedX : -speedX;
            this.scrollPos[0] += this.scrollStep[0];
            this.prevPixelX = this.pixelOffsetX;
            // Splits the scroll into a whole tile and a sub-tile offset: 37 gives tile 2 and
            // offset 5.
            this.pixelOffsetX = (this.scrollPos[0] & 0xF);
            this.prevTileX = this.tileX;
            this.tileX = this.scrollPos[0] >> 4;
            // A full redraw is requested when either the tile or the offset moved, while
            // tileChanged records only a tile change.
            this.dirty = (this.dirty || this.prevTileX != this.tileX || this.prevPixelX != this.pixelOffsetX);
            this.tileChanged = (this.tileChanged || this.prevTileX != this.tileX);
        }

        if (this.scrollTarget[1] < 0) {
            this.scrollTarget[1] = 0;
        }

        if (this.scrollTarget[1] > this.pixelHeight - GameMapView.viewportHeight) {
            this.scrollTarget[1] = this.pixelHeight - GameMapView.viewportHeight;
        }
        int scrollDiffY = this.scrollPos[1] - this.scrollTarget[1];
        if (scrollDiffY != 0) {
            int speedY = Math.abs(scrollDiffY) >> this.scrollShift;
            if (speedY == 0) {
                speedY = 1;
            }
            this.scrollStep[1] = ((scrollDiffY < 0) ? speedY : -speedY);
            this.scrollPos[1] += this.scrollStep[1];
            // Unlike x, the vertical scroll is also held at 0 after stepping.
            if (this.scrollPos[1] < 0) {
                this.scrollPos[1] = 0;
            }
            this.prevPixelY = this.pixelOffsetY;
            this.pixelOffsetY = (this.scrollPos[1] & 0xF);
            this.prevTileY = this.tileY;
            this.tileY = this.scrollPos[1] >> 4;
            this.dirty = (this.dirty || this.prevTileY != this.tileY || this.prevPixelY != this.pixelOffsetY);
            this.tileChanged = (this.tileChanged || this.prevTileY != this.tileY);
        }
    }

    /**
     * The black fill covers the viewport only when dirty; otherwise old pixels remain and
     * paintTiles redraws revealed cells over them.
     */
    public final void paint(final Graphics graphics) {
        this.drawCount = 0;
        if (this.dirty) {
            graphics.setColor(0);
            graphics.fillRect(GameMapView.MAP_ORIGIN_X, GameMapView.MAP_ORIGIN_Y, GameMapView.viewWidth, GameMapView.clipHeight);
        }
        this.paintTiles(graphics, this.levelData, GameMapView.MAP_ORIGIN_X, GameMapView.MAP_ORIGIN_Y, GameMapView.MAP_SCREEN_RIGHT, GameMapView.clipBottom, this.pixelOffsetX, this.pixelOffsetY);
        // Sprites are drawn in horizontal bands by their map y, band by band from top to bottom,
        // so lower sprites are drawn over higher ones and array order decides within a band. The
        // first band starts at y 16, so a sprite with y below 16 or at or beyond 16 * rows is not
        // drawn.
        for (int row = 2; row <= this.rows; ++row) {
            for (int i = 0; i < this.sprites.length; ++i) {
				int minZ = this.tileHeight * (row - 1);
				int maxZ = this.tileHeight * row;
				if (this.sprites[i] != null && this.sprites[i].y >= minZ && this.sprites[i].y < maxZ) {
					this.sprites[i].paint(graphics);
				}
            }
        }
        // Revealed flags last one frame; Sprite.tick sets them again for cells that change before
        // the next paint.
        for (int y = 0; y < this.revealed.length; ++y) {
            for (int x = 0; x < this.revealed[0].length; ++x) {
                this.revealed[y][x] = false;
            }
        }

        this.dirty = false;
        // Tile and sprite drawing leave a small clip set, so the full screen clip is restored for
        // whatever draws next.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws one cell at a time from a tile sheet chosen by theme. Each cell's id picks a 16 by 16
     * cell of the sheet, column t & 7 and row t >> 3, so id 7 comes from (112, 0) and id 18 from
     * (32, 32). The clip is set to the screen cell and the whole sheet is drawn shifted so only
     * the chosen cell shows.
     */
    private void paintTiles(final Graphics graphics, final byte[][] src, final int destX, final int destY, final int maxX, final int maxY, final int pixelOffsetX, final int pixelOffsetY) {
        final Image image = GameState.images[PokerGame.rowIconIds[GameState.theme]];

        // Drawing starts up to 15 pixels above and left of the viewport so partial tiles fill the
        // edges.
        int dx = destX - pixelOffsetX;
        int dy = destY - pixelOffsetY;

        for (int y = 0; y < this.tilesDown; y++) {

			// Out of map bounds?
			if (this.tileY + y >= this.rows) {
				// Cells past the map edge come after the cells inside it in both loops, so
				// skipping the position advance does not shift any cell that is drawn.
				continue;
			}

			for (int x = 0; x < this.tilesAcross; x++) {

				// Out of map bounds?
				if (this.tileX + x >= this.cols) {
					continue;
				}

				// Tile ID
				int t;

				// The two border rows have no levelData row, so they are drawn as id 7; other
				// cells draw the raw level byte, not the tiles grid.
				if (this.tileY + y >= this.rows - 2) {
					t = 7;
				} else {
					t = src[this.tileY + y][this.tileX + x];
				}

				// Skip tiles not marked for redraw
				if (!this.dirty) {
					// When dirty is false, only cells flagged in revealed are drawn and id -1
					// marks the rest as skipped.
					if (this.revealed != null && !this.revealed[this.tileY + y][this.tileX + x]) {
						t = -1;
					}
				}

				if (t != -1) {

					int ty = (t >> 3) << 4;
					int tx = (t & 0x07) << 4;

					int destdx  = dx;
					int destdy  = dy;
					// The right and bottom edges shrink the cell to what fits before maxX and
					// maxY.
					int destdxw = dx + 16 > maxX ? maxX - dx : 16;
					int destdyh = dy + 16 > maxY ? maxY - dy : 16;

					// A cell that starts left of the viewport is clipped at destX and its sheet
					// offset grows by the cut. With a pixel offset of 5, dx is 46 and destX is 51,
					// so the clip is 11 wide and tx grows by 5, which still places the sheet at 46
					// - tx.
					if (destdx < destX) {
						destdx = destX;
						destdxw = 16 - (destX - dx);
						tx += (destX - dx);
					}

					if (destdy < destY) {
						destdy = destY;
						destdyh = 16 - (destY - dy);
						ty += (destY - dy);
					}

					// Draw
					if (destdxw >= 0 && destdyh >= 0) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the sheet's top-left
						// corner is placed at the given point.
						graphics.setClip(destdx, destdy, destdxw, destdyh);
						graphics.drawImage(image, destdx - tx, destdy - ty, 20);
					}

					// Counted once the cell is chosen, even when its clip size is negative and
					// nothing is drawn.
					this.drawCount++;
				}

				// Advance
				dx += 16;
			}

			// Each new row starts again at the left edge, shifted by the same pixel offset.
			dx  = destX - pixelOffsetX;
			dy += 16;
        }
    }

    /**
     * Returns the shared array itself, so changes made through it affect every walker.
     */
    public static int[][] getPathPoints() {
        return GameMapView.PATH_POINTS;
    }

    /**
     * Moves a pixel position along one PATH_POINTS row, heading for the point at index seg and
     * wrapping back to the first point after the last. It reads the tile size from the enclosing
     * view.
     */
    final class PathWalker
    {
        public int x;
        public int y;
        public int seg;
        public int dir;
        public int pathIndex;

        PathWalker(final int pathIndex) {
            this.pathIndex = pathIndex;
            // Every shown row has more than one point, so walkers start at point 0 heading for
            // point 1; row 0 starts at (32, 32) heading right to (176, 32).
            this.seg = ((GameMapView.getPathPoints()[this.pathIndex].length > 2) ? 1 : 0);
            this.x = GameMapView.this.tileWidth * GameMapView.getPathPoints()[this.pathIndex][0];
            this.y = GameMapView.this.tileHeight * GameMapView.getPathPoints()[this.pathIndex][1];
            this.dir = this.direction();
        }

        // 0 = up, 1 = left, 2 = down, 3 = right, towards the current point
        private int direction() {
            // The x axis is checked first, and a walker already on its target point gets 2.
            if (GameMapView.getPathPoints()[this.pathIndex].length == 0) {
                return 0;
            }
            int tx = GameMapView.this.tileWidth * GameMapView.getPathPoints()[this.pathIndex][2 * this.seg];
            int ty = GameMapView.this.tileHeight * GameMapView.getPathPoints()[this.pathIndex][2 * this.seg + 1];
            if (this.x < tx) {
                return 3;
            }
            if (this.x > tx) {
                return 1;
            }
            if (this.y > ty) {
                return 0;
            }
            return 2;
        }

        private int nextSegment() {
            int next = this.seg + 1;
            // Each point takes two entries, so for row 0, which has four points, seg runs 1, 2, 3,
            // 0, 1.
            if (2 * next >= GameMapView.getPathPoints()[this.pathIndex].length) {
                next = 0;
            }
            return next;
        }

        public final void advance(final int steps) {
            // Moves up to steps pixels; on reaching a point, the leftover pixels carry on towards
            // the next one.
            if (steps == 0 || GameMapView.getPathPoints()[this.pathIndex].length == 0) {
                return;
            }
            int stepsLeft = steps * 1;
            int tx = GameMapView.this.tileWidth * GameMapView.getPathPoints()[this.pathIndex][this.seg * 2];
            int ty = GameMapView.this.tileHeight * GameMapView.getPathPoints()[this.pathIndex][this.seg * 2 + 1];
            // From x 170 heading for 176 with 10 steps, the walker stops at 176 with 4 left, turns
            // down towards (176, 128) and ends at y 36.
            while (stepsLeft > 0) {
                // On reaching a point, head for the next one
                if (this.x == tx && this.y == ty) {
                    this.seg = this.nextSegment();
                    this.dir = this.direction();
                    tx = GameMapView.this.tileWidth * GameMapView.getPathPoints()[this.pathIndex][this.seg * 2];
                    ty = GameMapView.this.tileHeight * GameMapView.getPathPoints()[this.pathIndex][this.seg * 2 + 1];
                }
                switch (this.dir) {
                    case 0: {
                        if (this.y - stepsLeft > ty) {
                            this.y -= stepsLeft;
                            stepsLeft = 0;
                            continue;
                        }
                        stepsLeft -= this.y - ty;
                        this.y = ty;
                        continue;
                    }
                    case 1: {
                        if (this.x - stepsLeft > tx) {
                            this.x -= stepsLeft;
                            stepsLeft = 0;
                            continue;
                        }
                        stepsLeft -= this.x - tx;
                        this.x = tx;
                        continue;
                    }
                    case 2: {
                        if (this.y + stepsLeft < ty) {
                            this.y += stepsLeft;
                            stepsLeft = 0;
                            continue;
                        }
                        stepsLeft -= ty - this.y;
                        this.y = ty;
                        continue;
                    }
                    case 3: {
                        if (this.x + stepsLeft < tx) {
                            this.x += stepsLeft;
                            stepsLeft = 0;
                            continue;
                        }
                        stepsLeft -= tx - this.x;
                        this.x = tx;
                        continue;
                    }
                }
            }
        }
    }

    /**
     * A map sprite drawn from one frame of a sheet: shift picks the horizontal offset and
     * frameCounter * height the vertical one. Position is in map pixels with a draw offset added.
     */
    final class Sprite
    {
        public int x;
        public int y;
        public int offX;
        public int offY;
        public int width;
        public int height;
        public int prevX;
        public int prevY;
        public boolean active;
        public int imageId;
        public int mode;
        public int delayA;
        public int delayB;
        public int checkFrame;
        public int shift;
        public int frameCounter;
        public int period;
        public int pauseCount;
        public PathWalker walker;

        // Modes 0 and 1 walk a path, 2 and 3 stand on a free tile, 4 is a pickup
        Sprite(final int type) {
            // Delays and checkFrame matter only to pickups, which tick reschedules; the other
            // modes use only the start values.
            this.active = true;
            this.imageId = -1;
            this.delayA = 1;
            this.delayB = 5;
            this.checkFrame = 2;
            this.shift = 0;
            this.frameCounter = 0;
            this.period = 0;
            this.pauseCount = 0;
            this.walker = null;
            this.mode = type;
            switch (this.mode) {
                case 0:
                case 1: {
                    // Up to MAX_PATH_INDEX * 10 = 50 random picks look for a free path row; if
                    // none is found, the last pick is used and shared with another sprite.
                    int pathIdx = 1;

                    // Try to find an unused path slot
                    for (int tries = 0; tries < MAX_PATH_INDEX * 10; tries++) {
                        pathIdx = GameState.randomBelow(GameMapView.getPathPoints().length - 2) + 1;

                        if (!GameMapView.this.slotUsed[pathIdx]) {
                            GameMapView.this.slotUsed[pathIdx] = true;
                            break;
                        }
                    }

                    this.walker = new PathWalker(pathIdx);

                    // Initialize sprite position to path start
                    this.x = this.walker.x;
                    this.y = this.walker.y;

                    // Sprite draw offsets
                    this.offX = -4;
                    this.offY = -8;
                    this.width = 25;
                    this.height = 25;

                    this.period = 6;

                    // Select image based on mode
                    this.imageId =
                            (this.mode == 1)
                                    ? 65
                                    : (GameState.randomBelow(1) == 1 ? 60 : 59);
                    break;
                }
                case 2:
                case 3:
                    // Standing sprites always show frame row 6 and never advance it, since tick
                    // returns early for them.
                    this.frameCounter = 6;
                    this.offX = -4;
                    this.offY = -6;
                    this.width = 25;
                    this.height = 25;

                    // Choose a random unclaimed tile of type 8
                    for (int tries = 0;
                         tries < GameMapView.this.rows * GameMapView.this.cols * 10;
                         tries++) {

                        // Up to rows * cols * 10 picks look for a free type 8 cell; if none is
                        // found, x and y stay 0.
                        int row = GameState.randomBelow(GameMapView.this.rows - 1);
                        int col = GameState.randomBelow(GameMapView.this.cols - 1);

                        if (GameMapView.this.tiles[row][col] == 8 && !GameMapView.this.claimed[row][col]) {
                            GameMapView.this.claimed[row][col] = true;

                            this.x = GameMapView.this.tileWidth * col;
                            this.y = GameMapView.this.tileHeight * row;

                            this.imageId =
                                    (this.mode == 3) ? 65 :
                                            (GameState.randomBelow(1) == 1 ? 60 : 59);

                            // Cells in rows 0 to 4 use shift 0 and lower cells 2.
                            if (row <= 4) {
                                this.shift = 0;
                            } else if (col <= GameMapView.this.cols) {
                                this.shift = 2;
                            } else {
                                this.shift = 3;
                            }
                            break;
                        }
                    }
                    break;
                case 4:
                    // Pickups need a free cell of type 0 to 3, the only tile types below 5, and
                    // their image and size depend on that type.
                    this.period = 3;

                    // Random placement on an unclaimed tile with type below 5
                    for (int tries = 0;
                         tries < GameMapView.this.rows * GameMapView.this.cols * 10;
                         tries++) {

                        int row = GameState.randomBelow(GameMapView.this.rows - 1);
                        int col = GameState.randomBelow(GameMapView.this.cols - 1);

                        if (GameMapView.this.tiles[row][col] < 5 && !GameMapView.this.claimed[row][col]) {
                            GameMapView.this.claimed[row][col] = true;

                            this.y = GameMapView.this.tileHeight * row;
                            this.x = GameMapView.this.tileWidth * col;

                            // Select image and size based on tile type
                            switch (GameMapView.this.tiles[row][col]) {
                                case 0:
                                    this.imageId = 63;
                                    this.offX = 1;
                                    this.offY = -4;
                                    this.width = 14;
                                    this.height = 24;
                                    break;
                                case 1:
                                    this.imageId = 64;
                                    this.offX = 1;
                                    this.offY = -4;
                                    this.width = 14;
                                    this.height = 24;
                                    break;
                                case 2:
                                    this.imageId = 62;
                                    this.offX = 1;
                                    this.offY = -9;
                                    this.width = 13;
                                    this.height = 18;
                                    break;
                                case 3:
                                    this.imageId = 61;
                                    this.offX = 2;
                                    this.offY = 0;
                                    this.width = 11;
                                    this.height = 14;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Only path walkers and pickups do anything, and only while active. pauseCount holds the
         * animation: while it is above 0 it counts down; otherwise the frame advances and the
         * pause is set again.
         */
        public final void tick() {
            if (this.mode == 2 || this.mode == 3 || !this.active) {
                return;
            }

            int nextPause;
            // For walkers the pause goes 0, 1, 0, 1, so their frame advances every second tick;
            // their position still moves every tick.
            if (this.pauseCount > 0) {
                nextPause = this.pauseCount - 1;
            } else {
                this.frameCounter++;

                // Frames wrap at period, 0 to 5 for walkers and 0 to 2 for pickups; a pickup picks
                // new delays each time its frames wrap.
                if (this.frameCounter >= this.period) {
                    this.frameCounter = 0;

                    // Only pickups reroll their delays
                    if (this.mode == 4) {
                        this.delayA = GameState.randomBelow(15) + 1;
                        this.delayB = GameState.randomBelow(100) + 1;
                    }
                }

                // A pickup holds frame 0 for delayB ticks and frame checkFrame for delayA ticks;
                // every other frame pauses for one tick.
                if (this.frameCounter == 0 && this.mode == 4) {
                    nextPause = this.delayB;
                } else if (this.frameCounter == this.checkFrame && this.mode == 4) {
                    nextPause = this.delayA;
                } else {
                    nextPause = this.pauseCount + 1;
                }
            }

            this.pauseCount = nextPause;

            // Only path walkers move
            if (this.mode != 0 && this.mode != 1) {
                return;
            }

            // The walker moves 1 pixel whether or not the sprite follows, so a sprite held back
            // below jumps to the walker's position once the check passes.
            this.walker.advance(1);
            int newX = this.walker.x;
            int newY = this.walker.y;

            boolean offMapA = false;
            // Checks the cell under the sprite's centre and feet: a walker at (48, 64) checks
            // column (48 + 8) >> 4 = 3 and row (64 + 16) >> 4 = 5, which is levelData row 3.
            int newCol = (newX + (GameMapView.this.tileWidth >> 1)) >> 4;
            int newRow = (newY + GameMapView.this.tileHeight) >> 4;

            if (newCol < 0 || newRow < 0) {
                offMapA = true;
            }
            if (newCol >= GameMapView.this.cols || newRow >= GameMapView.this.rows) {
                offMapA = true;
            }

            // Stand still while the level tile ahead has an id above 22
            if (!offMapA &&
                    GameMapView.this.levelData[newRow - 2][newCol] > 22) {
                // A level byte above 22 ahead holds the sprite in place for this tick.
                return;
            }

            // Save old coordinates
            this.prevX = this.x;
            this.prevY = this.y;

            // Apply new position
            this.x = newX;
            this.y = newY;

            // Both sizes are 25, so each shifts to 1 and a single cell is marked at the old and
            // new positions.
            int tilesW = GameMapView.this.spriteWidth >> 4;
            int tilesH = GameMapView.this.spriteHeight >> 4;

            // The old cell is marked so a paint that is not dirty redraws the tile the sprite has
            // just left.
            int oldCol = this.prevX >> 4;
            int oldRow = this.prevY >> 4;

            boolean offMapB = false;

            if (oldCol < 0 || oldRow < 0) {
                offMapB = true;
            }
            if (oldCol >= GameMapView.this.cols || oldRow >= GameMapView.this.rows) {
                offMapB = true;
            }

            // Mark the tiles under the old position for redraw
            if (!offMapB) {
                for (int r = oldRow; r < oldRow + tilesH; r++) {
                    for (int c = oldCol; c < oldCol + tilesW; c++) {
                        GameMapView.this.revealed[r][c] = true;
                    }
                }
            }

            newCol = this.x >> 4;
            newRow = this.y >> 4;

            offMapA = false;
            if (newCol < 0 || newRow < 0) {
                offMapA = true;
            }
            if (newCol >= GameMapView.this.cols || newRow >= GameMapView.this.rows) {
                offMapA = true;
            }

            // Frame column for the walking direction
            this.shift =
                    (this.walker.dir == 2) ? 0 :
                            (this.walker.dir == 3) ? 2 * GameMapView.this.spriteWidth :
                                    (this.walker.dir == 1) ? 3 * GameMapView.this.spriteWidth :
                                            GameMapView.this.spriteWidth;

            // Mark the tiles under the new position for redraw
            if (!offMapA) {
                // Shift selects the sheet column for the heading: down 0, up 25, right 50 and left
                // 75 pixels.
                for (int r = newRow; r < newRow + tilesH; r++) {
                    for (int c = newCol; c < newCol + tilesW; c++) {
                        GameMapView.this.revealed[r][c] = true;
                    }
                }
            }
        }

        /**
         * Converts map position to screen position and clips the frame to the map viewport before
         * drawing.
         */
        public final void paint(final Graphics graphics) {
            if (!this.active) {
                return;
            }

            Image image = GameState.images[this.imageId];

            // Initial screen position relative to map viewport
            int screenX =
                    GameMapView.MAP_ORIGIN_X + this.x + this.offX - GameMapView.this.scrollPos[0];
            // Screen position is origin plus map position plus draw offset minus scroll; a sprite
            // at map x 100 with offX -4 and scroll 40 lands at 51 + 100 - 4 - 40 = 107.
            int screenY =
                    GameMapView.MAP_ORIGIN_Y + this.y + this.offY - GameMapView.this.scrollPos[1];

            // Clamp right/bottom on-screen bounds
            int clipW = screenX + this.width > GameMapView.MAP_SCREEN_RIGHT
                    ? GameMapView.MAP_SCREEN_RIGHT - screenX : this.width;
            int clipH = screenY + this.height > GameMapView.clipBottom
                    ? GameMapView.clipBottom - screenY : this.height;

            // Clamp left/top to viewport
            if (screenX < GameMapView.MAP_ORIGIN_X) {
                clipW = this.width - (GameMapView.MAP_ORIGIN_X - screenX);
                screenX = GameMapView.MAP_ORIGIN_X;
            }

            if (screenY < GameMapView.MAP_ORIGIN_Y) {
                clipH = this.height - (GameMapView.MAP_ORIGIN_Y - screenY);
                screenY = GameMapView.MAP_ORIGIN_Y;
            }

            // After a left or top clamp these offsets equal the amount cut off, so the image is
            // still drawn at its unclamped position. From screenX 45 with width 25, clipW is 19,
            // screenX becomes 51 and the image is drawn at 51 - 6 = 45.
            int rightOffset = this.width - clipW;
            int bottomOffset = this.height - clipH;

            // When clipping happens at the right or bottom edge, the start point did not move, so
            // no offset is needed.
            if (screenY + clipH >= GameMapView.clipBottom) {
                bottomOffset = 0;
            }
            if (screenX + clipW >= GameMapView.MAP_SCREEN_RIGHT) {
                rightOffset = 0;
            }

            // A negative clip size means the frame lies wholly outside the viewport and nothing is
            // drawn; anchor 20 is top-left.
            if (clipW >= 0 && clipH >= 0) {
                graphics.setClip(screenX, screenY, clipW, clipH);

                // Draw sprite with animation shift
                graphics.drawImage(
                        image,
                        screenX - rightOffset - this.shift,
                        screenY - bottomOffset - this.frameCounter * this.height,
                        20
                );
            }
        }
    }
}
