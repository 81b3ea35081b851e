/*
 * Pool of Bullet drops painted over the whole screen; only the first activeDrops entries of a
 * static array are live. loadEffect must run before any instance is constructed, because it loads
 * the drop sprite and allocates the pool that the other methods index. emit launches up to
 * dropCount drops at a point, each with random vertical jitter. update advances the live drops and
 * compacts the array when the live count changed during the pass. Static accessors expose the
 * speed, horizontal spread, image and a way to lower the count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class RainEffect extends Widget implements Updatable {

    private static byte dropCount;

    private static short maxDrops;

    private final int dropSpeed;

    private static final int spreadX;

    private static final int fallDistance;

    private final int dropRange;

    private final int dropHalf;

    private static Bullet[] drops;

    private short activeDrops;

    private static ClippedPainter dropImage;

    public RainEffect() {
        super();
        setSize(GameView.screenWidth, GameView.screenHeight);
        // Uses only the static fallDistance, which is four screen heights in negative fixed point,
        // so every instance computes the same speed.
        dropSpeed = MathUtil.sqrt(Math.abs(MathUtil.multiply(39200000, fallDistance)));
        dropRange = 20;
        dropHalf = dropRange >> 1;
        // Bullet.setRain receives this instance, so the static drops are tied to whichever
        // RainEffect was constructed last.
        Bullet.setRain(this);
    }

    public static final void loadEffect() {
        dropImage = new ClippedPainter(new AnimatedSprite("/drops/d"));

        if (GameMIDlet.isLowMemory()) {
            dropCount = 5;
        } else {
            dropCount = 11;
        }

        // The pool holds fifteen emits' worth: 165 drops normally, or 75 on low memory.
        maxDrops = (short) (15 * dropCount);
        RainEffect.drops = new Bullet[maxDrops];

        for (short i = 0; i < maxDrops; i++) {
            RainEffect.drops[i] = new Bullet();
        }

    }

    protected final void paintContent(Graphics g) {
        for (short idx = 0; idx < activeDrops; idx++) {
            drops[idx].draw(g);
        }

    }

    public final void update(int delta) {
        short lastActive = activeDrops;
        int gravityStep = MathUtil.divide(delta, 1000);

        for (short idx = 0; idx < activeDrops; idx++) {
            drops[idx].update(gravityStep);
        }

        // A changed count means some slots inside the live range have gone inactive, so live drops
        // must be moved forward before the next paint or emit.
        if (lastActive != activeDrops) {
            compactDrops();
        }
    }

    // Moves active drops to the front of the array by swapping with inactive ones
    private final void compactDrops() {
        short back = (short) (maxDrops - 1);

        for (short front = 0; front < maxDrops; front++) {
            if (!Bullet.isActive(drops[front])) {
                short j = back;

                while (true) {
                    if (j <= front) {
                        break;
                    }

                    if (Bullet.isActive(drops[j])) {
                        Bullet tmp = drops[front];
                        drops[front] = drops[j];
                        drops[j] = tmp;
                        break;
                    }

                    back--;
                    j = back;
                }
            }
        }

        activeDrops = back;
    }

    public final void emit(byte type, Point position) {
        Point origin = new Point();
        // Clamped to the pool size: with 165 slots and 160 live, only 5 new drops launch even when
        // dropCount is 11.
        int end = MathUtil.min(maxDrops, dropCount + activeDrops);

        for (short i = activeDrops; i < end; i++) {
            // Each start is shifted by random(dropRange) minus dropHalf (10), which spreads drops
            // above and below position.y.
            origin.set(position.x, position.y - dropHalf + MathUtil.random(dropRange));
            Bullet.launch(drops[i], type, origin);
        }

        // Newly launched drops take the slots right after the live ones, so the live prefix stays
        // contiguous.
        activeDrops = (short) end;
    }

    private final void decrementActive() {
        activeDrops--;
    }

    static int getDropSpeed(RainEffect rain) {
        return rain.dropSpeed;
    }

    static int getSpreadX() {
        return spreadX;
    }

    static ClippedPainter getDropImage() {
        return dropImage;
    }

    static void decrementActive(RainEffect rain) {
        rain.decrementActive();
    }

    static {
        // Set once at class load from the screen size: spreadX is a third of the width and
        // fallDistance is minus four heights, both in fixed point.
        spreadX = MathUtil.toFixed(GameView.screenWidth / 3);
        fallDistance = -MathUtil.toFixed(GameView.screenHeight << 2);
    }
}
