/*
 * Applies the result of a background media scan to either a videos fragment or an images fragment,
 * chosen by the kind value, and then refreshes that fragment's screen. The constructor captures
 * the load generation, the two preference flags read when the scan began, a map whose emptiness
 * decides whether new items are announced, a first list copied into the fragment's pending or
 * expired list, and a second list that becomes the displayed list. Because run() changes views, it
 * must execute on the main thread. It reads and writes the fragment's fields directly, and it may
 * restart loading or post a delayed follow-up through the given Handler.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.util.ActivityUtils;
import app.util.AppUtils;
import app.main.UiQueue;
import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaListUpdateTask implements Runnable {
    public final List images;

    public final List items;

    public final Handler uiHandler;

    public final Context context;

    public final androidx.fragment.app.Fragment fragment;

    /**
     * Compared with PrefsHelper.isZoneOn (and groupFlag with isExpireOn) when the result arrives;
     * any difference discards this result and reloads.
     */
    public final boolean showFlag;

    public final boolean groupFlag;

    public final Map thumbnails;

    /**
     * Load generation this result belongs to; only a value equal to the fragment's current
     * loadGeneration is applied.
     */
    public final int position;

    /**
     * 0 selects the images-fragment path; any other value casts the fragment to VideosFragment.
     */
    public final int kind;

    /**
     * Argument order matters: the map becomes thumbnails, the first list becomes images and the
     * second becomes items; all are stored by reference.
     */
    public MediaListUpdateTask(androidx.fragment.app.Fragment fragment, int i, Context context, boolean z, boolean z2, HashMap map, ArrayList arrayList, ArrayList arrayList2, Handler handler, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.position = i;
        this.context = context;
        this.showFlag = z;
        this.groupFlag = z2;
        this.thumbnails = map;
        this.images = arrayList;
        this.items = arrayList2;
        this.uiHandler = handler;
    }

    @Override
    public final void run() {
        int i;
        String uriString;

        int kind = this.kind;
        Context context;
        if (kind != 0) {
            VideosFragment fragment = (VideosFragment) this.fragment;
            i = this.position;
            context = this.context;
            boolean showFlag = this.showFlag;
            boolean z2 = this.groupFlag;
            Map map2 = this.thumbnails;
            List list5 = this.images;
            List list6 = this.items;
            Handler handler = this.uiHandler;

            // A newer load has changed loadGeneration since this task was built, so this stale
            // result is dropped without touching the UI.
            if (i != fragment.loadGeneration)
                return;
            // Settings changed while loading: start over
            if (fragment.isAdded() && fragment.getContext() != null
                    && !(PrefsHelper.isZoneOn(context) == showFlag && PrefsHelper.isExpireOn(context) == z2)) {
                // Returning here leaves every list, spinner and counter of the fragment as it was.
                fragment.loadStatuses();
                return;
            }

            fragment.pendingStatuses.clear();
            fragment.pendingStatuses.addAll(list5);
            fragment.initialLoadDone = true;

            // A non-empty map triggers the new-status notice, but only while the fragment is
            // attached to a MainActivity.
            if (!map2.isEmpty() && fragment.isAdded() && fragment.getActivity() instanceof MainActivity) {
                ActivityUtils.notifyNewStatuses(fragment.getActivity());
            }

            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            if (fragment.swipeRefresh != null) {
                fragment.swipeRefresh.setRefreshing(false);
            }
            // The spinners are stopped before this check, so they stop even when the fragment has
            // detached; everything below needs a live context.
            if (!fragment.isAdded() || fragment.getContext() == null)
                return;
            // Builds one string of item locations, each followed by ";;;". For example, two file
            // items /a.mp4 and /b.mp4 give "/a.mp4;;;/b.mp4;;;". Items with no location, or whose
            // lookup throws, are left out.
            StringBuilder builder = new StringBuilder();
            for (Status item : (List<Status>) list6) {
                try {
                    // The document URI is used only when the item reports API-30 mode and has a
                    // document file; otherwise the file path is used, else an empty string.
                    uriString = item.isApi30() && item.getDocumentFile() != null
                            ? item.getDocumentFile().getUri().toString()
                            : (item.getFile() != null ? item.getFile().getAbsolutePath() : "");
                    if (!uriString.isEmpty())
                        builder.append(uriString).append(";;;");
                } catch (Exception ignored) {
                }
            }

            // Mode 0 is a private preferences file, and apply() writes the string asynchronously.
            context.getSharedPreferences("WaCache", 0).edit().putString("videos_cache", builder.toString()).apply();

            // The list is refilled in place rather than reassigned, so anything holding this list
            // object sees the new items.
            fragment.statuses.clear();
            fragment.statuses.addAll(list6);

            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }

            AppUtils.updateItemCount(list6.size());

            // Retry a couple of times when nothing was found yet
            if (list6.isEmpty() && fragment.refreshCount < 2) {
                // The counter caps retries at two: starting from 0, empty results post at most two
                // follow-ups before the empty state is set. Returning here leaves the empty state
                // unchanged while the retries are pending.
                fragment.refreshCount++;
                handler.postDelayed(new ViewTask(fragment, 3), 1500L);
                return;
            }

            if (!list6.isEmpty()) {
                // A non-empty result resets the counter, so a later empty scan gets its two
                // retries again.
                fragment.refreshCount = 0;
            }
            fragment.emptyState.setEmpty(list6.isEmpty());
            if (list6.isEmpty()) UiQueue.queueEmptyTips(context);
        } else {
            // The images path repeats the videos steps, using the images fragment's own fields,
            // the images_cache key, a different delayed action and resumeCount as the retry
            // counter.
            ImagesFragment imagesFragment = (ImagesFragment) this.fragment;
            i = this.position;
            Context imagesContext = this.context;
            boolean show_flag = this.showFlag;
            boolean z3 = this.groupFlag;
            Map map = this.thumbnails;
            List images2 = this.images;
            List items2 = this.items;
            Handler handler = this.uiHandler;

            if (i != imagesFragment.loadGeneration)
                return;
            // Settings changed while loading: start over
            if (imagesFragment.isAdded() && imagesFragment.getContext() != null
                    && !(PrefsHelper.isZoneOn(imagesContext) == show_flag && PrefsHelper.isExpireOn(imagesContext) == z3)) {
                imagesFragment.loadImages();
                return;
            }

            imagesFragment.expiredImages.clear();
            imagesFragment.expiredImages.addAll(images2);
            // Unlike the videos path, which sets initialLoadDone, this path raises pendingRefresh.
            imagesFragment.pendingRefresh = true;

            if (!map.isEmpty() && imagesFragment.isAdded() && imagesFragment.getActivity() instanceof MainActivity) {
                ActivityUtils.notifyNewStatuses(imagesFragment.getActivity());
            }

            if (imagesFragment.progressBar != null) {
                imagesFragment.progressBar.setVisibility(View.GONE);
            }
            if (imagesFragment.swipeRefresh != null) {
                imagesFragment.swipeRefresh.setRefreshing(false);
            }
            if (!imagesFragment.isAdded() || imagesFragment.getContext() == null)
                return;
            StringBuilder builder = new StringBuilder();
            for (Status item : (List<Status>) items2) {
                try {
                    uriString = item.isApi30() && item.getDocumentFile() != null
                            ? item.getDocumentFile().getUri().toString()
                            : (item.getFile() != null ? item.getFile().getAbsolutePath() : "");
                    if (!uriString.isEmpty())
                        builder.append(uriString).append(";;;");
                } catch (Exception ignored) {
                }
            }

            imagesContext.getSharedPreferences("WaCache", 0).edit().putString("images_cache", builder.toString()).apply();

            imagesFragment.images.clear();
            imagesFragment.images.addAll(items2);

            Log.e("EXPZ", imagesFragment.logTag() + "PUBLI\u00c9 \u00e0 l'\u00e9cran : " + items2.size() + " images");
            if (imagesFragment.adapter != null) {
                imagesFragment.adapter.notifyDataSetChanged();
            }

            AppUtils.updateItemCount(items2.size());

            // Retry a couple of times when nothing was found yet
            if (items2.isEmpty() && imagesFragment.resumeCount < 2) {
                imagesFragment.resumeCount++;
                // With the counter below two, this posts DeferredAction code 8 after 1.5 seconds,
                // as the videos path posts ViewTask code 3.
                handler.postDelayed(new DeferredAction(imagesFragment, 8), 1500L);
                return;
            }

            if (!items2.isEmpty()) {
                imagesFragment.resumeCount = 0;
            }
            imagesFragment.emptyState.setEmpty(items2.isEmpty());
            if (items2.isEmpty()) UiQueue.queueEmptyTips(imagesContext);
        }
    }
}
