/*
 * Biometric prompt callback for a HiddenFilesFragment. Failures show a toast that points the user
 * to the PIN, and success unlocks the fragment and loads its files.
 */
package app.media;

import android.content.Context;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import app.main.Strings;

public final class PinUnlockCallback extends BiometricPrompt.AuthenticationCallback {
    public final HiddenFilesFragment holder;
    public final Context context;

    public PinUnlockCallback(HiddenFilesFragment holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Error codes 10, 5 and 13 pass silently, and any other code shows the PIN hint.
        if (errorCode != 10 && errorCode != 5 && errorCode != 13) {
            Toast.makeText(this.context, Strings.localize("Vérification impossible pour le moment. Utilisez votre code PIN."), 0).show();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(this.context, Strings.localize("Non reconnu, réessayez ou utilisez votre code PIN."), 0).show();
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        HiddenFilesFragment fragment = this.holder;
        // needsAuth is set and the locked state cleared before loadFiles runs, so the files load
        // into the unlocked view.
        fragment.needsAuth = true;
        fragment.setLockedState(false);
        fragment.loadFiles();
    }
}
