/*
 * Splits text on a single separator character into an unmodifiable list. on wraps the separator in
 * a SingleCharMatcher inside a PlayerHolder, and every Splitter trims nothing and has a limit of
 * Integer.MAX_VALUE.
 */
package text.matching;

import app.ui.PlayerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Splitter {
    public final PlayerHolder strategy;
    public final BaseCharMatcher trimmer;
    public final int limit;
    public Splitter(PlayerHolder strategy) {
        this.strategy = strategy;
        this.trimmer = NoneCharMatcher.INSTANCE;
        this.limit = Integer.MAX_VALUE;
    }
    public static Splitter on(char separator) {
        return new Splitter(new PlayerHolder(7, new SingleCharMatcher(separator)));
    }
    public final List splitToList(CharSequence sequence) {
        // Both getClass calls only force a NullPointerException on a null input or strategy.
        sequence.getClass();
        PlayerHolder playerHolder = this.strategy;
        playerHolder.getClass();
        AbstractSplitIterator splittingIterator = new SplitterIterator(playerHolder, this, sequence);

        ArrayList result = new ArrayList();
        // consumeNext calls computeNext again, and that call must hand back the piece already
        // found.
        while (splittingIterator.computeNext()) {
            result.add(splittingIterator.consumeNext());
        }

        return Collections.unmodifiableList(result);
    }
}
