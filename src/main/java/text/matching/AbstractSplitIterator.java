/*
 * Lazily cuts a character sequence into pieces at each character matched by the separator matcher
 * held by the SplitterIterator's strategy. Each piece is trimmed with the splitter's trimmer, and
 * the splitter's piece limit is honoured. computeNext finds and holds the next piece, consumeNext
 * hands it out and resets state, and the Iterator methods delegate to these two.
 */
package text.matching;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.state.SplitStateHelper;

public abstract class AbstractSplitIterator implements Iterator {
    public final boolean omitEmptyStrings;
    public final BaseCharMatcher matcher;
    public final CharSequence toSplit;
    // 1 = ready, 2 = not ready, 3 = done, 4 = failed
    public int state = 2;
    public String next;
    public int offset = 0;
    public int limit;

    public AbstractSplitIterator(Splitter splitter, CharSequence toSplit) {
        this.matcher = splitter.trimmer;
        this.omitEmptyStrings = false;
        this.limit = splitter.limit;
        this.toSplit = toSplit;
    }

    public final boolean computeNext() {
        // state is 4 while a piece is being computed, so a call made from within a computation, or
        // after one threw, fails here.
        if (!(state != 4))
            throw new IllegalStateException();
        switch (SplitStateHelper.stateCode(state)) {
            case 2:
                break;
            case 0:
                return true;
            default:
                state = 4;
                // Splitting a,b on a comma: the first pass finds the comma at 1 and yields a with
                // offset 2; the next finds none, yields b and sets offset to -1; the third skips
                // the loop and finishes. Empty input yields one empty piece.
                int start = offset;
                while (offset != -1) {

                    int end;
                    int separatorPosition = ((BaseCharMatcher) ((SplitterIterator) this).strategy.target)
                            .indexIn(offset, toSplit);
                    if (separatorPosition == -1) {
                        end = this.toSplit.length();
                        offset = -1;
                    } else {
                        end = separatorPosition;
                        offset = separatorPosition + 1;
                    }
                    int separatorStart = offset;
                    if (separatorStart == start) {
                        if (++offset > toSplit.length()) {
                            offset = -1;
                        }
                        continue;
                    }

                    // With the NoneCharMatcher trimmer that Splitter sets, these loops trim
                    // nothing.
                    while (start < end && matcher.matches(toSplit.charAt(start))) {
                        start++;
                    }
                    while (end > start && matcher.matches(toSplit.charAt(end - 1))) {
                        end--;
                    }

                    if (omitEmptyStrings && start == end) {
                        start = offset;
                        continue;
                    }

                    // Each piece before the last uses up one unit of limit; when one is left, the
                    // rest of the input becomes a single piece.
                    if (limit == 1) {
                        // the last allowed piece takes the rest of the input
                        end = toSplit.length();
                        offset = -1;
                        // trim trailing matcher characters
                        while (end > start && matcher.matches(toSplit.charAt(end - 1))) {
                            end--;
                        }
                    } else {
                        limit--;
                    }
                    String product = toSplit.subSequence(start, end).toString();
                    next = product;
                    if (state != 3) {
                        state = 1;
                        return true;
                    }
                    return false;
                }
                state = 3;
                next = null;
                return false;
        }
        return false;
    }

    public final Object consumeNext() {
        if (!computeNext()) {
            throw new NoSuchElementException();
        }
        state = 2;
        // The held piece is cleared once returned, so each piece is handed out only once.
        String result = next;
        next = null;
        return result;
    }
    public final void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
    @Override
    public final boolean hasNext() {
        return computeNext();
    }

    @Override
    public final Object next() {
        return consumeNext();
    }

    @Override
    public final void remove() {
        // Removal is never supported; throwUnsupported always throws.
        throwUnsupported();
        throw null;
    }
}
