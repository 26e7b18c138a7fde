/*
 * Serves many buttons of PaymentActivity, with kind selecting which activity action a click
 * triggers. Most branches forward straight to one activity method. Kinds 5, 9 and 10 all start a
 * payment, and kind 8 and every kind above 11 check the status. Kind 6 validates the entered code
 * before askWhatsAppAccounts, kind 7 copies the premium code to the clipboard, and kind 11 closes
 * the activity with a success result.
 */
package app.callbacks;

public final class PaymentActionClickListener implements android.view.View.OnClickListener {
    public final com.belvifen.mifistatut.PaymentActivity activity;
    public final int kind;

    public PaymentActionClickListener(com.belvifen.mifistatut.PaymentActivity paymentActivity, int kind) {
        this.kind = kind;
        this.activity = paymentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.cancelPayment();
                return;
            }
            case 1: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                // Kind 1 passes false and kind 2 passes true to the same switchTab method.
                this.activity.switchTab(false);
                return;
            }
            case 2: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.switchTab(true);
                return;
            }
            case 3: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                // Kinds 3 and 4 pass these fixed network identifiers, "FLOOZ" and "TMONEY", to
                // selectNetwork.
                this.activity.selectNetwork("FLOOZ");
                return;
            }
            case 4: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.selectNetwork("TMONEY");
                return;
            }
            case 5: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.startPayment();
                return;
            }
            case 6: {
                com.belvifen.mifistatut.PaymentActivity paymentActivity = this.activity;
                // The code is trimmed, then upper-cased, so " ab12 " becomes "AB12"; input made
                // only of spaces becomes empty and shows the error.
                java.lang.String upperCase = paymentActivity.codeInput.getText().toString().trim().toUpperCase();
                if (upperCase.isEmpty()) {
                    paymentActivity.showActivationError(app.main.Strings.localize("Entrez votre code."));
                    return;
                } else {
                    // The second argument is passed as null from this button.
                    paymentActivity.askWhatsAppAccounts(upperCase, null);
                    return;
                }
            }
            case 7: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                com.belvifen.mifistatut.PaymentActivity paymentActivity = this.activity;
                // getSystemService can return null; the copy is then skipped, but the short toast
                // below is still shown.
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) paymentActivity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(android.content.ClipData.newPlainText("Code", paymentActivity.premiumCodeView.getText().toString()));
                }
                android.widget.Toast.makeText(paymentActivity, app.main.Strings.localize("Code copié !"), 0).show();
                return;
            }
            case 8: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.checkStatus();
                return;
            }
            case 9: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.startPayment();
                return;
            }
            case 10: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.startPayment();
                return;
            }
            case 11: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                com.belvifen.mifistatut.PaymentActivity paymentActivity = this.activity;
                // -1 is Activity.RESULT_OK, so the caller receives success when the activity
                // finishes.
                paymentActivity.setResult(-1);
                paymentActivity.finish();
                return;
            }
            // Any kind not listed above, such as 12, checks the status just like kind 8.
            default: {
                java.lang.String[] browse = com.belvifen.mifistatut.PaymentActivity.packCodes;
                this.activity.checkStatus();
                return;
            }
        }
    }
}
