/*
 * Immutable description of one complaint form field. Its type string picks how the answer is read
 * (CHOICE, TEXT or other), and each field is read by index next to a parallel answers array.
 */
package app.callbacks;

// Describes one field of the complaint form.
public final class ComplaintField {
    public final  String   id;
    public final  String   label;
    public final  String   type;
    public final  String[] options;

    public ComplaintField(String id, String label, String type, String... options) {
        // The options are kept as the varargs array itself, so a field built without options gets
        // an empty array.
        this.id = id; this.label = label; this.type = type; this.options = options;
    }
}
