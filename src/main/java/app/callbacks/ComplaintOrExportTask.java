/*
 * Does one of two background jobs, chosen by the kind fixed in the constructor. Kind 0 sends a
 * complaint message to the server as a JSON PUT. On success it stores the message in preferences;
 * the outcome is reported on the UI thread through runOnUiThread. Any other kind copies each given
 * status into a studio_export folder, skipping unnamed items and over-long videos, then posts
 * StudioExportTask to the main looper with the copied paths and the skipped count. The untyped
 * fields items and callback hold different types per kind, and run casts them back according to
 * kind.
 */
package app.callbacks;

public final class ComplaintOrExportTask implements Runnable {
    /**
     * For kind 0 this is the SettingsActivity and is cast back to it in run; for kind 1 it only
     * supplies the files directory and is passed to the copy and duration helpers.
     */
    public final android.content.Context context;
    /**
     * Holds the message String for kind 0 and a List of Status for kind 1; run casts it according
     * to kind.
     */
    public final java.lang.Object items;
    public final long id;
    public final java.lang.String code;
    public final java.lang.Object callback;
    /**
     * Selects the branch in run: 0 uploads the complaint message, and every other value runs the
     * export branch.
     */
    public final int kind;

    /**
     * Complaint constructor: the message is stored in items and the preferences in callback, so
     * both come back as casts in run.
     */
    public ComplaintOrExportTask(com.belvifen.mifistatut.SettingsActivity activity, java.lang.String code, java.lang.String message, long complaintId, android.content.SharedPreferences preferences) {
        this.kind = 0;
        this.context = activity;
        this.code = code;
        this.items = message;
        this.id = complaintId;
        this.callback = preferences;
    }

    /**
     * Export constructor: items is the Status list, id and code are handed unchanged to
     * StudioExportTask, and callback is the Runnable it receives.
     */
    public ComplaintOrExportTask(android.content.Context context, java.util.ArrayList items, long id, java.lang.String code, java.lang.Runnable callback) {
        this.kind = 1;
        this.context = context;
        this.items = items;
        this.id = id;
        this.code = code;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                com.belvifen.mifistatut.SettingsActivity settingsActivity = (com.belvifen.mifistatut.SettingsActivity) this.context;
                java.lang.String code = this.code;
                java.lang.String message = (java.lang.String) this.items;
                long complaintId = this.id;
                android.content.SharedPreferences sharedPreferences = (android.content.SharedPreferences) this.callback;
                java.lang.String[][] settingsPrimaryColor = com.belvifen.mifistatut.SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                try {
                    // The body is a JSON object with two string properties, code and message.
                    com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                    json.addProperty("code", code);
                    json.addProperty("message", message);
                    okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
                    // Only the connect timeout is set here; read and write timeouts keep the
                    // OkHttp defaults.
                    clientBuilder.connectTimeout(10L, java.util.concurrent.TimeUnit.SECONDS);
                    okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient(clientBuilder);
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    // The complaint id is part of the request path, so each complaint has its own
                    // message resource.
                    requestBuilder.url("https://status-app.example/api/complaints/" + complaintId + "/message");
                    java.lang.String jsonBody = json.toString();
                    // If MediaType.get rejects the string it throws IllegalArgumentException;
                    // jsonType then stays null and the body is sent without a content type.
                    okhttp3.MediaType jsonType = null;
                    try {
                        jsonType = okhttp3.MediaType.get("application/json");
                    } catch (java.lang.IllegalArgumentException ignored) {
                    }
                    requestBuilder.method("PUT", okhttp3.RequestBody.create(jsonBody, jsonType));
                    // execute blocks this thread until a response arrives; an IOException goes to
                    // the outer catch and is reported as kind 6.
                    okhttp3.Response response = httpClient.newCall(requestBuilder.build()).execute();
                    try {
                        // A 2xx response saves the message under last_complaint_message before
                        // ComplaintStatusRunnable kind 2 updates the screen.
                        if (response.isSuccessful()) {
                            sharedPreferences.edit().putString("last_complaint_message", message).apply();
                            settingsActivity.runOnUiThread(new app.callbacks.ComplaintStatusRunnable(settingsActivity, sharedPreferences, 2));
                            response.close();
                            return;
                        }
                        // A response that is not 2xx uses SettingsMessageTask kind 5, so it is
                        // told apart from a request that failed to run (kind 6).
                        settingsActivity.runOnUiThread(new app.callbacks.SettingsMessageTask(settingsActivity, 5));
                        response.close();
                        return;
                    } catch (Throwable th) {
                        try {
                            response.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                } catch (Exception ignored) {
                    settingsActivity.runOnUiThread(new app.callbacks.SettingsMessageTask(settingsActivity, 6));
                    return;
                }
            }
            default: {
                java.util.List list = (java.util.List) this.items;
                long exportId = this.id;
                java.lang.String code = this.code;
                java.lang.Runnable runnable = (java.lang.Runnable) this.callback;
                // Holds the absolute paths of successful copies; its size also numbers the next
                // export file name.
                java.util.ArrayList exportedPaths = new java.util.ArrayList();
                java.io.File exportDir = new java.io.File(this.context.getFilesDir(), "studio_export");
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                java.util.Iterator it = list.iterator();
                int skippedVideos = 0;
                while (it.hasNext()) {
                    com.belvifen.mifistatut.Models.Status status = (com.belvifen.mifistatut.Models.Status) it.next();
                    java.lang.String fileName;
                    try {
                        // Items from the isApi30 path take their name from the DocumentFile,
                        // others from the File; the name stays empty when neither yields one.
                        fileName = "";
                        if (status.isApi30()) {
                            if (status.getDocumentFile() != null && status.getDocumentFile().getName() != null) {
                                fileName = status.getDocumentFile().getName();
                            }
                        } else if (status.getFile() != null) {
                            fileName = status.getFile().getName();
                        }
                        // Unnamed items are skipped without being counted in skippedVideos.
                        if (fileName.isEmpty()) {
                            continue;
                        }
                        // Videos over the length limit are skipped and counted
                        if (status.isVideo() && app.util.ViewUtils.getDurationMs(this.context, status) > 90000L) {
                            skippedVideos++;
                            continue;
                        }
                    } catch (Exception ignored) {
                        continue;
                    }
                    try {
                        // With two files already copied, a status named a.jpg becomes
                        // "<millis>_2_a.jpg"; a failed copy does not advance the number.
                        java.io.File exportFile = new java.io.File(exportDir, java.lang.System.currentTimeMillis() + "_" + exportedPaths.size() + "_" + fileName);
                        // Only a true result records the path; a false result or an exception
                        // drops the item silently.
                        if (app.util.ViewUtils.copyToFile(this.context, status, exportFile)) {
                            exportedPaths.add(exportFile.getAbsolutePath());
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Posted to the main looper so StudioExportTask runs on the UI thread with the
                // results and the untouched id, code and runnable.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new app.media.StudioExportTask(exportedPaths, this.context, skippedVideos, exportId, code, runnable));
                return;
            }
        }
    }
}
