/*
 * Empty base tying subclasses to PredicateBase; it declares no members.
 */
package text.matching;

public abstract class AbstractPredicate implements PredicateBase {
}
