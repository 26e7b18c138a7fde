/*
 * Bundles many unrelated deferred actions into one Runnable: the mode picks a branch, and each
 * branch casts target to the type that branch expects. The branches include completing a callback,
 * fading a view, switching from the coming-soon screen to MainActivity, loading audio, hidden or
 * saved media lists for UI tasks, pruning fragment lists, and reporting payment results. A mode
 * paired with the wrong target type fails with ClassCastException at the cast. Modes outside 0 to
 * 12 run target as a plain Runnable.
 */
package app.status.ui;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import app.callbacks.MagicFusionCallback;
import app.callbacks.MediaItem;
import app.callbacks.PaymentDownloadCallback;
import app.callbacks.VoiceTask;

import app.main.AudioPlayer;
import app.main.MediaFileUtils;
import app.main.Strings;

import app.media.ImagesFragment2;
import app.media.SavedFilesFragment;
import app.media.VideosFragment3;

import app.sorting.FileComparator;
import app.tasks.UiTask;
import app.update.MD5Callback;

import com.belvifen.mifistatut.ComingSoonActivity;
import com.belvifen.mifistatut.HiddenFilesActivity;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.PaymentActivity;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.TousTelechargesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public final class SwitchRunnable implements Runnable {
    public final int switchingField;
    public final Object target;

    public SwitchRunnable(int switchingField, Object obj) {
        this.switchingField = switchingField;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.switchingField;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Mode 0 just forwards to the callback's completion.
                MD5Callback mD5Callback = (MD5Callback) obj;
                mD5Callback.onComplete();
                return;
            case 1:
                ((ImageView) obj).animate().alpha(0.0f).setDuration(300).start();
                return;
            case 2:
                ComingSoonActivity comingSoonActivity = (ComingSoonActivity) obj;
                comingSoonActivity.getClass();
                // Opens MainActivity, applies the given enter and exit animation resources, then
                // finishes so that back does not return to this screen.
                comingSoonActivity.startActivity(new Intent(comingSoonActivity, MainActivity.class));
                comingSoonActivity.overridePendingTransition(17432576, 17432577);
                comingSoonActivity.finish();
                return;
            case 3:
                SavedFilesFragment savedFilesFragment = (SavedFilesFragment) obj;
                int i2 = SavedFilesFragment.BOOK_FLAG;
                savedFilesFragment.getClass();
                // Lists the audio files here and hands the list to the fragment through its
                // handler as UiTask mode 6, so the list update runs on that handler's thread.
                ArrayList listAudioFiles = AudioPlayer.listAudioFiles();
                savedFilesFragment.handler.post(new UiTask(savedFilesFragment, 6, listAudioFiles));
                return;
            case 4:
                // Modes 4 and 5 only delegate pruning to the fragment's own method.
                ImagesFragment2 imagesFragment2 = (ImagesFragment2) obj;
                ExecutorService imagesExecutor = ImagesFragment2.executor;
                imagesFragment2.removeExpired();
                return;
            case 5:
                VideosFragment3 videosFragment3 = (VideosFragment3) obj;
                ExecutorService executorService = VideosFragment3.LOADER_EXECUTOR;
                videosFragment3.pruneUnavailableVideos();
                return;
            case 6:
                HiddenFilesActivity hiddenFilesActivity = (HiddenFilesActivity) obj;
                int i4 = HiddenFilesActivity.NO_FLAG;
                // Same pattern as mode 3: hidden files are listed with the application context and
                // then posted to the activity as UiTask mode 21.
                ArrayList listHiddenFiles = MediaFileUtils.listHiddenFiles(hiddenFilesActivity.getApplicationContext());
                hiddenFilesActivity.mainHandler.post(new UiTask(hiddenFilesActivity, 21, listHiddenFiles));
                return;
            case 7:
                MagicFusionCallback fusionCallback = (MagicFusionCallback) obj;
                // The dialog reference is cleared after dismissing, so a second run finds null and
                // only shows the success toast.
                Dialog dialog = ((MainActivity) fusionCallback.activity).loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    ((MainActivity) fusionCallback.activity).loadingDialog = null;
                }
                Toast.makeText((MainActivity) fusionCallback.activity, Strings.localize("🎉 Statut unifié avec succès !"), 1).show();
                return;
            case 8:
                PaymentDownloadCallback paymentDownloadCallback = (PaymentDownloadCallback) obj;
                paymentDownloadCallback.getClass();
                PaymentActivity paymentActivity = paymentDownloadCallback.activity;
                // Modes 8 to 10 all dismiss the loading indicator before showing a localized
                // error; only mode 8 also resets the pay button, passing true.
                paymentActivity.dismissLoading();
                paymentActivity.setStatus(Strings.localize("Erreur réseau. Vérifiez votre connexion."), false);
                paymentActivity.setPayButton(Strings.localize("📲 Payer maintenant"), true);
                return;
            case 9:
                PaymentDownloadCallback paymentDownloadCallback2 = (PaymentDownloadCallback) obj;
                paymentDownloadCallback2.getClass();
                PaymentActivity paymentActivity2 = paymentDownloadCallback2.activity;
                paymentActivity2.dismissLoading();
                paymentActivity2.setStatus(Strings.localize("Erreur réseau."), false);
                return;
            case 10:
                PaymentDownloadCallback paymentDownloadCallback3 = (PaymentDownloadCallback) obj;
                paymentDownloadCallback3.getClass();
                PaymentActivity paymentActivity3 = paymentDownloadCallback3.activity;
                paymentActivity3.dismissLoading();
                // The first part ends in a newline, so the two localized messages appear on
                // separate lines.
                paymentActivity3.setStatus(Strings.localize("Erreur réseau lors de l'activation.\n") + Strings.localize("Votre paiement est validé. Revenez dans Paramètres → Activer un code."), false);
                return;
            case 11:
                ScrollView scrollView = (ScrollView) obj;
                // Scrolls to the bottom of the content.
                scrollView.fullScroll(View.FOCUS_DOWN);
                return;
            case 12:
                TousTelechargesActivity tousTelechargesActivity = (TousTelechargesActivity) obj;
                int i5 = TousTelechargesActivity.FLAG;
                tousTelechargesActivity.getClass();
                // Collects the images and videos saved under Download/Tous status, where the saves go
                ArrayList arrayList = new ArrayList();
                // From API 29, files are found through MediaStore by relative_path. Older versions
                // list the folder directly.
                int i6 = Build.VERSION.SDK_INT;
                if (i6 >= 29) {
                    // The trailing % makes this a prefix match on the path. "Download/Tous status/"
                    // and any path that starts with it both match.
                    String[] strArr = {Environment.DIRECTORY_DOWNLOADS + "/Tous status%"};
                    // Newest entries come first, by the date each row was added.
                    String str = "date_added DESC";
                    String str2 = "relative_path LIKE ?";
                    // Images are queried before videos and appended in that order, so the list
                    // holds all images newest first and then all videos newest first, not one
                    // date-sorted mix.
                    Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
                    // Only _id is fetched; each item's content Uri is rebuilt by appending that id
                    // to the collection Uri.
                    Cursor query = tousTelechargesActivity.getContentResolver().query(contentUri, new String[]{"_id"}, str2, strArr, str);
                    // A null cursor skips that media type and leaves the list as it is.
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.isVideo = false;
                                mediaItem.uri = ContentUris.withAppendedId(contentUri, query.getLong(0));
                                arrayList.add(mediaItem);
                            }
                        } catch (Throwable th) {
                            // On any failure while reading, the cursor is closed, a failure of
                            // close is attached as suppressed, and the first error is rethrown.
                            try {
                                query.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        query.close();
                    }
                    Uri contentUri2 = MediaStore.Video.Media.getContentUri("external_primary");
                    Cursor query2 = tousTelechargesActivity.getContentResolver().query(contentUri2, new String[]{"_id"}, "relative_path LIKE ?", strArr, "date_added DESC");
                    if (query2 != null) {
                        try {
                            while (query2.moveToNext()) {
                                MediaItem mediaItem2 = new MediaItem();
                                mediaItem2.isVideo = true;
                                mediaItem2.uri = ContentUris.withAppendedId(contentUri2, query2.getLong(0));
                                arrayList.add(mediaItem2);
                            }
                        } catch (Throwable th) {
                            try {
                                query2.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        query2.close();
                    }
                } else {
                    File file = app.util.ViewUtils.getSaveDir();
                    // listFiles returns null when the folder is missing or unreadable, which
                    // leaves the list empty.
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        // Order here comes from FileComparator mode 15, not from MediaStore dates.
                        Arrays.sort(listFiles, new FileComparator(15));
                        for (File file2 : listFiles) {
                            // Subfolders are skipped; only plain files become items.
                            if (file2.isFile()) {
                                MediaItem mediaItem3 = new MediaItem();
                                mediaItem3.file = file2;
                                // Only a lowercase .mp4 suffix marks a video, so clip.MP4 or any
                                // other extension is treated as an image.
                                mediaItem3.isVideo = file2.getName().endsWith(".mp4");
                                arrayList.add(mediaItem3);
                            }
                        }
                    }
                }
                // The list is posted even when empty, as VoiceTask mode 0 on the activity's
                // handler.
                tousTelechargesActivity.handler.post(new VoiceTask(tousTelechargesActivity, 0, arrayList));
                return;
            default:
                ((Runnable) obj).run();
                return;
        }
    }
}
