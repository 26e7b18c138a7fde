/*
 * Adapts a sequence to Iterable so it works in for-each loops, delegating every iterator() call to
 * the wrapped sequence.
 */
package app.sequence;

import java.util.Iterator;

import app.source.SequenceSource;

public final class SequenceIterable implements Iterable {

    public final ItemSequence sequence;

    public SequenceIterable(SequenceSource sequence) {
        this.sequence = sequence;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return this.sequence.iterator();
    }
}
