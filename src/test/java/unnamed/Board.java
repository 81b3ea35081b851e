package unnamed;

import static org.junit.Assert.assertEquals;

/** The running game's board, read and laid out through the MIDlet's own GameScreen. */
final class Board {
    /**
     * Values of the game screen's "state" field. Continuing from the pause menu passes through
     * FILLING before PLAYING comes back.
     */
    static final int PLAYING = 2, LEVEL_PASSED = 3, LEVEL_FAILED = 4, GAME_OVER = 5, FILLING = 7;
    /**
     * Values of "selectionMode": PICKED once a tile is tapped, and BUSY from the swap key until
     * the swap has played out.
     */
    static final int IDLE = 0, PICKED = 1, BUSY = 2;

    private Board() {
    }

    /** From the main menu: New game, then wait until the fruit can be moved. */
    static void newGame() {
        Phone.choose(0);
        Phone.waitForState(6);
        // Play needs the game screen to own the key handler; until then, keys go to whatever
        // screen came before.
        Phone.waitUntil("play", () -> state() == PLAYING && mode() == IDLE
                && Phone.get("unnamed.GameView", "keyHandler") == game());
    }

    static Object game() {
        return Phone.get("screens.GameMIDlet", "gameScreen");
    }

    static int state() {
        return number("state");
    }

    static int mode() {
        return number("selectionMode");
    }

    static int number(String field) {
        return ((Number) Phone.get(game(), field)).intValue();
    }

    /**
     * Narrows the value to the field's own type. A value outside the range of a short or byte
     * field wraps silently, and a field of any other type fails as an int.
     */
    static void set(String field, int value) {
        try {
            java.lang.reflect.Field f = game().getClass().getDeclaredField(field);
            f.setAccessible(true);
            if (f.getType() == short.class) {
                f.setShort(game(), (short) value);
            } else if (f.getType() == byte.class) {
                f.setByte(game(), (byte) value);
            } else {
                f.setInt(game(), value);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object tile(int x, int y) {
        // Tiles are indexed column first: [x][y].
        return ((Object[][]) Phone.get(game(), "tiles"))[x][y];
    }

    static int kind(int x, int y) {
        return ((Number) Phone.call(tile(x, y), "getFruit")).intValue();
    }

    static int look(int x, int y) {
        return ((Number) Phone.call(tile(x, y), "getState")).intValue();
    }

    /** Lays out kinds that make no line, (x + 2y) mod 5, then the given {x, y, kind} cells; special tiles stay. */
    static void layout(int[]... cells) {
        // (x + 2y) mod 5 steps by 1 along a row and by 2 down a column. Row 0 reads 0 1 2 3 4 0 1
        // and column 0 reads 0 2 4 1 3 0 2, so no two neighbours match.
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                // Tiles in state 8 are special and keep their fruit, so a line can still be made
                // through one.
                if (look(x, y) != 8) {
                    Phone.call(tile(x, y), "setFruit", (byte) ((x + 2 * y) % 5));
                }
            }
        }
        // The given cells are written after the pattern and override it.
        for (int[] c : cells) {
            Phone.call(tile(c[0], c[1]), "setFruit", (byte) c[2]);
        }
        // a tile's sprite reports back under its cell, set when the tile is placed
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                Phone.call(tile(x, y), "placeAt", x, y, 0);
            }
        }
        // This fails if the given cells already make a line. Layouts must leave the line to the
        // swap.
        assertEquals("the layout holds no line", 0, lines().length);
    }

    /** The lines the game finds on the board. */
    static Object[] lines() {
        return (Object[]) Phone.call(game(), "findAllMatches");
    }

    /** The sub-runs of the line through a cell, longest first. */
    static Object[] linesAt(int x, int y) {
        return (Object[]) Phone.call(game(), "findMatches", x, y);
    }

    static int[] cursor() {
        Object pos = Phone.get(game(), "cursorPos");
        return new int[] {(Integer) Phone.get(pos, "x"), (Integer) Phone.get(pos, "y")};
    }

    static void cursorTo(int x, int y) {
        // Only RIGHT and DOWN are pressed. The cursor wraps at the edges, so any cell is reached
        // in at most six presses per axis.
        while (cursor()[0] != x) {
            Phone.key(Phone.RIGHT);
        }
        while (cursor()[1] != y) {
            Phone.key(Phone.DOWN);
        }
    }

    /** Picks the tile at a cell with keys and swaps it in a direction. */
    static void swap(int x, int y, int direction) {
        cursorTo(x, y);
        // FIRE picks the tile under the cursor; the direction key then swaps it with that
        // neighbour.
        Phone.key(Phone.FIRE);
        Phone.key(direction);
    }

    /** The screen position of a cell's centre. */
    static int[] centre(int x, int y) {
        Object group = Phone.get(game(), "boardGroup");
        // Cells are 20 px square from the board group's origin. Cell (2, 3) is at group x + 50, y
        // + 70.
        return new int[] {(Integer) Phone.call(group, "getX") + x * 20 + 10, (Integer) Phone.call(group, "getY") + y * 20 + 10};
    }

    static void settle() {
        // Gives the last input time to take effect before idle is checked.
        Phone.pause(300);
        Phone.waitUntil("the board to settle", () -> mode() == IDLE && (Boolean) Phone.call(game(), "isBoardSettled"));
    }
}
