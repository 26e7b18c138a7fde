/*
 * Routes a tap on the PIN screen: action 0 (QUITTER) starts biometric authentication, and any
 * other value, CHECK included, runs PIN verification.
 */
package app.callbacks;

import android.view.View;

import com.belvifen.mifistatut.PasswordActivity;

public final class PasswordClickListener implements View.OnClickListener {
    private final int action;
    private final PasswordActivity activity;

    public PasswordClickListener(PasswordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    static final int QUITTER = 0, CHECK = 1;

    @Override
    public void onClick(View view) {
        switch(action){
            case QUITTER: activity.startBiometricAuth();break;
            default: activity.verifyPin();break;
        }
    }
}
