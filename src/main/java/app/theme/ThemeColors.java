package app.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Colours of the current theme (day or night values of R.color). */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
