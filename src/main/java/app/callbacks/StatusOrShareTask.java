/*
 * Runs one of two jobs chosen by kind, with its arguments held in five untyped slots whose meaning
 * depends on kind. Kind 0 asks the server how many device slots a subscription code has and how
 * many are connected, and shows them through ProgressUiTask. When there is no usable answer it
 * falls back to a locally stored slot label. Any other kind builds a share chooser from content
 * URIs and their MIME types, picks one common type, grants read access and starts the chooser.
 */
package app.callbacks;

import app.main.Strings;

public final class StatusOrShareTask implements Runnable {
    public final int kind;
    public final java.lang.Object target;
    public final java.lang.Object payload;
    public final java.lang.Object primary;
    public final java.lang.Object secondary;
    public final java.lang.Object tertiary;

    /**
     * Kind 0 uses target for the SettingsActivity, payload for the code, primary for the
     * ProgressBar, and secondary and tertiary for two labels. Other kinds use target for the URI
     * list, payload for the toast context, primary for the MIME types, secondary for the launch
     * context and tertiary for the shared items.
     */
    public StatusOrShareTask(java.lang.Object target, java.lang.Object payload, java.lang.Object primary, java.lang.Object secondary, java.lang.Object tertiary, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override // java.lang.Runnable
    public final void run() {
        java.lang.String shareType;
        switch (this.kind) {
            case 0: {
                com.belvifen.mifistatut.SettingsActivity settingsActivity = (com.belvifen.mifistatut.SettingsActivity) this.target;
                java.lang.String code = (java.lang.String) this.payload;
                android.widget.ProgressBar progressBar = (android.widget.ProgressBar) this.primary;
                android.widget.TextView firstLabel = (android.widget.TextView) this.secondary;
                android.widget.TextView secondLabel = (android.widget.TextView) this.tertiary;
                java.lang.String[][] settingsPrimaryColor = com.belvifen.mifistatut.SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                try {
                    okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
                    clientBuilder.connectTimeout(8L, java.util.concurrent.TimeUnit.SECONDS);
                    okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient(clientBuilder);
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    // The subscription code is sent in the query string of a plain GET.
                    requestBuilder.url("https://status-app.example/api/subscriptions/devices?code=" + code);
                    requestBuilder.method("GET", null);
                    okhttp3.Response response = httpClient.newCall(requestBuilder.build()).execute();
                    try {
                        okhttp3.ResponseBody responseBody;
                        if (response.isSuccessful() && (responseBody = response.body()) != null) {
                            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(responseBody.string()).getAsJsonObject();
                            // Missing fields default to 1, so a body of {"max":2} gives max 2 and
                            // connected 1.
                            int max = json.has("max") ? json.get("max").getAsInt() : 1;
                            int connected = json.has("connected") ? json.get("connected").getAsInt() : 1;
                            // The early return after close skips the stored-label fallback below.
                            settingsActivity.runOnUiThread(new app.callbacks.ProgressUiTask(progressBar, firstLabel, max, secondLabel, connected));
                            response.close();
                            return;
                        }
                    } catch (java.lang.Throwable th) {
                        try {
                            response.close();
                        } catch (java.lang.Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                    // Reached for a response that is not successful or has no body; after closing
                    // it, the fallback runs.
                    response.close();
                } catch (Exception ignored) {
                }
                // Without a server answer, the slot count comes from the stored slot label
                java.lang.String slotLabel = settingsActivity.getSharedPreferences("wa_statut_device", 0).getString("slot_label", "—");
                // Any label containing the digit 2, such as "Duo 2", gives 2; the "—" default or
                // any other label gives 1.
                settingsActivity.runOnUiThread(new app.media.StatusLoadTask(progressBar, firstLabel, slotLabel != null && slotLabel.contains("2") ? 2 : 1, secondLabel));
                return;
            }
            default: {
                java.util.ArrayList uris = (java.util.ArrayList) this.target;
                android.content.Context context = (android.content.Context) this.payload;
                java.util.List mimeTypes = (java.util.List) this.primary;
                android.content.Context launchContext = (android.content.Context) this.secondary;
                java.util.List sharedItems = (java.util.List) this.tertiary;
                // An empty list shows a toast and returns before uris.get(0) below could run.
                if (uris.isEmpty()) {
                    app.util.ToastHelper.show("Impossible de préparer ces fichiers pour l'envoi.", context, 1);
                    return;
                }
                try {
                    // ACTION_SEND is used for one URI and ACTION_SEND_MULTIPLE for several.
                    android.content.Intent intent = new android.content.Intent(uris.size() == 1 ? "android.intent.action.SEND" : "android.intent.action.SEND_MULTIPLE");
                    java.lang.String firstType = (java.lang.String) mimeTypes.get(0);
                    java.util.Iterator it = mimeTypes.iterator();
                    boolean allSame = true;
                    boolean allVideo = true;
                    boolean allImage = true;
                    while (it.hasNext()) {
                        java.lang.String type = (java.lang.String) it.next();
                        // A single pass computes three flags over all types: all equal, all video
                        // and all image.
                        allSame = allSame && type.equals(firstType);
                        allVideo = allVideo && type.startsWith("video/");
                        allImage = allImage && type.startsWith("image/");
                    }
                    shareType = !allSame ? allVideo ? "video/*" : allImage ? "image/*" : "*/*" : firstType;
                    intent.setType(shareType);
                    if (uris.size() == 1) {
                        intent.putExtra("android.intent.extra.STREAM", (android.os.Parcelable) uris.get(0));
                    } else {
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                    }
                    // Every URI is also put in the ClipData, so the read grant (flag 1,
                    // FLAG_GRANT_READ_URI_PERMISSION) covers each one for the receiving app.
                    android.content.ClipData clipData = android.content.ClipData.newRawUri("statuts", (android.net.Uri) uris.get(0));
                    int index = 1;
                    while (index < uris.size()) {
                        clipData.addItem(new android.content.ClipData.Item((android.net.Uri) uris.get(index)));
                        index++;
                    }
                    intent.setClipData(clipData);
                    intent.addFlags(1);
                    android.content.Intent chooser = android.content.Intent.createChooser(intent, "Envoyer via");
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android needs to start an
                    // activity from a context that is not an Activity.
                    if (!(launchContext instanceof android.app.Activity)) {
                        chooser.addFlags(268435456);
                    }
                    // Before launching, StatusShareHelper.e is set to the number of shared items
                    // when there is no active subscription, and to 0 otherwise.
                    app.main.StatusShareHelper.e = !app.main.AccessManager.isSubscriptionActive(context) ? sharedItems.size() : 0;
                    launchContext.startActivity(chooser);
                    return;
                } catch (Exception e) {
                    app.main.BugReporter.report("share.start", e);
                    android.widget.Toast.makeText(context, app.main.Strings.localize("Impossible d'ouvrir l'envoi pour le moment."), 1).show();
                    return;
                }
            }
        }
    }
}
