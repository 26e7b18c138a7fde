/*
 * Combines a list of predicates with logical AND: apply tests them in list order and stops at the
 * first false, so an empty list accepts everything. Two instances are equal when their lists are
 * equal in order, and the hash offsets the list hash by a constant. toString prints the components
 * between Predicates.and( and a closing parenthesis, as in Predicates.and(a,b).
 */
package text.matching;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {
    public final List components;

    public AndPredicate(List components) {
        this.components = components;
    }

    @Override
    public final boolean apply(Object t) {
        for (int i = 0; i < components.size(); i++) {
            if (!((Predicate) components.get(i)).apply(t)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof AndPredicate) {
            AndPredicate that = (AndPredicate) object;
            return this.components.equals(that.components);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return components.hashCode() + 306654252;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Predicates.and(");
        for (Iterator i = this.components.iterator(); i.hasNext(); ) {
            builder.append(i.next());
            if (i.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }
}
