package app.callbacks;

import android.content.DialogInterface;

import com.belvifen.mifistatut.PaymentActivity;

/**
 * Dialog button handler that finalizes with the given code and transaction reference; the mode
 * picks which pair of WhatsApp accounts the subscription serves.
 */
public final class PaymentDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PaymentActivity activity;
    public final String number;
    public final String text;

    public PaymentDialogClickListener(PaymentActivity activity, String number, String text, int mode) {
        this.action = mode;
        this.activity = activity;
        this.number = number;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PaymentActivity activity = this.activity;
        String number = this.number;
        String text = this.text;
        // Each mode sends a different account choice
        switch (this.action) {
            // Only mode 0 targets "WA_WAB"; every other mode, not just 1, ends up on "WA_WA2".
            case 0:
                activity.finalizePayment(number, text, "WA_WAB");
                return;
            default:
                activity.finalizePayment(number, text, "WA_WA2");
                return;
        }
    }
}
