/*
 * Runs both the level map and the mission in one canvas. On the map, the page of 36 cells holding
 * selectedCell is drawn as a 3-by-3 grid, and fire on an unlocked cell creates or resumes a
 * Mission. keyPressed turns keys into GameConfig.action through GameConfig.keyBindings, and the
 * next drawContent acts on it: moveSelection on the map, handleMovement in a mission. In a
 * mission, each frame advances pending moves, draws the mission, the side counters and the level
 * label. When the mission ends, a result card stays up until a soft key retries or returns to the
 * map. Static helpers turn strings into charset indices and measure or draw them with word wrap.
 */
package dominate.game;

import dominate.GameConfig;
import dominate.logicMIDlet;
import dominate.core.FrameTimer;
import dominate.core.MenuScreen;
import dominate.ui.DefaultCanvas;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends DefaultCanvas {

    /**
     * Set when the right soft key is pressed on the map; only clearExitRequest resets it.
     */
    private boolean exitRequested = false;
    private MenuScreen menu = null;
    private logicMIDlet midlet = null;
    /**
     * Only keyPressed and moveSelection start or stop it: it is stopped when a mission is entered
     * or left, and keyPressed starts it again.
     */
    private FrameTimer frameTimer;
    /**
     * Null until fire is pressed on an unlocked map cell. onMap only turns false after that, so
     * the mission branches of drawContent and keyPressed find it set.
     */
    private Mission mission;
    /**
     * The row is picked by GameConfig.moveDirection. Each row holds eight (dx, dy) pairs, four
     * straight then four diagonal. Each row is the one before it with every pair turned from (dx,
     * dy) to (dy, -dx), so a turn rotates all moves a quarter turn.
     */
    private final int[][] SCREEN_OFFSETS = {{-1, 0, 1, 0, 0, -1, 0, 1, -1, 1, 1, -1, -1, -1, 1, 1}, {0, 1, 0, -1, -1, 0, 1, 0, 1, 1, -1, -1, -1, 1, 1, -1},
        {1, 0, -1, 0, 0, 1, 0, -1, 1, -1, -1, 1, 1, 1, -1, -1}, {0, -1, 0, 1, 1, 0, -1, 0, -1, -1, 1, 1, 1, -1, -1, 1}};
    /**
     * Position in blinkFrames. drawNumber advances it before reading, so the first animated frame
     * is blinkFrames[1], and it wraps after index 4.
     */
    private int blinkIndex = 0;
    private int[] blinkFrames = {0, 1, 2, 1, 0};
    /**
     * Row chosen by sideCount - 2, so a mission must have 2 or 3 sides. The entries are the x
     * positions of the counters.
     */
    private int[][] counterX = {{11, 118, 118}, {11, 62, 118}};
    private byte[][] regionLayout = {{0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 28, 29}, {3, 4, 5, 12, 13, 14, 21, 22, 23, 30, 31, 32}, {6, 7, 8, 15, 16, 17, 24, 25, 26, 33, 34, 35}};
    /**
     * True while the cell map is shown; false while a mission is played or its result card is up.
     */
    private boolean onMap = true;
    /**
     * drawContent sets this once the mission is over. The right soft key clears it, and so does
     * the left soft key after a lost mission.
     */
    private boolean showingResult = false;
    /**
     * Cell index 0 to 35. Cells run three per row, and nine make one map page.
     */
    public int selectedCell = 0;
    /**
     * Set when a new Mission is made from the map; any key pressed during the mission hides it.
     */
    private boolean showLevelLabel = false;
    /**
     * Indexed by a 4-bit value from a cell pattern. 0 leaves the pixel unpainted, 1 takes the
     * region's owner colour, and any other entry is used as the RGB colour itself.
     */
    static int[] pixelColors = {0x0, 0x0, 0x1, 0x1, 0xff0000, 0xff, 0xff00, 0xff0000, 0xff, 0xff00, 0x1, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

    public GameScreen(logicMIDlet midlet, MenuScreen menu) {
        this.menu = menu;
        this.midlet = midlet;
        // The map opens on the highest unlocked cell.
        selectedCell = GameConfig.unlocked;
        frameTimer = new FrameTimer(this, 100);
    }

    public void drawContent(Graphics g) {
        // Once the mission ends, the result card stays up until a soft key clears showingResult.
        if (!onMap && !mission.isActive()) {
            showingResult = true;
        }
        if (showingResult) {
            // The card height gives 22 pixels per side row.
            drawMissionCard(g, 90, 24 + mission.sideCount() * 22);
            drawSoftKeys(g);
            return;
        }

        if (!onMap) {
            // At most one pending move is advanced per painted frame, and only while the mission
            // is not busy.
            if (mission.pendingMoves() != 0 && !mission.isBusy()) {
                mission.advance();
            }
            // The background is drawn first, then the mission, then input is handled, so a move
            // made by handleMovement shows on the next frame.
            drawBackground(g, 0);
            mission.draw(g, -8, 55);
            handleMovement(g);

            // A 13-pixel band at the top for the side counters, with a 1-pixel line under it.
            g.setColor(0x43638b);
            g.fillRect(0, 0, GameConfig.screenWidth, 13);
            g.setColor(0x8b8b8a);
            g.fillRect(0, 13, GameConfig.screenWidth, 1);

            for (int i = 0; i < mission.sideCount(); i++) {
                // Each side's piece count with its icon. With 3 sides the counters end at x 11, 62
                // and 118, and their digits run leftwards from there.
                drawNumber(g, counterX[mission.sideCount() - 2][i], 3, mission.pieceCount(i, false), mission.sideType(i), false, true);
            }

            if (showLevelLabel) {
                drawPanel(g, 75, 14);
                // The label is GameConfig.strings[4] followed by the cell number counted from 1,
                // so cell index 4 shows 5.
                byte txt[] = encodeText(GameConfig.strings[4] + (mission.getCellIndex() + 1));
                // With draw false nothing is drawn; the call only sets
                // GameConfig.textWidth, which the next call uses to centre the text.
                drawStyledText(g, txt, 34, 107, 80, false, 1);
                drawStyledText(g, txt, (GameConfig.screenWidth - GameConfig.textWidth) / 2 + 1, 67, 80, true, 1);
            }
        } else {
            moveSelection(g);
            drawBoard(g, 9, 8);
        }

        drawSoftKeys(g);
        // moveSelection returns without clearing action 11, and a busy mission skips it, so fire
        // is dropped here after the frame instead of being acted on later.
        if (GameConfig.action == 11)
            GameConfig.action = 0;
    }

    /**
     * While the mission is busy, only turns (5, 6) are applied. Any other action stays in
     * GameConfig.action until the mission is no longer busy.
     */
    public void handleMovement(Graphics g) {
        // The offsets from before this step are handed to the mission afterwards through
        // setOffset.
        int xOld = GameConfig.offsetX;
        int yOld = GameConfig.offsetY;

        boolean canMove = (mission.isBusy()
                && (GameConfig.action == 5
                || GameConfig.action == 6))
                || !mission.isBusy();

        if (canMove) {
            // Actions 7 to 10 add one of the first four pairs of the current direction row, and 1
            // to 4 add one of the last four. For example, moveDirection 1 with action 7 adds (0,
            // 1).
            switch (GameConfig.action) {
                // diagonal moves
                case 1:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][8];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][9];
                    break;
                case 2:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][10];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][11];
                    break;
                case 3:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][12];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][13];
                    break;
                case 4:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][14];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][15];
                    break;
                // turn
                case 5:
                    // Turns step moveDirection around 0 to 3, which picks the SCREEN_OFFSETS row
                    // used by later moves.
                    GameConfig.moveDirection++;
                    if (GameConfig.moveDirection > 3) {
                        GameConfig.moveDirection = 0;
                    }
                    break;
                case 6:
                    GameConfig.moveDirection--;
                    if (GameConfig.moveDirection < 0) {
                        GameConfig.moveDirection = 3;
                    }
                    break;
                // straight moves
                case 7:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][0];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][1];
                    break;
                case 8:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][2];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][3];
                    break;
                case 9:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][4];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][5];
                    break;
                case 10:
                    GameConfig.offsetX += SCREEN_OFFSETS[GameConfig.moveDirection][6];
                    GameConfig.offsetY += SCREEN_OFFSETS[GameConfig.moveDirection][7];
                    break;
                case 11:
                    // Returns before setOffset, so a selection never reports an offset change.
                    mission.select();
                    GameConfig.action = 0;
                    return;
            }
            // Also reached for action 0 and for turns, so the mission gets its offsets on each
            // handled frame except fire, even when they are unchanged.
            mission.setOffset(xOld, yOld);
            // Cleared so that each action set by a key is applied once.
            GameConfig.action = 0;
        }
    }

    /**
     * Applies one map action. Actions 1 to 4 move the selection by one column or row in a grid
     * three cells wide, and 11 opens the selected cell if it is unlocked.
     */
    public void moveSelection(Graphics g) {
        int prevCell = selectedCell;
        // For example, cell 7 is column 1, row 2.
        int x = selectedCell % 3;
        int y = selectedCell / 3;
        switch (GameConfig.action) {
            case 1:
                x--;
                break;
            case 2:
                x++;
                break;
            case 3:
                y--;
                break;
            case 4:
                y++;
                break;
            case 11:
                // Only cells up to GameConfig.unlocked can be entered. A mission for the same cell
                // that is still active is resumed; otherwise a new one is built.
                if (selectedCell <= GameConfig.unlocked) {
                    if (mission == null || selectedCell != mission.getCellIndex() || !mission.isActive()) {
                        mission = new Mission(selectedCell, midlet);
                        showLevelLabel = true;
                    }
                    onMap = false;
                    // keyPressed starts the timer again after its tick once it finds onMap false.
                    frameTimer.stop();
                }
                // Returns without clearing action 11; drawContent clears it after the frame.
                return;
        }

        selectedCell = y * 3 + x;
        // There are 36 cells in all, 4 pages of 9. A move past either end is undone: down from
        // cell 34 gives 37, so the selection stays on 34.
        if (selectedCell < 0 || selectedCell >= 36) {
            selectedCell = prevCell;
        }
        // A move is taken once, however often the map is painted while its key is held.
        GameConfig.action = 0;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    public void clearExitRequest() {
        exitRequested = false;
    }

    public static int drawText(Graphics g, byte text[], int x, int y, int w, boolean draw) {
        return drawStyledText(g, text, x, y, w, draw, 0);
    }

    /**
     * text holds charset indices. Glyphs are drawn only when draw is true; otherwise the
     * call only measures. Lines are 8 pixels apart. Returns the line count and leaves the width of
     * the last line in GameConfig.textWidth.
     */
    public static int drawStyledText(Graphics g, byte text[], int x, int y, int w, boolean draw, int flags) {
        // parts counts lines, and n is the pen position relative to x.
        int parts = 1;
        int i = 0;
        int n = 0;
        // Sprite data for drawSpriteFrame. Entry 0 is the sheet index taken from flags, entry 2
        // the glyph's x in the sheet, entry 4 its width and entry 5 the 7-pixel height.
        int[] bytes = {flags, 1, 0, 0, 7, 7};

        while (i < text.length) {
            // codes from 0x4E up separate words; wrap when the next word does not fit
            if (text[i] >= (byte) 0x4E) {
                // Sums the widths of the following glyphs up to and including the next 0x4E byte,
                // or up to the end of the text.
                int totalWidth = 0;
                int k = i + 1;
                while (true) {
                    if (k < text.length) {
                        totalWidth += GameConfig.glyphWidths[text[k]];
                        if (text[k] == (byte) 0x4E) {
                            break;
                        }
                        k++;
                    } else {
                        break;
                    }
                }
                // For example, with w 80, n 70 and a next word of 12 pixels the sum is 82, so the
                // line breaks; otherwise a 3-pixel gap is added. Text before the first separator
                // never wraps.
                if (n + totalWidth > w) {
                    n = 0;
                    y += 8;
                    parts++;
                } else {
                    n += 3;
                }
            } else {
                bytes[2] = GameConfig.glyphX[text[i]];
                bytes[4] = GameConfig.glyphWidths[text[i]];
                if (draw) {
                    DefaultCanvas.drawSpriteFrame(g, 94, 0, x + n, y, bytes);
                }
                // Each glyph advances the pen by its width plus one pixel.
                n += bytes[4] + 1;
            }
            i++;
        }
        GameConfig.textWidth = n;
        return parts;
    }

    /**
     * Soft keys are handled directly. Other keys are looked up in GameConfig.keyBindings, whose
     * rows hold a key code, the action on press and the action on release.
     */
    public void keyPressed(int keyCode) {
        if (!onMap) {
            showLevelLabel = false;
        }
        if (keyCode == DefaultCanvas.KEY_LEFT_SOFT) {
            // The left soft key retries the same cell only on a lost mission's result card;
            // otherwise it falls through to the binding lookup.
            if (showingResult && (!mission.isWon())) {
                frameTimer.stop();
                mission = new Mission(selectedCell, midlet);
                frameTimer.start();
                showingResult = false;
                return;
            }
        }
        if (keyCode == DefaultCanvas.KEY_RIGHT_SOFT) {
            // In a mission, the right soft key returns to the map and keeps the mission, so fire
            // on the same cell resumes it while it is still active.
            if (!onMap) {
                onMap = true;
                showingResult = false;
                frameTimer.stop();
                FrameTimer.tick(this);
            } else {
                // On the map, the right soft key leaves for the menu screen.
                exitRequested = true;
                menu.select(0);
                midlet.setScreen(menu);
            }
            return;
        }

        // While the result card is up, only the soft keys above have any effect.
        if (!showingResult) {
            for (int i = 0; i < GameConfig.keyBindings.length; i++) {
                if (keyCode == GameConfig.keyBindings[i][0]) {
                    GameConfig.action = GameConfig.keyBindings[i][1];
                    break;
                }
            }
            // tick is called for every key on the map, but in a mission only for fire, which also
            // starts the timer if it is not running.
            if (onMap || GameConfig.action == 11) {
                FrameTimer.tick(this);
                if (!onMap && (!frameTimer.isRunning())) {
                    frameTimer.start();
                }
            }
        }
    }

    public void keyReleased(int keyCode) {
        // The release action in column 2 replaces whatever action is still pending.
        for (int i = 0; i < GameConfig.keyBindings.length; i++) {
            if (keyCode == GameConfig.keyBindings[i][0]) {
                GameConfig.action = GameConfig.keyBindings[i][2];
                break;
            }
        }
    }

    /**
     * Maps each character to its index in GameConfig.charset. A character missing from charset
     * gives -1, so strings meant for drawStyledText must use charset characters only.
     */
    public static byte[] encodeText(String txt) {
        byte t[] = new byte[txt.length()];
        int l = txt.length();
        for (int i = 0; i < l; i++) {
            t[i] = (byte) GameConfig.charset.indexOf(txt.charAt(i));
        }
        return t;
    }

    public void drawNumber(Graphics g, int x, int y, int n, int iconIndex, boolean animate, boolean withIcon) {
        byte tmp[] = new byte[5];
        int tmpCount = 0;
        int br = 8;
        int offX = 0;

        // digits are stored least significant first and drawn from right to left
        while (n != 0) {
            // n - n / 10 * 10 is the last digit; 25 gives 5, then 2.
            tmp[tmpCount] = (byte) (n - n / 10 * 10);
            n = (n - tmp[tmpCount]) / 10;
            tmpCount++;
        }

        // The loop below draws slots 0 to tmpCount, so a one-digit value also draws the empty
        // second slot. Thus 7 is shown as 07, 25 as 25, and 0 as a single 0; tmp holds at most 5
        // digits.
        if (tmpCount > 1) {
            tmpCount--;
        }

        if (withIcon) {
            int f = 0;
            // Only an animated call moves blinkIndex, one step per call.
            if (animate) {
                blinkIndex++;
                if (blinkIndex >= blinkFrames.length) {
                    blinkIndex = 0;
                }
                f = blinkFrames[blinkIndex];
            }

            for (int i = 0; i <= tmpCount; i++) {
                // The icon is drawn under every digit, 8 pixels further left each time.
                DefaultCanvas.drawSprite(g, 34 + iconIndex, f, x - offX, y);
                DefaultCanvas.drawSprite(g, 33, tmp[i], x - offX, y);
                offX += br;
            }
        } else {
            for (int i = 0; i <= tmpCount; i++) {
                DefaultCanvas.drawSprite(g, 38, tmp[i], x - offX, y);
                offX += br;
            }
        }
    }

    /**
     * Reads the byte as 0 to 255 and returns its high 4 bits, then its low 4 bits. For example,
     * (byte) 0xA3 is -93, becomes 163 and gives {10, 3}.
     */
    private byte[] splitNibbles(byte val1) {
        int tmp11 = val1;
        if (tmp11 < 0) {
            tmp11 = 256 + tmp11;
        }
        return new byte[]{(byte) (tmp11 / 16), (byte) (tmp11 % 16)};
    }

    public void drawSoftKeys(Graphics g) {
        // The left retry icon shows exactly when keyPressed accepts the left soft key as a retry;
        // the right icon always shows.
        if (showingResult && !mission.isWon()) {
            DefaultCanvas.drawSprite(g, 39, 0, 5, GameConfig.screenHeight - 9);
        }
        DefaultCanvas.drawSprite(g, 0, 0, GameConfig.screenWidth - 15, GameConfig.screenHeight - 9);
    }

    public static void drawBackground(Graphics g, int type) {
        g.drawImage(logicMIDlet.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawMissionCard(Graphics g, int w, int h) {
        // Uses the same centring as drawPanel, so for the same w and h the text and rows fall
        // inside the panel.
        int x = (GameConfig.screenWidth - w) / 2;
        int y = (GameConfig.screenHeight - h) / 2 + 6;

        drawPanel(g, w, h);
        // strings[2] is shown when the mission is won, strings[3] when it is lost.
        byte[] mt = encodeText(GameConfig.strings[mission.isWon() ? 2 : 3]);
        // As in drawContent, the first call only measures, so the second can centre the title
        // within w.
        drawStyledText(g, mt, x + 10, y + 5, 80, false, 1);
        drawStyledText(g, mt, x + (w - GameConfig.textWidth) / 2 + 2, y + 8, 80, true, 1);

        for (int i = 0; i < mission.sideCount(); i++) {
            // Each row shows the side's icon sprite (sideType + 5) and its piece count without an
            // icon, 22 pixels apart.
            DefaultCanvas.drawSprite(g, mission.sideType(i) + 5, 0, x + 15, y + i * 22 + 20);
            drawNumber(g, x + 68, y + i * 22 + 25, mission.pieceCount(i, false), 0, false, false);
        }
    }

    /**
     * Draws a centred w by h box 6 pixels below screen centre, with a black shadow 3 pixels down
     * and right. drawRect covers w + 1 by h + 1, so the border ends one pixel past the fill.
     */
    private void drawPanel(Graphics g, int w, int h) {
        int x = (GameConfig.screenWidth - w) / 2;
        int y = (GameConfig.screenHeight - h) / 2 + 6;

        g.setColor(0x000000);
        g.fillRect(x + 3, y + 3, w, h);
        g.setColor(0xfbfbdb);
        g.fillRect(x, y, w, h);
        g.setColor(0x000000);
        g.drawRect(x, y, w, h);
    }

    /**
     * Draws the map page that holds selectedCell as a 3-by-3 grid of 35-pixel cells at a 37-pixel
     * pitch.
     */
    private void drawBoard(Graphics g, int xOff, int yOff) {
        int x, y;
        drawBackground(g, 0);
        // Pages run 0 to 3; cell 20 is on page 2, whose cells are 18 to 26.
        int page = selectedCell / 9;
        // Arrows above and below show that earlier or later pages exist.
        if (page != 0) {
            DefaultCanvas.drawSprite(g, 1, 1, xOff + 50, yOff - 7);
        }
        if (page != 3) {
            DefaultCanvas.drawSprite(g, 1, 0, xOff + 50, yOff + 111);
        }

        int index = page * 9;
        for (int ty = 0; ty < 3; ty++) {
            for (int tx = 0; tx < 3; tx++) {
                x = tx * 37 + xOff;
                y = ty * 37 + yOff;

                // Cells past GameConfig.unlocked get the page's region colour instead of a
                // pattern.
                if (index > GameConfig.unlocked) {
                    // locked cell
                    g.setColor(GameConfig.regionColors[page]);
                    g.fillRect(x, y, 35, 35);
                    DefaultCanvas.drawSprite(g, 37, 0, x, y);
                } else {
                    g.setColor(0x000000);
                    DefaultCanvas.drawSprite(g, 37, 0, x, y);
                    // Paints the black 30-by-30 interior that drawCellPixels paints on.
                    g.fillRect(x + 3, y + 3, 30, 30);
                    drawCellPixels(g, x + 3, y + 3, index, page);
                    // Marks the cell of the mission that is still active.
                    if (mission != null && index == mission.getCellIndex()
                            && mission.isActive() && onMap) {
                        DefaultCanvas.drawSprite(g, 40, 0, x + 6, y + 13);
                    }
                }

                if (index == selectedCell) {
                    g.setColor(0xaa0000);
                    // Two nested outlines make a 2-pixel red frame around the cell.
                    g.drawRect(x - 1, y - 1, 36, 36);
                    g.drawRect(x, y, 34, 34);
                }
                index++;
            }
        }
    }

    // each pattern byte holds two 4-bit colour indices into pixelColors
    private void drawCellPixels(Graphics g, int x, int y, int cell, int region) {
        int off = 0;
        byte[] pattern = GameConfig.cellPatterns[cell];

        // 10 rows of 5 bytes, two pixels per byte, so a pattern needs 50 bytes and yields a
        // 10-by-10 grid.
        for (int u = 0; u < 10; u++) {
            for (int v = 0; v < 5; v++) {
                byte dat[] = splitNibbles(pattern[off++]);

                for (int f = 0; f < 2; f++) {
                    if (pixelColors[dat[f]] != 0) {
                        if (pixelColors[dat[f]] == 1) {
                            g.setColor(GameConfig.ownerColors[region]);
                        } else {
                            g.setColor(pixelColors[dat[f]]);
                        }
                        // Dots are 2 by 2 on a 3-pixel pitch and fill the 30-pixel interior. For
                        // example, row 2, byte 1, second nibble is column 3, drawn at (x + 9, y +
                        // 6).
                        g.fillRect((v * 2 + f) * 3 + x, u * 3 + y, 2, 2);
                    }
                }
            }
        }
    }

}
