/*
 * Lists video statuses in a two-column grid and keeps that list in step with its source folder,
 * the expiry settings and the fragment's attachment. loadStatuses picks a source and starts a
 * StatusLoadTask on a one-shot executor, stamped with an increasing loadGeneration.
 * collectStatuses, reached through loadStatusesSafely, takes a scanned list and merges backup and
 * older statuses into it. It then ranks the list, stores the expired pool and posts a
 * MediaListUpdateTask to the handler. The statuses field is the adapter's own list, so edits to it
 * in onResume, mergeNewStatuses and removeDeletedStatuses are each followed by
 * notifyDataSetChanged.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.AccessManager;
import app.main.CallbackSlot;
import app.main.ExpiryBadgeHelper;
import app.main.FavoritesManager;
import app.main.FileFilters;
import app.main.StatusFileUtils;
import app.main.Strings;
import app.main.WhatsAppPaths;
import app.player.EmptyStateHelper;
import app.prefs.PrefsHelper;
import app.status.ui.StatusAdapter;
import app.tasks.ListUpdateTask;
import app.util.ViewUtils;
import app.util.AppUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosFragment extends Fragment {

    /**
     * Created in onViewCreated over the statuses list itself, so it shows whatever this fragment
     * puts into that list.
     */
    public StatusAdapter adapter;
    public ProgressBar progressBar; public EmptyStateHelper emptyState;
    public SwipeRefreshLayout swipeRefresh;

    public static final int INITIAL_STATE = 0;


    /**
     * While false, onViewCreated takes the first-load path; onResume's check for vanished files
     * runs only once it is true.
     */
    public boolean initialLoadDone = false;
    /**
     * Raised by one on every loadStatuses call and passed to the scan task; collectStatuses and
     * sortStatuses forward the generation they receive to the task they post. volatile makes the
     * latest value visible to background threads.
     */
    public volatile int loadGeneration = 0;

    public int refreshCount = 0;

    /**
     * Statuses queued for mergeNewStatuses, matched against the shown list by getStatusKey;
     * mergeNewStatuses reads this list but does not empty it.
     */
    public final ArrayList pendingStatuses = new ArrayList();

    public ExpiryPreferenceListener prefsListener;
    public FavoritesManager hintHelper;

    /**
     * Backing list of the adapter; changes here show on screen only after notifyDataSetChanged.
     */
    public final ArrayList statuses = new ArrayList();

    public VideosFragment() {
        new HashMap<>();
    }

    /**
     * Keys a status by its file name: from the DocumentFile for API-30 statuses, from the File
     * otherwise. A null status, a missing file or a null name all give the empty key. Example: a
     * File at /data/x/clip.mp4 gives "clip.mp4", so statuses with the same name in different
     * folders share a key.
     */
    public static String getStatusKey(Status status) {
        if (status == null) return "";
        if (status.isApi30()) {
            if (status.getDocumentFile() == null) return "";
            String n = status.getDocumentFile().getName();
            return n != null ? n : "";
        } else {
            if (status.getFile() == null) return "";
            String n = status.getFile().getName();
            return n != null ? n : "";
        }
    }

    /**
     * Stops adapter playback whenever the fragment leaves the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseMediaPlayer();
        }
    }

    /**
     * Runs in a fixed order: expired-path pruning, then option and callback resets and the pending
     * purge. Statuses whose file is gone are removed next, followed by one adapter refresh, a
     * playback resume and finally a full reload.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshCount = 0;

        removeDeletedStatuses();

        Context ctx = getContext();
        if (ctx != null) {

            // Without access, premium-only options are switched off again
            if (!AccessManager.isSubscriptionActive(ctx)) {
                android.content.SharedPreferences prefs = ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
                boolean premiumEnabled = prefs.getBoolean("statut_expire_on", false)
                        || prefs.getBoolean("show_hide_btn", false)
                        || prefs.getBoolean("ghost_mode", false);
                if (premiumEnabled) {
                    prefs.edit()
                            .putBoolean("statut_expire_on", false)
                            .putBoolean("show_hide_btn", false)
                            .putBoolean("ghost_mode", false).apply();
                    FileFilters.resetExpiry(ctx);
                }
            }

            // Whenever isSubscriptionActive is false, a ViewTask for this fragment replaces
            // whatever callback the shared CallbackSlot held.
            if (!AccessManager.isSubscriptionActive(ctx)) {
                CallbackSlot.callback = new ViewTask(this, 0);
            }

            android.content.SharedPreferences prefs = ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
            // The purge runs on every resume until "last_glance" is stored as true; a missing flag
            // counts as false.
            if (!prefs.getBoolean("last_glance", false)) {
                FileFilters.runPendingPurge(ctx);
            }

            // Only after the first load: statuses whose DocumentFile (API 30) or File no longer
            // exists are removed through the iterator, which avoids a
            // ConcurrentModificationException during the loop.
            if (adapter != null && initialLoadDone) {
                boolean changed = false;
                Iterator<Status> iter = statuses.iterator();
                while (iter.hasNext()) {
                    Status status = iter.next();

                    boolean missing;
                    if (status.isApi30()) {
                        missing = status.getDocumentFile() == null || !status.getDocumentFile().exists();
                    } else {

                        missing = status.getFile() == null || !status.getFile().exists();
                    }

                    if (missing) {
                        iter.remove();
                        changed = true;
                    }
                }
                // The empty message is cleared only when removals left items; a single refresh
                // below covers every path.
                if (changed && !statuses.isEmpty()) {
                    emptyState.setEmpty(false);
                }
            }
        }

        if (adapter != null) adapter.notifyDataSetChanged();

        if (adapter != null) {
            try {
                // Playback is restarted only if the adapter marked it as playing, and the flag is
                // cleared so a later resume does not start it again.
                if (adapter.mediaPlayer != null && adapter.wasPlaying) {
                    adapter.mediaPlayer.start();
                    adapter.wasPlaying = false;
                }
            } catch (Exception ignored) {
            }
        }

        if (ctx != null) {
            AccessManager.isSubscriptionActive(ctx);
        }

        // Both branches reload only while attached and with a context, so a detached fragment
        // never starts a scan from here.
        if (ctx != null && AccessManager.isSubscriptionActive(ctx)) {
            if (isAdded() && getContext() != null) loadStatuses();
        } else {

            if (isAdded() && getContext() != null) loadStatuses();
        }
    }

    /**
     * Binds the views and the grid adapter. On the first load it checks connectivity and starts a
     * cache scan and the full scan. Last, it registers the preferences listener.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        RecyclerView rv = view.findViewById(R.id.recyclerViewVideo);
        progressBar = view.findViewById(R.id.prgressBarVideo);
        RelativeLayout main_container = view.findViewById(R.id.videos_container);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        emptyState = new EmptyStateHelper(12, 0);
        emptyState.bind(main_container, view.findViewById(R.id.messageTextVideo), Strings.localize("Aucune vidéo trouvée."));

        {
            StrictMode.VmPolicy pol = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(pol);
        }

        if (getContext() != null) swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.brand_teal));
        // Pull-to-refresh goes through ReloadCallbacks bound to this fragment.
        swipeRefresh.setOnRefreshListener(new ReloadCallbacks(this));

        // Fixed size tells the RecyclerView that item changes do not alter its own size; the grid
        // has two columns.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new StatusAdapter(statuses);
        rv.setAdapter(adapter);

        // The favorites bar is added only with an activity, favorites enabled and an active
        // subscription. It then also serves as the adapter's playlist and is reset in
        // onDestroyView.
        if (getActivity() != null && FavoritesManager.isFavoritesEnabled(getContext()) && AccessManager.isSubscriptionActive(getContext())) {
            hintHelper = new FavoritesManager(getActivity(), main_container);
            hintHelper.callback = new ReloadCallbacks(this);
            hintHelper.addBar();
            adapter.playlist = hintHelper;
        }


        if (!initialLoadDone) {
            boolean isNetworkActive = false;

            Context ctx = getContext();
            if (ctx != null) {
                // An active subscription counts as online without asking the ConnectivityManager.
                // Otherwise the active network's connected state decides, and a no-connection
                // notice is shown when offline.
                if (AccessManager.isSubscriptionActive(ctx)) {
                    isNetworkActive = true;
                } else {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager != null
                            ? connectivityManager.getActiveNetworkInfo() : null;
                    isNetworkActive = networkInfo != null && networkInfo.isConnected();
                    if (!isNetworkActive && getActivity() != null) {
                        AppUtils.showNoConnection(getActivity());
                    }
                }
            }

            // Offline without access: nothing is loaded and no listener is registered
            if (!isNetworkActive) return;

            Context appCtx = getContext();
            if (appCtx != null) {
                // A non-empty "videos_cache" string is scanned on its own one-shot executor;
                // shutdown lets the queued task finish before the thread ends. loadStatuses below
                // starts the full scan at once, so both run side by side.
                android.content.SharedPreferences wp = appCtx.getSharedPreferences("WaCache", Context.MODE_PRIVATE);
                final String savedVideos = wp.getString("videos_cache", "");
                if (!savedVideos.isEmpty()) {
                    if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

                    final boolean showHiddenFirst = PrefsHelper.isExpireOn(appCtx) && PrefsHelper.isZoneOn(appCtx);

                    ExecutorService cacheScan = Executors.newSingleThreadExecutor();
                    cacheScan.execute(new BackgroundTask(this, savedVideos, appCtx, showHiddenFirst, 0));
                    cacheScan.shutdown();
                }
            }

            loadStatuses();
        }

        // Reached unless the first-load path returned early; each time, a new listener is
        // registered, and onDestroyView removes it.
        Context appCtx = getContext();
        if (appCtx != null) {
            android.content.SharedPreferences fgp = appCtx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
            prefsListener = new ExpiryPreferenceListener(1, this);
            fgp.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    /**
     * Folds pendingStatuses into the shown list after pruning expired paths, and does nothing when
     * detached or when nothing is pending. With expiry and zone both on, every shown status whose
     * key is pending is removed. With only expiry on, pending statuses are appended if not yet
     * shown, not hidden and their file still exists. With expiry off the list stays as is.
     */
    public final void mergeNewStatuses() {
        removeDeletedStatuses();
        Context ctx = getContext();
        if (ctx == null || !isAdded()) return;

        if (pendingStatuses.isEmpty()) return;
        final boolean showHidden = PrefsHelper.isExpireOn(ctx) && PrefsHelper.isZoneOn(ctx);
        boolean changed = false;

        // Matches go by key, not by object, so a pending status counts as shown when the file
        // names agree.
        Set pendingKeys = new HashSet();
        for (Object o : pendingStatuses) {
            Status s = (Status) o;
            pendingKeys.add(getStatusKey(s));
        }

        if (showHidden) {
            Iterator iter2 = statuses.iterator();
            while (iter2.hasNext()) {
                Status s = (Status) iter2.next();
                if (pendingKeys.contains(getStatusKey(s))) {
                    iter2.remove();
                    changed = true;
                }
            }
        } else if (PrefsHelper.isExpireOn(ctx)) {
            java.util.Set known = new java.util.HashSet();
            for (Object o2 : statuses) {
                Status s = (Status) o2;
                known.add(getStatusKey(s));
            }

            for (Object o : pendingStatuses) {
                Status s = (Status) o;
                String key = getStatusKey(s);
                if (!known.contains(key) && !isStatusHidden(ctx, key)) {
                    boolean exists;
                    if (s.isApi30()) {
                        exists = s.getDocumentFile() != null && s.getDocumentFile().exists();
                    } else {
                        exists = s.getFile() != null && s.getFile().exists();
                    }
                    if (exists) {

                        statuses.add(s);
                        changed = true;
                    }
                }
            }
        }

        // One refresh covers all removals or additions, and the empty message follows the list's
        // final size.
        if (changed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (emptyState != null) emptyState.setEmpty(statuses.isEmpty());
        }
    }

    /**
     * Scans the first usable source: a readable direct path that exists, else (API 29 and later)
     * only a persisted tree URI, else the legacy status folder. The progress bar shows while the
     * list is empty, the swipe indicator otherwise. With no source, it falls back to
     * showEmptyState.
     */
    public final void loadStatuses() {
        Context ctx = getContext();
        if (ctx == null || !isAdded()) return;
        final Context appCtx = ctx.getApplicationContext();
        // Pre-increment gives this load a number one above any earlier load; after two loads, the
        // third scan carries 3.
        final int generation = ++loadGeneration;

        if (statuses.isEmpty()) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } else {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
        }
        // The empty message is hidden before any scan starts; showEmptyState brings it back when
        // no source exists.
        emptyState.setEmpty(false);

        if (WhatsAppPaths.canReadDirectPath(appCtx)) {
            File targetFolder = new File(WhatsAppPaths.getDirectPath(appCtx));
            if (targetFolder.exists()) {
                ExecutorService scan = Executors.newSingleThreadExecutor();
                scan.execute(new StatusLoadTask(this, targetFolder, appCtx, generation, 2));
                scan.shutdown();
                return;
            }
        }

        // On API 29 and later, a missing tree URI ends in the empty state without trying the
        // legacy folder below.
        if (Build.VERSION.SDK_INT >= 29) {
            Uri treeUri = WhatsAppPaths.findPersistedTreeUri(appCtx);
            if (treeUri == null) {
                showEmptyState();
            } else {
                ExecutorService scan = Executors.newSingleThreadExecutor();
                scan.execute(new StatusLoadTask(this, appCtx, treeUri, generation, 3));
                scan.shutdown();
            }
            return;
        }

        File targetFolder = WhatsAppPaths.findStatusDir();
        if (targetFolder.exists()) {
            ExecutorService scan = Executors.newSingleThreadExecutor();
            scan.execute(new StatusLoadTask(this, targetFolder, appCtx, generation, 2));
            scan.shutdown();
        } else {

            showEmptyState();
        }
    }

    /**
     * A name counts as hidden when it is marked hidden or excluded; if either check throws, the
     * status is treated as visible.
     */
    public final boolean isStatusHidden(Context ctx, String fileName) {
        try {
            return FileFilters.isHiddenName(ctx, fileName)
                    || FileFilters.isExcludedName(ctx, fileName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops expired statuses when expiry and zone are both on. It sorts the rest with
     * TimestampComparator over last-modified times captured once per instance. The sorted copy is
     * posted with the generation to the handler, leaving the list passed in unordered.
     */
    public final void sortStatuses(
        final ArrayList statuses,
        final Handler handler,
        final Context ctx,
        final int finalGeneration) {

        final boolean expiryOn = PrefsHelper.isExpireOn(ctx) && PrefsHelper.isZoneOn(ctx);

        // IdentityHashMap keys by instance, so two statuses that compare equal still keep their
        // own timestamps.
        IdentityHashMap<Status, Long> timeMap = new IdentityHashMap<>();
        ArrayList sorted = new ArrayList();
        for (Object o3 : statuses) {
            Status s = (Status) o3;
            if (expiryOn && ExpiryBadgeHelper.isExpired(ctx, s)) continue;
            timeMap.put(s, s.getLastModified());
            sorted.add(s);
        }

        Collections.sort(sorted, new TimestampComparator(timeMap, 1));
        final ArrayList sortedCopy = sorted;

        handler.post(new ListUpdateTask(this, finalGeneration,
            sortedCopy, 9));
    }

    /**
     * Any Throwable from collectStatuses, Errors included, is caught and a ViewTask is posted to
     * the handler instead, so a failed scan does not propagate to the caller.
     */
    public final void loadStatusesSafely(final ArrayList snapshot, final Handler handler,
                                    final Context appCtx, final int generation) {
        try {
            collectStatuses(snapshot, handler, appCtx, generation);
        } catch (Throwable t) {
            handler.post(new ViewTask(this, 1));
        }
    }

    /**
     * Acts only when expiry and zone are both on, and removes only File-based statuses whose
     * absolute path is an expired path; API-30 statuses stay. The adapter and empty message are
     * updated only if something was removed.
     */
    public final void removeDeletedStatuses() {
        Context ctx = getContext();
        if (ctx == null) return;
        if (!PrefsHelper.isExpireOn(ctx) || !PrefsHelper.isZoneOn(ctx)) return;
        boolean changed = false;
        Iterator iter3 = statuses.iterator();
        while (iter3.hasNext()) {
            Status status = (Status) iter3.next();

            if (!status.isApi30() && status.getFile() != null
                    && FileFilters.isExpiredPath(status.getFile().getAbsolutePath())) {
                iter3.remove();
                changed = true;
            }
        }
        if (changed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (emptyState != null) emptyState.setEmpty(statuses.isEmpty());
        }
    }

    public final void showEmptyState() {
        // Returns early unless isAdded() holds; otherwise both spinners stop and the empty message
        // shows.
        if (!isAdded()) return;

        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        emptyState.setEmpty(true);

        if (getActivity() != null) app.main.UiQueue.queueEmptyTips(getActivity());
    }

    /**
     * Changes the list passed in, in place, and posts that same list. The keys already present are
     * gathered once before anything is added, so the later checks compare against the original
     * contents only.
     */
    public final void collectStatuses(final ArrayList statuses, final Handler handler, final Context appCtx, final int generation) {

        SystemClock.elapsedRealtime();

        boolean showOld = PrefsHelper.isExpireOn(appCtx);
        int expiryDays = PrefsHelper.getExpiryDays(appCtx);

        java.util.Set freshFiles = new java.util.HashSet();

        Set existingKeys = new HashSet();
        for (Object o : statuses) {
            Status s = (Status) o;
            existingKeys.add(getStatusKey(s));
        }

        // Backups are keyed by File name directly. Entries without a File or name are skipped, as
        // are hidden names and names already listed. Each File added is remembered in freshFiles.
        if (PrefsHelper.isExpireOn(appCtx)) {
            ArrayList oldOnly = FileFilters.listBackups(appCtx, true);
            for (Object o2 : oldOnly) {
                Status s = (Status) o2;

                String oldKey = s.getFile() != null ? s.getFile().getName() : "";
                if (oldKey.isEmpty()) continue;
                if (isStatusHidden(appCtx, oldKey)) continue;
                if (!existingKeys.contains(oldKey)) {
                    statuses.add(s);
                    if (s.getFile() != null) freshFiles.add(s.getFile());
                }
            }
        }


        // expiredKeys starts with the keys of the backups just added, found by File equality.
        Set expiredKeys = new HashSet();
        for (Object o : statuses) {
            Status s = (Status) o;
            if (s.getFile() != null && freshFiles.contains(s.getFile())) {
                expiredKeys.add(getStatusKey(s));
            }
        }

        if (PrefsHelper.isExpireOn(appCtx)) {
            java.util.Set alreadyAdded = new java.util.HashSet();
            for (Object o2 : statuses) {
                Status s = (Status) o2;
                alreadyAdded.add(getStatusKey(s));
            }

            // An older status whose key was already listed replaces the first match only when
            // expired; a non-expired one skips the key marking at the end of the loop. Unlisted
            // ones are appended once, since alreadyAdded.add returns false for a repeat. Example:
            // listed, expired "a.mp4" replaces its entry and joins expiredKeys.
            ArrayList oldOnly = StatusFileUtils.listStatuses(appCtx, true);
            for (Object o : oldOnly) {
                Status s = (Status) o;
                String oldKey = getStatusKey(s);
                if (oldKey.isEmpty()) continue;

                if (existingKeys.contains(oldKey)) {

                    // An already listed status is only replaced by its expired copy
                    boolean isExpired = ExpiryBadgeHelper.isExpired(appCtx, s);
                    if (!isExpired) continue;

                    for (int i = 0; i < statuses.size(); i++) {
                        Status existingStatus = (Status) statuses.get(i);
                        if (oldKey.equals(getStatusKey(existingStatus))) {

                            statuses.set(i, s);
                            break;
                        }
                    }
                } else {
                    if (alreadyAdded.add(oldKey)) {
                        statuses.add(s);
                    }
                }

                expiredKeys.add(oldKey);
            }
        }

        IdentityHashMap<Status, Integer> stateMap = new IdentityHashMap<>();
        IdentityHashMap<Status, Long> timeMap = new IdentityHashMap<>();
        IdentityHashMap<Status, Long> durationMap = new IdentityHashMap<>();

        // Saved outranks expiring, so a saved status in the pool gets state 2. Time comes from the
        // DocumentFile for API-30 items, else the File, else 0. Only expiring items get a
        // remaining time, which is 0 when the lookup throws.
        for (Object o2 : statuses) {
            Status s = (Status) o2;
            String key = getStatusKey(s);

            boolean isSaved = ViewUtils.isSaved(appCtx, key);
            boolean isExpiring = !isSaved && expiredKeys.contains(key);
            // 2 = saved, 1 = expiring, 0 = regular
            stateMap.put(s, isSaved ? 2 : (isExpiring ? 1 : 0));

            long time;
            if (s.isApi30() && s.getDocumentFile() != null) {
                time = s.getDocumentFile().lastModified();
            } else {
                time = (s.getFile() != null) ? s.getFile().lastModified() : 0;
            }
            timeMap.put(s, time);

            if (isExpiring) {
                long duration = 0;
                try {
                    duration = FileFilters.getRemainingTime(expiryDays, appCtx, key);
                } catch (Exception ignored) {
                }

                durationMap.put(s, duration);
            }
        }

        // Sorts the given list in place; the ordering rules over the three maps live in
        // StatusCountComparator.
        Collections.sort(statuses, new StatusCountComparator(stateMap, durationMap, timeMap, 1));

        final boolean expiryOn2 = PrefsHelper.isZoneOn(appCtx);
        ArrayList savedContentList = new ArrayList();
        ArrayList expiryContentList = new ArrayList();

        {
            // Taken before the removals below, so it keeps expiring unsaved statuses even when
            // zone mode then drops them from the list.
            java.util.List live = statuses;
            for (Object o2 : live) {
                Status s = (Status) o2;
                if (expiredKeys.contains(getStatusKey(s))
                        && !ViewUtils.isSaved(appCtx, getStatusKey(s))) {
                    expiryContentList.add(s);
                }
            }
        }

        // With zone on, statuses in the expiry pool or on an expired path leave the list, and the
        // unsaved ones are gathered for the stored pool.
        if (expiryOn2) {
            Iterator iterator = statuses.iterator();
            while (iterator.hasNext()) {
                Status s = (Status) iterator.next();
                boolean isInExpiryPool = expiredKeys.contains(getStatusKey(s));
                boolean isArchived = false;
                if (!isInExpiryPool) {
                    String sPath = "";
                    if (s.isApi30() && s.getDocumentFile() != null) {
                        sPath = s.getDocumentFile().getUri().toString();
                    } else if (s.getFile() != null) {
                        sPath = s.getFile().getAbsolutePath();
                    }
                    isArchived = !sPath.isEmpty() && FileFilters.isExpiredPath(sPath);
                }
                if (isInExpiryPool || isArchived) {
                    iterator.remove();
                    if (!ViewUtils.isSaved(appCtx, getStatusKey(s))) {
                        savedContentList.add(s);
                    }
                }
            }
        }

        // Saved statuses in the expiry pool are removed whether or not zone is on.
        Iterator saveIter = statuses.iterator();
        while (saveIter.hasNext()) {
            Status s = (Status) saveIter.next();
            String key = getStatusKey(s);
            if (expiredKeys.contains(key) && ViewUtils.isSaved(appCtx, key)) {
                saveIter.remove();
            }
        }

        // Joins the pool into one string, preferring the File path over the DocumentFile URI, each
        // followed by "|". For example, /a/x.mp4 and /a/y.mp4 give "/a/x.mp4|/a/y.mp4|".
        StringBuilder imgPoolBuilder = new StringBuilder();
        for (Object o : savedContentList) {
            Status s = (Status) o;
            if (s.getFile() != null) {
                imgPoolBuilder.append(s.getFile().getAbsolutePath()).append("|");
            } else if (s.isApi30() && s.getDocumentFile() != null) {
                String uri = s.getDocumentFile().getUri().toString();
                imgPoolBuilder.append(uri).append("|");
            }
        }
        // The pool is stored only with zone on. commit writes the preference synchronously. The
        // cache file is overwritten with the same text in the platform default charset, and write
        // errors are ignored. videoQueue is then replaced by the pool.
        if (expiryOn2) {
            appCtx.getSharedPreferences("mifi_expired_pool", android.content.Context.MODE_PRIVATE)
                .edit().putString("video_paths", imgPoolBuilder.toString()).commit();
            try {
                java.io.File cacheFile = new java.io.File(appCtx.getCacheDir(), "mifi_exp_vids.txt");
                java.io.FileOutputStream fos2 = new java.io.FileOutputStream(cacheFile);
                try {
                    fos2.write(imgPoolBuilder.toString().getBytes());
                } finally {
                    fos2.close();
                }
            } catch (Exception ignored) {
            }
            StatusFileUtils.videoQueue.clear();
            StatusFileUtils.videoQueue.addAll(savedContentList);
        }

        // Remaining time for each unsaved expiring key still in the list; with zone on, all pool
        // keys were removed above, so the map stays empty then.
        HashMap<String, Long> freshExpirySnap = new HashMap<>();
        if (!expiredKeys.isEmpty()) {
            int expiryDays2 = PrefsHelper.getExpiryDays(appCtx);
            for (Object o : statuses) {
                Status s = (Status) o;
                String key = getStatusKey(s);
                if (!expiredKeys.contains(key) || ViewUtils.isSaved(appCtx, key)) continue;
                try {
                    long days = FileFilters.getRemainingTime(expiryDays2, appCtx, key);
                    freshExpirySnap.put(key, days);
                } catch (Exception ignored) {
                }
            }
        }

        // Carries the expiry flag read at the start of this method, not a fresh read.
        final boolean showHidden = showOld;
        handler.post(new MediaListUpdateTask(this, generation, appCtx,
            expiryOn2, showHidden, freshExpirySnap,
            expiryContentList, statuses, handler, 1));
    }

    /**
     * Inflates without attaching, since the fragment manager adds the view to the container
     * itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    /**
     * Undoes what onViewCreated set up: stops playback, resets and drops the favorites helper, and
     * unregisters the listener. The listener field was its strong reference, since
     * SharedPreferences does not hold listeners strongly.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) adapter.pauseMediaPlayer();
        if (hintHelper != null) {
            hintHelper.reset();
            hintHelper = null;
        }
        Context ctx = getContext();
        if (ctx != null && prefsListener != null) {
            ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefsListener = null;
        }
    }
}
