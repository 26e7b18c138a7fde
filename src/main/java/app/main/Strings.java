package app.main;

/**
 * The app's texts are French literals; every one passes through here on its way to the screen.
 * The six names are one function: French text in, display text out.
 */
public final class Strings {

    private Strings() {
    }

    public static String translate(String text) {
        return text;
    }

    public static String localize(String text) {
        return translate(text);
    }

    public static String text(String text) {
        return translate(text);
    }

    public static String get(String text) {
        return translate(text);
    }

    public static String forDisplay(String text) {
        return translate(text);
    }

    public static String normalize(String text) {
        return translate(text);
    }
}
