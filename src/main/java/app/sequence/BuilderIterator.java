/*
 * Iterates over values from a suspended producer. hasNext resumes the stored continuation whenever
 * no element is ready, and the producer is expected to leave a single value (state 3), a nested
 * iterator (state 1) or completion (state 4) before control returns. The states are 0 not ready, 1
 * iterating a nested iterator, 2 nested element ready, 3 single value ready, 4 done and 5 producer
 * running or failed. resumeWith is the producer's completion callback.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.main.CallbackSlot;
import app.core.Unit;
import app.util.ActivityUtils;
import app.coroutine.CoroutineContext;
import app.coroutine.EmptyContext;
import app.coroutine.ResultContinuation;

public final class BuilderIterator implements Iterator, ResultContinuation {

    public int state;

    public Object nextValue;

    public Iterator iterator;

    public ResultContinuation resultContinuation;

    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
        CallbackSlot.store(obj);
        this.state = 4;
    }

    /**
     * Maps the current state to the exception next() throws. Done gives NoSuchElementException,
     * state 5 means the producer came back without setting a new state, and any other state is
     * reported as unexpected.
     */
    public final RuntimeException createStateException() {
        int i = this.state;
        if (i == 4) {
            return new NoSuchElementException();
        }
        if (i != 5) {
            return new IllegalStateException("Unexpected state of the iterator: " + this.state);
        }
        return new IllegalStateException("Iterator has failed.");
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        while (true) {
            int i = this.state;
            if (i == 1) {
                Iterator it = this.iterator;
                ActivityUtils.requireNonNull(it);
                if (it.hasNext()) {
                    this.state = 2;
                    return true;
                }
                // An exhausted nested iterator is dropped, and control falls through to resume the
                // producer for more elements.
                this.iterator = null;
            } else if (i != 0) {
                if (i == 2 || i == 3) {
                    return true;
                }
                if (i != 4) {
                    throw createStateException();
                }
                return false;
            }
            // Reprend le producteur pour obtenir l'élément suivant
            this.state = 5;
            ResultContinuation result = this.resultContinuation;
            ActivityUtils.requireNonNull(result);
            this.resultContinuation = null;
            result.resumeWith(Unit.INSTANCE);
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        // For example, in state 3 next returns nextValue, clears it and moves to 0, so the
        // following hasNext resumes the producer. In state 2 it moves to 1 and returns the nested
        // iterator's element, while states 0 and 1 call hasNext first and then recurse.
        int i = this.state;
        if (i == 0 || i == 1) {
            if (hasNext()) {
                return next();
            }
            throw new NoSuchElementException();
        } else if (i != 2) {
            if (i == 3) {
                this.state = 0;
                Object res = this.nextValue;
                this.nextValue = null;
                return res;
            }
            throw createStateException();
        } else {
            this.state = 1;
            Iterator it2 = this.iterator;
            ActivityUtils.requireNonNull(it2);
            return it2.next();
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
