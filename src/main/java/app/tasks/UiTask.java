/*
 * Carries an untyped target and payload, and on run performs the action that kind selects. These
 * actions forward video renderer and surface events, refresh list screens, scan storage folders,
 * update a row of four dot indicators, react to payment and network results, or start a looping
 * video preview. Each branch casts target and payload to the types it expects, so a mismatched
 * pair fails with ClassCastException when run. Kinds 9, 12, 15 and 19 build a list and post a new
 * UiTask of kind 10, 13, 16 or 20 to the main looper, which replaces the screen's list. Kinds 7
 * and 8 post a StepTask instead.
 */
package app.tasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.PaymentActionClickListener;
import app.callbacks.PaymentDownloadCallback;
import app.callbacks.StoryErrorListener;
import app.callbacks.StoryPreparedListener2;
import app.callbacks.StoryVideoSizeListener;

import app.status.ui.StatusAdapter2;

import app.media.FavoritesFragment;
import app.media.FileRecord;
import app.media.HiddenFilesFragment;
import app.media.ImagesFragment2;
import app.media.MediaFileFilter;
import app.media.SavedFilesFragment;
import app.media.SavedFilesFragment2;
import app.media.StudioFragment;
import app.media.VideosFragment;
import app.media.VideosFragment2;
import app.media.VideosFragment3;

import app.main.AccessManager;
import app.main.BugReporter;
import app.main.MediaFileUtils;
import app.main.StatusFileUtils;
import app.main.Strings;
import app.main.VideoUtils;

import com.belvifen.mifistatut.HiddenFilesActivity;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.MessageActivity;
import com.belvifen.mifistatut.PaymentActivity;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.StoryCreatorActivity;

import okhttp3.Response;

import app.util.ToastHelper;

import app.sorting.FileComparator;

import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;

