/*
 * Exercises PaymentActivity and OffreActivity against HTTP services for billing, payments and
 * licences. A purchase is started through the form, and its reference is kept in prefs as
 * pending_tx_ref. The tests then drive status checks, polling, cancellation, finalization and code
 * activation. Server state is read or changed with PaymentStubs.call, setPaid and stateFor. Every
 * asynchronous answer is awaited with waitFor, which throws an AssertionError when its attempts
 * run out.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.call;
import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.callbacks.PaymentTask;
import app.main.AccessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The payment screen and the offer against the billing and licence stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Asks the payment status endpoint for the state it holds for a reference, such as PENDING or
     * CANCELLED as checked below.
     */
    private static String status(String ref) throws Exception {
        return call("GET", "https://app-backend.example/api/payment/status?txReference=" + ref, null).getString("status");
    }

    /** Buys the 3-month pack with TMONEY; returns the transaction reference the app kept. */
    private static String buy(PaymentActivity activity) throws Exception {
        activity.durationButtons[1].performClick();
        activity.tmoneyButton.performClick();
        // The number contains spaces but keeps eight digits, which is enough to pass the minimum
        // the validation test checks.
        activity.phoneInput.setText("90 12 34 56");
        activity.emailInput.setText("client@mail.tg");
        activity.payButton.performClick();
        waitFor(() -> activity.pendingTxRef != null);
        // Polling is stopped as soon as the reference appears, so the background poller does not
        // change state while the test makes its own calls.
        activity.cancelPoll();
        return activity.pendingTxRef;
    }

    @Test
    public void buyingStartsAPendingPaymentTheServerKnows() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        String ref = buy(activity);
        // The reference returned must be the one persisted, the cancel button must appear, and the
        // server must report the transaction PENDING.
        assertEquals(ref, activity.prefs.getString("pending_tx_ref", null));
        assertEquals(View.VISIBLE, activity.cancelPurchaseButton.getVisibility());
        assertTrue(activity.statusText.getText().toString().contains("Validez le paiement"));
        assertEquals("PENDING", status(ref));
    }

    @Test
    public void tooShortPhoneNumberIsRefusedBeforeAnyRequest() {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        // Seven digits fail validation inside the activity, so no loading dialog is created and no
        // reference is saved.
        activity.phoneInput.setText("9012345");
        activity.emailInput.setText("client@mail.tg");
        activity.payButton.performClick();
        assertEquals("Numéro invalide (min 8 chiffres).", activity.statusText.getText().toString());
        assertNull(activity.loadingDialog);
        assertNull(activity.prefs.getString("pending_tx_ref", null));
    }

    @Test
    public void unpaidStaysPendingAndOperatorCancelResetsAfterRestart() throws Exception {
        PaymentActivity first = Robolectric.setupActivity(PaymentActivity.class);
        String ref = buy(first);
        // A manual check while the payment is unpaid must close the loading dialog but keep the
        // reference.
        first.checkStatus();
        waitFor(() -> first.loadingDialog == null);
        assertEquals(ref, first.pendingTxRef);

        // The cancel is sent straight to the payments service. A new activity instance reads the
        // saved reference and offers to check the last purchase. It then learns of the cancel,
        // clears the reference and reports the purchase as cancelled.
        call("POST", "https://payments.example/api/payment/cancel", "{\"txReference\":\"" + ref + "\"}");
        PaymentActivity restarted = Robolectric.setupActivity(PaymentActivity.class);
        assertTrue(restarted.payButton.getText().toString().contains("Vérifier le dernier achat"));
        waitFor(() -> restarted.pendingTxRef == null);
        assertTrue(restarted.statusText.getText().toString().contains("annulé"));
        assertNull(restarted.prefs.getString("pending_tx_ref", null));
    }

    @Test
    public void pollerSeesThePaymentAndGivesUpAfterAHundredAttempts() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        String ref = buy(activity);
        // Setting retryCount to 100 puts the poller at its limit, so one run ends polling and
        // switches the button and status to the give-up wording.
        activity.retryCount = 100;
        new PaymentTask(activity, 1).run();
        waitFor(() -> activity.payButton.getText().toString().contains("Mon code est-il prêt"));
        assertTrue(activity.statusText.getText().toString().startsWith("Si vous avez validé le paiement"));

        // After the transaction is marked paid and retryCount is reset to 0, one run must find the
        // payment, clear the reference and show a dialog.
        PaymentStubs.setPaid(ref);
        activity.retryCount = 0;
        new PaymentTask(activity, 1).run();
        waitFor(() -> activity.pendingTxRef == null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cancellingTellsTheServerAndForgetsThePurchase() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        String ref = buy(activity);
        // Cancelling clears the saved reference at once while the server call runs in the
        // background, so only the CANCELLED state has to be awaited.
        activity.cancelPurchaseButton.performClick();
        assertNull(activity.prefs.getString("pending_tx_ref", null));
        assertTrue(activity.statusText.getText().toString().contains("Paiement annulé"));
        waitFor(() -> {
            try { return "CANCELLED".equals(status(ref)); } catch (Exception e) { return false; }
        });
    }

    @Test
    public void cancellingWhileThePaymentStartsCancelsTheReferenceItGets() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        // A unique e-mail lets stateFor find this transaction, since its reference is not yet
        // known when cancel is pressed.
        String email = "annule" + System.nanoTime() + "@mail.tg";
        activity.phoneInput.setText("90 12 34 56");
        activity.emailInput.setText(email);
        activity.payButton.performClick();
        // The loading dialog's negative button is tapped before the start request answers. The
        // reference that arrives later must not be saved, and it must still end up cancelled on
        // the server.
        activity.loadingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.statusText.getVisibility() == View.VISIBLE);
        assertTrue(activity.statusText.getText().toString().contains("Paiement annulé"));
        assertNull(activity.prefs.getString("pending_tx_ref", null));
        waitFor(() -> {
            try { return "CANCELLED".equals(PaymentStubs.stateFor(email)); } catch (Exception e) { return false; }
        });
    }

    @Test
    public void paidByTestCodeFinalizesAndActivates() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        String ref = buy(activity);
        // Finalizing while the server still has the payment as PENDING must only report it as
        // unconfirmed and leave the subscription inactive.
        activity.finalizePayment(null, ref, "1");
        waitFor(() -> activity.loadingDialog == null);
        assertTrue(activity.statusText.getText().toString().contains("pas encore confirmé"));
        assertFalse(AccessManager.isSubscriptionActive(activity));

        // Once the payment is marked paid, checkStatus clears the reference and shows a dialog;
        // its negative button leads to the premium section.
        PaymentStubs.setPaid(ref);
        activity.pendingTxRef = ref;
        activity.checkStatus();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && activity.pendingTxRef == null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.premiumSection.getVisibility() == View.VISIBLE);

        // The issued code must have the WS-XXXX-XXXX shape and appear on the card. The slot label
        // must be stored, at least 88 days must be left, and the licence server must allow 2
        // devices for the code.
        String code = AccessManager.getSubCode(activity);
        assertTrue(code.matches("WS-[A-Z0-9]{4}-[A-Z0-9]{4}"));
        assertEquals(code, activity.premiumCodeView.getText().toString());
        assertEquals("WA + 2ème WhatsApp", activity.getSharedPreferences("wa_statut_device", 0).getString("slot_label", null));
        assertTrue(activity.getSharedPreferences("wa_statut_prefs", 0).getLong("subscription_days_left", -1) >= 88);
        assertEquals(2, call("GET", "https://status-app.example/api/subscriptions/devices?code=" + code, null).getInt("max"));
    }

    @Test
    public void existingCodeIsRefusedByTheLicenceServer() throws Exception {
        PaymentActivity activity = Robolectric.setupActivity(PaymentActivity.class);
        // The code is entered with surrounding spaces and in lower case, then confirmed in the
        // dialog. The licence server refuses it, so the button is re-enabled, the error text
        // appears and nothing is activated.
        activity.codeTab.performClick();
        activity.codeInput.setText(" ws-abcd-1234 ");
        activity.activateButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.activateButton.isEnabled());
        assertEquals("Code invalide ou expiré", activity.activationErrorText.getText().toString());
        assertFalse(AccessManager.isSubscriptionActive(activity));
    }

    @Test
    public void premiumCardShowsCodeAndExpiredOneOffersRenewal() {
        Context context = RuntimeEnvironment.getApplication();
        // An active subscription with 5 days left hides the purchase form, shows the code and
        // draws the expiry in the error color.
        AccessManager.activateSubscription(context, "WS-AAAA-1111");
        SharedPreferences sp = context.getSharedPreferences("wa_statut_prefs", 0);
        sp.edit().putString("subscription_end_date", "01/01/2030").putLong("subscription_days_left", 5).apply();
        PaymentActivity active = Robolectric.setupActivity(PaymentActivity.class);
        assertEquals(View.GONE, active.purchaseSection.getVisibility());
        assertEquals("WS-AAAA-1111", active.premiumCodeView.getText().toString());
        assertEquals(active.colorError, active.expiryText.getCurrentTextColor());

        // With -1 days left, the back button becomes a renewal button that reopens the purchase
        // form and hides the premium card.
        sp.edit().putLong("subscription_days_left", -1).apply();
        PaymentActivity expired = Robolectric.setupActivity(PaymentActivity.class);
        assertEquals("Renouveler maintenant", expired.backButton.getText().toString());
        expired.backButton.performClick();
        assertEquals(View.VISIBLE, expired.purchaseSection.getVisibility());
        assertEquals(View.GONE, expired.premiumSection.getVisibility());
    }

    @Test
    public void offerLeadsToThePaymentScreen() {
        // The offer's buy button must start PaymentActivity.
        OffreActivity offer = Robolectric.setupActivity(OffreActivity.class);
        offer.buyButton.performClick();
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
    }
}
