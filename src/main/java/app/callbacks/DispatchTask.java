/*
 * Runs the branch chosen by an action code from 0 to 11; any other value takes the export-success
 * branch. Each branch casts up to three untyped arguments to the types it expects, so the
 * constructor's argument order must match the branch or the cast throws ClassCastException.
 * Several branches do slow work such as file listing, decoding or network access and then post a
 * follow-up to the main thread: action 2 hands its counts to action 3, action 4 hands a thumbnail
 * to action 5, and actions 6, 7 and 8 post results through other runnables.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.TousTelechargesActivity;
import com.belvifen.mifistatut.VideoMergeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.progress.DownloadDialogState;
import androidx.appcompat.app.AlertDialog;
import app.main.AccessManager;
import app.main.BooleanCallback;
import app.main.BugReporter;
import app.main.DownloadCallback;
import app.main.IntentHandler;
import app.main.MediaEntry;
import app.main.MediaFileUtils;
import app.main.MergeResult;
import app.main.StatusFileUtils;
import app.main.StatusPathInfo;
import app.main.Strings;
import app.main.VideoJoiner;
import app.main.VideoUtils;
import app.main.WhatsAppPaths;
import app.media.MediaListAdapter;
import app.model.StatusItem;
import app.utils.AppUtils;
import app.player.BackgroundTask;
import app.player.EmptyStateHelper;
import app.prefs.PrefsHelper;
import app.report.ReportSender;
import app.common.ToggleTask;
import app.ui.SheetDialog;
import app.util.ViewUtils;

public final class DispatchTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The action code comes last, after the three payload objects; a null payload is only
     * tolerated where the branch does not dereference it, such as a failed thumbnail in action 5.
     */
    public DispatchTask(Object obj, Object obj2, Object obj3, int i) {
        this.action = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        // Declared before the switch because all cases share one scope and both action 11 and the
        // default branch assign it.
        DownloadDialogState downloadDialogState;
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity_0 = (SettingsActivity) this.first;
                LinearLayout expiryLayout = (LinearLayout) this.second;
                LinearLayout expiredZoneLayout = (LinearLayout) this.third;
                // commit() writes synchronously, so the flags are stored before the rows are
                // hidden; the version key gets the current time in milliseconds, giving it a new
                // value on each reset.
                PrefsHelper.getPrefs(settingsActivity_0).edit().putBoolean("statut_expire_on", false).putBoolean("last_glance", false)
                        .putBoolean("expired_zone_enabled", false)
                        .putLong("expiry_settings_version", System.currentTimeMillis()).commit();
                expiryLayout.setVisibility(View.GONE);
                expiredZoneLayout.setVisibility(View.GONE);
                return;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) this.first;
                EditText editText = (EditText) this.second;
                SheetDialog sheetDialog = (SheetDialog) this.third;
                // The code is trimmed and upper-cased before any check, so "  ab12 " is sent as
                // "AB12"; a blank entry stops at the first toast and leaves the sheet open.
                String code = editText.getText().toString().trim().toUpperCase();
                if (code.isEmpty()) {
                    settingsActivity2.showToast(Strings.localize("Entrez votre code"));
                }
                else if (!AppUtils.isNetworkAvailable(settingsActivity2)) {
                    settingsActivity2.showToast(Strings.localize("Connexion requise"));
                }
                else {
                    // The sheet closes only once the input and network checks pass; the loading
                    // dialog and the code go to EmptyStateHelper, while the request also carries
                    // the device's android_id and a manufacturer-plus-model string.
                    sheetDialog.dismiss();
                    final Dialog dialog = settingsActivity2.createLoadingDialog(Strings.localize("Vérification…"));
                    dialog.show();
                    ViewUtils.activateCode(code, "WA_WAB", Settings.Secure.getString(settingsActivity2.getContentResolver(), "android_id"), Build.MANUFACTURER + " " + Build.MODEL, new EmptyStateHelper(settingsActivity2, dialog, code, 11));
                }
                return;
            case 2:
                SettingsActivity settingsActivity_1 = (SettingsActivity) this.first;
                Context context_1 = (Context) this.second;
                ResultCallback resultCallback = (ResultCallback) this.third;
                // The listings and expiry check use the application context; the activity is only
                // used to post the result.
                Context ctx = context_1.getApplicationContext();
                int mainCount = 0;
                try {
                    mainCount = StatusFileUtils.listStatuses(ctx, false).size();
                }
                catch (Exception e) {
                    // counted as 0
                }
                int otherCount = 0;
                try {
                    otherCount = StatusFileUtils.listStatuses(ctx, true).size();
                }
                catch (Exception e) {
                    // counted as 0
                }
                boolean hasPending = false;
                try {
                    hasPending = PrefsHelper.isExpired(ctx, PrefsHelper.getExpiryDays(ctx));
                }
                catch (Exception e) {
                    // treated as nothing pending
                }
                // Each value falls back on its own, so if the main listing throws, the other finds
                // 3 and nothing is expired, the result is (0, 3, false).
                StatusItem statusItem = new StatusItem(mainCount, otherCount, hasPending);
                // The result reaches the callback through action 3 on the UI thread.
                settingsActivity_1.runOnUiThread(new DispatchTask(settingsActivity_1, resultCallback, statusItem, 3));
                return;
            case 3:
                final SettingsActivity settingsActivity2_1 = (SettingsActivity) this.first;
                ResultCallback resultCallback_1 = (ResultCallback) this.second;
                StatusItem statusItem_1 = (StatusItem) this.third;
                // The callback is skipped once the activity is finishing, so it never updates a
                // closing screen.
                if (!settingsActivity2_1.isFinishing()) {
                    resultCallback_1.onResult(statusItem_1);
                }
                else {
                    return;
                }
                return;
            case 4:
                final MediaListAdapter mediaListAdapter = (MediaListAdapter) this.first;
                final MediaItem item = (MediaItem) this.second;
                final MediaViewHolder holder = (MediaViewHolder) this.third;
                Bitmap thumb = null;
                try {
                    // From API 29 the content resolver builds a 300×300 thumbnail from the item's
                    // Uri for images and videos alike; older versions read the file path instead.
                    if (Build.VERSION.SDK_INT >= 29) {
                        thumb = ((TousTelechargesActivity) mediaListAdapter.owner).getContentResolver().loadThumbnail(item.uri, new Size(300, 300), null);
                    }
                    else if (item.isVideo) {
                        thumb = ThumbnailUtils.createVideoThumbnail(item.file.getAbsolutePath(), 1);
                    }
                    else {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decodes at a quarter of each dimension, so a 4000×3000 photo becomes
                        // 1000×750, one sixteenth of the pixels.
                        opts.inSampleSize = 4;
                        thumb = BitmapFactory.decodeFile(item.file.getAbsolutePath(), opts);
                    }
                }
                catch (Exception e) {
                    // On failure thumb stays null and is still posted; action 5 then leaves the
                    // view unchanged.
                    e.printStackTrace();
                }
                ((TousTelechargesActivity) mediaListAdapter.owner).handler.post(new DispatchTask(holder, item, thumb, 5));
                return;
            case 5:
                MediaViewHolder holder_1 = (MediaViewHolder) this.first;
                MediaItem item_1 = (MediaItem) this.second;
                Bitmap thumb_1 = (Bitmap) this.third;
                // Identity check on the view's tag: if the holder was rebound to another item
                // while decoding, the stale bitmap is dropped.
                if ((holder_1.thumbnail.getTag() == item_1) && (thumb_1 != null)) {
                    holder_1.thumbnail.setImageBitmap(thumb_1);
                    // Colour 0 is fully transparent, clearing any background colour behind the new
                    // image.
                    holder_1.thumbnail.setBackgroundColor(0);
                }
                return;
            case 6:
                Context context_2 = (Context) this.first;
                File src = (File) this.second;
                BooleanCallback callback = (BooleanCallback) this.third;
                boolean success = false;
                try {
                    success = MediaFileUtils.exportToGallery(context_2, src);
                }
                catch (Exception e) {
                    // Failures are reported under "hidden.restore" and leave success false.
                    BugReporter.report("hidden.restore", e);
                }
                // The callback always gets a result, true or false, posted through MediaFileUtils'
                // handler as ToggleTask action 2.
                MediaFileUtils.mainHandler.post(new ToggleTask(2, callback, success));
                return;
            case 7:
                List enabled = (List) this.first;
                final Activity activity_2 = (Activity) this.second;
                final SheetDialog sheet = (SheetDialog) this.third;
                long totalBytes = 0L;
                // Only enabled entries with a provider count, and an entry whose provider throws
                // adds nothing, so values 1200 and 800 plus one throwing entry sum to 2000.
                for (MediaEntry e : (List<MediaEntry>) enabled) {
                    if (e.enabled && (e.expiryProvider != null)) {
                        try {
                            totalBytes += e.expiryProvider.getExpiryMillis(activity_2);
                        }
                        catch (Exception ex) {
                            // entry skipped
                        }
                    }
                }
                final long finalTotal = totalBytes;
                // The total goes to ReportSender action 3 on the UI thread, together with the
                // sheet.
                activity_2.runOnUiThread(new ReportSender(sheet, activity_2, finalTotal, 3));
                return;
            case 8:
                final ProgressDialog pd = (ProgressDialog) this.first;
                final Activity activity_3 = (Activity) this.second;
                final IntentHandler callback_1 = (IntentHandler) this.third;
                final ArrayList<StatusPathInfo> results = new ArrayList<>();
                String[] paths2 = null;
                // Any mode outside 0 to 2 falls back to the same list as mode 0.
                switch (WhatsAppPaths.whatsAppMode) {
                    case 0:
                        paths2 = WhatsAppPaths.whatsAppSearchPaths;
                        break;
                    case 1:
                        paths2 = WhatsAppPaths.businessSearchPaths;
                        break;
                    case 2:
                        paths2 = WhatsAppPaths.emulatedSearchPaths;
                        break;
                    default:
                        paths2 = WhatsAppPaths.whatsAppSearchPaths;
                        break;
                }
                Log.d("WA_STATUT", "Recherche mode : ".concat(WhatsAppPaths.getModeName()));
                String[] paths = paths2;
                String[] array;
                // Each candidate path is probed independently; an exception on one path is logged
                // and the loop moves on.
                for (int length = (array = paths).length, i_1 = 0; i_1 < length; ++i_1) {
                    final String path = array[i_1];
                    try {
                        final File dir = new File(path);
                        // Paths that are missing or are not directories are only logged and add no
                        // result.
                        if (dir.exists() && dir.isDirectory()) {
                            final File[] files = dir.listFiles();
                            // listFiles gives null when the directory cannot be read; such a path
                            // is kept with count 0 and flag false.
                            if (files == null) {
                                results.add(new StatusPathInfo(0, path, false));
                            }
                            else {
                                boolean hasNomedia = false;
                                int fileCount = 0;
                                File[] array2;
                                for (int length2 = (array2 = files).length, i = 0; i < length2; ++i) {
                                    // Names are lower-cased first, so "IMG.JPG" counts; only the
                                    // .jpg, .jpeg, .png and .mp4 suffixes count as media, and
                                    // .nomedia is just noted.
                                    String fileName = array2[i].getName().toLowerCase();
                                    if (fileName.equals(".nomedia")) {
                                        hasNomedia = true;
                                    }
                                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".mp4")) {
                                        ++fileCount;
                                    }
                                }
                                // A directory with no entries is recorded with flag false; any
                                // non-empty one is recorded with flag true and its media count,
                                // even a count of 0, as for a folder holding only .nomedia.
                                if ((files.length == 0) && !hasNomedia) {
                                    results.add(new StatusPathInfo(0, path, false));
                                }
                                else {
                                    Log.d("WA_STATUT", "LISIBLE : " + path + " -> " + fileCount + " média(s)");
                                    results.add(new StatusPathInfo(fileCount, path, true));
                                }
                            }
                        }
                        else {
                            Log.d("WA_STATUT", "ABSENT : " + path);
                        }
                    }
                    catch (Exception e) {
                        Log.d("WA_STATUT", "ERREUR : " + path + " : " + e.getMessage());
                    }
                }
                StatusPathInfo best = null;
                for (final StatusPathInfo r : results) {
                    // Picks the flagged result with the highest index; the strict comparison keeps
                    // the earlier path on a tie, so indexes 5, 7 and 7 choose the first 7. best
                    // stays null when no path is flagged, and that null is passed on.
                    if (r.isVideo && ((best == null) || (r.index > best.index))) {
                        best = r;
                    }
                }
                final IntentHandler intentHandler = callback_1;
                final ProgressDialog backgroundTask = pd;
                final Activity activity_4 = activity_3;
                final StatusPathInfo best_2 = best;
                // A new main-looper Handler runs BackgroundTask on the main thread, whatever
                // thread ran this scan.
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(backgroundTask, best_2, activity_4, intentHandler, 8));
                return;
            case 9:
                final String code_1 = (String) this.first;
                final Context context_3 = (Context) this.second;
                final Runnable onInvalid = (Runnable) this.third;
                try {
                    // The code is trimmed, upper-cased and appended to the query unencoded.
                    final String response2 = AppUtils.fetchUrl("https://subscriptions.example/api/subscription?code=" + code_1.trim().toUpperCase());
                    // A null response leaves the stored subscription untouched and returns.
                    if (response2 == null) {
                        Log.w("SubscriptionValidator", "[STARTUP] Serveur injoignable — skip");
                        return;
                    }
                    final JSONObject resp2 = new JSONObject(response2);
                    // Invalid means an error key, or a true suspended or expired flag; then the
                    // subscription is deactivated, the wa_statut_device preferences are wiped, and
                    // onInvalid is scheduled on the main thread through DelayedToastRunnable.
                    if (resp2.has("error") || resp2.optBoolean("suspended", false) || resp2.optBoolean("expired", false)) {
                        // The log prefers the server's error text, otherwise an expired or
                        // suspended label chosen by the expired flag.
                        Log.w("SubscriptionValidator", "[STARTUP] Code invalide : " + resp2.optString("error", Strings.localize(resp2.optBoolean("expired", false) ? "Code expiré" : "Souscription suspendue")));
                        AccessManager.deactivateSubscription(context_3);
                        context_3.getSharedPreferences("wa_statut_device", 0).edit().clear().apply();
                        new Handler(Looper.getMainLooper()).post(new DelayedToastRunnable(context_3, onInvalid));
                    }
                    else {
                        // Missing fields fall back to defaults, so an empty JSON object counts as
                        // valid and saves PACK1 with the labels Pack 1 and a dash.
                        final String pack = resp2.optString("pack", "PACK1");
                        ViewUtils.saveSubscription(context_3, pack, resp2.optString("packLabel", "Pack 1"), resp2.optString("slotLabel", "—"));
                        Log.d("SubscriptionValidator", "[STARTUP] Code valide ✓ pack=" + pack);
                    }
                }
                catch (Exception e2) {
                    // Parse and network exceptions are only logged; the stored subscription stays
                    // as it was.
                    Log.e("SubscriptionValidator", "[STARTUP] Exception : " + e2.getMessage());
                }
                return;
            case 10:
                final DownloadCallback callback_2 = (DownloadCallback) this.first;
                final MergeResult r_2 = (MergeResult) this.second;
                final MergeResult r23 = (MergeResult) this.third;
                // Formats both merge results as two lines, labelled 1→2 and 2→3, and reports them
                // as one message.
                callback_2.onFileSaved("1→2 : " + VideoJoiner.describeMergeResult(r_2) + "\n2→3 : " + VideoJoiner.describeMergeResult(r23));
                return;
            case 11:
                downloadDialogState = (DownloadDialogState) this.first;
                final AlertDialog preparingDialog = (AlertDialog) this.second;
                final Exception e3 = (Exception) this.third;
                if (preparingDialog.isShowing()) {
                    preparingDialog.dismiss();
                }
                // The state's activity is cast to VideoMergeActivity, so this branch needs state
                // created by that screen.
                Toast.makeText((VideoMergeActivity) downloadDialogState.activity, "❌ " + VideoUtils.errorMessage(e3), Toast.LENGTH_LONG).show();
                return;
            default:
                // Any action not matched above, 12 for example, reports a successful export with
                // the saved path.
                downloadDialogState = (DownloadDialogState) this.first;
                final AlertDialog preparingDialog_1 = (AlertDialog) this.second;
                final String savedPath = (String) this.third;
                if (preparingDialog_1.isShowing()) {
                    preparingDialog_1.dismiss();
                }
                Toast.makeText((VideoMergeActivity) downloadDialogState.activity, Strings.localize("🎉 Fichier exporté avec succès !\n") + savedPath, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