import app.util.ViewUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs one of several UI or background actions, chosen by {@code kind}. */
public final class UiTask implements Runnable {
    /**
     * Branch selector for run: each value from 0 to 28 has its own case, and any other value,
     * negatives included, runs the default video-preview branch.
     */
    public final int kind;
    /**
     * Object the action works on; its required type depends on kind and ranges from a renderer
     * event dispatcher to a fragment, activity, dialog or array of text views.
     */
    public final Object target;
    /**
     * Data for the action, such as a file list, a Context for a scan, an exception or a JSON
     * response; it is cast per kind, like target.
     */
    public final Object payload;
    /**
     * Arguments come as target, kind, payload, which differs from the field order.
     */
    public UiTask(Object target, int kind, Object payload) {
        this.kind = kind; this.target = target; this.payload = payload;
    }
    @Override public final void run() {
        switch (kind) {
            // Kinds 0 to 2 pass a renderer event straight on to the event dispatcher: a released
            // decoder's name, a new video size, or a codec error.
            case 0: {
                VideoRendererEventListener.EventDispatcher holder = (VideoRendererEventListener.EventDispatcher) target;
                String name = (String) payload;

                holder.decoderReleased(name);
                break;
            }
            case 1: {
                VideoRendererEventListener.EventDispatcher holder = (VideoRendererEventListener.EventDispatcher) target;
                VideoSize p = ((VideoSize) payload);

                holder.videoSizeChanged(p);
                break;
            }
            case 2: {
                var ex = (Exception) payload;
                ((VideoRendererEventListener.EventDispatcher) target).videoCodecError(ex);
                break;
            }
            case 3: {
                var texture = (SurfaceTexture) payload;
                SphericalGLSurfaceView.VideoSurfaceListener h = (SphericalGLSurfaceView.VideoSurfaceListener) target;

                // A fresh Surface wraps the texture on each run and is handed to the listener;
                // this task keeps no reference to it.
                var s = new Surface(texture);

                h.onVideoSurfaceCreated(s);
                break;
            }
            case 4: {
                RecyclerView.Adapter adapter = (StatusAdapter2) target;
                View view = (View) payload;

                // The view is optional: when present it is hidden, and the whole adapter is
                // refreshed either way.
                if (view != null)
                    view.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();
                break;
            }
            case 5: {
                SavedFilesFragment f = (SavedFilesFragment) target;
                LinearLayout miniPlayerRoot = (LinearLayout) payload;
                // Places the mini-player root at fixed offsets of 12 and 14 passed through the
                // fragment's dp method; kind 11 does the same for the hidden-files fragment
                // through toPx.
                miniPlayerRoot.setX(f.dp(12));
                miniPlayerRoot.setY(f.dp(14));
                break;
            }
            case 6: {
                List files = (List) payload;
                SavedFilesFragment f = (SavedFilesFragment) target;

                // The result is dropped when the fragment is not added or has no view. The list, spinner and
                // refresh state are then left untouched.
                if (!f.isAdded() || f.getView() == null) {
                    break;
                }

                // The fragment's list is cleared and refilled in place rather than replaced, and
                // each UI piece is touched only if it is non-null.
                f.audioFiles.clear();
                f.audioFiles.addAll(files);

                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }

                if (f.progressBar != null) {
                    f.progressBar.setVisibility(View.GONE);
                }

                if (f.swipeRefresh != null) {
                    f.swipeRefresh.setRefreshing(false);
                }

                // The empty state shows only outside the compact layout: with zero files and
                // isCompactLayout true, setEmpty receives false.
                f.fileListController.setEmpty(
                        !f.isCompactLayout &&
                                f.audioFiles.isEmpty()
                );

                // The visibility flag is set before maybeShowMiniPlayer, which runs after every
                // result that is not dropped.
                f.isVisibleToUser = true;
                f.maybeShowMiniPlayer();
                break;
            }
            case 7: {
                Context ctx = (Context) payload;
                ImagesFragment2 f = (ImagesFragment2) target;

                // Kinds 7 and 8 differ only in the flag passed to listStatuses and in the StepTask
                // kind, 20 or 21. The listing and its expiry map are built in this run and then
                // handed to the main looper together with the fragment.
                var files = StatusFileUtils.listStatuses(ctx, false);
                var expiries = StatusFileUtils.collectExpiryMap(ctx, files);

                // A new Handler is made on the main looper each time, so the StepTask runs on the
                // main thread whatever thread ran this task.
                new Handler(Looper.getMainLooper())
                        .post(new StepTask(
                                f,
                                expiries,
                                files,
                                20
                        ));

                break;
            }
            case 8: {
                Context ctx = (Context) payload;
                VideosFragment3 f = (VideosFragment3) target;

                var files = StatusFileUtils.listStatuses(ctx, true);
                var expiries = StatusFileUtils.collectExpiryMap(ctx, files);

                new Handler(Looper.getMainLooper())
                        .post(new StepTask(
                                f,
                                expiries,
                                files,
                                21
                        ));

                break;
            }
            case 9: {
                Context ctx = (Context) payload;
                FavoritesFragment f = (FavoritesFragment) target;

                // Builds the favourites album list from five candidate roots checked in this fixed
                // order. Album names are compared case-insensitively, so a name already taken by
                // an earlier root, or earlier in the sort, wins and later ones are skipped.
                ArrayList<FileRecord> records = new ArrayList<>();
                File[] roots = {
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                "MifiStatut_Favoris"),
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                "MifiStatut_Favoris"),
                        new File(Environment.getExternalStorageDirectory(), "MifiStatut_Favoris"),
                        new File(ctx.getExternalFilesDir(null), "MifiStatut_Favoris"),
                        new File(ctx.getFilesDir(), "MifiStatut_Favoris")
                };

