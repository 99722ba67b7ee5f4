package dominate.game;

import dominate.GameConfig;
import dominate.logicMIDlet;
import dominate.ui.DefaultCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One level's board game. Each side is a piece type on the board, side 0 the player's. A move
 * runs as Routes; a route's piece lands on the board when draw sees it end, so the rules always
 * read settled squares.
 */
public class Mission {

    // Half a square's width and height on screen.
    private static final int HALF_W = 7;
    private static final int HALF_H = 4;

    private int cell;
    // board[y][x]: 0 no square, 2 an empty square, 5 + type a piece.
    private int[][] board = new int[10][10];
    // The piece types in play, in type order.
    private int[] sides;
    private Vector routes = new Vector();
    private int pickX = -1;
    private int pickY = 0;
    private int pending = 0;
    private boolean active = true;
    private boolean won = false;

    public Mission(int cell, logicMIDlet midlet) {
        this.cell = cell;
        boolean[] present = new boolean[3];
        int count = 0;
        // Read backwards, so the cursor ends on the player's first piece.
        for (int i = 99; i >= 0; i--) {
            int v = (GameConfig.cellPatterns[cell][i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xf;
            board[i / 10][i % 10] = v;
            if (v >= 5 && !present[v - 5]) {
                present[v - 5] = true;
                count++;
            }
            if (v == 5) {
                GameConfig.offsetX = i % 10;
                GameConfig.offsetY = i / 10;
            }
        }
        sides = new int[count];
        count = 0;
        for (int t = 0; t < 3; t++) {
            if (present[t]) {
                sides[count++] = t;
            }
        }
    }

    public int sideCount() {
        return sides.length;
    }

    public int sideType(int i) {
        return sides[i];
    }

    /**
     * Side i's pieces; with movable only those that have an empty square within two steps.
     */
    public int pieceCount(int i, boolean movable) {
        int n = 0;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                if (board[y][x] == 5 + sides[i] && (!movable || bestMove(x, y)[0] >= 0)) {
                    n++;
                }
            }
        }
        return n;
    }

