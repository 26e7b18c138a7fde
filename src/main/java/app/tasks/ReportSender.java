/*
 * Deletes the user's complaint on the server with a blocking HTTP DELETE, then reports the outcome
 * on the UI thread through SettingsMessageTask: 2 on success, 3 on a non-success reply, 4 on any
 * exception such as a timeout or no network.
 */
package app.tasks;

import app.callbacks.SettingsMessageTask;

import com.belvifen.mifistatut.SettingsActivity;

import java.util.concurrent.TimeUnit;

/** Deletes the user's complaint on the server (blocking: run it off the main thread). */
public final class ReportSender implements Runnable {
    public final SettingsActivity activity;
    public final long reportId;
    public final String anonId;

    public ReportSender(SettingsActivity activity, long reportId, String anonId) {
        this.activity = activity;
        this.reportId = reportId;
        this.anonId = anonId;
    }

    @Override
    public void run() {
        try {
            // A new client per call with a 10 s connect timeout; read and write timeouts keep
            // OkHttp's defaults.
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://status-app.example/api/complaints/" + reportId + "?code=" + anonId).delete().build();
            // try-with-resources closes the response, freeing its connection.
            try (okhttp3.Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // Only a successful delete clears the stored complaint data; on a failure it
                    // stays recorded.
                    activity.getSharedPreferences("wa_complaint_prefs", 0).edit().clear().apply();
                    activity.runOnUiThread(new SettingsMessageTask(activity, 2));
                } else {
                    activity.runOnUiThread(new SettingsMessageTask(activity, 3));
                }
            }
        } catch (Exception e) {
            activity.runOnUiThread(new SettingsMessageTask(activity, 4));
        }
    }
}
