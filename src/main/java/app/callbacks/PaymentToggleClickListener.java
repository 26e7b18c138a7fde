/*
 * Acts on PaymentActivity according to the sign of a value fixed at construction. A negative value
 * swaps the premium section for the tabs and the purchase section. Zero or a positive value closes
 * the activity with RESULT_OK.
 */
package app.callbacks;

import android.view.View;

public final class PaymentToggleClickListener implements android.view.View.OnClickListener {
    public final com.belvifen.mifistatut.PaymentActivity activity;
    public final long value;

    public PaymentToggleClickListener(com.belvifen.mifistatut.PaymentActivity paymentActivity, long value) {
        this.activity = paymentActivity;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        long value = this.value;
        com.belvifen.mifistatut.PaymentActivity paymentActivity = this.activity;
        // For example, -1 reveals the tabs and the purchase section, while 0 or 5 finishes the
        // activity.
        if (value < 0) {
            paymentActivity.premiumSection.setVisibility(View.GONE);
            paymentActivity.tabLayout.setVisibility(View.VISIBLE);
            paymentActivity.purchaseSection.setVisibility(View.VISIBLE);
        } else {
            java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
            // -1 is Activity.RESULT_OK, so the caller sees success.
            paymentActivity.setResult(-1);
            paymentActivity.finish();
        }
    }
}
