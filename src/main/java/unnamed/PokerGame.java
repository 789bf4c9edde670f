/*
 * Runs the game's top-level flow as a per-frame update and paint pair driven by an integer state.
 * The constructor enters state 7, which loads fonts, settings, images and sound one step per
 * update and then switches to state 3. In state 3 a stack of MenuScreen panels takes input and
 * draws, together with four sliding slot strips and a lazily built city map. State 2 runs image
 * preloads, state 6 plays an intro animation and state 1 shows timed title phases. update changes
 * the state, panel stack and slot positions and raises the needsFullRepaint,
 * needsBackgroundRepaint and needsInfoRepaint flags, and paint redraws only the parts whose flag
 * is set and then clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerGame {

    /**
     * Frame counts loaded into phaseTimer when state 1 moves to a new phase, indexed by the new
     * phase; phase 1 ends on elapsed game time instead, so its entry here does not decide its
     * length.
     */
    public static final int[] stageDurations = {30, 30, 150};
    /**
     * Set by the flagged constructor, so it refers to the most recently built game.
     */
    public static PokerGame instance;
    public static boolean soundOn = false;
    public static boolean vibrateOn = false;
    public static boolean helpShown = false;
    /**
     * Built on the first state-3 update that finds it null; loading step 9 repopulates its sprites
     * only if it already exists.
     */
    public static GameMapView cityMap = null;
    /**
     * Filled in loading step 6 with the height of the title image chosen by KeyIndex.title.
     */
    public static int buttonHeight = 0;
    /**
     * Copied at class initialisation from the first two entries of Tables.payoutsA; setState(6)
     * uses them as the start x and y of image 22 in the intro.
     */
    private static final int[] stage1Pos = {Tables.payoutsA[0], Tables.payoutsA[1]};
    /**
     * The same for image 21, taken from Tables.payoutsB.
     */
    private static final int[] stage2Pos = {Tables.payoutsB[0], Tables.payoutsB[1]};
    public static int[] roundCounts = {0, 0, 0, 0};
    public static int[] chipLevels = {10, 100, 1000, 4000, 10000, 10000};
    /**
     * Indexed by the current tier in showPopup, so it needs an entry for each tier value; tier 5
     * gives 100000.
     */
    public static int[] chipTargets = {1000, 10000, 50000, 300000, 1000000, 100000};
    /**
     * Indexed as [theme][column]; this class reads only column 3, which is the fill behind panels,
     * slot strips and screen 17.
     */
    public static final int[][] colorTable = {{12097104, 15518835, 8217139, 4138515}, {11044012, 14081246, 6184542, 4406341}, {11771650, 15783427, 7102466, 2377009}};
    /**
     * Per theme, three image ids drawn from top to bottom in the 50-pixel info column: the first
     * at the top, the second right below it, the third against the bottom edge.
     */
    public static final int[][] iconIndexTable = {{6, 3, 9}, {7, 4, 10}, {8, 5, 11}};
    public static final int[] rowIconIds = {36, 37, 38};
    /**
     * Per-slot animation state shared by all instances: 0 raised and resting at slotMinY, 1
     * sliding down towards slotMaxY, 2 resting at slotMaxY, 3 sliding up towards slotMinY.
     */
    public static final int[] slotStates = new int[]{2, 2, 2, 2};
    /**
     * Resting (lowered) y of each slot edge; a smaller y is higher on screen, so raising a slot
     * means decreasing slotY.
     */
    public static final int[] slotMaxY = new int[]{269, 107, 269, 269};
    /**
     * Raised y of each slot edge; each entry is below its slotMaxY, so the slide step computed in
     * update stays positive.
     */
    public static final int[] slotMinY = new int[]{61, 61, 108, 164};
    /**
     * State 2 compares against this list after a preload; if all of these images are loaded it
     * goes straight to the intro state 6.
     */
    public static final int[] introImageIds = new int[]{57, 23, 24, 25, 22, 21, 26};
    /**
     * Indexed by KeyIndex.title to pick the title image that paint draws on menu backgrounds and
     * in title phase 1.
     */
    public static int[] menuImageIds = new int[]{70, 74, 57, 31, 32, 33, 54, 53, 34, 35, 77};
    /**
     * Queued in pendingImageIds when the intro ends, so the next state-3 update preloads them.
     */
    public static final int[] careerImageIds = new int[]{36, 9, 6, 3, 31, 32, 33, 34, 35, 12, 13, 14, 15, 16, 17, 18, 19, 20, 54, 53, 58, 59, 60, 61, 62, 63, 64, 65, 66, 57, 67, 68, 76, 77};
    private static boolean painting = false;
    public boolean showHint = false;
    public boolean dealDone = false;
    /**
     * Title phase for state 1; -1 from the constructor, so the first expiry of phaseTimer moves it
     * to phase 0.
     */
    public int phase;
    /**
     * Frame countdown for the current state-1 phase; a phase ends once it drops below zero.
     */
    public int phaseTimer;
    /**
     * Values handled here: 1 title phases, 2 image preload, 3 panel menus, 6 intro animation, 7
     * startup loading; setState should be used to change it so that the repaint flags and
     * per-state setup run.
     */
    public int state;
    /**
     * Raised by setState on a real change and by changeScreen; paint draws nothing while it is
     * set, and the next update clears it.
     */
    public boolean layoutDirty = false;
    /**
     * Kind of the top panel; paint and the state-3 update pick backgrounds, map drawing and the
     * info column from it.
     */
    public int screenId = -1;
    /**
     * Screen id queued for the next update to open through changeScreen; -1 means nothing is
     * queued, which also matches changeScreen's no-op value.
     */
    public int pendingScreen = -1;
    /**
     * When set together with pendingScreen, the new top panel receives command 15 right after the
     * switch, and the flag is cleared.
     */
    public boolean pendingAction = false;
    public boolean ready = false;
    /**
     * Text id centred above the map area in the info repaint; -1 hides it.
     */
    public int topLabel = -1;
    public int bottomLabel = -1;
    /**
     * Number substituted into bottomLabel's text; it is formatted with digit grouping only for
     * label 598.
     */
    public int bottomValue = 0;
    /**
     * Stack of open panels, bottom at index 0 and top at panelIndex; changeScreen pushes, pops and
     * truncates it, and the loops here run over all ten slots skipping nulls, so it can hold at
     * most ten.
     */
    public MenuScreen[] panels = new MenuScreen[10];
    /**
     * Top of the stack, -1 while empty; state-3 update and paint dereference the panel here and
     * panels[0], so state 3 needs at least one panel.
     */
    public int panelIndex;
    /**
     * The three repaint flags are raised by setState, changeScreen and update and are each cleared
     * by paint after it draws its layer: full repaint draws panels or the state scene, background
     * the screen fill, info the left column and labels.
     */
    public boolean needsFullRepaint = true;
    public boolean needsBackgroundRepaint = true;
    public boolean needsInfoRepaint = true;
    /**
     * Set when the canvas is paused in states 1, 2, 3 under autoPlay, or 7, and cleared when it is
     * shown again; while set, update freezes states 1, 2, 6 and 7 and the city map stops updating.
     */
    public boolean dialogShown = false;
    /**
     * While set, paint draws message 51 in a rounded box and states 1 and 6 wait for key 131088 to
     * dismiss it.
     */
    public boolean overlayShown = false;
    /**
     * Set on pause during a preload; update keeps it through state 2 and acts on it once state 3
     * is reached.
     */
    public boolean pendingExit = false;
    public boolean hintShown = false;
    /**
     * Set whenever evaluateRoundResult finds no special result and returns 0.
     */
    public boolean fallbackChosen = false;
    /**
     * The four flags make their checks in evaluateRoundResult one-shot: each is set the first time
     * its check is reached, whatever the outcome, and nothing in this class resets them.
     */
    public boolean tipChecked = false;
    public boolean lowChipsChecked = false;
    public boolean rankChecked = false;
    public boolean bonusChecked = false;
    /**
     * y of the coin total and rank texts in the info column; the flagged constructor sets it to 2.
     */
    private int infoTextY = 0;
    /**
     * Intro step for state 6: 0 panel rising, 1 drift, 2 slide, 5 short wait, 6 hold with text
     * 569, 7 leave the intro.
     */
    private int subState = 0;
    /**
     * Frame countdown reused by each intro step.
     */
    private int counter = 0;
    /**
     * Intro steps run when this reaches zero; it is reset to 1 each time, so they run every frame.
     */
    private int delayCounter = 0;
    /**
     * Starts at 1 and is replaced in setState(6) by the result of a drawText call with no
     * Graphics; paint lifts text 568 by this many line heights above y 42.
     */
    private int textLine = 1;
    /**
     * Frame row of image 26 shown in intro step 2.
     */
    private int scrollIndex = 0;
    /**
     * frameTotal rows split image 26 into frames of frameHeight pixels.
     */
    private int frameTotal = 0;
    private int frameHeight = 0;
    /**
     * Frame row of image 25, cycling from 0 to frameLimit while the intro is at step 2 or later.
     */
    private int frameIndex = 0;
    private int frameLimit = 0;
    /**
     * Height of one image-25 frame: image height divided by frameLimit.
     */
    private int frameStepY = 0;
    private int iconX = 0;
    private int iconY = 0;
    private int bgX = 0;
    private int bgY = 0;
    /**
     * Top y of image 24 sliding down in step 2, with its height and the 15-pixel band used to
     * choose scrollIndex.
     */
    private int slideY = 0;
    private int slideHeight = 0;
    private int slideStep = 0;
    /**
     * Top y of image 23; the intro starts it at 104 and raises it to 58.
     */
    private int panelTopY = 0;
    /**
     * Height in pixels of the vertical bar in the info column, out of 85.
     */
    public int barHeight = 0;
    /**
     * Pixel widths, out of 35, of the three resource bars; recomputed by refreshBars and again on
     * every info repaint.
     */
    public int[] barWidths = {0, 0, 0};
    /**
     * Widths before the last refreshBars call.
     */
    public int[] prevBarWidths = {0, 0, 0};
    public int barColor = 0;
    /**
     * Game time gathered during title phase 1; the phase ends once it exceeds 10000.
     */
    private long timerAccum = 0L;
    private long lastTickTime = 0L;
    /**
     * One-shot: the next pop in changeScreen skips setupItems on the revealed panel and clears the
     * flag.
     */
    public boolean skipSetup = false;
    public boolean animating = false;
    /**
     * Current y of each slot edge, starting at the resting slotMaxY values.
     */
    public int[] slotY = {269, 107, 269, 269};
    /**
     * Startup loading step; it starts at -1, so the first state-7 update does nothing but advance
     * it to step 0.
     */
    public int menuCursor = -1;
    /**
     * Images wanted by the current screen; state-3 and state-6 updates preload them when not all
     * are loaded, and clear the list once they are.
     */
    public int[] pendingImageIds = null;
    /**
     * Scratch bytes for formatted numbers handed to the fonts through phrases[1].
     */
    public byte[] textBuffer = new byte[16];

    public PokerGame() {
    }

    /**
     * Ensures image 69, which the loading screen draws, then registers the game and starts
     * loading; flags is not read.
     */
    public PokerGame(int flags) {
        GameState.ensureImage(69);
        this.phase = -1;
        this.phaseTimer = 0;
        instance = this;
        this.panelIndex = -1;
        this.infoTextY = 2;
        // state starts at 0, so switching to 7 counts as a change and raises layoutDirty and all
        // repaint flags.
        this.setState(7);
    }

    /**
     * Called when a preload finishes: percentOf(85) becomes the bar height, the old widths are
     * kept in prevBarWidths and the new ones are scaled to 35 pixels.
     */
    public final void refreshBars() {
        this.barHeight = GameState.percentOf(85);
        this.barColor = GameState.progressColor();
        for (int i = 0; i < 3; i++) {
            this.prevBarWidths[i] = this.barWidths[i];
        }
        this.barWidths = GameState.scaleCosts(GameState.resources, 35);
    }

    public void onFocus(boolean gained) {
    }

    /**
     * Repaint flags and layoutDirty are raised only when the value changes, but the per-state
     * setup below runs on every call, including repeated ones.
     */
    public void setState(int stateValue) {
        if (this.state != stateValue) {
            this.layoutDirty = true;
            this.needsFullRepaint = true;
            this.needsBackgroundRepaint = true;
            this.needsInfoRepaint = true;
        }
        this.state = stateValue;
        switch (this.state) {
            case 3:
                // At startup no panel exists yet, so entering state 3 skips setupItems instead of
                // indexing -1.
                if (this.panelIndex >= 0 && this.panels[this.panelIndex] != null) {
                    this.panels[this.panelIndex].setupItems();
                    return;
                }
                break;
            case 6:
                this.subState = 0;
                this.delayCounter = 1;
                // Intro reset: images start from the table positions, image 23 at y 104, and text
                // 568 is measured once here so paint can place it.
                this.bgX = stage1Pos[0];
                this.bgY = stage1Pos[1];
                this.iconX = stage2Pos[0];
                this.iconY = stage2Pos[1];
                this.panelTopY = 104;
                this.textLine = GameCanvas.menuFont.drawText(null, 0, 42 - (this.textLine * GameCanvas.menuFont.lineHeight), 568, 0);
                // Both flags are lowered because the intro draws through needsFullRepaint alone.
                this.needsBackgroundRepaint = false;
                this.needsInfoRepaint = false;
                GameCanvas.setSoftKey(238, 0);
                GameCanvas.setSoftKey(-1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the active menu/screen panel.
     * <p>
     * Values of -2 and below close panels from the top of the stack and return to the one below;
     * other values open the screen by id, or go back to it if it is already on the stack.
     */
    public final void changeScreen(int targetId) {
        // -1 is the value pendingScreen uses for nothing queued, so it is ignored here.
        if (targetId == -1) {
            return;
        }
        // Without sound, screen 30 is replaced by screen 0, which then receives commands 30 and 15
        // as if they had been chosen on it.
        if (targetId == 30 && !GameCanvas.soundPresent) {
            this.changeScreen(0);
            this.panels[this.panelIndex].handleCommand(30, null);
            this.panels[this.panelIndex].handleCommand(15, null);
            return;
        }
        this.needsFullRepaint = true;
        this.needsBackgroundRepaint = true;
        this.needsInfoRepaint = true;
        // Any switch clears the bottom label and both soft keys before the new top panel is set
        // up.
        this.showBottomLabel(-1);
        GameCanvas.setSoftKey(-1, 0);
        GameCanvas.setSoftKey(-1, 1);
        if (targetId <= -2) {
            // count is the number of panels removed: -2 removes 1 and -3 removes 2; panelIndex
            // then drops by the same count, because (targetId + 2) - 1 equals -count.
            int count = -(targetId + 2) + 1;
            for (int i = 0; i < count; i++) {
                this.panels[this.panelIndex - i] = null;
            }
            this.panelIndex += ((targetId - -2) - 1);
            this.screenId = this.panels[this.panelIndex].kind;
            // A screen of kind 27 is never left on top by a pop; reaching it pops one more panel.
            if (this.screenId == 27) {
                this.changeScreen(-2);
                return;
            }
            // setupItems rebuilds the panel, so the selection is saved and restored to keep the
            // cursor where the user left it.
            int savedSel = this.panels[this.panelIndex].selectedIndex;
            if (this.skipSetup) {
                this.skipSetup = false;
            } else {
                this.panels[this.panelIndex].setupItems();
            }
            this.panels[this.panelIndex].selectedIndex = savedSel;
            this.panels[this.panelIndex].painted = true;
            this.panels[this.panelIndex].showArrows = true;
            this.needsFullRepaint = true;
            this.layoutDirty = true;
            return;
        }
        // Searches the stack for a panel of the same kind; with duplicates the highest one wins.
        int foundIdx = -1;
        for (int i = 0; i <= this.panelIndex; i++) {
            if (this.panels[i].kind == targetId) {
                foundIdx = i;
            }
        }
        if (foundIdx < 0) {
            // Opening a new screen hides the arrows of the panel underneath and pushes a fresh
            // MenuScreen built with its kind and depth.
            if (this.panelIndex >= 0) {
                this.panels[this.panelIndex].showArrows = false;
            }
            this.panelIndex++;
            this.screenId = targetId;
            this.panels[this.panelIndex] = new MenuScreen(targetId, this.panelIndex);
        } else {
            // Returning to a screen already on the stack drops every panel above it.
            for (int j = foundIdx + 1; j < 10; j++) {
                this.panels[j] = null;
            }
            this.panelIndex = foundIdx;
            int prevKind = this.screenId;
            this.screenId = targetId;
            int savedSel = this.panels[this.panelIndex].selectedIndex;
            this.panels[this.panelIndex].setupItems();
            // When coming from screen 45 the selection chosen by setupItems is kept instead of the
            // saved one.
            if (prevKind != 45) {
                this.panels[this.panelIndex].selectedIndex = savedSel;
            }
            this.panels[this.panelIndex].painted = true;
            this.panels[this.panelIndex].showArrows = true;
            this.needsFullRepaint = true;
        }
        this.layoutDirty = true;
    }

    public final void setTopLabel(int stringId) {
        // The info layer is repainted only when the text id changes.
        if (stringId != this.topLabel) {
            this.needsInfoRepaint = true;
        }
        this.topLabel = stringId;
    }

    public final void setBottomLabel(int stringId, int value, int unused) {
        // A new value with the same text id does not raise the repaint flag, so the number shown
        // changes only with the next info repaint.
        if (stringId != this.bottomLabel) {
            this.needsInfoRepaint = true;
        }
        this.bottomLabel = stringId;
        this.bottomValue = value;
    }

    public final void showBottomLabel(int stringId) {
        // Shows a text without a number; -1 hides the label.
        this.setBottomLabel(stringId, -1, -1);
    }

    /**
     * A slot whose edge is anywhere other than slotMinY starts rising (state 3); one already at
     * slotMinY is marked raised (0). Out-of-range slots are ignored.
     */
    public final void toggleSlot(int slot) {
        if (slot < 0) {
            return;
        }
        if (slot >= PokerGame.slotStates.length) {
            return;
        }
        if (this.slotY[slot] != PokerGame.slotMinY[slot]) {
            PokerGame.slotStates[slot] = 3;
        } else {
            PokerGame.slotStates[slot] = 0;
        }
    }

    /**
     * Hides every open panel and marks it, so resumePanels restores only these and leaves panels
     * opened since then alone.
     */
    public final void pausePanels() {
        for (int i = 0; i < 10; i++) {
            if (this.panels[i] != null) {
                this.panels[i].hiddenByPause = true;
                this.panels[i].painted = false;
            }
        }
    }

    public final void resumePanels() {
        for (int i = 0; i < 10; i++) {
            if (this.panels[i] != null && this.panels[i].hiddenByPause) {
                this.panels[i].painted = true;
                this.panels[i].hiddenByPause = false;
            }
        }
    }

    public final void updateAllSlots() {
        for (int i = 0; i < PokerGame.slotStates.length; i++) {
            this.updateSlot(i);
        }
    }

    /**
     * Starts lowering a slot (state 1) unless its edge is already at slotMaxY, in which case it is
     * marked resting (2); out-of-range slots are ignored.
     */
    public final void updateSlot(int slot) {
        if (slot < 0) {
            return;
        }
        if (slot >= PokerGame.slotStates.length) {
            return;
        }
        if (this.slotY[slot] != PokerGame.slotMaxY[slot]) {
            PokerGame.slotStates[slot] = 1;
        } else {
            PokerGame.slotStates[slot] = 2;
        }
    }

    /**
     * Snaps a slot to resting at once with no animation; slot must be 0 to 3, as it is not
     * range-checked.
     */
    public final void resetSlot(int slot) {
        PokerGame.slotStates[slot] = 2;
        this.slotY[slot] = PokerGame.slotMaxY[slot];
    }

    /**
     * A slot counts as idle only when raised and resting; an index outside the table also counts
     * as idle.
     */
    public static boolean isSlotIdle(int slot) {
        if (slot >= 0 && slot < PokerGame.slotStates.length) {
            return PokerGame.slotStates[slot] == 0;
        }
        return true;
    }

    /**
     * Per-frame step: reacts to canvas pause and show, holds frozen states while a dialog is up,
     * starts pending preloads, applies a queued screen, then runs the current state.
     */
    public void update() {
        // paused is a one-shot flag consumed here; every open panel also stops animating.
        if (GameCanvas.paused) {
            if (this.panelIndex >= 0) {
                this.panels[this.panelIndex].pressCounter = -2;
            }
            GameCanvas.paused = false;
            for (int i = 0; i < 10; i++) {
                if (this.panels[i] != null) {
                    this.panels[i].animating = false;
                }
            }
            // Only the first pause since the canvas was last shown takes effect.
            if (!this.dialogShown) {
                switch (this.state) {
                    case 1:
                    case 6:
                        this.overlayShown = true;
                        this.dialogShown = true;
                        GameCanvas.setSoftKey(115, 0);
                        break;
                    case 2:
                        this.pendingExit = true;
                        this.dialogShown = true;
                        break;
                    case 3:
                        if (GameState.autoPlay) {
                            this.changeScreen(15);
                            this.dialogShown = true;
                            return;
                        }
                        break;
                    case 7:
                        this.dialogShown = true;
                        break;
                    default:
                        break;
                }
            }
        } else if (GameCanvas.shown) {
            if (this.panelIndex >= 0) {
                this.panels[this.panelIndex].pressCounter = -2;
            }
            GameCanvas.clearKeys();
            GameCanvas.shown = false;
            this.needsFullRepaint = true;
            this.needsBackgroundRepaint = true;
            this.needsInfoRepaint = true;
            if (this.state == 6 || this.state == 1) {
                this.overlayShown = true;
                GameCanvas.setSoftKey(115, 0);
            }
            this.dialogShown = false;
        }
        // With a dialog up states 1, 2, 6 and 7 do no work this frame; state 3 continues.
        if (this.dialogShown) {
            switch (this.state) {
                case 1:
                case 2:
                case 6:
                case 7:
                    return;
                default:
                    break;
            }
        }
        // During the preload (state 2) pendingExit is held; once in state 3 it is cleared and,
        // under autoPlay, screen 15 opens.
        if (this.pendingExit) {
            switch (this.state) {
                case 2:
                    break;
                case 3:
                    this.pendingExit = false;
                    if (GameState.autoPlay) {
                        this.changeScreen(15);
                        return;
                    }
                    break;
                default:
                    this.pendingExit = false;
                    break;
            }
        }
        // While images are pending, a preload starts unless all of them are already loaded; then
        // the state moves to 2.
        if ((this.state == 3 || this.state == 6) && this.pendingImageIds != null && !GameState.loading) {
            if (!GameState.imagesLoaded(this.pendingImageIds)) {
                // Images not in the list are released before loading starts; state 2 then runs the
                // load one step per frame.
                GameState.releaseUnused(this.pendingImageIds);
                GameState.startPreload(this.pendingImageIds);
                this.setState(2);
                // Sound 2 plays when the preload starts from a screen whose top panel is of kind
                // 1.
                if (SoundPlayer.soundsEnabled && this.panels[this.panelIndex].kind == 1) {
                    GameCanvas.soundPlayer.playOnce(2);
                }
                return;
            }
            // Everything is loaded, so the list is dropped and the check is not repeated.
            this.pendingImageIds = null;
        }
        if (this.layoutDirty) {
            this.layoutDirty = false;
        }
        if (this.pendingScreen != -1) {
            // A queued screen replaces the normal state work for this frame; a top panel with
            // layoutType 0 is hidden first.
            if (this.panels[this.panelIndex].layoutType == 0) {
                this.panels[this.panelIndex].painted = false;
            }
            this.changeScreen(this.pendingScreen);
            this.pendingScreen = -1;
            if (this.pendingAction) {
                this.panels[this.panelIndex].handleCommand(15, null);
                this.pendingAction = false;
            }
            return;
        }
        switch (this.state) {
            case 1:
                // While the overlay is up the title phases stop; dismissing it restarts
                // lastTickTime so the paused time is not counted in phase 1.
                if (this.overlayShown) {
                    if (GameCanvas.isPressed(131088) != 0) {
                        this.overlayShown = false;
                        this.lastTickTime = StallMonitor.getGameTime();
                        this.needsFullRepaint = true;
                        GameCanvas.setSoftKey(238, 0);
                    }
                    return;
                }
                // The key ends the current phase early: phaseTimer 0 becomes -1 after the
                // decrement, and in phase 1 timerAccum starts at 10000 so any further elapsed time
                // passes the limit.
                if (GameCanvas.isPressed(131088) != 0) {
                    this.phaseTimer = 0;
                    this.timerAccum = 10000L;
                }
                // Phase 1 is timed by game time; the other phases count frames.
                if (this.phase == 1) {
                    long now = StallMonitor.getGameTime();
                    this.timerAccum = this.timerAccum + (now - this.lastTickTime);
                    this.lastTickTime = now;
                }
                this.phaseTimer--;
                // Trace: phase -1 with phaseTimer 0 ends on the first frame and phase 0 gets 30
                // frames, ending 31 frames later; phase 1 then runs until more than 10000 of game
                // time has passed, and its end switches to state 3.
                if ((this.phase != 1 && this.phaseTimer < 0) || (this.phase == 1 && this.timerAccum > 10000L)) {
                    if (this.phase != 1) {
                        this.phase++;
                        this.phaseTimer = PokerGame.stageDurations[this.phase];
                        this.needsFullRepaint = true;
                        // Entering phase 1 starts its clock from zero and plays sound 1, first
                        // enabling the player if the sound option is on.
                        if (this.phase == 1) {
                            this.timerAccum = 0L;
                            this.lastTickTime = StallMonitor.getGameTime();
                            if (SoundPlayer.soundsEnabled) {
                                if (GameState.soundEnabled) {
                                    GameCanvas.soundPlayer.setEnabled(true);
                                }
                                GameCanvas.soundPlayer.playOnce(1);
                            }
                        }
                        GameCanvas.setSoftKey(238, 0);
                        return;
                    }
                    this.setState(3);
                    GameCanvas.setSoftKey(-1, 0);
                    return;
                }
                return;
            case 2:
                // Each update runs one preload step while loading; paint meanwhile draws only the
                // progress bar.
                if (GameState.loading) {
                    GameState.showHint = true;
                    GameState.preloadStep();
                    return;
                }
                // Cleared so the next state-3 update does not start the same preload again.
                this.pendingImageIds = null;
                this.refreshBars();
                // If introImageIds are all done, state 6 is set directly, skipping setState, so its
                // setup in setState does not run.
                if (GameState.imagesLoaded(PokerGame.introImageIds)) {
                    this.state = 6;
                    break;
                }
                this.setState(3);
                break;
            case 3: {
                // Slide the slot panels towards their target positions, one at a time
                int animCount = 0;
                // Rising slots are scanned from the last slot down; animCount makes only the first
                // one found move this frame, so raises run one slot at a time.
                for (int i = PokerGame.slotStates.length - 1; i >= 0; i--) {
                    if (PokerGame.slotStates[i] == 3) {
                        this.animating = true;
                        this.needsFullRepaint = true;
                        animCount++;
                        if (this.slotY[i] >= PokerGame.slotMinY[i] && animCount == 1) {
                            // Each move covers a fifth of the slot's travel, at least 1 pixel:
                            // slot 0 moves (269-61)/5 = 41, slot 1 (107-61)/5 = 9, so slot 0 goes
                            // 269, 228, 187, 146, 105, 64 and then clamps at 61.
                            int step = (PokerGame.slotMaxY[i] - PokerGame.slotMinY[i]) / 5;
                            if (step < 1) {
                                step = 1;
                            }
                            this.slotY[i] -= step;
                            if (this.slotY[i] <= PokerGame.slotMinY[i]) {
                                this.slotY[i] = PokerGame.slotMinY[i];
                                PokerGame.slotStates[i] = 0;
                                // A slot that just arrived no longer counts, which lets a waiting
                                // slot move on the same frame.
                                animCount--;
                                this.animating = false;
                            }
                        } else if (this.slotY[i] < PokerGame.slotMinY[i] && animCount == 1) {
                            int step = (PokerGame.slotMaxY[i] - PokerGame.slotMinY[i]) / 5;
                            if (step < 1) {
                                step = 1;
                            }
                            this.slotY[i] += step;
                            if (this.slotY[i] >= PokerGame.slotMinY[i]) {
                                this.slotY[i] = PokerGame.slotMinY[i];
                                PokerGame.slotStates[i] = 0;
                                animCount--;
                                this.animating = false;
                            }
                        }
                    }
                }
                // Lowering slots come second and share animCount, so a slot moves down only on
                // frames when no rising slot moved.
                for (int k = 0; k < PokerGame.slotStates.length; k++) {
                    if (PokerGame.slotStates[k] == 1) {
                        this.animating = true;
                        this.needsFullRepaint = true;
                        animCount++;
                        if (this.slotY[k] <= PokerGame.slotMaxY[k] && animCount == 1) {
                            int step = (PokerGame.slotMaxY[k] - PokerGame.slotMinY[k]) / 5;
                            if (step < 1) {
                                step = 1;
                            }
                            this.slotY[k] += step;
                            if (this.slotY[k] >= PokerGame.slotMaxY[k]) {
                                this.slotY[k] = PokerGame.slotMaxY[k];
                                PokerGame.slotStates[k] = 2;
                                animCount--;
                                this.animating = false;
                            }
                        }
                    }
                }
                if (animCount == 0) {
                    this.animating = false;
                }
                // The top panel gets input only when no slot is sliding; during a slide only the
                // info layer is refreshed.
                if (!this.animating) {
                    this.panels[this.panelIndex].processInput();
                } else {
                    this.needsInfoRepaint = true;
                }
                // The top panel's own update runs while it is not active.
                if (!this.panels[this.panelIndex].active) {
                    this.panels[this.panelIndex].update();
                }
                if (PokerGame.cityMap == null) {
                    PokerGame.cityMap = new GameMapView();
                    // Sprites are added only when graphics are enabled; the map object is created
                    // either way.
                    if (GameState.graphicsEnabled) {
                        PokerGame.cityMap.populateSprites();
                    }
                }
                // These screens have no city map; for the rest it is shown unless a dialog is up.
                switch (this.screenId) {
                    case 0:
                    case 21:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        return;
                    default:
                        if (!this.dialogShown) {
                            PokerGame.cityMap.update();
                        }
                        return;
                }
            }
            case 6: {
                // Same overlay handling as the title phases.
                if (this.overlayShown) {
                    if (GameCanvas.isPressed(131088) != 0) {
                        this.overlayShown = false;
                        this.needsFullRepaint = true;
                        GameCanvas.setSoftKey(238, 0);
                    }
                    return;
                }
                // The key skips the rest of the intro by jumping to step 7.
                if (GameCanvas.isPressed(131088) != 0) {
                    this.subState = 7;
                }
                this.delayCounter--;
                if (this.delayCounter <= 0) {
                    this.needsFullRepaint = true;
                    this.delayCounter = 1;
                    // From step 2 on, image 25 cycles through frames 0 to frameLimit, one per
                    // frame.
                    if (this.subState >= 2) {
                        this.frameIndex++;
                        if (this.frameIndex > this.frameLimit) {
                            this.frameIndex = 0;
                        }
                    }
                    switch (this.subState) {
                        case 0: {
                            // Step 0 raises image 23 and moves both other images up 2 pixels a
                            // frame; from 104 it reaches 58 after 23 frames, then holds for 15
                            // frames before step 1.
                            if (this.panelTopY == 58) {
                                this.counter--;
                                if (this.counter <= 0) {
                                    this.subState = 1;
                                }
                                return;
                            }
                            this.panelTopY -= 2;
                            this.iconY -= 2;
                            this.bgY -= 2;
                            if (this.panelTopY <= 58) {
                                this.panelTopY = 58;
                                this.counter = 15;
                            }
                            return;
                        }
                        case 1: {
                            // Step 1: image 21 moves left by randomBelow(3) + 1 and image 22 by 1
                            // every fifth frame; the first move comes at once because counter is
                            // left at zero by step 0.
                            this.counter--;
                            if (this.counter <= 0) {
                                this.counter = 5;
                                this.iconX -= GameState.randomBelow(3) + 1;
                                this.bgX--;
                            }
                            // Once image 22 reaches x 97, step 2 is prepared: image 24 starts with
                            // its bottom edge at y 42, image 25 is split into 3 frames and image
                            // 26 into 8.
                            if (this.bgX <= 97) {
                                this.slideY = 42 - GameState.images[24].getHeight();
                                this.slideHeight = GameState.images[24].getHeight();
                                this.subState = 2;
                                this.counter = 10;
                                this.frameIndex = 0;
                                this.frameLimit = 3;
                                this.frameStepY = GameState.images[25].getHeight() / this.frameLimit;
                                this.scrollIndex = 0;
                                this.frameTotal = 8;
                                this.frameHeight = GameState.images[26].getHeight() / this.frameTotal;
                                this.slideStep = 15;
                            }
                            return;
                        }
                        case 2: {
                            // counter is not reset here, so after the first 10 frames the slide
                            // moves 10 pixels on every frame.
                            this.counter--;
                            if (this.counter <= 0) {
                                this.slideY = this.slideY + 10;
                                // visibleH is the gap between the bottom of image 24 and y 88; the
                                // image-26 frame follows it in 15-pixel bands: gap 30 gives 0, 15
                                // gives 1, 1 to 14 gives 2, and larger gaps give 0 or less.
                                int visibleH = 88 - (this.slideY + this.slideHeight);
                                if (this.scrollIndex >= this.frameTotal) {
                                    this.counter = 10;
                                    this.subState = 5;
                                    return;
                                }
                                // After the bottom passes y 88 the frame advances one per frame,
                                // and reaching frameTotal (8) moves to step 5.
                                if (visibleH <= 0) {
                                    this.scrollIndex = this.scrollIndex + 1;
                                } else {
                                    this.scrollIndex = 2 - (visibleH / this.slideStep);
                                }
                            }
                            return;
                        }
                        case 5: {
                            // Step 5 waits 10 frames, then step 6 holds for 80 frames while paint
                            // also shows text 569.
                            this.counter--;
                            if (this.counter <= 0) {
                                this.subState = 6;
                                this.counter = 80;
                            }
                            return;
                        }
                        case 6: {
                            this.counter--;
                            if (this.counter <= 0) {
                                this.subState = 7;
                            }
                            return;
                        }
                        // Sub-state 7, reachable also by key 131088, opens panel 17 and queues
                        // careerImageIds for the image check in update.
                        case 7: {
                            // Opens panel 17 showing text 611; setState(3) then runs setupItems on
                            // it before it receives command 15.
                            this.openPanel(17, 611, -1, -1);
                            this.pendingImageIds = PokerGame.careerImageIds;
                            this.setState(3);
                            this.panels[this.panelIndex].handleCommand(15, null);
                            return;
                        }
                        default:
                            return;
                    }
                }
                return;
            }
            case 7: {
                // Loading sequence, one step per frame
                switch (this.menuCursor) {
                    case 0:
                        // Step 0 loads the digit font and checks the stores.
                        GameCanvas.digitFont = new BitmapFont(0, "/pokerfont.font");
                        GameState.checkStores();
                        break;
                    case 1:
                        GameCanvas.menuFont = new BitmapFont(1, "/menufont.font");
                        // Spacing is set only after both fonts exist; the digit font becomes the
                        // canvas font.
                        GameCanvas.digitFont.charSpacing = -1;
                        GameCanvas.setFont(GameCanvas.digitFont);
                        GameCanvas.menuFont.charSpacing = 1;
                        break;
                    case 2:
                        GameState.loadOptions();
                        GameState.loadHighScores();
                        break;
                    case 3:
                        GameState.ensureImage(74);
                        break;
                    case 4:
                        GameState.ensureImage(75);
                        break;
                    case 5:
                        // Code 571 (no language chosen yet) loads the font for 491 instead.
                        GameCanvas.loadFontForLanguage((GameState.languageCode == 571) ? 491 : GameState.languageCode);
                        GameCanvas.initLanguageTables();
                        // From here the menu font shares the digit font's text table.
                        GameCanvas.menuFont.texts = GameCanvas.digitFont.texts;
                        break;
                    case 6:
                        GameState.ensureImage(PokerGame.menuImageIds[KeyIndex.title]);
                        GameState.ensureImage(57);
                        PokerGame.buttonHeight = GameState.images[PokerGame.menuImageIds[KeyIndex.title]].getHeight();
                        break;
                    case 7:
                        GameState.loadGame();
                        break;
                    case 8:
                        Settings.initTables();
                        break;
                    case 9:
                        GameCanvas.initLanguageTables();
                        if (GameState.graphicsEnabled && PokerGame.cityMap != null) {
                            PokerGame.cityMap.populateSprites();
                        }
                        break;
                    case 10:
                        GameState.saveOptions();
                        GameState.saveHighScores();
                        break;
                    case 11:
                        // Screen 30 opens when a language is set and 31 otherwise; layoutDirty is
                        // cleared so paint can draw it at once. Without sound, changeScreen turns
                        // 30 into screen 0.
                        this.changeScreen((GameState.languageCode != 571) ? 30 : 31);
                        GameState.showHint = true;
                        this.layoutDirty = false;
                        break;
                    case 12:
                        // The sound player is created muted.
                        if (!GameCanvas.soundPresent) {
                            SoundPlayer.soundsEnabled = false;
                            break;
                        }
                        SoundPlayer.soundsEnabled = true;
                        GameCanvas.soundPlayer = GameCanvas.getSoundPlayer();
                        GameCanvas.soundPlayer.setEnabled(false);
                        break;
                    case 13:
                        // Last step: loading ends in state 3 with the hint off and graphics
                        // enabled.
                        this.setState(3);
                        GameState.showHint = false;
                        GameState.graphicsEnabled = true;
                        break;
                    default:
                        break;
                }
                // Advances after every frame, so the steps run in order 0 to 13, one per update.
                this.menuCursor++;
                break;
            }
            default:
                return;
        }
        // Only states 2 and 7 reach this point; the other states return earlier.
        this.needsFullRepaint = true;
    }

    public final void drawBottomBar(Graphics gfx) {
        // Month names are texts 88 (January) to 99.
        int monthText = 88 + GameState.current.month - 1;
        // Four bytes hold the formatted day number.
        byte[] dayBytes = new byte[4];
        GameCanvas.digitFont.centered = true;
        GameCanvas.digitFont.formatInt(GameState.current.dayOfMonth, dayBytes, 0);
        GameCanvas.digitFont.drawBytes(gfx, 25, 200, dayBytes, 0);
        // The month name starts 4 pixels less than a line below the day, and the dot grid starts
        // one pixel below it.
        int y = 200 + (GameCanvas.digitFont.lineHeight - 4);
        GameCanvas.digitFont.drawBytes(gfx, 25, y, GameCanvas.digitFont.getTextBytes(monthText), 0);
        GameCanvas.digitFont.centered = false;
        y = y + (GameCanvas.digitFont.lineHeight + 1);
        gfx.setColor(10526880);
        // A 22 by 19 grey box behind the grid: 7 columns at a 3-pixel pitch span 21 pixels from x
        // 15, and 6 rows span 18.
        gfx.fillRect(14, y, 22, 19);
        // Grid of dots: passed days red, today blue, the rest grey
        int dot = 0;
        for (int line = 0; line < 6; line++) {
            // Only the first row starts at the offset from countdownDays; rows hold up to 7 dots, at
            // most 6 rows.
            int cell = (line == 0) ? GameState.current.countdownDays() : 0;
            for (; cell <= 6 && dot < GameState.current.daysInMonth(); dot++, cell++) {
                // dayOfMonth is 1-based, hence the +1.
                if (dot + 1 < GameState.current.dayOfMonth) {
                    gfx.setColor(16711680);
                } else if (dot + 1 == GameState.current.dayOfMonth) {
                    gfx.setColor(255);
                } else {
                    gfx.setColor(13882323);
                }
                // Each dot is 2 by 2 on a 3-pixel pitch: cell 0 of row 0 sits at (15, y + 1), cell
                // 6 of row 5 at (33, y + 16).
                gfx.fillRect(15 + cell * 3, 1 + y + line * 3, 2, 2);
            }
        }
        y += 20;
        // The year, formatted without the grouping option, goes through phrases[1] into text 217,
        // centred under the grid.
        GameCanvas.digitFont.formatIntGrouped(GameState.current.year, this.textBuffer, false, 0);
        GameCanvas.digitFont.phrases[1] = this.textBuffer;
        GameCanvas.digitFont.centered = true;
        GameCanvas.digitFont.drawText(gfx, 25, y, 217, 0);
        GameCanvas.digitFont.centered = false;
    }

    /**
     * Draws the current frame; the repaint flags decide which parts are redrawn.
     */
    public void paint(Graphics g) {
        // Nothing is drawn between a screen change and the next update.
        if (this.layoutDirty) {
            return;
        }
        // While loading, only the progress bar is drawn and the repaint flags stay set, so
        // everything is redrawn afterwards.
        if (GameState.loading) {
            GameState.drawProgressBar(g);
            return;
        }
        if (this.needsBackgroundRepaint) {
            // Screens without the map get a black screen with the title image, except screens 30,
            // 31 and 26, and image 74 above the bottom text line; needsFullRepaint is raised so
            // their panels are drawn over it. Screen 17 gets the theme fill.
            if (this.state == 3) {
                switch (this.screenId) {
                    case 0:
                    case 16:
                    case 21:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        this.needsFullRepaint = true;
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.screenId != 30 && this.screenId != 31 && this.screenId != 26) {
                            // Anchor 17 is HCENTER | TOP, 33 below is HCENTER | BOTTOM, 20 is TOP
                            // | LEFT and 3 is HCENTER | VCENTER.
                            g.drawImage(GameState.images[PokerGame.menuImageIds[KeyIndex.title]], GameCanvas.screenWidth >> 1, 2, 17);
                        }
                        g.drawImage(GameState.images[74], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 2 - GameCanvas.renderer.lineHeight, 33);
                        break;
                    case 17:
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.setColor(PokerGame.colorTable[GameState.theme][3]);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    default:
                        break;
                }
            }
            this.needsBackgroundRepaint = false;
        }
        // For map screens the map is drawn on every state-3 frame, not only when a flag is set.
        if (this.state == 3) {
            switch (this.screenId) {
                case 0:
                case 16:
                case 17:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    break;
                default: {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    int r = 269;
                    // The map ends at the highest slot still in view, 62 px below its top; with
                    // none raised it uses 269, so clipHeight 207, capped at viewportHeight.
                    for (int idx = 0; idx < this.slotY.length; idx++) {
                        if (this.slotY[idx] < r && PokerGame.slotStates[idx] != 2 && this.slotY[idx] != PokerGame.slotMaxY[idx]) {
                            r = this.slotY[idx];
                        }
                    }
                    // clipBottom equals the chosen edge; past the viewport height the clip is
                    // capped with its bottom at 231.
                    GameMapView.clipHeight = r - 62;
                    GameMapView.clipBottom = 62 + GameMapView.clipHeight;
                    if (GameMapView.clipHeight > GameMapView.viewportHeight) {
                        GameMapView.clipHeight = GameMapView.viewportHeight;
                        GameMapView.clipBottom = 231;
                    }
                    if (GameMapView.clipHeight > 0) {
                        // With a dialog up the whole map is marked for redrawing.
                        if (this.dialogShown) {
                            PokerGame.cityMap.markDirty();
                        }
                        PokerGame.cityMap.paint(g);
                    }
                    break;
                }
            }
        }
        // Map screens get the 50-pixel left column: black fill, a bar in an 85-pixel area, three
        // resource bars at y 126, 154 and 182, the theme icons, the coin total, labels, the rank
        // and the calendar.
        if (this.needsInfoRepaint) {
            switch (this.screenId) {
                case -1:
                case 0:
                case 16:
                case 17:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 46:
                case 47:
                case 48:
                case 49:
                    break;
                default: {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, 50, GameCanvas.screenHeight);
                    g.setColor(this.barColor);
                    // The bar grows upward with its bottom fixed at y 86: a height of 85 starts at
                    // y 1.
                    g.fillRect(6, 1 + (85 - this.barHeight), 40, this.barHeight);
                    // Recomputed on every info repaint, so prevBarWidths is only updated by
                    // refreshBars.
                    this.barWidths = GameState.scaleCosts(GameState.resources, 35);
                    g.setColor(44799);
                    for (int chipIdx = 0; chipIdx < 3; chipIdx++) {
                        g.fillRect(7, 126 + chipIdx * 28, this.barWidths[chipIdx], 5);
                    }
                    int topHeight = GameState.images[PokerGame.iconIndexTable[GameState.theme][0]].getHeight();
                    int bottomHeight = GameState.images[PokerGame.iconIndexTable[GameState.theme][2]].getHeight();
                    g.drawImage(GameState.images[PokerGame.iconIndexTable[GameState.theme][0]], 0, 0, 20);
                    g.drawImage(GameState.images[PokerGame.iconIndexTable[GameState.theme][1]], 0, topHeight, 20);
                    g.drawImage(GameState.images[PokerGame.iconIndexTable[GameState.theme][2]], 0, GameCanvas.screenHeight - bottomHeight, 20);
                    GameCanvas.digitFont.centered = true;
                    for (int i = 0; i < 3; i++) {
                        // Texts 1 to 3 are drawn centred at x 24, two pixels above their bars.
                        GameCanvas.digitFont.drawBytes(g, 24, 126 + i * 28 - GameCanvas.digitFont.lineHeight - 2, GameCanvas.digitFont.texts[i + 1], 0);
                    }
                    GameCanvas.digitFont.centered = false;
                    // The coin total, formatted with the grouping option, is inserted into text
                    // 39.
                    GameCanvas.digitFont.formatIntGrouped(GameState.current.totalCoins(), this.textBuffer, true, 0);
                    GameCanvas.digitFont.phrases[1] = this.textBuffer;
                    // The constructor sets infoTextY to 2.
                    GameCanvas.digitFont.drawText(g, 5, this.infoTextY, 39, 0);
                    if (this.topLabel != -1) {
                        GameCanvas.menuFont.centered = true;
                        int savedWidth = GameCanvas.menuFont.maxWidth;
                        GameCanvas.menuFont.maxWidth = GameCanvas.screenWidth;
                        // x (screenWidth + 51) / 2 is the centre of the area right of the column;
                        // the width limit is widened to the screen for this text and restored
                        // after.
                        GameCanvas.menuFont.drawText(g, (GameCanvas.screenWidth + 51) >> 1, 24, this.topLabel, 0);
                        GameCanvas.menuFont.maxWidth = savedWidth;
                        GameCanvas.menuFont.centered = false;
                    }
                    if (this.bottomLabel != -1) {
                        GameCanvas.digitFont.centered = true;
                        if (this.bottomLabel == 598) {
                            GameCanvas.digitFont.formatIntGrouped(this.bottomValue, MenuScreen.buffer, true, 0);
                        } else {
                            GameCanvas.digitFont.formatInt(this.bottomValue, MenuScreen.buffer, 0);
                        }
                        GameCanvas.digitFont.phrases[1] = MenuScreen.buffer;
                        GameCanvas.digitFont.drawText(g, (GameCanvas.screenWidth + 51) >> 1, 42, this.bottomLabel, 0);
                        GameCanvas.digitFont.centered = false;
                    }
                    // The text for the current tier is inserted into text 601, which is drawn
                    // against the right edge.
                    int limit = GameState.rankTextIds[GameState.current.tier];
                    GameCanvas.digitFont.phrases[1] = GameCanvas.digitFont.getTextBytes(limit);
                    GameCanvas.digitFont.drawText(g, GameCanvas.screenWidth - GameCanvas.digitFont.getTextWidth(601), this.infoTextY, 601, 0);
                    drawBottomBar(g);
                    break;
                }
            }
            this.needsInfoRepaint = false;
        }
        if (this.needsFullRepaint) {
            switch (this.state) {
                case 1:
                    // Phase 0 shows image 75 centred; phase 1 shows the title image below the
                    // centre and image 74 above it.
                    switch (this.phase) {
                        case 0:
                            g.setColor(0);
                            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            g.drawImage(GameState.images[75], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                            break;
                        case 1: {
                            g.setColor(0);
                            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            Image logo = GameState.images[PokerGame.menuImageIds[KeyIndex.title]];
                            Image title = GameState.images[74];
                            g.drawImage(logo, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + (logo.getHeight() >> 1), 3);
                            g.drawImage(title, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - (title.getHeight() >> 1), 3);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 3: {
                    int slotStart = 0;
                    // A bottom panel of kind 1 is drawn first and left out of the slot loop below.
                    if (this.panels[0].kind == 1) {
                        if (this.panels[0].painted) {
                            this.panels[0].paint(g);
                        }
                        slotStart++;
                    }
                    // Panels are drawn from the bottom of the stack up, each over any raised
                    // strips of its slots.
                    PokerGame.painting = false;
                    for (int pi = slotStart; pi < 10; pi++) {
                        if (this.panels[pi] == null) {
                            continue;
                        }
                        for (int ai = 0; ai < this.panels[pi].slots.length; ai++) {
                            int slot = this.panels[pi].slots[ai];
                            // Slots whose edge is stopped above max get a highlight line and fill
                            // below them under the panel that owns them, unless it is hidden.
                            if (slot >= 0 && this.panels[pi].painted && PokerGame.slotStates[slot] != 2 && PokerGame.slotStates[slot] != 1 && this.slotY[slot] != PokerGame.slotMaxY[slot]) {
                                g.setColor(16506240);
                                g.fillRect(51, this.slotY[slot], GameCanvas.screenWidth, 1);
                                g.setColor(PokerGame.colorTable[GameState.theme][3]);
                                // The strip runs from just below the edge down to slotMaxY, with
                                // the highlight line on the edge.
                                g.fillRect(51, this.slotY[slot] + 1, GameCanvas.screenWidth, PokerGame.slotMaxY[slot] - this.slotY[slot]);
                            }
                        }
                        if (this.panels[pi].painted) {
                            this.panels[pi].paint(g);
                        }
                    }
                    // Slots sliding down are drawn after all panels, so their strip covers
                    // whatever panel lies under it.
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    for (int gi = 0; gi < PokerGame.slotStates.length; gi++) {
                        if (PokerGame.slotStates[gi] == 1) {
                            g.setColor(16506240);
                            g.fillRect(51, this.slotY[gi], GameCanvas.screenWidth, 1);
                            g.setColor(PokerGame.colorTable[GameState.theme][3]);
                            g.fillRect(51, this.slotY[gi] + 1, GameCanvas.screenWidth, PokerGame.slotMaxY[gi] - this.slotY[gi]);
                        }
                    }
                    break;
                }
                case 6: {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Before step 2 the scene is a red area with images 22, 21 and 23; from step 2
                    // on the image-25 frame, a fill below it, the sliding image 24 and the
                    // image-26 frame.
                    if (this.subState < 2) {
                        g.setColor(16711680);
                        g.fillRect(0, 42, GameState.images[23].getWidth(), 104);
                        g.drawImage(GameState.images[22], this.bgX, this.bgY, 20);
                        g.drawImage(GameState.images[21], this.iconX, this.iconY, 20);
                        g.drawImage(GameState.images[23], 0, this.panelTopY, 20);
                    } else {
                        g.drawImage(GameState.images[25], 0, 42 - (this.frameIndex * this.frameStepY), 20);
                        g.setColor(8689101);
                        g.fillRect(0, 42 + this.frameStepY, GameState.images[25].getWidth(), 62 - this.frameStepY);
                        // Image 24 is clipped to the area above y 88, so it vanishes as it slides
                        // past.
                        if (this.slideY < 88) {
                            g.setClip(0, this.slideY, GameCanvas.screenWidth, 88 - this.slideY);
                            g.drawImage(GameState.images[24], 38, this.slideY, 20);
                        }
                        if (this.subState == 2 && this.scrollIndex < this.frameTotal) {
                            g.setClip(30, 66, GameCanvas.screenWidth, this.frameHeight);
                            g.drawImage(GameState.images[26], 30, 66 - (this.scrollIndex * this.frameHeight), 20);
                        }
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    // Black bands above y 42 and from y 104 down frame the scene and hide images
                    // moving outside it; the texts are drawn on the bands.
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, 42);
                    g.fillRect(0, 104, GameCanvas.screenWidth, GameCanvas.screenHeight - 104);
                    GameCanvas.menuFont.drawText(g, 0, 42 - (this.textLine * GameCanvas.menuFont.lineHeight), 568, 0);
                    if (this.subState >= 6) {
                        GameCanvas.menuFont.drawText(g, 0, 104, 569, 0);
                    }
                    break;
                }
                case 7:
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawImage(GameState.images[69], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    // The progress bar uses 13 as its total and menuCursor as progress.
                    GameState.drawProgress(g, 13, this.menuCursor, false);
                    break;
                default:
                    break;
            }
            this.needsFullRepaint = false;
        }
        // The overlay and hint are drawn on every call, whatever the flags, so they stay on top.
        if (this.overlayShown) {
            // Text 51 is centred on screen inside a box with 6 pixels of padding on each side.
            int msgX = (GameCanvas.screenWidth - GameCanvas.menuFont.getTextWidth(51)) >> 1;
            int msgY = (GameCanvas.screenHeight - GameCanvas.menuFont.lineHeight) >> 1;
            PokerGame.drawRoundedPanel(g, msgX - 6, msgY - 6, GameCanvas.menuFont.getTextWidth(51) + 12, GameCanvas.menuFont.lineHeight + 12);
            GameCanvas.menuFont.drawText(g, msgX, msgY, 51, 0);
        }
        if (this.showHint && !this.dialogShown) {
            // Text 488 is centred in the area right of the 51-pixel column, at y 156.
            int hintX = 51 + ((GameCanvas.screenWidth - 51) >> 1) - (GameCanvas.menuFont.getTextWidth(488) >> 1);
            int hintY = 156 - (GameCanvas.menuFont.lineHeight >> 1);
            GameCanvas.menuFont.drawText(g, hintX, hintY, 488, 0);
        }
    }

    /**
     * Result codes, in priority order: 4 top rank, 11 all bars empty or game over, 3 no coins, 9
     * the year 1990, 1 a caught crew member or score at least 1500, 2 all bars full, 10 first
     * time at rank 2, then one-time checks 7, 12, 5, 6, else 0.
     */
    public final int evaluateRoundResult() {
        int total = 0;
        // allLow holds when every resource is below 30, allAbove when every resource is at least
        // scale.
        boolean allLow = true;
        boolean allAbove = true;
        for (int i = 0; i < 3; i++) {
            total += GameState.resources[i];
            if (GameState.resources[i] < GameState.scale) {
                allAbove = false;
            }
            if (GameState.resources[i] >= 30) {
                allLow = false;
            }
        }
        if (GameState.current.tier == 5) {
            return 4;
        }
        // Zero total resources or the game-over flag leads to 11, and the game-over flag is
        // cleared on the way.
        if (total != 0 && !GameState.current.gameOver) {
            if (GameState.current.coins <= 0) {
                return 3;
            }
            if (GameState.current.year >= 1990) {
                return 9;
            }
            int score = 0;
            for (int i = 0; i < 3; i++) {
                score += GameState.scores[i];
            }
            // A selected card gives result 1 before the score is checked, leaving heat unchanged.
            if (GameState.current.selectedCard != null) {
                return 1;
            }
            if (score >= 1500) {
                // Heat is 12 per 25 points over 1500, counting the first; 1500 gives 12, 1550
                // gives 36, capped at 120.
                GameState.current.heat = 12 * ((score - 1500) / 25 + 1);
                if (GameState.current.heat > 120) {
                    GameState.current.heat = 120;
                }
                return 1;
            }
            if (allAbove) {
                return 2;
            }
            if (GameState.current.tier >= 2 && !GameState.current.tutorialDone && GameState.current.coins > 0) {
                GameState.current.tutorialDone = true;
                return 10;
            }
            // Each one-shot check consumes its flag whether or not it fires, so a check that fails
            // once is not tried again.
            if (!this.lowChipsChecked) {
                this.lowChipsChecked = true;
                if (score >= 1125) {
                    return 7;
                }
            }
            if (!this.rankChecked) {
                this.rankChecked = true;
                if (allLow) {
                    return 12;
                }
            }
            if (!this.tipChecked) {
                this.tipChecked = true;
                // randomBelow(100) <= 10 fires for 11 of its 101 values, 0..100.
                if (GameState.current.tutorialDone && GameState.randomBelow(100) <= 10) {
                    return 5;
                }
            }
            if (!this.bonusChecked) {
                this.bonusChecked = true;
                // Result 6 needs a locked entry in cards[1] whose threshold has dropped to zero or
                // below.
                for (int i = 0; i < GameState.current.cards[1].size(); i++) {
                    Settings loan = (Settings) GameState.current.cards[1].elementAt(i);
                    if (loan.isLocked && loan.threshold <= 0) {
                        return 6;
                    }
                }
            }
            this.fallbackChosen = true;
            return 0;
        }
        if (GameState.current.gameOver) {
            GameState.current.gameOver = false;
        }
        return 11;
    }

    /**
     * Draws a black box with rounded corners and a white line one pixel inside each edge, taking
     * the corners from image 57; half is half the image width.
     */
    public static void drawRoundedPanel(Graphics gfx, int x, int y, int w, int h) {
        Image img = GameState.images[57];
        int bw = img.getWidth();
        int half = bw >> 1;
        gfx.setColor(0);
        // Two overlapping fills form a cross that leaves the four corner squares to the image.
        gfx.fillRect(x + half, y, w - 2 * half, h);
        gfx.fillRect(x, y + half, w, h - 2 * half);
        gfx.setColor(16777215);
        gfx.drawLine(x + half, y + 1, x + w - half, y + 1);
        gfx.drawLine(x + half, y + h - 2, x + w - half, y + h - 2);
        gfx.drawLine(x + 1, y + half, x + 1, y + h - half);
        gfx.drawLine(x + w - 2, y + half, x + w - 2, y + h - half);
        // Corners come from the four quarters of the corner image
        gfx.setClip(x, y, half, half);
        gfx.drawImage(img, x, y, 20);
        gfx.setClip(x + w - half, y, half, half);
        // Right corners draw the image with its right edge on the box edge, so the clip shows its
        // right half.
        gfx.drawImage(img, x + w - bw, y, 20);
        gfx.setClip(x, y + h - half, half, half);
        // Bottom corners draw the image 3 * half above the box bottom, so the clip shows its rows
        // from 2 * half down.
        gfx.drawImage(img, x, y + h - 3 * half, 20);
        gfx.setClip(x + w - half, y + h - half, half, half);
        gfx.drawImage(img, x + w - bw, y + h - 3 * half, 20);
        // The clip is reset to the full screen for later drawing.
        gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws three nested rectangles, each one pixel larger on every side: for x 10 and w 20 they
     * start at 10, 9 and 8 with widths 20, 22 and 24.
     */
    public static void drawBorder(Graphics gfx, int x, int y, int w, int h, int depth) {
        gfx.setColor(0);
        gfx.drawRect(x, y, w, h);
        x--;
        y--;
        w += 2;
        h += 2;
        // The colour changes only at depth 2 or more and again at 3 or more; otherwise the outer
        // rings repeat the previous colour, so depth 1 gives three black rings.
        if (depth >= 2) {
            gfx.setColor(13673016);
        }
        gfx.drawRect(x, y, w, h);
        x--;
        y--;
        w += 2;
        h += 2;
        if (depth >= 3) {
            gfx.setColor(9267995);
        }
        gfx.drawRect(x, y, w, h);
    }

    public final void openPanel(int targetId, int textId, int argMin, int argMax) {
        // Negative bounds default to the text, so openPanel(t, c, -1, -1) selects only c.
        if (argMin < 0) {
            argMin = textId;
        }
        if (argMax < 0) {
            argMax = argMin;
        }
        // changeScreen may return to an existing panel instead of pushing a new one; either way
        // the top panel then gets the text and selection range, and its scroll is recalculated.
        this.changeScreen(targetId);
        int idx = this.panelIndex;
        this.panels[idx].bodyTextId = textId;
        this.panels[idx].selectedMin = argMin;
        this.panels[idx].selectedMax = argMax;
        this.panels[idx].refreshScroll();
        this.needsFullRepaint = true;
    }

    public static void showPopup() {
        HandUtils next;
        // In mode 0 the next screen always gets 1000.
        if (GameState.gameMode == 0) {
            next = new HandUtils(1000);
        } else {
            // The stack follows the rank in chipTargets; without a game 10000 is used.
            next = (GameState.current != null) ? new HandUtils(PokerGame.chipTargets[GameState.current.tier]) : new HandUtils(10000);
        }
        // Hands the new screen to the canvas, with the flag set to true.
        GameCanvas.setNextScreen(next, true);
    }
}
