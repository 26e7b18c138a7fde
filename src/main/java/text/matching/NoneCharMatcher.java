/*
 * Matcher that never matches: indexIn still validates start, then returns -1 at once, and INSTANCE
 * is the shared copy Splitter uses as its trimmer.
 */
package text.matching;

import app.helpers.PrefsHelper;

public final class NoneCharMatcher extends NamedCharMatcher {
    public static final NoneCharMatcher INSTANCE = new NoneCharMatcher();

    @Override
    public final int indexIn(int start, CharSequence sequence) {
        PrefsHelper.checkPositionIndex(start, sequence.length());
        return -1;
    }

    @Override
    public final boolean matches(char c) {
        return false;
    }
}
