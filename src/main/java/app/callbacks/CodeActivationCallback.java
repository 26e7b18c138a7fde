/*
 * Handles the answer to a subscription code activation. A result activates the subscription with
 * the code, saves the pack and slot labels, then shows the premium-active state. A failure, or a
 * finish with no result, restores the activate button and shows an error to the user.
 */
package app.callbacks;

import android.view.View;

import app.main.AccessManager;
import app.main.ImportCallback;
import app.main.Strings;
import app.util.ViewUtils;

import com.belvifen.mifistatut.PaymentActivity;

/** Answer of the code activation started from the payment screen's code tab. */
public final class CodeActivationCallback implements ImportCallback {
    public final PaymentActivity activity;
    public final String subCode;

    public CodeActivationCallback(PaymentActivity activity, String subCode) {
        this.activity = activity;
        this.subCode = subCode;
    }

    @Override
    public void onResult(String pack, String packLabel, String slotLabel) {
        // The subscription is activated before its labels are saved and before the premium screen
        // is shown.
        AccessManager.activateSubscription(activity, subCode);
        ViewUtils.saveSubscription(activity, pack, packLabel, slotLabel);
        PaymentActivity.showPremiumActive(activity, subCode, null);
    }

    @Override
    public void onFailure(String error) {
        resetButton();
        activity.showActivationError(error);
    }

    @Override
    public void onFinished() {
        resetButton();
        // onFinished always reports an unreachable server, unlike onFailure, which shows the error
        // it receives.
        activity.showActivationError(Strings.localize("Serveur injoignable. Vérifiez votre connexion."));
    }

    /**
     * Ends the busy state: hides the spinner, enables the button again and puts back its label.
     */
    private void resetButton() {
        activity.activateProgress.setVisibility(View.GONE);
        activity.activateButton.setEnabled(true);
        activity.activateButton.setText(Strings.localize("Activer mon abonnement"));
    }
}
