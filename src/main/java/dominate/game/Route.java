/*
 * Builds a short fixed list of codes tied to board positions and hands the codes out one at a
 * time. Each constructor fills cells from one of the code tables, sets mode and kind, and plays a
 * sound. nextCell walks the codes in order, and matchesCell tests the position of the entry
 * nextCell will return next. getState reports mode, kind and the position of entry 4.
 */
package dominate.game;

import dominate.logicMIDlet;

public class Route {

    /**
     * Rows are {x, y, code}; nextCell never returns the last row's code.
     */
    private int[][] cells;
    private int index = 0;
    private int mode = 0;
    private int kind = 0;
    // Lookup tables for the route constructors
    private static final int[][] JUMP_CODES = {{5, 11, 12, 13, 13, 12, 11, 5, 0}, {6, 18, 19, 20, 20, 19, 18, 6, 0}, {7, 21, 22, 23, 23, 22, 21, 7, 0}};
    private static final int[][] GROW_CODES = {{13, 12, 11, 5, 0}, {20, 19, 18, 6, 0}, {23, 22, 21, 7, 0}};
    private static final int[][] TURN_ROWS = {{-1, 1, 2}, {0, -1, 5}, {3, 4, -1}};
    private static final int[][] TURN_CODES = {{14, 15, 16, 17, 5, 0}, {17, 16, 15, 14, 6, 0}, {27, 26, 25, 24, 7, 0}, {24, 25, 26, 27, 5, 0}, {28, 29, 30, 31, 6, 0}, {31, 30, 29, 28, 7, 0}};

    /**
     * type selects a row of JUMP_CODES (0..2). Mode 0.
     */
    public Route(int type, int x1, int y1, int x2, int y2) {
        // The first four entries sit at (x1, y1) and the other five at (x2, y2), so entry 4, which
        // getState reports, is the end point.
        kind = type;
        mode = 0;
        cells = new int[9][3];
        for (int i = 0; i < 9; i++) {
            if (i < 4) {
                cells[i][0] = x1;
                cells[i][1] = y1;
            } else {
                cells[i][0] = x2;
                cells[i][1] = y2;
            }
            cells[i][2] = JUMP_CODES[type][i];
        }
        logicMIDlet.playSound(2);
    }

    /**
     * Mode 1: all five entries sit at (x, y) and take the GROW_CODES row for type.
     */
    public Route(int type, int x, int y) {
        kind = type;
        mode = 1;
        cells = new int[5][3];
        for (int i = 0; i < 5; i++) {
            cells[i][0] = x;
            cells[i][1] = y;
            cells[i][2] = GROW_CODES[type][i];
        }
        logicMIDlet.playSound(1);
    }

    /**
     * Mode 2: type and subtype must differ, because the diagonal of TURN_ROWS is -1 and
     * would index out of bounds.
     */
    public Route(int type, int subtype, int x, int y) {
        mode = 2;
        kind = subtype;
        cells = new int[6][3];
        for (int i = 0; i < 6; i++) {
            cells[i][0] = x;
            cells[i][1] = y;
            // For example, type 0 with subtype 2 selects TURN_CODES row 2: 27, 26, 25, 24, 7.
            cells[i][2] = TURN_CODES[TURN_ROWS[type][subtype]][i];
        }
        logicMIDlet.playSound(3);
    }

    public int nextCell() {
        // Stops one short of the end, so after the second-to-last code every call returns -1.
        if (index == cells.length - 1) {
            return -1;
        }
        return cells[index++][2];
    }

    public boolean matchesCell(int x, int y) {
        // Compares against the entry that the next nextCell call will return.
        return cells[index][0] == x && cells[index][1] == y;
    }

    public int[] getState() {
        // Entry 4 exists in every mode, since the lists have 5, 6 or 9 entries.
        return new int[]{mode, kind, cells[4][0], cells[4][1]};
    }
}
