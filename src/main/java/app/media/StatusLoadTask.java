/*
 * Runnable whose branch is picked by kind, with its four generic fields meaning different things
 * per kind. Kinds 0 and 1 scan a status folder for images for ImagesFragment, kind 0 from a File
 * and kind 1 from a document tree Uri. Kinds 2 and 3 do the same for .mp4 videos for
 * VideosFragment. Each scan hands its list to the fragment's sort method, then keeps the collected
 * files, and in finally always calls the fragment's merge step, passing value as the request id.
 * Kind 4 and the default branch are progress bar and text updates, built by the first two
 * constructors.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.belvifen.mifistatut.Models.Status;

import app.main.FileFilters;
import app.main.Strings;

import java.io.File;
import java.util.ArrayList;

public final class StatusLoadTask implements Runnable {
    /**
     * Selects the branch in run(). Kinds 0-3 are passed in by callers of the last two
     * constructors, while the first two constructors fix 5 and 4.
     */
    public final int kind;
    public final Object owner;
    /**
     * Request id for the scan kinds, count for kind 4, and percentage for kind 5.
     */
    public final int value;
    public final Object target;
    /**
     * A Context for the scan kinds, but a TextView in kind 4 and a String directory name in kind
     * 5.
     */
    public final Object context;

    /**
     * Kind 5 update. run() sets the bar to totalFiles and prints the same number followed by the
     * localized percent text and dirName, so the caller passes a value already on the bar's
     * percentage scale.
     */
    public StatusLoadTask(ProgressBar progressBar, int totalFiles, TextView percentText, String dirName) {
        this.kind = 5;
        this.owner = progressBar;
        this.value = totalFiles;
        this.target = percentText;
        this.context = dirName;
    }

    /**
     * Kind 4 update. run() hides the spinner and shows count in both text views.
     */
    public StatusLoadTask(ProgressBar progressBar, TextView currentIndex, int count, TextView totalCount) {
        this.kind = 4;
        this.owner = progressBar;
        this.target = currentIndex;
        this.value = count;
        this.context = totalCount;
    }

    /**
     * Pair this constructor with kind 1 or 3, whose branches cast target to Uri. Kinds 0 and 2
     * cast it to File and would fail.
     */
    public StatusLoadTask(Fragment fragment, Context ctx, Uri treeUri, int requestId, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.context = ctx;
        this.target = treeUri;
        this.value = requestId;
    }

    /**
     * Pair this constructor with kind 0 or 2, whose branches cast target to File.
     */
    public StatusLoadTask(Fragment fragment, File folder, Context ctx, int requestId, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.target = folder;
        this.context = ctx;
        this.value = requestId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ImagesFragment fragment = (ImagesFragment) owner;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                ArrayList<Status> list = new ArrayList<>();
                ArrayList<File> savedImages = new ArrayList<>();
                try {
                    File whatsapp = (File) target;
                    Context ctx = (Context) context;
                    // listFiles returns null for a missing or unreadable folder. The list then
                    // stays empty but still reaches the merge in finally.
                    File[] files = whatsapp.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            String name = f.getName();
                            // Skips .nomedia markers, statuses the user hid, and files under 5,000
                            // bytes. For example, a 4,999-byte jpg is dropped.
                            if (!name.contains(".nomedia") && !fragment.isHiddenStatus(ctx, name) && f.length() >= 5_000) {
                                // The extension test is case-insensitive, so PHOTO.JPG passes.
                                boolean image = name.toLowerCase().endsWith(".jpg")
                                        || name.toLowerCase().endsWith(".png")
                                        || name.toLowerCase().endsWith(".jpeg");
                                if (image) {
                                    Status statut = new Status(f, name, f.getAbsolutePath());
                                    // A file with an image extension is listed only if it also
                                    // decodes.
                                    if (ImagesFragment.isDecodableImage(ctx, statut)) {
                                        list.add(statut);
                                        FileFilters.registerPath(ctx, f.getAbsolutePath());
                                        // The expiry preference is read again for each accepted
                                        // image. When it is on, the file is queued to be kept
                                        // after the list is handed over.
                                        SharedPreferences wa = ctx.getSharedPreferences("wa_statut_prefs", 0);
                                        if (wa.getBoolean("statut_expire_on", false))
                                            savedImages.add(f);
                                    }
                                }
                            }
                        }
                    }
                    // The list is handed over before the keep loop, so publishing does not wait on
                    // the keepFile calls.
                    fragment.sortAndPost(list, mainHandler, ctx, value);
                    for (File img : savedImages) FileFilters.keepFile(ctx, img);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.e("EXPZ", fragment.logTag()
                            + "lecture WhatsApp terminée : " + list.size() + " images");
                    try {
                        // The merge runs in finally, so it also follows a failed scan. If the
                        // merge throws, action 5 is posted, which hides the loading state on the
                        // main thread.
                        fragment.mergeExpiredStatuses(list, mainHandler, (Context) context, value);
                    } catch (Throwable t) {
                        Log.e("EXPZ", fragment.logTag()
                                + "ERREUR sortListAndPublish", t);
                        mainHandler.post(new DeferredAction(fragment, 5));
                    }
                }
            }
            case 1 -> {
                ImagesFragment fragment = (ImagesFragment) owner;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Context ctx = (Context) context;
                Uri treeUri = (Uri) target;
                ArrayList<Status> list = new ArrayList<>();
                ArrayList<DocumentFile> docList = new ArrayList<>();
                SharedPreferences wa = ctx.getSharedPreferences("wa_statut_prefs", 0);
                // Unlike kind 0, the expiry preference is read once, before the loop.
                boolean expireOn = wa.getBoolean("statut_expire_on", false);
                try {
                    DocumentFile tree = DocumentFile.fromTreeUri(ctx, treeUri);
                    for (DocumentFile child : tree.listFiles()) {
                        String name = child.getName();
                        // A document's name can be null, so it is checked before the other filters
                        // use it.
                        if (name != null && !name.contains(".nomedia")
                                && !fragment.isHiddenStatus(ctx, name)
                                && child.length() >= 5_000) {
                            Status statut = new Status(child);
                            // Here any entry that is not a video counts as an image, unlike kind
                            // 0's extension test. Decodability then filters the rest.
                            boolean image = !statut.isVideo();
                            if (image && ImagesFragment.isDecodableImage(ctx, statut)) {
                                list.add(statut);
                                if (expireOn) docList.add(child);
                            }
                        }
                    }
                    fragment.sortAndPost(list, mainHandler, ctx, value);
                    // Documents are kept through the content resolver by Uri and name, since there
                    // is no File path.
                    for (DocumentFile doc : docList)
                        FileFilters.keepDocument(ctx, ctx.getContentResolver(), doc.getUri(), doc.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.e("EXPZ", fragment.logTag()
                            + "lecture WhatsApp terminée : " + list.size() + " images");
                    try {
                        fragment.mergeExpiredStatuses(list, mainHandler, ctx, value);
                    } catch (Throwable t) {
                        Log.e("EXPZ", fragment.logTag()
                                + "ERREUR sortListAndPublish", t);
                        // Where kind 0 posts action 5 after a failed merge, this branch posts
                        // action 1, which finishes loading instead.
                        mainHandler.post(new DeferredAction(fragment, 1));
                    }
                }
            }
            case 2 -> {
                VideosFragment fragment = (VideosFragment) owner;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                ArrayList<Status> list = new ArrayList<>();
                ArrayList<File> savedVideos = new ArrayList<>();
                try {
                    File whatsapp = (File) target;
                    Context ctx = (Context) context;
                    File[] files = whatsapp.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            String name = f.getName();
                            // Videos need at least 10,000 bytes and a case-insensitive .mp4
                            // ending. For example, clip.MP4 at 12,000 bytes passes.
                            if (!name.contains(".nomedia") && !fragment.isStatusHidden(ctx, name)
                                    && f.length() >= 10_000 && name.toLowerCase().endsWith(".mp4")) {
                                Status statut = new Status(f, name, f.getAbsolutePath());
                                list.add(statut);
                                FileFilters.registerPath(ctx, f.getAbsolutePath());
                                // Unlike images, every accepted video is queued to be kept
                                // whatever the expiry setting.
                                savedVideos.add(f);
                            }
                        }
                    }
                    fragment.sortStatuses(list, mainHandler, ctx, value);
                    for (File vid : savedVideos) FileFilters.keepFile(ctx, vid);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // There is no catch around this call, so an exception thrown here leaves
                    // run().
                    fragment.loadStatusesSafely(list, mainHandler, (Context) context, value);
                }
            }
            case 3 -> {
                VideosFragment fragment = (VideosFragment) owner;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Context ctx = (Context) context;
                Uri treeUri = (Uri) target;
                ArrayList<Status> list = new ArrayList<>();
                ArrayList<DocumentFile> docList = new ArrayList<>();
                SharedPreferences wa = ctx.getSharedPreferences("wa_statut_prefs", 0);
                wa.getBoolean("statut_expire_on", false);
                try {
                    DocumentFile tree = DocumentFile.fromTreeUri(ctx, treeUri);
                    for (DocumentFile child : tree.listFiles()) {
                        String name = child.getName();
                        if (name != null && !name.contains(".nomedia")
                                && !fragment.isStatusHidden(ctx, name)
                                && child.length() >= 10_000
                                && name.toLowerCase().endsWith(".mp4")) {
                            Status statut = new Status(child);
                            list.add(statut);
                            // Every accepted video document is queued to be kept as well.
                            docList.add(child);
                        }
                    }
                    fragment.sortStatuses(list, mainHandler, ctx, value);
                    for (DocumentFile doc : docList)
                        FileFilters.keepDocument(ctx, ctx.getContentResolver(), doc.getUri(), doc.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fragment.loadStatusesSafely(list, mainHandler, (Context) context, value);
                }
            }
            case 4 -> {
                ProgressBar progressBar = (ProgressBar) owner;
                TextView currentIndex = (TextView) target;
                TextView totalCount = (TextView) context;
                // For example, count 7 shows "7" in one text and "1 / 7" in the other, and the
                // spinner is hidden.
                progressBar.setVisibility(View.GONE);
                currentIndex.setText(String.valueOf(value));
                currentIndex.setVisibility(View.VISIBLE);
                totalCount.setText("1 / " + value);
                totalCount.setVisibility(View.VISIBLE);
            }
            default -> {
                ProgressBar progressBar = (ProgressBar) owner;
                TextView percentText = (TextView) target;
                String dirName = (String) context;
                progressBar.setProgress(value);
                // For example, value 40 with dirName "Status" sets the bar to 40 and prints 40,
                // the localized percent text, then Status on a new line.
                percentText.setText(value + Strings.localize("% terminé.\n") + dirName);
            }
        }
    }
}
