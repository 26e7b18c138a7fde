package helpers;

/**
 * String joins that the compiler had outlined from WaDirectActivity.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    /** The country code followed by the number, digits only, as wa.me expects. */
    public static String join(String countryCode, String phone) {
        return countryCode + phone;
    }

    public static String concat(String prefix, String text) {
        return prefix + text;
    }
}
