/*
 * Empty serializable base tying subclasses to PredicateBase; it declares no members.
 */
package text.matching;

import java.io.Serializable;

public abstract class SerializableAbstractPredicate implements PredicateBase, Serializable {
}
