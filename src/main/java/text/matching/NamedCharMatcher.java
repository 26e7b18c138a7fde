/*
 * Char matcher whose toString returns a description every constructor call sets to
 * CharMatcher.none().
 */
package text.matching;

public abstract class NamedCharMatcher extends BaseCharMatcher {
    public final String description;
    public NamedCharMatcher() {
        this.description = "CharMatcher.none()";
    }

    @Override
    public final String toString() {
        return description;
    }
}
