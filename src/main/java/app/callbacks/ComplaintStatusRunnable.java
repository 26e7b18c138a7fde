/*
 * Runs one of three settings-screen jobs picked by mode, all using the activity and preferences
 * given at construction. Mode 0 fetches the user's latest complaint status over HTTP and caches
 * it. Mode 1 ends the subscription, wipes device and subscription data and recreates the activity.
 * Other modes confirm a complaint update with a toast and reopen the complaint dialog.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.main.AccessManager;
import app.main.Strings;

import com.belvifen.mifistatut.SettingsActivity;

import java.util.concurrent.TimeUnit;

public final class ComplaintStatusRunnable implements Runnable {
    public final int mode;

    public ComplaintStatusRunnable(SettingsActivity activity, SharedPreferences preferences, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.preferences = preferences;
    }

    public final SettingsActivity activity;
    public final SharedPreferences preferences;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    final SettingsActivity settingsActivity = this.activity;
                    // Without an anonymous id there is nothing to query, so the job ends silently.
                    final String code = AccessManager.getOrCreateAnonId(settingsActivity);
                    if (code == null) {
                        return;
                    }
                    final okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
                    clientBuilder.connectTimeout(6L, TimeUnit.SECONDS);
                    final okhttp3.OkHttpClient client = clientBuilder.build();
                    final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url("https://api.example/api/complaints/mine?code=" + code);
                    requestBuilder.method("GET", null);
                    // execute() blocks until the reply arrives, so mode 0 has to run off the main
                    // thread. try-with-resources closes the response on every exit path.
                    try (okhttp3.Response value = client.newCall(requestBuilder.build()).execute()) {
                        if (!value.isSuccessful()) {
                            return;
                        }
                        final okhttp3.ResponseBody body = value.body();
                        if (body == null) {
                            return;
                        }
                        final com.google.gson.JsonObject h = com.google.gson.JsonParser.parseString(body.string()).getAsJsonObject();
                        // A missing or false found flag leaves the cached status untouched.
                        if (!h.has("found") || !h.get("found").getAsBoolean()) {
                            return;
                        }
                        // Absent fields become empty strings, so both keys are rewritten together
                        // in one edit.
                        final String status = h.has("status") ? h.get("status").getAsString() : "";
                        final String response = h.has("response") ? h.get("response").getAsString() : "";
                        this.preferences.edit().putString("last_complaint_status", status).putString("last_complaint_response", response).apply();
                    }
                }
                catch (Exception ex) {
                    // Network failures, timeouts and malformed or non-object JSON end up here and
                    // are dropped, leaving preferences as they were.
                    return;
                }
                break;
            case 1:
                final SettingsActivity settingsActivity2 = this.activity;
                final SharedPreferences sharedPreferences = this.preferences;
                AccessManager.deactivateSubscription(settingsActivity2);
                // Clears the whole device preferences file, not just single keys, then removes the
                // subscription keys from the screen's own preferences. Recreating last lets the
                // rebuilt screen read the emptied state.
                settingsActivity2.getSharedPreferences("wa_statut_device", 0).edit().clear().apply();
                sharedPreferences.edit().remove("subscription_end_date").remove("subscription_days_left").apply();
                settingsActivity2.recreateActivity();
                break;
            default:
                final SettingsActivity settingsActivity3 = this.activity;
                final SharedPreferences sharedPreferences2 = this.preferences;
                settingsActivity3.showToast(Strings.localize("✅\u0020Réclamation\u0020mise\u0020à\u0020jour\u0020!"));
                settingsActivity3.showComplaintDialog(sharedPreferences2);
                break;
        }
    }
}
