/*
 * Drives the whole MIDlet in the headless emulator through Phone, pressing keys as on the device
 * and checking screens by their type, public fields and the colour of chosen pixels. The emulator
 * is started once and all tests share it. NAME_ASCENDING runs them from a to f, and each one
 * depends on the screen, cursor and saved settings that the one before left. Some tests write
 * GameConfig.cellPatterns to put small known boards in place of levels before starting them.
 */
package dominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import dominate.core.MenuScreen;
import dominate.core.TitleScreen;
import dominate.game.GameScreen;
import dominate.ui.GameCanvas;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The MIDlet as a person plays it, one screen after another: each test goes on from where the one
 * before it left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Colours read back from the screen: pieces, an empty square, the end card, and the highlight
     * bar, which the mission screen shows at (64, 5).
     */
    private static final int BLUE = 0x0000ff;
    private static final int GREEN = 0x00ff00;
    private static final int FLOOR = 0xc8b48c;
    private static final int CARD = 0xfbfbdb;
    private static final int MISSION_BAR = 0x43638b;

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void aTitleShowsMenuThenMap() throws Exception {
        assertTrue(Phone.current() instanceof TitleScreen);
        // Any key leaves the title, and Play is highlighted, so fire opens the map.
        Phone.press(Canvas.KEY_NUM0);
        assertTrue(Phone.current() instanceof MenuScreen);
        Phone.press(GameCanvas.KEY_FIRE);
        assertTrue(Phone.current() instanceof GameScreen);
        // Cell 1 shows its board, cell 2 is locked.
        assertEquals(0x000000, Phone.pixel(14, 13));
        assertEquals(GameConfig.regionColors[0], Phone.pixel(51, 13));
    }

    @Test
    public void bMapMovesAndLockedCellDoesNotStart() throws Exception {
        GameScreen game = (GameScreen) Phone.current();
        Phone.press(GameCanvas.KEY_RIGHT);
        assertEquals(1, game.selectedCell);
        assertEquals(0xaa0000, Phone.pixel(45, 20));
        // Cell 1 is locked, so fire keeps the selection and no mission starts.
        Phone.press(GameCanvas.KEY_FIRE);
        assertEquals(1, game.selectedCell);
        assertNotEquals(MISSION_BAR, Phone.pixel(64, 5));
        // Three cells down is the next page, in its own locked colour.
        Phone.press(GameCanvas.KEY_DOWN);
        Phone.press(GameCanvas.KEY_DOWN);
        Phone.press(GameCanvas.KEY_DOWN);
        // Each down moves three cells, so 1 + 3 × 3 = 10.
        assertEquals(10, game.selectedCell);
        assertEquals(GameConfig.regionColors[1], Phone.pixel(51, 13));
        Phone.press(GameCanvas.KEY_UP);
        Phone.press(GameCanvas.KEY_UP);
        Phone.press(GameCanvas.KEY_UP);
        Phone.press(GameCanvas.KEY_LEFT);
        assertEquals(0, game.selectedCell);
        // Right soft returns to the same MenuScreen, still on Play.
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        assertTrue(Phone.current() instanceof MenuScreen);
    }

    @Test
    public void cSoundAndVibrationSwitchesAreSaved() throws Exception {
        // Down to Sound and fire flips it off, then the same for Vibration.
        Phone.press(GameCanvas.KEY_DOWN);
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_DOWN);
        Phone.press(GameCanvas.KEY_FIRE);
        assertFalse(GameConfig.options[0]);
        assertFalse(GameConfig.options[1]);
        // Setting the fields and then reloading shows that the off values came from the store.
        GameConfig.options[0] = true;
        GameConfig.options[1] = true;
        logicMIDlet.loadSettings();
        assertFalse(GameConfig.options[0]);
        assertFalse(GameConfig.options[1]);
        // Flips Vibration and then Sound back on, leaving the highlight on Play.
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_UP);
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_UP);
        assertTrue(GameConfig.options[0]);
        assertTrue(GameConfig.options[1]);
    }

    @Test
    public void dWonMissionUnlocksNextCellAndSavesIt() throws Exception {
        // Player at (0,0), green at (1,0), and empty squares at (2,0), (0,1) and (1,1).
        GameConfig.cellPatterns[0] = Phone.board("5620000000" + "2200000000");
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_FIRE);
        assertEquals(MISSION_BAR, Phone.pixel(64, 5));
        // Pick the piece, step down-left on screen and grow there, turning the last green piece.
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(Canvas.KEY_NUM7);
        Phone.press(GameCanvas.KEY_FIRE);
        // Growing to (0,1) turns (1,0), leaving three player pieces and no green ones. This is a
        // win on cell 0, the highest unlocked cell, so unlocked goes from 0 to 1.
        assertEquals(CARD, Phone.waitFor(CARD, 30, 50));
        assertEquals(1, GameConfig.unlocked);
        GameConfig.unlocked = 0;
        logicMIDlet.loadSettings();
        assertEquals(1, GameConfig.unlocked);
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(0x000000, Phone.pixel(51, 13));
    }

    @Test
    public void eLostMissionStartsAgainOnLeftSoft() throws Exception {
        // One row: player at (0,0), empty (1,0), no square at (2,0), and green at (3,0) to (5,0).
        GameConfig.cellPatterns[1] = Phone.board("5206660000");
        Phone.press(GameCanvas.KEY_RIGHT);
        Phone.press(GameCanvas.KEY_FIRE);
        // Grow down-right on screen: then no side can move, and green has more pieces.
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(Canvas.KEY_NUM9);
        Phone.press(GameCanvas.KEY_FIRE);
        // After the grow to (1,0), no empty square is left and the player has 2 pieces to green's
        // 3, so the mission ends lost.
        assertEquals(CARD, Phone.waitFor(CARD, 30, 50));
        // Left soft restarts the mission: (1,0) is empty again, and the loss unlocked nothing.
        Phone.press(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(FLOOR, waitForPiece(FLOOR, 1, 0));
        assertNotEquals(CARD, Phone.pixel(30, 50));
        assertEquals(1, GameConfig.unlocked);
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        Phone.press(GameCanvas.KEY_LEFT);
    }

    @Test
    public void fGrowTurnsJumpAndPhoneAnswers() throws Exception {
        // Player at (0,0), empty (1,0) and green (2,0), with an empty 3 by 2 block below. Far off
        // is green at (8,8), with empty squares at (7,7), (8,7) and (7,8).
        GameConfig.cellPatterns[0] = Phone.board("5260000000" + "2220000000" + "2220000000"
                + "0000000000000000000000000000000000000000" + "0000000220" + "0000000260");
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_FIRE);
        // Letting go of another key while 6 is held keeps its move.
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(Canvas.KEY_NUM6);
        keys.keyPressed(Canvas.KEY_NUM0);
        keys.keyReleased(Canvas.KEY_NUM0);
        // Called only to wait until the key events have been handled.
        Phone.current();
        assertEquals(2, GameConfig.action);
        keys.keyReleased(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM9);
        Phone.press(GameCanvas.KEY_FIRE);
        // The grow to (1,0) turned green's piece at (2,0) blue.
        assertEquals(BLUE, waitForPiece(BLUE, 2, 0));
        assertEquals(BLUE, waitForPiece(BLUE, 1, 0));
        // The phone's side grows next to its piece.
        assertEquals(GREEN, waitForPiece(GREEN, 7, 7));
        // Back to the first piece; one step further would leave the board.
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(0, GameConfig.offsetX);
        Phone.press(GameCanvas.KEY_FIRE);
        Phone.press(GameCanvas.KEY_DOWN);
        Phone.press(GameCanvas.KEY_DOWN);
        // Reaching (2,2) from (0,0) is a jump, so (0,0) is left empty.
        Phone.press(GameCanvas.KEY_FIRE);
        assertEquals(BLUE, waitForPiece(BLUE, 2, 2));
        assertEquals(FLOOR, waitForPiece(FLOOR, 0, 0));
        // A quarter turn shows square (2, 2) right of the middle.
        Phone.press(Canvas.KEY_STAR);
        // Turned one quarter, square (2,2) is drawn at rx 7, ry 2, so x = −8 + 14 × 7 + 7 = 97 and
        // y = 55 + 0 × 4 − 1 = 54.
        assertEquals(BLUE, Phone.waitFor(BLUE, 97, 54));
        Phone.press(Canvas.KEY_POUND);
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
    }

    /**
     * Waits for the colour at the middle of board square (x, y), seen unturned.
     */
    private static int waitForPiece(int colour, int x, int y) throws Exception {
        // Mission.draw puts a square's left corner at (x − y + 9) × 7 and (x + y − 9) × 4 from the
        // board's corner, and centres a piece's disc 7 right and 1 up of it. With the corner at
        // (−8, 55), square (1,0) is read at (69, 22).
        return Phone.waitFor(colour, -1 + (x - y + 9) * 7, 54 + (x + y - 9) * 4);
    }
}
