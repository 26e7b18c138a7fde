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
        // The mask selects which appearance bits change. Value 0 with mask 8 clears bit 8 and
        // leaves the others untouched.
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 0);
    }
}
