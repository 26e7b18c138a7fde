package app.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(String text, Context context, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
