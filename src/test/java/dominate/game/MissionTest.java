package dominate.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dominate.GameConfig;
import dominate.Phone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mission's rules on boards of their own, played frame by frame as GameScreen plays them.
 */
public class MissionTest {

    private static Graphics g;

    @BeforeClass
    public static void start() {
        Phone.start();
        g = Image.createImage(128, 128).getGraphics();
    }

    /**
     * A mission on level 31, which is never the highest unlocked.
     */
    private static Mission mission(String squares) {
        GameConfig.cellPatterns[30] = Phone.board(squares);
        return new Mission(30, null);
    }

    /**
     * The player's select at (x, y), then frames until it is the player's turn again.
     */
    private static void select(Mission m, int x, int y) {
        GameConfig.offsetX = x;
        GameConfig.offsetY = y;
        m.select();
        for (int i = 0; i < 500 && m.isActive() && (m.isBusy() || m.pendingMoves() != 0); i++) {
            if (m.pendingMoves() != 0 && !m.isBusy()) {
                m.advance();
            }
            m.draw(g, -8, 55);
        }
    }

    @Test
    public void growJumpAndDroppedPick() {
        Mission m = mission("5222200000" + "2222200000" + "2222200000"
                + "000000000000000000000000000000000000000000000000000000000000" + "0000000026");
        select(m, 0, 0);
        select(m, 1, 1);
        assertEquals(2, m.pieceCount(0, false));
        // Two across and one down is a jump: no new piece.
        select(m, 0, 0);
        select(m, 2, 1);
        assertEquals(2, m.pieceCount(0, false));
        // Three across is no move, and it drops the pick: the next select one step away does nothing.
        select(m, 1, 1);
        select(m, 4, 1);
        select(m, 2, 0);
        assertEquals(2, m.pieceCount(0, false));
        assertFalse(m.isBusy());
        assertTrue(m.isActive());
    }

    @Test
    public void sidesThatCannotMovePass() {
        // After its grow the player is walled in, and red always is: green moves until it cannot,
        // and then has as many pieces as the player, which is no win.
        Mission m = mission("5206222000" + "5500000000" + "0000000007");
        select(m, 0, 0);
        select(m, 1, 0);
        assertEquals(4, m.pieceCount(0, false));
        assertEquals(4, m.pieceCount(1, false));
        assertFalse(m.isActive());
        assertFalse(m.isWon());
    }

    @Test
    public void missionEndsWhenPlayerHasNoPieces() {
        // Green's best answer, first found row by row, jumps next to all three of the player's
        // pieces; red still has its piece.
        Mission m = mission("5266000000" + "2222000000" + "2222000000" + "2222000000"
                + "0000000027");
        select(m, 0, 0);
        select(m, 1, 0);
        assertEquals(0, m.pieceCount(0, false));
        assertEquals(1, m.pieceCount(2, false));
        assertFalse(m.isActive());
        assertFalse(m.isWon());
    }

    @Test
    public void winBelowHighestUnlockedCellUnlocksNothing() {
        int unlocked = GameConfig.unlocked;
        Mission m = mission("5620000000" + "2200000000");
        select(m, 0, 0);
        select(m, 0, 1);
        assertTrue(m.isWon());
        assertEquals(unlocked, GameConfig.unlocked);
    }
}
