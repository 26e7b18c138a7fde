/*
 * Base for character predicates: indexIn validates start against the length, then returns the
 * first index at or after start whose character matches, or -1; apply unboxes its input as a
 * Character.
 */
package text.matching;

import app.helpers.PrefsHelper;

public abstract class BaseCharMatcher implements Predicate {
    public int indexIn(int start, CharSequence sequence) {
        int length = sequence.length();
        PrefsHelper.checkPositionIndex(start, length);
        for (int i = start; i < length; i++) {
            if (matches(sequence.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final boolean apply(Object input) {
        return matches((Character) input);
    }

    public abstract boolean matches(char c);
}
