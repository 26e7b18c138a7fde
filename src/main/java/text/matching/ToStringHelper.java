/*
 * Renders a class name and a chain of key/value nodes as Name{key=value, value}. The walk starts
 * after the head node, which serves only as an anchor, and a node without a key prints its value
 * alone.
 */
package text.matching;

import app.player.EmptyStateHelper;

import java.util.Arrays;

public final class ToStringHelper {
    public final EmptyStateHelper head = new EmptyStateHelper(2, 0);
    public final String className;
    public EmptyStateHelper tail = head;

    public ToStringHelper(String className) {
        this.className = className;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(32).append(className).append('{');
        String separator = "";
        for (EmptyStateHelper curr = (EmptyStateHelper) head.next; curr != null; curr = (EmptyStateHelper) curr.next) {
            Object value = curr.value;
            builder.append(separator);
            separator = ", ";

            if (curr.key != null) {
                builder.append(curr.key).append('=');
            }

            // Wrapping the array in an Object[] lets deepToString print nested contents; the outer
            // brackets are cut, so int[]{1, 2} appears as [1, 2].
            if (value != null && value.getClass().isArray()) {
                String arrayString = Arrays.deepToString(new Object[] {value});
                builder.append(arrayString, 1, arrayString.length() - 1);
            } else {
                builder.append(value);
            }
        }
        return builder.append('}').toString();
    }
}
