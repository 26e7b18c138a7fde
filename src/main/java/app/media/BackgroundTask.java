/*
 * Runs one of four background jobs chosen by kind, each reading its inputs from the untyped data,
 * extra and target fields and handing results back to the main thread. Kind 0 turns a ";;;"-joined
 * path string into Status entries for a VideosFragment. Kind 1 closes a dialog and reports a
 * voice-merge result. Kind 2 copies or frames each picked media item into the cache and then
 * starts a merge. Any other kind, which the Context/Status constructor sets as 3, copies a status
 * into a Downloads subfolder. The casts in run() need the constructor to have stored the matching
 * types for that kind.
 */
package app.media;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;


import app.callbacks.MediaMergeTask;
import app.util.ToastHelper;
import app.main.FileFilters;
import app.main.Strings;
import app.runnables.DelayedToggleRunnable;
import app.streams.StreamUtils;
import app.tasks.UiTask;
import app.util.ViewUtils;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.StoryCreatorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.documentfile.provider.DocumentFile;

/**
 * The fields never change after construction, and both the meaning and the runtime type each one
 * needs depend on kind.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object data;
    public final Object target;
    public final boolean flag;
    public final Object extra;

    /**
     * Takes kind from the caller, who must pass objects that match that branch's casts. For
     * example, kind 0 needs data as a VideosFragment, extra as the joined path String and target
     * as a Context.
     */
    public BackgroundTask(Object data, Serializable extra, Object target, boolean flag, int kind) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Fixes kind 1: data is the activity, extra is the dialog to dismiss, target is the context
     * for the toast, and flag says whether the merged voice was saved.
     */
    public BackgroundTask(MainActivity activity, Dialog dialog, boolean flag, Context context) {
        this.kind = 1;
        this.data = activity;
        this.extra = dialog;
        this.flag = flag;
        this.target = context;
    }

    /**
     * Fixes kind 3, which falls to the default branch. flag and the runnable are only handed on to
     * the DelayedToggleRunnable posted after the save.
     */
    public BackgroundTask(Context context, Status status, boolean flag, Runnable runnable) {
        this.kind = 3;
        this.target = context;
        this.data = status;
        this.flag = flag;
        this.extra = runnable;
    }

    @Override
    public void run() {
        // Copies the fields into locals before the switch, and each branch then casts them to its
        // own types.
        boolean flag = this.flag;
        Object target = this.target;
        Object extra = this.extra;
        Object data = this.data;
        switch (kind) {
            case 0:
                // Rebuilds the status list from paths joined with ";;;"
                VideosFragment videosFragment = (VideosFragment) data;
                String joinedPaths = (String) extra;
                Context context = (Context) target;
                int initialState = VideosFragment.INITIAL_STATE;
                videosFragment.getClass();
                ArrayList<Status> statuses = new ArrayList<>();
                // Blank pieces and the literal text "null" are skipped below. For example,
                // "a;;;null;;;b" splits into "a", "null" and "b", and only a and b are examined.
                for (String path : joinedPaths.split(";;;")) {
                    if (path != null) {
                        // An exception on one path, such as a failed DocumentFile lookup, is
                        // swallowed, so the remaining paths still load.
                        try {
                            if (!path.trim().isEmpty()) {
                                if (!path.equals("null")) {
                                    if (path.startsWith("content://")) {
                                        DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
                                        if (documentFile.getName() != null && !videosFragment.isStatusHidden(context, documentFile.getName())) {
                                            statuses.add(new Status(documentFile));
                                        }
                                    } else {
                                        // When flag is set, paths that FileFilters.isExpiredPath
                                        // accepts are dropped before any disk check.
                                        if (flag && FileFilters.isExpiredPath(path)) {
                                            continue;
                                        }
                                        File file = new File(path);
                                        // A plain path becomes a Status only if it still exists on
                                        // disk and its name is not hidden.
                                        if (file.exists()) {
                                            if (!videosFragment.isStatusHidden(context, file.getName())) {
                                                statuses.add(new Status(file, file.getName(), file.getAbsolutePath()));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The list reaches the fragment only through a post to the main looper as UiTask
                // kind 18, and an empty list is still posted.
                new Handler(Looper.getMainLooper()).post(new UiTask(videosFragment, 18, statuses));
                break;
            case 1:
                MainActivity mainActivity = (MainActivity) data;
                Dialog dialog = (Dialog) extra;
                Context dialogContext = (Context) target;
                boolean fusionMode = MainActivity.isMagicFusionMode;
                mainActivity.getClass();
                // The dialog is dismissed only if it is still showing, so a dialog that is already
                // closed is left alone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // flag marks success. On success the voice paths are cleared and a localized
                // success toast shows. On failure the paths are not cleared and a retry message
                // shows instead.
                if (flag) {
                    mainActivity.clearVoicePaths();
                    Toast.makeText(dialogContext, Strings.localize("🎉 Vocal fusionné, enregistré dans Musique/MifiStatut_Audio"), 1).show();
                    break;
                } else {
                    ToastHelper.show("Votre vocal est prêt mais n'a pas pu être enregistré. Réessayez dans un instant.", dialogContext, 1);
                    break;
                }
            case 2:
                StoryCreatorActivity storyCreatorActivity = (StoryCreatorActivity) data;
                List<Uri> uris = (List<Uri>) extra;
                int[] dimensions = (int[]) target;
                int storyState = StoryCreatorActivity.ZERO;
                storyCreatorActivity.getClass();
                // A failure on any item aborts the whole batch: the exception goes to the UI
                // thread as UiTask kind 28 and no merge is started.
                try {
                    ArrayList mediaPaths = new ArrayList();
                    for (int index = 0; index < uris.size(); index++) {
                        Uri uri = uris.get(index);
                        // Items are sorted by the resolver's MIME type, and a null type or any
                        // type not starting with "video" takes the image path.
                        String type = storyCreatorActivity.getContentResolver().getType(uri);
                        if (type != null && type.startsWith("video")) {
                            // Cache names carry the item index and the current time, e.g.
                            // media_2_<millis>.mp4 for the third item.
                            File videoFile = new File(storyCreatorActivity.getCacheDir(), "media_" + index + "_" + System.currentTimeMillis() + ".mp4");
                            try (InputStream inputStream = storyCreatorActivity.getContentResolver().openInputStream(uri);
                                 FileOutputStream outputStream = new FileOutputStream(videoFile)) {
                                // A null stream becomes an exception that names the 1-based item
                                // number, and the outer catch reports it. try-with-resources
                                // closes both streams even when the copy throws.
                                if (inputStream == null) {
                                    throw new Exception("Impossible de lire la vidéo " + (index + 1));
                                }
                                // The raw copy runs in 16 KB chunks until read returns -1.
                                byte[] buffer = new byte[16384];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, read);
                                }
                            }
                            mediaPaths.add(videoFile.getAbsolutePath());
                        } else {
                            File imageFile = new File(storyCreatorActivity.getCacheDir(), "media_img_" + index + "_" + System.currentTimeMillis() + ".jpg");
                            // Images are written by writeFramedImage at width dimensions[0] and
                            // height dimensions[1], with flag passed through.
                            storyCreatorActivity.writeFramedImage(uri, imageFile, dimensions[0], dimensions[1], flag);
                            // mediaPaths keeps the order of the picked uris, so the merge receives
                            // the items in selection order.
                            mediaPaths.add(imageFile.getAbsolutePath());
                        }
                    }
                    // The output path is stored in selectedPath before MediaMergeTask is posted to
                    // the UI thread with that same path.
                    String absolutePath = new File(storyCreatorActivity.getCacheDir(), "story_ready_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
                    storyCreatorActivity.selectedPath = absolutePath;
                    storyCreatorActivity.runOnUiThread(new MediaMergeTask(storyCreatorActivity, mediaPaths, dimensions, flag, absolutePath));
                    break;
                } catch (Exception error) {
                    storyCreatorActivity.runOnUiThread(new UiTask(storyCreatorActivity, 28, error));
                }
                break;
            default:
                // Copies the status into Downloads/Tous status
                Context saveContext = (Context) target;
                Status status = (Status) data;
                Runnable runnable = (Runnable) extra;
                // isApi30 picks the source, a DocumentFile when true and a plain File otherwise,
                // and both name and length come from that same source.
                String name = status.isApi30() ? status.getDocumentFile().getName() : status.getFile().getName();
                long length = status.isApi30() ? status.getDocumentFile().length() : status.getFile().length();
                // Only a .mp4 suffix counts as video; every other name is saved with the
                // image/jpeg type.
                boolean endsWith = name.endsWith(".mp4");
                File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tous status");
                File destination = new File(downloadDir, name);
                // A file in Downloads/Tous status with the same name and byte length counts as
                // already saved, so the message shows and nothing is copied. A same-named file of
                // a different length goes through the copy again.
                if (destination.exists() && destination.length() == length) {
                    ViewUtils.showSavedMessage(saveContext, name);
                } else {
                    try {
                        // On SDK 29 and up the file goes through MediaStore with is_pending set to
                        // 1 while it is written. Older versions write straight into the public
                        // folder.
                        if (Build.VERSION.SDK_INT >= 29) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_display_name", name);
                            contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/Tous status");
                            contentValues.put("is_pending", (Integer) 1);
                            // Inside this branch the SDK test always holds, so the Downloads
                            // collection URI is the one used.
                            Uri downloadsUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : endsWith ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external_primary");
                            contentValues.put("mime_type", endsWith ? "video/mp4" : "image/jpeg");
                            Uri insert = saveContext.getContentResolver().insert(downloadsUri, contentValues);
                            // A null insert fails the save, so no saved message shows.
                            if (insert != null) {
                                // Both streams are closed by try-with-resources before the pending
                                // flag is cleared.
                                try (InputStream inputStream = status.isApi30() ? saveContext.getContentResolver().openInputStream(status.getDocumentFile().getUri()) : new FileInputStream(status.getFile());
                                     OutputStream outputStream = saveContext.getContentResolver().openOutputStream(insert)) {
                                    StreamUtils.copy(inputStream, outputStream);
                                } catch (Exception copyError) {
                                    // On a copy failure the half-written entry is deleted and the
                                    // error rethrown, so the outer catch runs and no saved message
                                    // shows.
                                    saveContext.getContentResolver().delete(insert, null, null);
                                    throw copyError;
                                }
                                // Setting is_pending back to 0 publishes the finished entry.
                                contentValues.clear();
                                contentValues.put("is_pending", (Integer) 0);
                                saveContext.getContentResolver().update(insert, contentValues, null, null);
                            } else {
                                throw new Exception("Impossible de créer l'entrée dans Téléchargements");
                            }
                        } else {
                            // Below SDK 29: create the folder if it is missing, overwrite
                            // destination, then ask the media scanner to index the file.
                            if (!downloadDir.exists()) {
                                downloadDir.mkdirs();
                            }
                            try (InputStream inputStream = status.isApi30() ? saveContext.getContentResolver().openInputStream(status.getDocumentFile().getUri()) : new FileInputStream(status.getFile());
                                 FileOutputStream outputStream = new FileOutputStream(destination)) {
                                StreamUtils.copy(inputStream, outputStream);
                            }
                            MediaScannerConnection.scanFile(saveContext, new String[]{destination.getAbsolutePath()}, null, null);
                        }
                        ViewUtils.showSavedMessage(saveContext, name);
                    } catch (Exception saveError) {
                        // A failed save is only printed, and no message is shown to the user.
                        saveError.printStackTrace();
                    }
                }
                // This runs whether the save succeeded, failed or was skipped as already present,
                // and it passes flag and the runnable on through the main looper.
                new Handler(Looper.getMainLooper()).post(new DelayedToggleRunnable(flag, saveContext, runnable));
                break;
        }
    }
}
