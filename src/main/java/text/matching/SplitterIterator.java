/*
 * Concrete split iterator holding the strategy whose target the parent class reads as its
 * separator matcher.
 */
package text.matching;

import app.ui.PlayerHolder;

public final class SplitterIterator extends AbstractSplitIterator {
    public final PlayerHolder strategy;
    public SplitterIterator(PlayerHolder strategy, Splitter splitter, CharSequence toSplit) {
        super(splitter, toSplit);
        this.strategy = strategy;
    }
}
