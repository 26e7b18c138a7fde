/*
 * Runs one of several unrelated jobs picked by caseId, using the four untyped arguments given to
 * the constructor, which each branch casts to the types it needs. Some branches do slow work such
 * as network requests, file copies and media saves, then hand results back through a Handler or
 * runOnUiThread. Other branches only touch views and so must run on the UI thread. The caller
 * decides which thread runs each instance; nothing here switches threads before the slow work. Any
 * Throwable escaping a branch is rethrown unchanged through rethrowUnchecked.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.anim.ViewAnimationEndAction;
import app.callbacks.ProgressUiTask;
import app.callbacks.ShareResultTask;
import app.callbacks.StatusOrShareTask;
import app.download.DownloadDialogState;
import app.main.BugReporter;
import app.main.FavoritesManager;
import app.main.ImportCallback;
import app.main.IntentHandler;
import app.main.MediaItem;
import app.main.StatusPathInfo;
import app.main.Strings;
import app.main.WhatsAppPaths;
import app.status.ui.StatusGridAdapter;
import app.tasks.ListUpdateTask;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.ShareReceiverActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {
   /**
    * Their meaning depends on caseId. Each branch casts them to its own types, so passing the
    * wrong kinds for a caseId ends in a ClassCastException only when run() executes.
    */
   public final Object arg0; public final Object arg1; public final Object arg2; public final Object arg3; public final int caseId;


   /**
    * Stores the arguments as given; nothing checks that they match caseId.
    */
   public BackgroundTask(Object o, Object o2, Object obj, Object obj2, int q2) {
       this.caseId = q2;
      this.arg0 = o; this.arg1 = o2; this.arg2 = obj; this.arg3 = obj2;
   }

   @Override
   public final void run() {
      try {
      // Values 0 to 9 pick a named branch; any other value, negative included, falls to the
      // default download loop.
      switch(this.caseId) {
         case 0:
            com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher config = (com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher) arg0;
            com.google.android.exoplayer2.source.MediaSourceEventListener listener = (com.google.android.exoplayer2.source.MediaSourceEventListener) arg1;
            com.google.android.exoplayer2.source.MediaSource.MediaPeriodId periodTask = (com.google.android.exoplayer2.source.MediaSource.MediaPeriodId) arg2;
            com.google.android.exoplayer2.source.MediaLoadData eventData = (com.google.android.exoplayer2.source.MediaLoadData) arg3;
            // Passes the dispatcher's windowIndex along with the period id and load data, so the
            // listener hears about the change for that window.
            listener.onDownstreamFormatChanged(config.windowIndex, periodTask, eventData);
            break;
         case 1:
            StatusGridAdapter adapter = (StatusGridAdapter) arg0; int[] positionHolder = (int[]) arg1; View itemView = (View) arg2; MediaPlayer[] players = (MediaPlayer[]) arg3;
            // The position is read from a one-element array when the task runs, not when it is
            // posted, so it reflects later updates; the range check skips the animation if the
            // list has shrunk meanwhile. Media is the document Uri for isApi30 items and the File
            // otherwise. After the 120 ms fade to 0.2 and shrink to 95%, ViewAnimationEndAction
            // with mode 4 takes over.
            if(positionHolder[0] >= 0 && positionHolder[0] < adapter.items.size()) { Status status = (Status) adapter.items.get(positionHolder[0]); boolean isVideo = status.isVideo(); Object media = status.isApi30() ? (Object) status.getDocumentFile().getUri() : (Object) status.getFile(); itemView.animate().alpha(0.2f).scaleX(0.95f).scaleY(0.95f).setDuration(120L).withEndAction(new ViewAnimationEndAction(adapter, isVideo, itemView, players, status, media, 4)).start(); } break;
         case 2:
            Handler uiHandler = (Handler) arg0;
            Runnable hideRunnable = (Runnable) arg1;
            ImageView playPauseIcon = (ImageView) arg2;
            boolean[] playing = (boolean[]) arg3;
            // Cancelling the pending hide first keeps a single hide scheduled, so repeated taps
            // keep the icon visible for 1500 ms after the last one.
            uiHandler.removeCallbacks(hideRunnable);
            // The icon reflects the state held in playing[0] at run time, not when the task was
            // posted.
            if(playing[0]) { playPauseIcon.setImageResource(R.drawable.ic_pl_pause); } else { playPauseIcon.setImageResource(R.drawable.ic_pl_play); }
            playPauseIcon.setScaleX(0.6f); playPauseIcon.setScaleY(0.6f); playPauseIcon.setAlpha(0f);
            playPauseIcon.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
            uiHandler.postDelayed(hideRunnable, 1500L);
            break;
         case 3:
            Activity mainActivity = (MainActivity) arg0;
            String code = (String) arg1;
            SharedPreferences preferences = (SharedPreferences) arg2;
            String lastResponse = (String) arg3;

               try {
                  okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
                  // execute() below blocks until the reply arrives, so this case has to run off
                  // the main thread; the connect attempt gives up after 6 seconds.
                  clientBuilder.connectTimeout(6L, TimeUnit.SECONDS);
                  okhttp3.OkHttpClient client = clientBuilder.build();
                  okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                  requestBuilder.url("https://api.example/api/complaints/mine?code=" + code);
                  requestBuilder.method("GET", null);
                  try (okhttp3.Response response = client.newCall(requestBuilder.build()).execute()) {
                     if(response.isSuccessful() && response.body() != null) {
                        // The body is read fully as a string and must parse to a JSON object;
                        // anything else throws and lands in the catch below.
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                        if(json.has("found") && json.get("found").getAsBoolean()) {
                           String responseText = json.has("response") ? json.get("response").getAsString() : "";
                           String statusText = json.has("status") ? json.get("status").getAsString() : "";
                           // Status and response are saved whenever found is true, even when the
                           // response is empty; missing keys become empty strings.
                           preferences.edit().putString("last_complaint_status", statusText).putString("last_complaint_response", responseText).apply();
                           // only a new, non-empty support answer is shown
                           if (!responseText.isEmpty() && !responseText.equals(lastResponse)) {
                              // RESOLVED and REJECTED get their own titles; any other status,
                              // empty included, gets the generic one.
                              String title = "RESOLVED".equals(statusText) ? "\u2705 R\u00e9clamation r\u00e9solue" : ("REJECTED".equals(statusText) ? "\u274c R\u00e9clamation rejet\u00e9e" : Strings.localize("\ud83d\udcac R\u00e9ponse du support"));
                              // StepTask with mode 25 receives the title and text and is run on
                              // the UI thread, since this branch is meant for a background thread.
                              mainActivity.runOnUiThread(new app.tasks.StepTask(mainActivity, title, responseText, 25));
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  // network and parsing failures are ignored
               }
            break;
         case 4:
            SettingsActivity settingsActivity = (SettingsActivity) arg0;
            String prefKey = (String) arg1;
            String prefValue = (String) arg2;
            androidx.appcompat.app.AppCompatDialog sheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) arg3;
            // apply() updates the in-memory preferences at once, so the recreated activity already
            // reads the new value even while the disk write is pending; the sheet is dismissed
            // before recreation.
            settingsActivity.getSharedPreferences("wa_statut_prefs", 0).edit().putString(prefKey, prefValue).apply(); sheetDialog.dismiss();
            settingsActivity.recreateActivity();
            break;
         case 5:
            ShareReceiverActivity receiverActivity = (ShareReceiverActivity) arg0;
            List<Uri> uris = (List<Uri>) arg1;
            Handler postHandler = (Handler) arg2;
            ProgressDialog progressDialog = (ProgressDialog) arg3;
            int savedCount = 0; int failedCount = 0;
            // Each Uri is saved on its own, so one failure is counted and logged without stopping
            // the rest; for three Uris where the second throws, the counts end as 2 saved and 1
            // failed.
            for (Uri uri : uris) { try { receiverActivity.saveMedia(uri); savedCount++; } catch (Exception e) { e.printStackTrace(); failedCount++; } }
            // The totals go back through postHandler, which is where ShareResultTask runs.
            postHandler.post(new ShareResultTask(receiverActivity, progressDialog, savedCount, failedCount));
            break;
         case 6:
            FavoritesManager favorites = (FavoritesManager) arg0;
            Context context = (Context) arg1;
            String folderName = (String) arg2;
            Set<String> paths = (Set<String>) arg3;
            File externalFilesDir = context.getExternalFilesDir(null);
            // Favorites go under the app's external files dir, or under the internal files dir
            // when getExternalFilesDir returns null.
            File favoritesDir = new File(externalFilesDir == null ? context.getFilesDir() : externalFilesDir, "MifiStatut_Favoris/" + folderName);
            // If the external folder can't be created, the path switches to internal storage; the
            // mkdirs call below then creates that fallback and does nothing when the folder
            // already exists.
            if(!favoritesDir.exists() && !favoritesDir.mkdirs()) { favoritesDir = new File(context.getFilesDir(), "MifiStatut_Favoris/" + folderName); }
            favoritesDir.mkdirs();
            int copiedCount = 0; int copyFailedCount = 0;
            // A false return from copyMedia and a thrown exception both count as failures, but
            // only exceptions are reported.
            for (String path : paths) { try { if (FavoritesManager.copyMedia(context, favoritesDir, path)) { copiedCount++; } else { copyFailedCount++; } } catch (Exception e) { copyFailedCount++; BugReporter.report("favoris.copy", e); } }
            // Counts, folder name and the original path set go to ProgressUiTask on the favorites
            // activity's UI thread.
            favorites.activity.runOnUiThread(new ProgressUiTask(favorites, copyFailedCount, copiedCount, folderName, paths));
            break;
         case 7:
            Context shareContext = (Context) arg0;
            List<Status> statuses = (List<Status>) arg1;
            Handler shareHandler = (Handler) arg2;
            Context targetContext = (Context) arg3; ArrayList shareUris = new ArrayList(); ArrayList shareTypes = new ArrayList();
            // Copies made for sharing go to a cache subfolder, so later runs can prune them.
            File shareDir = new File(shareContext.getCacheDir(), "share");
            if(!shareDir.exists()) { shareDir.mkdirs(); }
            // drop shared copies older than one hour
            File[] cachedFiles = shareDir.listFiles();
            // listFiles returns null on an I/O error, in which case pruning is skipped.
            if (cachedFiles != null) { long cutoff = System.currentTimeMillis() - 3600000; for (File cached : cachedFiles) { if(cached.lastModified() < cutoff) cached.delete(); } }
            // The index grows for every status, including ones that end up skipped, so each copy
            // in one run gets its own number.
            int shareIndex = 0;
            for (final Status item : statuses) {
               String fileName = null;
               try {
                  // Any failure while reading the name leaves it null, which leads to the default
                  // name below.
                  if(item.isApi30() && item.getDocumentFile() != null) { fileName = item.getDocumentFile().getName(); } else if(item.getFile() != null) { fileName = item.getFile().getName(); }
               } catch (Exception e) { fileName = null; }
               try {
                  // Without a usable name, videos get a .mp4 name and everything else a .jpg name;
                  // the MIME type is derived from whichever name results.
                  String name = (fileName != null && !fileName.isEmpty()) ? fileName : (item.isVideo() ? "statut.mp4" : "statut.jpg"); String mimeType = app.main.StatusShareHelper.shareMimeType(name, item.isVideo()); Object shareUri = null;
                  // Items that are isApi30, or whose File is missing or not a regular file, can
                  // only be shared by copying their document. When there is no document either,
                  // shareUri stays null and the item is left out.
                  if (item.isApi30() || item.getFile() == null || !item.getFile().isFile()) {
                     if (item.isApi30() && item.getDocumentFile() != null) { shareUri = app.main.StatusShareHelper.copyForShare(shareContext, item.getDocumentFile().getUri(), shareDir, shareIndex, name); }
                  } else {
                     // A plain file is shared through the FileProvider authority built from the
                     // package name. If that throws, for instance when the path is outside the
                     // provider's configured roots, the file is copied into the share folder
                     // instead.
                     try { shareUri = FileProvider.getUriForFile(shareContext, shareContext.getPackageName() + ".provider", item.getFile()); } catch (Exception e) { shareUri = app.main.StatusShareHelper.copyForShare(shareContext, Uri.fromFile(item.getFile()), shareDir, shareIndex, name); }
                  }
                  // Uri and type are added together, so both lists stay the same length and
                  // aligned by position.
                  if(shareUri != null) { shareUris.add(shareUri); shareTypes.add(mimeType); }
               } catch (Exception e) { BugReporter.report("share.prepare", e); }
               shareIndex++;
            } shareHandler.post(new StatusOrShareTask(shareUris, shareContext, shareTypes, targetContext, statuses, 1));
            break;
         case 8:
            Dialog searchDialog = (ProgressDialog) arg0;
            StatusPathInfo pathInfo = (StatusPathInfo) arg1;
            Activity hostActivity = (Activity) arg2;
            IntentHandler intentHandler = (IntentHandler) arg3;
            // The search dialog closes first, whichever outcome follows.
            searchDialog.dismiss();
            // pathInfo.index is taken as the number of status files found; null or zero means
            // nothing was found.
            if (pathInfo != null && pathInfo.index > 0) {
               // The key ends with the current mode, so each mode keeps its own remembered folder;
               // recreate() then restarts the activity so it loads from that folder.
               int fileCount = pathInfo.index; hostActivity.getSharedPreferences("status_saver_prefs", 0).edit().putString("direct_path_mode_" + WhatsAppPaths.whatsAppMode, pathInfo.name).apply();
               Toast.makeText(hostActivity, Strings.localize("\u2713 Statuts trouv\u00e9s (") + fileCount + Strings.localize(" fichier(s))"), 0).show(); hostActivity.recreate();
            } else {
               // The folder-picker setup below uses storage APIs added in Android Q, so older
               // versions only get a toast; return leaves run() at once.
               if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                  Toast.makeText(hostActivity, Strings.localize("Dossier introuvable. V\u00e9rifie que ") + WhatsAppPaths.getModeName() + Strings.localize(" est install\u00e9 et a des statuts."), 1).show(); return;
               }
               // open the folder picker already pointed at the statuses folder
               Intent intent = ((StorageManager) hostActivity.getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume().createOpenDocumentTreeIntent(); String statusesPath = "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";
               // Mode 1 selects the alternate statuses path; every other mode keeps the default
               // one.
               if (WhatsAppPaths.whatsAppMode == 1) { statusesPath = "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses"; }
               Uri initialUri = (Uri) intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
               // The picker's initial URI has /root/ swapped for /document/, and an encoded colon
               // plus the path are appended, so a URI ending in /root/X becomes one ending in
               // /document/X%3A followed by the path. Without an initial URI the intent is sent
               // unchanged.
               if(initialUri != null) { Uri preNavigatedUri = Uri.parse(initialUri.toString().replace("/root/", "/document/") + "%3A" + statusesPath); Log.d("WA_STATUT", "S\u00e9lecteur pr\u00e9-navigu\u00e9 : " + preNavigatedUri); intent.putExtra("android.provider.extra.INITIAL_URI", preNavigatedUri); }
               // The intent is passed to intentHandler rather than started here.
               intent.setFlags(67); intentHandler.handleIntent(intent);
            }
            break;
         case 9:
            ((ImportCallback) arg0).onResult((String) arg1, (String) arg2, (String) arg3);
            break;
         default:
            List<MediaItem> items = (List<MediaItem>) arg0;
            DownloadDialogState dialogState = (DownloadDialogState) arg1;
            Activity downloadActivity = (Activity) arg2;
            Handler progressHandler = (Handler) arg3; int index = 0; int succeeded = 0; int failedDownloads = 0;
            // Cancellation is checked before each item, so a copy already running finishes and
            // cancelling only stops the loop between items.
            while (index < items.size() && !((AtomicBoolean) dialogState.cancelled).get()) {
               MediaItem item = items.get(index);
               // An item is marked saved only after its copy succeeds; a failure is logged and
               // counted, and the loop moves on.
               try { app.main.StatusDownloadCopier.copyToDownloads(downloadActivity, item); app.main.SavedStatusMarker.markSaved(downloadActivity, item.name); succeeded++; } catch (Exception e) { e.printStackTrace(); failedDownloads++; }
               // Progress is posted after every item with the count handled so far, so three items
               // give updates of 1, 2 and 3. The totals are posted after the loop, even when
               // cancellation stopped it early.
               int next = index + 1; progressHandler.post(new ListUpdateTask(dialogState, next, items, 13)); index = next;
            } progressHandler.post(new ShareResultTask(succeeded, downloadActivity, dialogState, failedDownloads));
      }
      } catch (Throwable th) { throw rethrowUnchecked(th); }
   }

   /**
    * T is inferred as RuntimeException at the call site, so checked exceptions pass without a
    * throws clause. The method never returns; the throw in front of the call in run() only
    * satisfies the compiler's flow checks.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
