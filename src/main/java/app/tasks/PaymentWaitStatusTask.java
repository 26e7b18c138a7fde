/*
 * Main-thread UI step for the payment screen; only kind 3 does anything, showing how many seconds
 * the pending payment has waited.
 */
package app.tasks;

import app.main.Strings;

import com.belvifen.mifistatut.PaymentActivity;

/**
 * Main-thread steps chosen by kind:
 *   3 - payment polling: shows how long the payment has been waiting for validation.
 */
public final class PaymentWaitStatusTask implements Runnable {
    public final int kind;
    public final long value;
    public final Object target;

    public PaymentWaitStatusTask(int kind, long value, Object target) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                PaymentActivity activity = (PaymentActivity) target;
                // Nothing is shown once no transaction reference is pending.
                if (activity.pendingTxRef == null) return;
                // value is in milliseconds and is shown as whole seconds: 12500 gives "12 s".
                activity.setStatus(Strings.localize("⏳ En attente de validation du paiement… ")
                        + (value / 1000) + " s", true);
                return;
            }
        }
    }
}
