package unnamed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet jar in MicroEmulator without a window and drives
 * it the way a player does: device key codes and taps. The MIDlet's classes
 * live in the emulator's class loader, so its state is read by reflection.
 */
final class Phone {
    /**
     * Device key codes as the MIDlet receives them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private Phone() {
    }

    /** Starts the MIDlet, ending one that runs, and passes the advertising screen. */
    static void start(String... options) {
        // Only a live game is destroyed. The next start needs the emulator free.
        if (MIDletBridge.getCurrentMIDlet() != null && !ended()) {
            destroy();
        }
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        // The jar path goes last among the arguments and can be set with -Dmidlet.jar.
        args[options.length] = System.getProperty("midlet.jar", "target/program.jar");
        Headless.main(args);
        // A non-null current MIDlet is not enough, because an ended one stays current. The game is
        // identified by its class.
        waitUntil("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.ExtendTorpedoMidlet"));
        // The pause lets the advertising screen appear before FIRE passes it. The sound question
        // is state 0.
        pause(500);
        key(FIRE);
        waitForState(0);
    }

    /** Starts the MIDlet and goes the way of a first start to the main menu. */
    static void startToMainMenu(String... options) {
        start(options);
        toMainMenu();
    }

    /** From the sound question: answers it, waits for the intro and the title, and goes on to the main menu. */
    static void toMainMenu() {
        key(FIRE);
        waitForState(3);
        // Lets the intro run before FIRE moves on.
        pause(3000);
        key(FIRE);
        waitForState(4);
        // the first main menu comes in with the water-drop transition, which takes the keys until it ends
        waitUntil("the menu", () -> screen().getClass().getSimpleName().equals("ButtonRow")
                && get("unnamed.GameView", "keyHandler") == screen());
    }

    /** Moves the selection of the current menu to an item and opens it. */
    static void choose(int index) {
        Object menu = screen();
        // Moves only downward. Each press costs 250 ms.
        while (((Number) get(menu, "selectedIndex")).intValue() != index) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** The text of each item of the current menu. */
    static String label(int index) {
        return (String) call(get(call(screen(), "getChild", index), "label"), "getText");
    }

    /** Leaves the MIDlet the way the host does and waits until it has ended. */
    static void destroy() {
        call("unnamed.MidletBase", "destroyQuietly");
        waitUntil("the MIDlet to end", Phone::ended);
    }

    static boolean ended() {
        // Once the game ends, the emulator's current MIDlet is of another class. This needs some
        // current MIDlet.
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.ExtendTorpedoMidlet");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) {
        // the MIDlet may end inside keyPressed, and the emulator then drops its display
        DisplayAccess display = display();
        // Both events go to the display that was fetched once.
        display.keyPressed(code);
        display.keyReleased(code);
        // The wait gives the game time to handle the key before state is read.
        pause(250);
    }

    static void hold(int code, long ms) {
        display().keyPressed(code);
        pause(ms);
        display().keyReleased(code);
        pause(250);
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        pause(250);
    }

    static void drag(int x, int y, int toX, int toY) {
        display().pointerPressed(x, y);
        for (int i = 1; i <= 4; i++) {
            // Four even steps. A drag from y 150 to 110 reports 140, 130, 120, then 110.
            display().pointerDragged(x + (toX - x) * i / 4, y + (toY - y) * i / 4);
            pause(50);
        }
        display().pointerReleased(toX, toY);
        pause(250);
    }

    static int state() {
        return ((Number) get("unnamed.MidletBase", "currentState")).intValue();
    }

    static Object screen() {
        return call(call("unnamed.GameView", "getInstance"), "getScreen");
    }

    static void waitForState(int state) {
        try {
            waitUntil("state " + state, () -> state() == state);
        } catch (AssertionError e) {
            // The timeout message gains the state and screen that were reached instead.
            throw new AssertionError(e.getMessage() + ", still in state " + state() + " on " + screen());
        }
        // Reaching the state does not mean the screen is ready for keys, so there is a further 300
        // ms.
        pause(300);
    }

    static void waitUntil(String what, Condition condition) {
        // A 20 s limit, polled every 50 ms. The condition is checked at least once, and its
        // exceptions pass through.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Class<?> type(String name) {
        try {
            // The game's classes live in the current MIDlet's loader. They are initialised on
            // lookup.
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of an object, or a static field when target is a class name. */
    static Object get(Object target, String name) {
        // A String target always names a class, so a String's own fields cannot be read this way.
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        // Inherited private fields are reached by walking up the hierarchy. The nearest
        // declaration wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(self);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls a method by name and arguments, static when target is a class name. */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // A subclass is searched before its superclass. Within a class, the first fitting
                // method found is used.
                if (m.getName().equals(name) && m.getParameterCount() == args.length && accepts(m, args)) {
                    m.setAccessible(true);
                    try {
                        // invoke unboxes the arguments. A throw from the called method comes back
                        // as an AssertionError.
                        return m.invoke(self, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Whether the arguments fit the parameters, so that the right one of two overloads is called. */
    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Primitive parameter types are boxed before the check, so a Byte fits a byte
            // parameter but not an int one. A null fits any parameter.
            if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * May throw. fails() relies on that.
     */
    interface Condition {
        boolean holds();
    }
}
