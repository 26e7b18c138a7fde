/*
 * Runs the payment screen's status polling steps against state kept on PaymentActivity: the
 * pending transaction reference, the cancelled flag, the poll and action times, the retry counter,
 * the HTTP client and the main-thread handler. Mode 1 makes a blocking HTTP request and posts the
 * parsed reply to the main handler as a UiTask. After too many polls it posts mode 2, which
 * switches the screen to a manual check.
 */
package app.callbacks;

import com.belvifen.mifistatut.PaymentActivity;

import app.main.Strings;
import app.tasks.UiTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Payment screen tasks, chosen by mode:
 *   0     - debounced status check,
 *   1     - polls the payment status from the backend,
 *   other - lets the user check the payment manually once polling gave up.
 */
public final class PaymentTask implements Runnable {

    public final int          mode;
    public final PaymentActivity activity;

    public PaymentTask(PaymentActivity a, int m) {
        activity = a; mode = m;
    }

    @Override
    public final void run() {
        switch (mode) {

            // ── Debounced status check ──
            case 0: {
                PaymentActivity a = activity;
                if (a.pendingTxRef == null || a.cancelled) return;
                long now = System.currentTimeMillis();
                // Calls closer than 1500 ms to the last poll are dropped. With the last poll at
                // 10,000 ms, a call at 11,000 returns, while one at 11,600 checks the status and
                // moves the mark.
                if (now - a.lastPollTime < 1500L) return;
                a.lastPollTime = now;
                a.checkStatus();
                break;
            }

            // ── Poll the payment status ──
            case 1: {
                PaymentActivity a = activity;
                if (a.pendingTxRef == null) return;
                
                if (a.isFinishing()) return;
                
                // Cancellation check
                if (a.cancelled) return;
                
                long now = System.currentTimeMillis();
                // Stamping lastPollTime here also holds off mode-0 checks for 1500 ms after each
                // poll.
                a.lastPollTime = now;
                long elapsed = now - a.lastActionTime;
                a.mainHandler.post(new app.tasks.PaymentWaitStatusTask(3, elapsed, a));

                a.retryCount++;
                // The counter rises before the limit test, so the 101st call stops polling and
                // offers the manual check instead of sending a request.
                if (a.retryCount > 100) {
                    a.cancelPoll();
                    a.mainHandler.post(new PaymentTask(a, 2));
                    return;
                }

                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://payments.example/api/payment/status?txReference=" + a.pendingTxRef);
                    
                    // execute() blocks until the reply arrives, so this mode must run off the main
                    // thread; UI work goes back through mainHandler.
                    Response res = a.httpClient.newCall(builder.build()).execute();
                    if (res.isSuccessful()) {
                        ResponseBody rb = res.body();
                        // A missing body is parsed as "{}", an empty JSON object. Unsuccessful
                        // replies and I/O errors post nothing.
                        String body = rb != null ? rb.string() : "{}";
                        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                        a.mainHandler.post(new UiTask(a, 24, json));
                    }
                } catch (IOException ignore) {}
                break;
            }

            // ── Polling gave up: offer a manual check ──
            default: {
                PaymentActivity a = activity;
                a.dismissLoading();
                a.setPayButton(Strings.localize("🔄 Mon code est-il prêt ?"), false);
                a.payButton.setOnClickListener(new PaymentActionClickListener(a, 12));
                a.setStatus(Strings.localize("Si vous avez validé le paiement sur votre téléphone :\n")
                        + Strings.localize("• Votre code vous sera envoyé par email sous 1-3 min\n")
                        + Strings.localize("• Cliquez sur le bouton ci-dessus pour vérifier maintenant\n\n")
                        + Strings.localize("Si vous n'avez pas reçu de notification : le paiement n'a pas abouti."),
                        true);
                break;
            }
        }
    }
}
