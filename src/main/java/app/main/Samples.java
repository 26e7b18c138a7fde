package app.main;

/**
 * Mutable holder for a count, an array of doubles and an offset, with no behavior.
 */
public final class Samples {
    public int count;
    public double[] samples;
    public double offset;
}