                for (File root : roots) {
                    // Roots that are missing or are not directories are skipped without error.
                    if (!root.exists() || !root.isDirectory())
                        continue;

                    // Each sub-folder is an album; the first album with a given name wins.
                    File[] albums = root.listFiles(new MediaFileFilter(0));
                    if (albums != null) {
                        // Sorting with FileComparator(10) decides which of two case-insensitively
                        // equal names is kept within one root, since listFiles itself gives no
                        // guaranteed order.
                        Arrays.sort(albums, new FileComparator(10));

                        for (File album : albums) {
                            boolean known = false;
                            for (FileRecord r : records) {
                                if (r.name.equalsIgnoreCase(album.getName())) {
                                    known = true;
                                    break;
                                }
                            }
                            if (known)
                                continue;

                            FileRecord record = new FileRecord(album, album.getName());
                            File[] content = album.listFiles();
                            if (content != null) {
                                // Counts files whose lower-cased name ends in one of five media
                                // extensions and keeps the first such file, in listing order, as
                                // target. For an album listing a.JPG, b.txt and c.mp4 in that
                                // order, hits is 2 and target is a.JPG. Albums with no match, or
                                // whose listing returns null, are left out.
                                record.hits = 0;
                                for (File file : content) {
                                    String name = file.getName().toLowerCase();
                                    if (name.endsWith(".jpg") || name.endsWith(".png") ||
                                            name.endsWith(".mp4") || name.endsWith(".jpeg") ||
                                            name.endsWith(".gif")) {
                                        record.hits++;
                                        if (record.target == null)
                                            record.target = file;
                                    }
                                }
                                if (record.hits > 0)
                                    records.add(record);
                            }
                        }
                    }

                    // Media lying directly in the root folder goes to a general album shown first.
                    File[] loose = root.listFiles(new MediaFileFilter(1));
                    if (loose != null) {
                        // Loose media of a root form the general album, inserted at index 0. It is
                        // added only while no record already has that name, so only the first root
                        // with loose media supplies it, and an earlier sub-folder of the same
                        // name, in any case, blocks it.
                        FileRecord general = new FileRecord(root, "Général");
                        general.hits = 0;
                        for (File file : loose) {
                            String name = file.getName().toLowerCase();
                            if (name.endsWith(".jpg") || name.endsWith(".png") ||
                                    name.endsWith(".mp4") || name.endsWith(".jpeg") ||
                                    name.endsWith(".gif")) {
                                general.hits++;
                                if (general.target == null)
                                    general.target = file;
                            }
                        }
                        if (general.hits > 0) {
                            boolean known = false;
                            for (FileRecord r : records) {
                                if (r.name.equalsIgnoreCase("Général")) {
                                    known = true;
                                    break;
                                }
                            }
                            if (!known)
                                records.add(0, general);
                        }
                    }
                }

