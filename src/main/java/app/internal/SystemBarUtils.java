package app.internal;

import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowInsetsController;

public abstract class SystemBarUtils {
    /**
     * Requires API 30. A timeout of 0 means every use of the key needs authentication.
     */
    public static void setUserAuthentication(KeyGenParameterSpec.Builder builder, int timeoutSeconds, int authType) {
        builder.setUserAuthenticationParameters(timeoutSeconds, authType);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        // The mask selects which appearance bits change. Setting the light navigation bars bit in
        // both value and mask sets it and leaves the others untouched.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
