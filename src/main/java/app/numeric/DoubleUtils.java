/*
 * Tests whether a double is a whole number by comparing its binary exponent with the lowest set
 * bit of its significand.
 */
package app.numeric;

public abstract class DoubleUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    /** Returns true when {@code x} is finite and has no fractional part. */
    public static boolean isExactlyRepresentable(double x) {
        long significand;
        boolean result = false;
        // NaN and infinities have exponent 1024 and return false; zero returns true just below.
        if (Math.getExponent(x) <= 1023) {
            if (x == 0.0d) {
                return true;
            }
            if (Math.getExponent(x) <= 1023) {
                int exponent = Math.getExponent(x);
                long doubleToRawLongBits = Double.doubleToRawLongBits(x);
                if (exponent == -1023) {
                    // Subnormal: no implicit leading bit
                    significand = (doubleToRawLongBits & 4503599627370495L) << 1;
                } else {
                    significand = (doubleToRawLongBits & 4503599627370495L) | 4503599627370496L;
                }
                // Whole when no set bit lies below the binary point: 6.0 has exponent 2 and 52 -
                // 51 = 1 ≤ 2, true; 2.5 has exponent 1 and 52 - 50 = 2 > 1, false. Subnormals fail
                // because the left side is at least -11.
                if (52 - Long.numberOfTrailingZeros(significand) <= Math.getExponent(x)) {
                    return true;
                }
            } else {
                throw new IllegalArgumentException("not a normal value");
            }
        }
        return result;
    }
}