                // The finished list goes to kind 10 on the main looper.
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(f, 10, records));
                break;
            }
            case 10: {
                List<FileRecord> l = (List<FileRecord>) payload;
                FavoritesFragment f = (FavoritesFragment) target;

                // Replaces the favourites in place and refreshes the adapter, spinner and refresh
                // indicator when present. emptyState is called without a null check, so it must
                // exist by the time this runs.
                f.items.clear();
                f.items.addAll(l);

                if (f.adapter != null)
                    f.adapter.notifyDataSetChanged();

                if (f.progressBar != null)
                    f.progressBar.setVisibility(View.GONE);

                if (f.refreshLayout != null)
                    f.refreshLayout.setRefreshing(false);

                f.emptyState.setEmpty(f.items.isEmpty());

                break;
            }
            case 11: {
                HiddenFilesFragment f = (HiddenFilesFragment) target;
                LinearLayout miniPlayerRoot = (LinearLayout) payload;
                miniPlayerRoot.setX(f.toPx(12));
                miniPlayerRoot.setY(f.toPx(14));
                break;
            }
            case 12: {
                var ctx = (Context) payload;
                HiddenFilesFragment f = (HiddenFilesFragment) target;

                // Lists hidden files in this run and posts kind 13 through the fragment's own
                // mainHandler.
                var files = MediaFileUtils.listHiddenFiles(ctx);

                f.mainHandler.post(new UiTask(f, 13, files));
                break;
            }
            case 13: {
                var files = ((List) payload);
                HiddenFilesFragment f = ((HiddenFilesFragment) target);

                // As in kind 6, a result arriving when the fragment is not added or has no view is ignored.
                if (!f.isAdded() || f.getView() == null)
                    break;

                // This is the same in-place replacement as kind 6, without the mini-player step;
                // the empty view follows the new list size.
                f.files.clear();
                f.files.addAll(files);

                if (f.filesAdapter != null)
                    f.filesAdapter.notifyDataSetChanged();

                if (f.progressBar != null)
                    f.progressBar.setVisibility(View.GONE);

                if (f.swipeRefresh != null)
                    f.swipeRefresh.setRefreshing(false);

                f.emptyStateView.setEmpty(f.files.isEmpty());

                break;
            }
            case 14: {
                TextView[] dots = (TextView[]) target;
                StringBuilder digits = (StringBuilder) payload;

                // Fills the first four indicators from the digit count. A dot is filled and given
                // the first colour when its index is below digits.length(), otherwise it is hollow
                // and given the second. With 2 digits, dots 0 and 1 are filled and dots 2 and 3
                // hollow, while 4 or more digits fill all four. The array needs at least four
                // views.
                for (int i = 0; i < 4; i++) {
                    dots[i].setText(i < digits.length() ? "●" : "○");
                    dots[i].setTextColor(
                            i < digits.length() ? Color.parseColor("#14B8A6") : Color.parseColor("#475569"));
                }
                break;
            }
            case 15: {
                Context ctx = (Context) payload;
                SavedFilesFragment2 f = (SavedFilesFragment2) target;

                ArrayList models = new ArrayList<>();

                try {
                    // MediaStore is queried on Android 10 (API Q) and above, while older versions
                    // list download files directly. An exception is only printed, and whatever was
                    // added to models before it is still posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        SavedFilesFragment2.queryMediaStore(ctx, models);
                    } else {
                        SavedFilesFragment2.listDownloadFiles(models);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Kind 16 is posted after every scan, success or failure, so the loading state is
                // cleared even after an error.
                f.mainHandler.post(new UiTask(f, 16, models));
                break;
            }
            case 16: {
                var models = (List) payload;
                SavedFilesFragment2 f = (SavedFilesFragment2) target;

                // needsReload is set and the loading indicators are cleared before the added
                // check, so they change even when the list itself is left alone.
                f.needsReload = true;

                if (f.progressBar != null) {
                    f.progressBar.setVisibility(View.GONE);
                }

                if (f.swipeRefresh != null) {
                    f.swipeRefresh.setRefreshing(false);
                }

                // The list is replaced only while the fragment is added and has a context.
                if (!f.isAdded() || f.getContext() == null) {
                    break;
                }

                f.statusFiles.clear();
                f.statusFiles.addAll(models);

                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }

                f.emptyStateHelper.setEmpty(f.statusFiles.isEmpty());
                break;
            }
            case 17: {
                var items = (List) payload;
                StudioFragment f = (StudioFragment) target;

                // While an import is running, later deliveries are ignored.
                if (f.processing)
                    break;

                // Starts item processing at index 0 with an empty accumulator list.
                f.processMediaItem(items, 0, new ArrayList<>());
                break;
            }
            case 18: {
                List files = (List) payload;
                VideosFragment f = (VideosFragment) target;
                // Only a first fill is accepted: nothing happens once initialLoadDone is set. The
                // list is filled only when it is still empty, the fragment is added and the
                // delivery has files, so an existing list is never overwritten. The refresh
                // indicator is not touched here.
                if (f.initialLoadDone) break;
                var items = f.statuses;
                if (items.isEmpty() && f.isAdded() && !files.isEmpty()) {
                    items.addAll(files);
                    if (f.adapter != null) f.adapter.notifyDataSetChanged();
                    if (f.progressBar != null) f.progressBar.setVisibility(View.GONE);
                }
                break;
            }
            case 19: {
                Context ctx = (Context) payload;
                VideosFragment2 f = (VideosFragment2) target;

                ArrayList<File> l = new ArrayList<>();
                File primaryDir =
                        new File(
                                Environment
                                        .getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DCIM
                                        ),
                                "MifiStatut_Export"
                        );

                // The export folder under DCIM is read first, filtered by MediaFileFilter(4) and
                // sorted by FileComparator(13).
                if (primaryDir.exists() && primaryDir.isDirectory()) {
                    File[] arr =
                            primaryDir.listFiles(new MediaFileFilter(4));

                    if (arr != null) {
                        Arrays.sort(
                                arr,
                                new FileComparator(
                                        13
                                )
                        );

                        l.addAll(
                                Arrays.asList(arr)
                        );
                    }
                }

                // The cache-dir folder is read only when the DCIM pass yielded nothing, whether
                // that folder is missing or holds no matching files. It uses filter 5 and
                // comparator 14, and the two sources are never merged.
                if (l.isEmpty()) {
                    File cacheDir =
                            new File(
                                    ctx.getCacheDir(),
                                    "MifiStatut_Export"
                            );

                    if (cacheDir.exists()) {
                        File[] arr =
                                cacheDir.listFiles(new MediaFileFilter(5));

                        if (arr != null) {
                            Arrays.sort(
                                    arr,
                                    new FileComparator(
                                            14
                                    )
                            );

                            l.addAll(
                                    Arrays.asList(arr)
                            );
                        }
                    }
                }

                // The result, possibly empty, is delivered by kind 20 on the main looper.
                new Handler(Looper.getMainLooper())
                        .post(
                                new UiTask(
                                        f,
                                        20,
                                        l
                                )
                        );
                break;
            }
            case 20: {
                var l = (List<File>) payload;
                VideosFragment2 f = (VideosFragment2) target;

                // Replaces the items in place and sets the empty state from the new size, so an
                // empty scan shows the empty state.
                f.items.clear();
                f.items.addAll(l);

                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }

                if (f.progressBar != null) {
                    f.progressBar.setVisibility(View.GONE);
                }

                if (f.swipeRefresh != null) {
                    f.swipeRefresh.setRefreshing(false);
                }

                f.emptyStateHelper.setEmpty(f.items.isEmpty());
                break;
            }
            case 21: {
                List list = (List) payload;
                HiddenFilesActivity a = (HiddenFilesActivity) target;

                // Results that arrive after the activity has started finishing or has been
                // destroyed are dropped. Otherwise the list is replaced and emptyView is switched
                // between VISIBLE and GONE directly.
                if (a.isFinishing() || a.isDestroyed()) {
                    break;
                }
                a.files.clear();
                a.files.addAll(list);
                a.adapter.notifyDataSetChanged();

                if (a.progressBar != null) {
                    a.progressBar.setVisibility(View.GONE);
                }
                if (a.swipeRefresh != null) {
                    a.swipeRefresh.setRefreshing(false);
                }

                a.emptyView.setVisibility(
                        a.files.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            }
            case 22: {
                Context context = (Context) payload;
                Dialog dialog = (Dialog) target;

                // The dialog is dismissed only if it is still showing, and the toast is shown in
                // both cases.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                ToastHelper.show(
                        "Impossible de fusionner ces vocaux pour le moment. Ils sont conservés, réessayez.",
                        context,
                        1
                );
                break;
            }
            case 23: {
                Exception error = (Exception) payload;
                MessageActivity activity = (MessageActivity) target;

                // The error text is the normalised prefix followed by the exception message.
                activity.showError(Strings.normalize("Erreur réseau : ") + error.getMessage());
                break;
            }
            case 24: {
                JsonObject response = (JsonObject) payload;
                PaymentActivity activity = (PaymentActivity) target;

                // Passes the response to handleStatus without touching the loader, unlike kinds 25
                // and 26.
                activity.handleStatus(response);
                break;
            }
            case 25: {
                JsonObject response = (JsonObject) payload;
                PaymentDownloadCallback callback = (PaymentDownloadCallback) target;

                PaymentActivity activity = callback.activity;
                // The loader is hidden before the response is handled, so any UI that
                // handleStatus shows is not covered by it.
                activity.dismissLoading();
                activity.handleStatus(response);
                break;
            }
            case 26: {
                JsonObject response = (JsonObject) payload;
                PaymentDownloadCallback callback = (PaymentDownloadCallback) target;

                PaymentActivity activity = callback.activity;
                activity.dismissLoading();

                // Three outcomes are read from the response. Activated true stores and shows the
                // subscription, and pending true offers a re-check. Anything else, including both
                // flags being absent, shows an error.
                if (response.has("activated") && response.get("activated").getAsBoolean()) {
                    // Missing fields fall back to defaults: code becomes a dash, and pack and both
                    // labels become empty strings.
                    String code = response.has("code") ? response.get("code").getAsString() : "—";
                    String pack = response.has("pack") ? response.get("pack").getAsString() : "";
                    String packLabel = response.has("packLabel") ? response.get("packLabel").getAsString() : "";
                    String slotLabel = response.has("slotLabel") ? response.get("slotLabel").getAsString() : "";

                    String endDate = null;
                    if (response.has("subscriptionEndDate")) {
                        JsonElement element = response.get("subscriptionEndDate");
                        // A JSON null end date stays null because getAsString on JsonNull throws,
                        // so an absent end date and a null one are treated alike.
                        if (!(element instanceof JsonNull)) {
                            endDate = response.get("subscriptionEndDate").getAsString();
                        }
                    }

                    // The code and pack are saved before showPremiumActive runs, so anything it opens
                    // already sees them.
                    AccessManager.activateSubscription(activity, code);
                    ViewUtils.saveSubscription(activity, pack, packLabel, slotLabel);

                    // The end date and the day count from daysUntil are stored only when an end
                    // date came back; the count is a snapshot taken at this moment.
                    if (endDate != null) {
                        long daysLeft = PaymentActivity.daysUntil(endDate);
                        activity.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE).edit()
                                .putString("subscription_end_date", endDate)
                                .putLong("subscription_days_left", daysLeft)
                                .apply();
                    }

                    PaymentActivity.showPremiumActive(activity, code, endDate);
                } else if (response.has("pending") && response.get("pending").getAsBoolean()) {
                    // The status is shown with true as its flag. The pay button is relabelled with
                    // false as its flag, and its click listener is replaced by
                    // PaymentActionClickListener kind 12 for another check.
                    activity.setStatus(
                            Strings.normalize("Le paiement n'est pas encore confirmé. Réessayez dans quelques secondes."),
                            true);
                    activity.setPayButton(Strings.normalize("\uD83D\uDD04 Vérifier le paiement"), false);
                    activity.payButton.setOnClickListener(new PaymentActionClickListener(activity, 12));
                } else {
                    // Shows the response's error field when present, otherwise a generic
                    // activation error, with false as the status flag.
                    activity.setStatus(
                            response.has("error") ? response.get("error").getAsString() : "Erreur d'activation.",
                            false);
                }
                break;
            }
            case 27: {
                Response response = (Response)payload;
                SettingsActivity activity = (SettingsActivity)target;

                // Only the HTTP status code of the response is shown; with 503 the toast carries
                // 503 between the two normalised fragments.
                activity.showToast(
                        Strings.normalize("⚠️ Erreur (")
                                + response.code()
                                + Strings.normalize("). Réessayez.")
                );
                break;
            }
            case 28: {
                Exception error = (Exception)payload;
                StoryCreatorActivity activity = (StoryCreatorActivity)target;

                // The loader is hidden and the selection cleared before the error is reported and
                // a short toast shows the text from VideoUtils.errorMessage.
                activity.loadingLayout.setVisibility(View.GONE);
                activity.clearSelection();

                BugReporter.report("story.generate", error);
                Toast.makeText(activity, VideoUtils.errorMessage(error), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            default: {
                // Any kind outside 0 to 28 plays payload as a looping video in the activity's
                // preview.
                String videoPath = (String)payload;

                StoryCreatorActivity activity = (StoryCreatorActivity)target;
                try {
                    // The previous player is released first, then a new Surface is made from the
                    // preview's texture for the new player.
                    activity.releasePlayer();
                    activity.videoSurface = new Surface(activity.videoPreview.getSurfaceTexture());

                    MediaPlayer player = new MediaPlayer();
                    // The player is stored on the activity before it is configured, so the
                    // activity holds it even when a later step throws.
                    activity.mediaPlayer = player;

                    player.setSurface(activity.videoSurface);
                    player.setDataSource(videoPath);
                    player.setLooping(true);

                    player.setOnVideoSizeChangedListener(
                            new StoryVideoSizeListener(activity));

                    player.setOnPreparedListener(
                            new StoryPreparedListener2(activity));

                    player.setOnErrorListener(
                            new StoryErrorListener(activity));

                    // prepareAsync returns at once; preparation finishes later and is reported to
                    // the listeners set above.
                    player.prepareAsync();
                } catch (Exception e) {
                    BugReporter.report("story.preview", e);
                    Toast.makeText(
                            activity,
                            Strings.normalize("L'aperçu ne peut pas s'afficher pour le moment."),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                break;
            }
        }
    }
}
