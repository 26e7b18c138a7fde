package app.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.util.ActivityUtils;
import app.util.AppUtils;
import app.util.PrefsHelper;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishes a finished load to an ImagesFragment when kind is 0, otherwise to a VideosFragment. It
 * should run on the UI thread.
 */
public final class MediaListUpdateTask implements Runnable {
    public final List images;

    public final List items;

    public final Handler uiHandler;

    public final Context context;

    public final androidx.fragment.app.x_2 fragment;

    public final boolean showFlag;

    public final boolean groupFlag;

    public final Map thumbnails;

    public final int position;

    public final int kind;

    /**
     * i is the load generation that started this load. z and z2 are the show and group preference
     * values read at that time.
     */
    public MediaListUpdateTask(androidx.fragment.app.x_2 fragment, int i, Context context, boolean z, boolean z2, HashMap map, ArrayList arrayList, ArrayList arrayList2, Handler handler, int kind) {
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

            // A newer load has started since this one, so this result is dropped.
            if (i != fragment.loadGeneration)
                return;
            // Settings changed while loading: start over
            if (fragment.q() && fragment.j() != null
                    && !(PrefsHelper.isShowEnabled(context) == showFlag && PrefsHelper.isGroupEnabled(context) == z2)) {
                // Reloads before any list changes, so results built with old settings are never
                // shown.
                fragment.reload();
                return;
            }

            // allStatuses takes the images list and displayedStatuses the items list. loaded is
            // set even if the fragment then fails the q()/j() check.
            fragment.allStatuses.clear();
            fragment.allStatuses.addAll(list5);
            fragment.loaded = true;

            // New-status notice is sent only when the thumbnails map has entries.
            if (!map2.isEmpty() && fragment.q() && fragment.f() instanceof MainActivity) {
                ActivityUtils.notifyNewStatuses(fragment.f());
            }

            if (fragment.progressView != null) {
                fragment.progressView.setVisibility(8);
            }
            if (fragment.swipeRefreshLayout != null) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            // The spinner is already stopped here. If this returns, the cache and displayed list
            // keep their old contents.
            if (!fragment.q() || fragment.j() == null)
                return;
            StringBuilder builder = new StringBuilder();
            // The cache is paths joined with ";;;", including a trailing one: two items give
            // "a;;;b;;;". Empty paths and items that throw are skipped.
            for (Status item : (List<Status>) list6) {
                try {
                    uriString = item.isApi30() && item.getDocumentFile() != null
                            ? ((t0.b_2) item.getDocumentFile()).c.toString()
                            : (item.getFile() != null ? item.getFile().getAbsolutePath() : "");
                    if (!uriString.isEmpty())
                        builder.append(uriString).append(";;;");
                } catch (Exception ignored) {
                }
            }

            // apply() writes in the background; the value in memory is updated at once.
            context.getSharedPreferences("WaCache", 0).edit().putString("videos_cache", builder.toString()).apply();

            fragment.displayedStatuses.clear();
            fragment.displayedStatuses.addAll(list6);

            if (fragment.adapter != null) {
                fragment.adapter.d();
                if (fragment.itemCallback != null) {
                    // The item callback is set again after every publish.
                    fragment.adapter.g = fragment.itemCallback;
                }
            }

            AppUtils.updateItemCount(list6.size());

            // Retry a couple of times when nothing was found yet
            if (list6.isEmpty() && fragment.retryCount < 2) {
                // Up to 2 retries, 1.5 s apart. The empty state is not shown while a retry is
                // pending.
                fragment.retryCount++;
                handler.postDelayed(new ViewTask(fragment, 3), 1500L);
                return;
            }

            if (!list6.isEmpty()) {
                // Reset only on a non-empty result. After two empty retries, later empty results
                // show the empty state at once.
                fragment.retryCount = 0;
            }
            fragment.emptyState.update(list6.isEmpty());
        } else {
            ImagesFragment imagesFragment = (ImagesFragment) this.fragment;
            i = this.position;
            Context imagesContext = this.context;
            boolean show_flag = this.showFlag;
            boolean z3 = this.groupFlag;
            Map map = this.thumbnails;
            List images2 = this.images;
            List items2 = this.items;
            Handler handler = this.uiHandler;

            // Same stale-generation check as the videos branch.
            if (i != imagesFragment.loadGeneration)
                return;
            // Settings changed while loading: start over
            if (imagesFragment.q() && imagesFragment.j() != null
                    && !(PrefsHelper.isShowEnabled(imagesContext) == show_flag && PrefsHelper.isGroupEnabled(imagesContext) == z3)) {
                imagesFragment.reload();
                return;
            }

            imagesFragment.allStatuses.clear();
            imagesFragment.allStatuses.addAll(images2);
            imagesFragment.loaded = true;

            if (!map.isEmpty() && imagesFragment.q() && imagesFragment.f() instanceof MainActivity) {
                ActivityUtils.notifyNewStatuses(imagesFragment.f());
            }

            if (imagesFragment.progressView != null) {
                imagesFragment.progressView.setVisibility(8);
            }
            if (imagesFragment.swipeRefreshLayout != null) {
                imagesFragment.swipeRefreshLayout.setRefreshing(false);
            }
            if (!imagesFragment.q() || imagesFragment.j() == null)
                return;
            StringBuilder builder = new StringBuilder();
            for (Status item : (List<Status>) items2) {
                try {
                    uriString = item.isApi30() && item.getDocumentFile() != null
                            ? ((t0.b_2) item.getDocumentFile()).c.toString()
                            : (item.getFile() != null ? item.getFile().getAbsolutePath() : "");
                    if (!uriString.isEmpty())
                        builder.append(uriString).append(";;;");
                } catch (Exception ignored) {
                }
            }

            // Same cache format as the videos branch, stored under images_cache.
            imagesContext.getSharedPreferences("WaCache", 0).edit().putString("images_cache", builder.toString()).apply();

            imagesFragment.displayedStatuses.clear();
            imagesFragment.displayedStatuses.addAll(items2);

            Log.e("EXPZ", imagesFragment.logPrefix() + "PUBLI\u00c9 \u00e0 l'\u00e9cran : " + items2.size() + " images");
            if (imagesFragment.adapter != null) {
                imagesFragment.adapter.d();
                if (imagesFragment.itemCallback != null) {
                    imagesFragment.adapter.g = imagesFragment.itemCallback;
                }
            }

            AppUtils.updateItemCount(items2.size());

            // Retry a couple of times when nothing was found yet
            if (items2.isEmpty() && imagesFragment.retryCount < 2) {
                // Same two-retry limit as the videos branch, using DeferredAction with action 8.
                imagesFragment.retryCount++;
                handler.postDelayed(new DeferredAction(imagesFragment, 8), 1500L);
                return;
            }

            if (!items2.isEmpty()) {
                imagesFragment.retryCount = 0;
            }
            imagesFragment.emptyState.update(items2.isEmpty());
        }
    }
}
