/*
 * Click handler for the splash and onboarding screens, with the action chosen by mode. Modes 0 and
 * 2 open the version picker, and mode 1 records onboarding as done and moves to MainActivity with
 * a fade. Mode 3 stores the path mode for the chosen option and asks for folder access. Any other
 * mode returns to the welcome screen.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.main.WhatsAppPaths;
import app.util.AppUtils;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.SplashActivity;

public final class SplashClickListener implements View.OnClickListener {

    public final SplashActivity splash;
    public final int mode;

    public SplashClickListener(SplashActivity splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0 -> splash.showVersionPicker();
            case 1 -> {
                // The flag is queued with apply() before the next screen starts and this one
                // finishes.
                splash.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).apply();
                splash.startActivity(new Intent(splash, MainActivity.class));
                splash.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                splash.finish();
            }
            case 2 -> splash.showVersionPicker();
            case 3 -> {
                // Option 2 selects path mode 1; every other option selects 0.
                if (splash.selectedOption == 2) WhatsAppPaths.setMode(splash, 1);
                else WhatsAppPaths.setMode(splash, 0);
                try {
                    // An exception while asking for access is ignored, leaving the user on the
                    // same screen.
                    AppUtils.requestAccess(splash, new FolderPickCallback(splash));
                } catch (Exception ignored) {
                }
            }
            default -> splash.showWelcomeScreen();
        }
    }
}
