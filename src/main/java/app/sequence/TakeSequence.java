/*
 * Wraps a source sequence together with a non-negative count, and builds iteration through an
 * IteratorBuilder given this object.
 */
package app.sequence;

import app.internal.IteratorBuilder;

import java.util.Iterator;

import app.util.ActivityUtils;

public final class TakeSequence implements ItemSequence {

    public final ItemSequence sequence;
    public final int count;

    public TakeSequence(ItemSequence sequence, int count) {
        ActivityUtils.checkParameter("sequence", sequence);
        this.sequence = sequence;
        this.count = count;
        // A count of 0 passes, while -1 throws IllegalArgumentException with the value in the
        // message. A null sequence was already rejected above.
        if (!(count >= 0)) {
            String str = "count must be non-negative, but was " + count + ".";
            throw new IllegalArgumentException(str.toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new IteratorBuilder(this);
    }
}