    public int getCellIndex() {
        return cell;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isWon() {
        return won;
    }

    public int pendingMoves() {
        return pending;
    }

    /**
     * True while routes run.
     */
    public boolean isBusy() {
        return !routes.isEmpty();
    }

    /**
     * The player's select at the cursor: picks one of the player's pieces, or moves the picked one
     * to an empty square one step (grow) or two steps (jump) away. Anything else drops the pick.
     */
    public void select() {
        int x = GameConfig.offsetX;
        int y = GameConfig.offsetY;
        // The phone's sides have not moved yet.
        if (pending != 0) {
            return;
        }
        if (board[y][x] == 5) {
            pickX = x;
            pickY = y;
            logicMIDlet.playSound(0);
            return;
        }
        if (pickX >= 0 && gain(0, pickX, pickY, x, y) >= 0) {
            move(0, pickX, pickY, x, y);
            pending = sides.length - 1;
        }
        pickX = -1;
    }

    /**
     * The next side makes the move that gains it most, the first found row by row on a tie; a side
     * that cannot move passes.
     */
    public void advance() {
        int type = sides[sides.length - pending];
        int[] best = {-1, 0, 0, 0, 0};
        pending--;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                if (board[y][x] == 5 + type) {
                    int[] m = bestMove(x, y);
                    if (m[0] > best[0]) {
                        best = m;
                    }
                }
            }
        }
        if (best[0] >= 0) {
            move(type, best[1], best[2], best[3], best[4]);
        } else {
            settle();
        }
    }

    /**
     * A cursor that left the board goes back to where it was.
     */
    public void setOffset(int xOld, int yOld) {
        if (GameConfig.offsetX < 0 || GameConfig.offsetX > 9 || GameConfig.offsetY < 0 || GameConfig.offsetY > 9) {
            GameConfig.offsetX = xOld;
            GameConfig.offsetY = yOld;
        }
    }

    /**
     * Draws the board as a diamond whose left corner is at (x, y), turned moveDirection quarters,
     * and steps every running route by one code.
     */
    public void draw(Graphics g, int x, int y) {
        int[][] shown = new int[10][10];
        boolean ended = false;
        for (int i = routes.size() - 1; i >= 0; i--) {
            Route r = (Route) routes.elementAt(i);
            for (int s = 0; s < 100; s++) {
                if (r.matchesCell(s % 10, s / 10)) {
                    int code = r.nextCell();
                    if (code == -1) {
                        int[] state = r.getState();
                        board[state[3]][state[2]] = 5 + state[1];
                        routes.removeElementAt(i);
                        ended = true;
                    } else {
                        shown[s / 10][s % 10] = code;
                    }
                    break;
                }
            }
        }
        if (ended && routes.isEmpty()) {
            settle();
        }

        int[] frames = new int[4];
        // Screen rows back to front; (bx, by) is the board square seen at (rx, ry).
        for (int ry = 0; ry < 10; ry++) {
            for (int rx = 0; rx < 10; rx++) {
                int bx = rx;
                int by = ry;
                for (int d = 0; d < GameConfig.moveDirection; d++) {
                    int t = bx;
                    bx = by;
                    by = 9 - t;
                }
                int sx = x + (rx - ry + 9) * HALF_W;
                int sy = y + (rx + ry - 9) * HALF_H;
                if (bx == GameConfig.offsetX && by == GameConfig.offsetY) {
                    frames[0] = sx;
                    frames[1] = sy;
                }
                if (bx == pickX && by == pickY) {
                    frames[2] = sx;
                    frames[3] = sy;
                }
                if (board[by][bx] != 0) {
                    g.setColor(GameConfig.ownerColors[cell / 9]);
                    // Inset by a pixel, so that the squares show apart.
                    g.fillTriangle(sx + 2, sy, sx + HALF_W, sy - HALF_H + 1, sx + 2 * HALF_W - 2, sy);
                    g.fillTriangle(sx + 2, sy, sx + HALF_W, sy + HALF_H - 1, sx + 2 * HALF_W - 2, sy);
                    // A piece's sprite id is its board value; a running route shows its code.
                    int code = shown[by][bx] != 0 ? shown[by][bx] : board[by][bx];
                    if (code >= 5 && code <= 7) {
                        g.setColor(GameScreen.pixelColors[code]);
                        g.fillArc(sx + 3, sy - 5, 8, 8, 0, 360);
                    }
                    if (code >= 5) {
                        DefaultCanvas.drawSprite(g, code, 0, sx, sy - 8);
                    }
                }
            }
        }
        drawFrame(g, frames[0], frames[1]);
        if (pickX >= 0) {
            drawFrame(g, frames[2], frames[3]);
        }
    }

    /**
     * The same red double frame as the map's selected cell, around the square whose left corner is
     * at (sx, sy).
     */
    private void drawFrame(Graphics g, int sx, int sy) {
        g.setColor(0xaa0000);
        for (int k = 0; k < 2; k++) {
            int l = sx - k;
            int r = sx + 2 * HALF_W + k;
            int m = sx + HALF_W;
            g.drawLine(l, sy, m, sy - HALF_H - k);
            g.drawLine(m, sy - HALF_H - k, r, sy);
            g.drawLine(r, sy, m, sy + HALF_H + k);
            g.drawLine(m, sy + HALF_H + k, l, sy);
        }
    }

    /**
     * {gain, x, y, target x, target y} of the best move of the piece at (x, y), gain -1 when it has
     * none.
     */
    private int[] bestMove(int x, int y) {
        int[] best = {-1, x, y, 0, 0};
        for (int ty = y - 2; ty <= y + 2; ty++) {
            for (int tx = x - 2; tx <= x + 2; tx++) {
                int n = gain(board[y][x] - 5, x, y, tx, ty);
                if (n > best[0]) {
                    best[0] = n;
                    best[3] = tx;
                    best[4] = ty;
                }
            }
        }
        return best;
    }

    /**
     * What moving type's piece from (fx, fy) to (tx, ty) gains: the new piece of a grow plus the
     * pieces it turns; -1 when that is no move.
     */
    private int gain(int type, int fx, int fy, int tx, int ty) {
        if (tx < 0 || ty < 0 || tx > 9 || ty > 9 || board[ty][tx] != 2
                || Math.abs(tx - fx) > 2 || Math.abs(ty - fy) > 2) {
            return -1;
        }
        int n = Math.abs(tx - fx) <= 1 && Math.abs(ty - fy) <= 1 ? 1 : 0;
        for (int y = ty - 1; y <= ty + 1; y++) {
            for (int x = tx - 1; x <= tx + 1; x++) {
                if (isFoe(type, x, y)) {
                    n++;
                }
            }
        }
        return n;
    }

    private boolean isFoe(int type, int x, int y) {
        return x >= 0 && y >= 0 && x < 10 && y < 10 && board[y][x] >= 5 && board[y][x] != 5 + type;
    }

    /**
     * Grows or jumps type's piece from (fx, fy) to (tx, ty) and turns the other sides' pieces
     * around the target.
     */
    private void move(int type, int fx, int fy, int tx, int ty) {
        if (Math.abs(tx - fx) <= 1 && Math.abs(ty - fy) <= 1) {
            routes.addElement(new Route(type, tx, ty));
        } else {
            board[fy][fx] = 2;
            routes.addElement(new Route(type, fx, fy, tx, ty));
        }
        for (int y = ty - 1; y <= ty + 1; y++) {
            for (int x = tx - 1; x <= tx + 1; x++) {
                if (isFoe(type, x, y)) {
                    routes.addElement(new Route(board[y][x] - 5, type, x, y));
                }
            }
        }
    }

    /**
     * Once a move's routes have ended, or a side passed: ends the mission when the player has no
     * pieces, fewer than two sides have pieces or no side can move; else a player who cannot move
     * passes.
     */
    private void settle() {
        int player = pieceCount(0, false);
        int alive = 0;
        int movable = 0;
        boolean ahead = true;
        for (int i = 0; i < sides.length; i++) {
            int n = pieceCount(i, false);
            if (n > 0) {
                alive++;
            }
            if (i > 0 && n >= player) {
                ahead = false;
            }
            movable += pieceCount(i, true);
        }
        if (player == 0 || alive < 2 || movable == 0) {
            active = false;
            won = ahead;
            if (won && cell == GameConfig.unlocked && cell < 35) {
                GameConfig.unlocked++;
                logicMIDlet.saveSettings();
            }
            if (!won) {
                logicMIDlet.playSound(4);
            }
        } else if (pending == 0 && pieceCount(0, true) == 0) {
            pending = sides.length - 1;
        }
    }
}
