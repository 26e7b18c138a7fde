package app.callbacks;

import androidx.biometric.BiometricPrompt;

import app.main.Strings;

import com.belvifen.mifistatut.PasswordActivity;

/**
 * The app's BiometricPrompt callbacks. Kind 1 (PasswordActivity): a recognised fingerprint opens
 * the hidden files; an error or a refusal leaves the PIN field to the user.
 */
public final class BiometricUnlockCallback extends BiometricPrompt.AuthenticationCallback {
    public final int kind;
    public final Object target;

    public BiometricUnlockCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        ((PasswordActivity) target).openHiddenFiles();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        PasswordActivity activity = (PasswordActivity) target;
        activity.showStatus(Strings.translate("Entrez votre code PIN"), "#94A3B8");
        if (activity.pinInput != null) activity.pinInput.requestFocus();
    }

    @Override
    public void onAuthenticationFailed() {
        ((PasswordActivity) target).showStatus(
                Strings.translate("Empreinte non reconnue. Réessayez ou utilisez votre code PIN."), "#B91C1C");
    }
}
