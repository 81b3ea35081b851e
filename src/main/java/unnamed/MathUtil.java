/*
 * Static integer helpers: random numbers from one shared generator, min, max, sign and clamping,
 * and fixed point arithmetic where 1000 stands for 1.0, whose multiply and divide widen to long so
 * intermediate products don't overflow.
 */
package unnamed;

import java.util.Random;

// Integer helpers: random numbers, bounds, and fixed point with 1000 = 1.0
public final class MathUtil {

    private static final int ONE = 1000;

    private static final Random generator = new Random();

    private MathUtil() {
    }

    // A random number from 0 to n - 1
    public static int random(int n) {
        // Random.nextInt throws IllegalArgumentException unless n is positive.
        return generator.nextInt(n);
    }

    public static int nextInt(int n) {
        return random(n);
    }

    public static int randomBelow(int n) {
        return random(n);
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    public static int clamp(int value, int low, int high) {
        return max(low, min(value, high));
    }

    public static int clamp(int value, int high) {
        return clamp(value, 0, high);
    }

    public static int toFixed(int value) {
        return value * ONE;
    }

    public static int baseline(int value) {
        return toFixed(value);
    }

    public static int toInt(int fixed) {
        // Integer division truncates toward zero, so -1500 gives -1.
        return fixed / ONE;
    }

    public static int toPixels(int fixed) {
        return toInt(fixed);
    }

    public static int multiply(int a, int b) {
        // The long product is scaled back down once, e.g. 1500 * 2000 = 3,000,000,000, divided by
        // 1000 gives 3000, that is 1.5 * 2.0 = 3.0.
        return (int) ((long) a * b / ONE);
    }

    public static int wave(int a, int b) {
        return multiply(a, b);
    }

    public static int divide(int a, int b) {
        return (int) ((long) a * ONE / b);
    }

    // Square root of a fixed point value, in fixed point
    public static int sqrt(int fixed) {
        // Multiplying by ONE before the root keeps the result scaled: 4000 (4.0) gives
        // sqrt(4,000,000) = 2000 (2.0).
        return (int) Math.sqrt((double) fixed * ONE);
    }
}
