/*
 * Shows image statuses in a two-column grid and keeps that list in step with the expiry
 * preferences. onViewCreated first fills the shared images list, which backs the adapter, from
 * paths cached in SharedPreferences, then calls loadImages(). loadImages() picks a source
 * directory or tree URI and starts a StatusLoadTask on a new single-thread executor, tagging it
 * with a fresh loadGeneration number. mergeExpiredStatuses and sortAndPost take a scanned list and
 * reach the UI only by posting an update task, carrying that generation, on the given Handler.
 * purgeExpired, applyExpiryToggle and onResume edit images in place and then notify the adapter;
 * the expiredImages cache lets applyExpiryToggle restore entries without a new scan.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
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
import app.status.ui.StatusAdapter2;
import app.tasks.ListUpdateTask;
import app.util.ViewUtils;
import app.util.AppUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper tasks built in this class (StatusLoadTask, ListUpdateTask, MediaListUpdateTask,
 * ExpiryPreferenceListener, DeferredAction) receive this instance, and all fields are public, so
 * they can be read and written from outside the class.
 */
public class ImagesFragment extends Fragment {

    public StatusAdapter2 adapter;
    /**
     * The adapter is built on this very list in onViewCreated, so code edits it in place and then
     * calls notifyDataSetChanged; replacing the list object would leave the adapter showing the
     * old one.
     */
    public final ArrayList<Status> images = new ArrayList<>();
    public ProgressBar progressBar;
    public static final int DEFAULT_MODE;
    public SwipeRefreshLayout swipeRefresh;
    public FavoritesManager overlay;
    public EmptyStateHelper emptyState;
    /** Cache des images expirées, réinsérées sans re-scan par applyExpiryToggle(). */
    public final ArrayList<Status> expiredImages = new ArrayList<>();
    public ExpiryPreferenceListener prefsListener;
    /**
     * When true, onViewCreated skips both the cache load and the first loadImages(), and onResume
     * drops entries whose backing file or document no longer exists.
     */
    public boolean pendingRefresh = false;

    /** Génération de chargement : incrémentée à chaque nouveau loadImages.
     *  Permet d'ignorer les résultats d'un scan obsolète. */
    public volatile int loadGeneration = 0;
    /** Compteur lié à onResume (remis à zéro dans C()). */
    public int resumeCount = 0;

    /** Préfixe de log propre à cette instance (diagnostic EXPZ). */
    public final String logTag() {
        // The hex identity hash (for example "[IMG 1a2b3c] ") tells apart log lines from two
        // fragment instances alive at the same time.
        return "[IMG " + Integer.toHexString(System.identityHashCode(this)) + "] ";
    }

    static {
        DEFAULT_MODE = 0;
    }

    /** Masque la barre de progression et arrête l'animation de rafraîchissement. */
    public static void hideLoading(ImagesFragment fragment) {
        // Static and null-checked, so it does nothing harmful when called on a fragment whose
        // views were never created or are already gone.
        View bar = fragment.progressBar;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        SwipeRefreshLayout refresh = fragment.swipeRefresh;
        if (refresh != null) {
            refresh.setRefreshing(false);
        }
    }

    /** Masque la barre de progression et arrête l'animation de rafraîchissement. */
    public static void finishLoading(ImagesFragment fragment) {
        View bar = fragment.progressBar;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        SwipeRefreshLayout refresh = fragment.swipeRefresh;
        if (refresh != null) {
            refresh.setRefreshing(false);
        }
    }

    /** Vrai si l'image du statut a des dimensions décodables. */
    public static boolean isDecodableImage(Context context, Status status) {
        // inJustDecodeBounds makes BitmapFactory read only the header and allocate no pixels. A
        // status with neither a document nor a file leaves outWidth at 0 and returns false. Any
        // exception, such as an unopenable URI, also yields false.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Document-backed statuses are read through the ContentResolver stream; the
            // try-with-resources closes that stream even if decoding throws.
            if (status.isApi30() && status.getDocumentFile() != null) {
                try (InputStream stream = context.getContentResolver()
                        .openInputStream(status.getDocumentFile().getUri())) {
                    BitmapFactory.decodeStream(stream, null, options);
                }
            } else if (status.getFile() != null) {
                BitmapFactory.decodeFile(status.getFile().getAbsolutePath(), options);
            }
            // On a failed decode BitmapFactory reports -1 for the sizes, so requiring both to be
            // positive rejects failed decodes as well as statuses that were never decoded.
            if (options.outWidth > 0 && options.outHeight > 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewImage);
        progressBar = view.findViewById(R.id.prgressBarImage);

        // ✅ Trouver le container et le swipe refresh
        RelativeLayout container = view.findViewById(R.id.image_container);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        // The helper is bound to the same container that holds the list, with the translated "no
        // image" message.
        emptyState = new EmptyStateHelper(12, 0);
        emptyState.bind(
                view.findViewById(R.id.image_container),
                view.findViewById(R.id.messageTextImage),
                Strings.translate("Aucune image trouvée.")
        );

        // Installs a VM policy built with no checks enabled, replacing whatever VM policy the
        // process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

// ── Couleurs du thème ─────────────────────
        Context ctx = getContext();
        if (ctx != null) {
            int surfaceColor = ContextCompat.getColor(ctx, R.color.surface);
            swipeRefresh.setBackgroundColor(surfaceColor);
            container.setBackgroundColor(surfaceColor);

            // Coins arrondis pour le conteneur de la liste
            int radiusPx = (int) (28 * getResources().getDisplayMetrics().density);
            container.setOutlineProvider(new RoundOutlineProvider(
                    radiusPx, 2));
            // Without clipping to the outline, the list's children would draw over the rounded
            // corners.
            container.setClipToOutline(true);

            // Couleur du spinner de pull-to-refresh
            swipeRefresh.setColorSchemeColors(
                    ContextCompat.getColor(ctx, R.color.brand_teal));
        }

// Listener refresh manuel
        swipeRefresh.setOnRefreshListener(this::loadImages);

        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter receives the images list itself, not a copy, which is why later in-place
        // edits only need a notify call.
        adapter = new StatusAdapter2(images);

        recyclerView.setAdapter(adapter);

        // ── Mode sélection (overlay) ───────────────
        if (getActivity() != null && AccessManager.isSubscriptionActive(getContext())
                && FavoritesManager.isFavoritesEnabled(getContext())) {
            // The selection bar exists only when the subscription is active and favorites are
            // enabled; its callback reloads the grid, and the adapter gets a reference so it can
            // drive the bar.
            overlay = new FavoritesManager(getActivity(), container);
            overlay.callback = this::loadImages;
            overlay.addBar();
            adapter.selectionBar = overlay;
        }


        // Charger depuis le cache (instantané)
        if (!pendingRefresh) {
            // Without an active subscription, a network connection is required. When offline, a
            // no-connection message is shown and onViewCreated returns here, so the cache,
            // loadImages() and the preference listener below are not set up for this view.
            boolean allowed = true;
            Context ctx1 = getContext();
            if (ctx1 == null) {
                allowed = false;
            } else if (!AccessManager.isSubscriptionActive(ctx1)) {
                ConnectivityManager cm = (ConnectivityManager) ctx1.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (!isConnected) {
                    allowed = false;
                    if (getActivity() != null) {
                        AppUtils.showNoConnection(getActivity());
                    }
                }
            }

            if (!allowed) {
                return;
            }

            Context cacheCtx = getContext();
            if (cacheCtx != null) {
                String cached = cacheCtx.getSharedPreferences("WaCache", Context.MODE_PRIVATE)
                        .getString("images_cache", "");
                if (!cached.isEmpty()) {
                    boolean expireActive = PrefsHelper.isExpireOn(cacheCtx)
                            && PrefsHelper.isZoneOn(cacheCtx);
                    String[] paths = cached.split(";;;");
                    for (String cachedPath : paths) {
                        try {
                            // Blank entries and the literal text "null" are skipped, and each
                            // entry has its own try, so one bad path does not stop the rest from
                            // loading.
                            if (cachedPath != null && !cachedPath.trim().isEmpty() && !cachedPath.equals("null")) {
                                if (cachedPath.startsWith("content://")) {
                                    Uri uri = Uri.parse(cachedPath);
                                    DocumentFile docFile = DocumentFile.fromSingleUri(cacheCtx, uri);
                                    if (docFile.exists()) {
                                        images.add(new Status(docFile));
                                    }
                                } else {
                                    File file = new File(cachedPath);
                                    if (expireActive && FileFilters.isExpiredPath(cachedPath)) continue;
                                    if (file.exists()) {
                                        images.add(new Status(file, file.getName(), file.getAbsolutePath()));
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    Log.e("EXPZ", logTag() + "cache chargé : " + images.size() + " images");
                    // The progress bar is hidden only when the cache produced something; with an
                    // empty cache it stays visible until the scan posts a result.
                    if (!images.isEmpty() && adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                    }
                }
            }
            // The scan still runs after a cache hit, so cached entries are only a first view that
            // the scan replaces.
            loadImages();
        }

        // Écouter les changements de préférences en temps réel.
        Context prefCtx = getContext();
        if (prefCtx != null) {
            // Registered on the same "wa_statut_prefs" file that onResume writes to, so those
            // resets also reach this listener.
            prefsListener = new ExpiryPreferenceListener(0, this);
            prefCtx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(prefsListener);
        }

    }



    @Override
    public final void onResume() {
        super.onResume();
        // Cleared on every resume.
        resumeCount = 0;
        // Purger les images expirées immédiatement.
        purgeExpired();
        Context ctx = getContext();
        if (ctx != null) {
            Log.e("EXPZ", logTag() + "onResume | zoneOn=" + PrefsHelper.isZoneOn(ctx)
                    + " | affichées=" + images.size());
        }
        boolean anyActive = false;
        if (ctx != null) {
            // Reset des préférences expiry/ghost si abonnement expiré
            if (!AccessManager.isSubscriptionActive(ctx)) {
                SharedPreferences prefs = ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
                anyActive = prefs.getBoolean("statut_expire_on", false)
                        || prefs.getBoolean("show_hide_btn", false)
                        || prefs.getBoolean("ghost_mode", false);
                if (anyActive) {
                    prefs.edit()
                            .putBoolean("statut_expire_on", false)
                            .putBoolean("show_hide_btn", false)
                            .putBoolean("ghost_mode", false)
                            .apply();
                    FileFilters.resetExpiry(ctx);
                }
            }

            // Enregistrer le callback de retour abonnement si nécessaire
            if (!AccessManager.isSubscriptionActive(ctx))
                CallbackSlot.pending = new DeferredAction(this, 0);

            // Exécuter la purge différée si last_glance est désactivé
            if (!ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE)
                    .getBoolean("last_glance", false))
                FileFilters.runPendingPurge(ctx);

            // Vérifier les fichiers supprimés
            if (pendingRefresh) {
                boolean changed = false;
                Iterator<Status> it = images.iterator();
                while (it.hasNext()) {
                    Status single = it.next();
                    // Document-backed and file-backed statuses are checked for existence through
                    // their own handle; a missing handle counts as deleted.
                    boolean deleted = single.isApi30()
                            ? (single.getDocumentFile() == null || !single.getDocumentFile().exists())
                            : (single.getFile() == null || !single.getFile().exists());
                    if (deleted) {
                        it.remove();
                        changed = true;
                    }
                }
                if (changed && !images.isEmpty()) {
                    emptyState.setEmpty(false);
                }
            }
        }

        // Notified unconditionally, since purgeExpired or the deletion pass above may have changed
        // the list.
        if (adapter != null) adapter.notifyDataSetChanged();

        // Recharger si le fragment est attaché
        if (ctx != null) AccessManager.isSubscriptionActive(ctx);
        // Both branches end in loadImages(), so a resume reloads whenever the fragment is added
        // and has a context, whatever the subscription state.
        if (ctx != null && AccessManager.isSubscriptionActive(ctx) && isAdded()) {
            loadImages();
        } else if (isAdded() && getContext() != null) {
            loadImages();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The selection bar is reset and dropped with the view; onViewCreated builds a new one if
        // the conditions still hold.
        if (overlay != null) {
            overlay.reset();
            overlay = null;
        }
        Context ctx = getContext();
        // Unregistering mirrors the registration in onViewCreated; the field is cleared so a
        // second onDestroyView does nothing.
        if (ctx != null && prefsListener != null) {
            ctx.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefsListener = null;
        }
    }

    public final void loadImages() {
        Context ctx = getContext();
        // Returns early when detached, so a refresh or overlay callback arriving after the
        // fragment is removed starts no scan.
        if (ctx == null || !isAdded()) return;
        // The background task gets the application context, so the scan holds no reference to the
        // activity's context.
        Context appContext = ctx.getApplicationContext();

        // Jeton de génération : ce scan ignorera son résultat s'il n'est plus le dernier lancé
        final int generation = ++loadGeneration;

        // With an empty list the full progress bar is shown; otherwise only the pull-to-refresh
        // indicator spins, so the current thumbnails stay visible during the scan.
        if (images.isEmpty()) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } else {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
        }
        // Any earlier empty message is hidden while the scan runs; showEmpty() or the posted
        // result sets it again.
        emptyState.setEmpty(false);

        // Chemin 1 — chemin direct
        if (WhatsAppPaths.canReadDirectPath(appContext)) {
            File target = new File(WhatsAppPaths.getDirectPath(appContext));
            if (target.exists()) {
                // Each scan gets its own single-thread executor, so concurrent scans are possible.
                // The generation token decides which result counts. shutdown() lets the queued scan
                // run, then ends the thread.
                ExecutorService scan = Executors.newSingleThreadExecutor();
                scan.execute(
                        new StatusLoadTask(this, target, appContext, generation, 0));
                scan.shutdown();
                return;
            }
        }
// Android 10+ (API 29+) : accès par URI persistée
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri treeUri = WhatsAppPaths.findPersistedTreeUri(appContext);
            if (treeUri == null) {
                showEmpty();
                return;
            }
            ExecutorService scan = Executors.newSingleThreadExecutor();
            scan.execute(
                    new StatusLoadTask(this, appContext, treeUri, generation, 1));
            scan.shutdown();
            return;
        }

// Avant Android 10 : chemin direct
        File target = WhatsAppPaths.findStatusDir();
        if (target.exists()) {
            ExecutorService scan = Executors.newSingleThreadExecutor();
            scan.execute(
                    new StatusLoadTask(this, target, appContext, generation, 0));
            scan.shutdown();
        } else {
            showEmpty();
        }
    }

    public final void showEmpty() {
        // Ignored when isAdded() is false.
        if (!isAdded()) return;
        // Clears both loading indicators so neither keeps spinning over the empty message.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        emptyState.setEmpty(true);
        if (getActivity() != null) {
            app.main.UiQueue.queueEmptyTips(getActivity());
        }
    }

    /**
     * Runs over a freshly scanned list: adds backed-up and gallery statuses, scores and sorts
     * everything, moves expired entries to a pool when the zone is on, drops saved expired ones,
     * and posts a MediaListUpdateTask on the handler. The newImages list is changed in place
     * throughout.
     */
    public final void mergeExpiredStatuses(ArrayList<Status> newImages, Handler handler, Context context, int generation) {

        long start = SystemClock.elapsedRealtime();

        boolean expireOn = PrefsHelper.isExpireOn(context);
        int currentMode = PrefsHelper.getExpiryDays(context);

        // Set des fichiers expirés (pour filtrage rapide)
        HashSet<File> expiredFilesSet = new HashSet<>();

        // ── Ajouter les sauvegardés fusionnés ────────────────────────────────
        HashSet<String> backupNames = new HashSet<>();
        // Seeded with the names of the scanned statuses, so a backup whose file name is already
        // shown is not added a second time.
        for (Status s : newImages) backupNames.add(getStatusName(s));

        if (PrefsHelper.isExpireOn(context)) {
            ArrayList<Status> backups = FileFilters.listBackups(context, false);

            // Backups are skipped when they have no file name, are hidden or excluded by
            // FileFilters, or match a scanned name. Each added backup's File goes into
            // expiredFilesSet.
            for (Status s : backups) {
                String name = s.getFile() != null ? s.getFile().getName() : "";
                if (name.isEmpty()) continue;
                if (isHiddenStatus(context, name)) continue;
                if (backupNames.contains(name)) continue;

                newImages.add(s);
                if (s.getFile() != null) expiredFilesSet.add(s.getFile());
            }
        }

        Log.e("EXPZ", logTag()
                + "étape sauvegardes fusionnées : "
                + (SystemClock.elapsedRealtime() - start) + " ms");


        // ── Ajouter les expirés de la galerie ────────────────────────────────
        HashSet<String> expiredNames = new HashSet<>();

        // Expired names start as the names of the backups just added, matched by File equality.
        for (Status s : newImages) {
            if (s.getFile() != null && expiredFilesSet.contains(s.getFile())) {
                expiredNames.add(getStatusName(s));
            }
        }


        if (PrefsHelper.isExpireOn(context)) {

            HashSet<String> existingNames = new HashSet<>();
            for (Status s : newImages) existingNames.add(getStatusName(s));

            ArrayList<Status> galleryExpired =
                    StatusFileUtils.listStatuses(context, false);

            for (Status s : galleryExpired) {

                String name = getStatusName(s);
                if (name.isEmpty()) continue;

                // A gallery status whose name is already in the scanned list replaces the first
                // entry with that name only if ExpiryBadgeHelper reports it expired; otherwise
                // continue skips it, and its name is not marked expired.
                if (backupNames.contains(name)) {

                    // remplacer uniquement si vraiment expiré localement
                    boolean localExpired = ExpiryBadgeHelper.isExpired(context, s);

                    if (!localExpired) continue;

                    for (int i = 0; i < newImages.size(); i++) {
                        if (name.equals(getStatusName(newImages.get(i)))) {
                            newImages.set(i, s);
                            break;
                        }
                    }

                } else if (existingNames.add(name)) {
                    newImages.add(s);
                }

                expiredNames.add(name);
            }
        }


        Log.e("EXPZ", logTag()
                + "étape liste des expirés : "
                + (SystemClock.elapsedRealtime() - start) + " ms");


        // ── Tri QUI INCLUT DOWNLOADED ────────────────────────────────────────

        IdentityHashMap<Status, Integer> stateMap = new IdentityHashMap<>();
        // Identity maps key each Status object itself, so two Status objects that compare equal
        // still keep separate scores and times.
        IdentityHashMap<Status, Long> timeMap = new IdentityHashMap<>();
        IdentityHashMap<Status, Long> downloadMap = new IdentityHashMap<>();

        for (Status s : newImages) {

            String name = getStatusName(s);

            boolean downloaded = ViewUtils.isSaved(context, name);
            boolean expired = !downloaded && expiredNames.contains(name);

            int stateScore;

            // Saved statuses score 2, expired unsaved ones 1 and the rest 0. A saved status is
            // never counted as expired here, even if its name is in expiredNames.
            if (downloaded) stateScore = 2;
            else if (expired) stateScore = 1;
            else stateScore = 0;

            stateMap.put(s, stateScore);

            // Document-backed statuses use the document's timestamp, file-backed ones the file's,
            // and a status with neither uses 0.
            long time = s.isApi30() && s.getDocumentFile() != null
                    ? s.getDocumentFile().lastModified()
                    : (s.getFile() != null ? s.getFile().lastModified() : 0L);

            timeMap.put(s, time);

            // Only expired entries get a remaining-time value; if FileFilters throws, 0 is stored.
            if (expired) {
                long remaining = 0L;
                try {
                    remaining = FileFilters.getRemainingTime(currentMode, context, name);
                } catch (Exception ignored) {
                }
                downloadMap.put(s, remaining);
            }
        }

        Collections.sort(newImages,
                new StatusCountComparator(stateMap, downloadMap, timeMap, 0));

        // ── Pool bascule (si zone de sauvegarde active) ───────────────────────
        boolean toggleOn = PrefsHelper.isZoneOn(context);
        ArrayList<Status> poolImages = new ArrayList<>();

        Log.e("EXPZ", logTag()
                + "étape tri terminé : "
                + (SystemClock.elapsedRealtime() - start) + " ms");

        ArrayList<Status> galleryExpiredForPool = new ArrayList<>();

        // Collected from the full sorted list before anything is removed: every expired status
        // that is not saved, in sorted order, whether or not the zone is on.
        for (Status s : newImages) {
            String name = getStatusName(s);

            if (expiredNames.contains(name)) {
                if (!ViewUtils.isSaved(context, name)) {

                    galleryExpiredForPool.add(s);

                }
            }
        }

        // ── Alimenter le pool (si zone de sauvegarde active) ──────────────────
        if (toggleOn) {
            Iterator<Status> it = newImages.iterator();
            while (it.hasNext()) {
                Status s = it.next();
                boolean isExpired = expiredNames.contains(getStatusName(s));
                // Fallback : vérifier la source directement
                if (!isExpired) {
                    String src = s.isApi30() && s.getDocumentFile() != null
                            ? s.getDocumentFile().getUri().toString()
                            : (s.getFile() != null ? s.getFile().getAbsolutePath() : "");
                    if (!src.isEmpty() && FileFilters.isExpiredPath(src)) {
                        isExpired = true;
                    }
                }
                // Expired entries leave the visible list; unsaved ones go to the pool, and saved
                // ones are dropped entirely.
                if (isExpired) {
                    it.remove();
                    if (!ViewUtils.isSaved(context, getStatusName(s)) && toggleOn) {
                        poolImages.add(s);
                    }
                }
            }
        }

// ── Nettoyer les téléchargés de la liste (toujours, même si toggleOn false) ──
        Iterator<Status> dlIt = newImages.iterator();

        while (dlIt.hasNext()) {
            Status s = dlIt.next();
            String name = getStatusName(s);

            // Runs even when the zone is off: a name like "x.jpg" that is both expired and saved
            // is removed from the visible list either way.
            if (expiredNames.contains(name) && ViewUtils.isSaved(context, name)) {
                dlIt.remove();
            }
        }

        StringBuilder sb = new StringBuilder();
        for (Status img : poolImages) {
            // Each pooled item is written as its file path, or its URI when it has no File,
            // followed by "|", so two items give "p1|p2|".
            if (img.getFile() != null) sb.append(img.getFile().getAbsolutePath()).append("|");
            else if (img.isApi30() && img.getDocumentFile() != null)
                sb.append(img.getDocumentFile().getUri().toString()).append("|");
        }

        // With the zone off, the pool is empty and the stored pool, cache file and imageQueue are
        // left as they were.
        if (toggleOn) {
            // commit() writes synchronously, so the stored pool is on disk before the result is
            // posted.
            context.getSharedPreferences("mifi_expired_pool", 0)
                    .edit().putString("image_paths", sb.toString()).commit();

            try {
                // A copy of the same string goes to a file in the cache directory using the
                // platform's default charset; write errors are ignored.
                File f = new File(context.getCacheDir(), "mifi_exp_imgs.txt");
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.close();
            } catch (Exception ignored) {
            }

            // The shared queue is replaced, not appended to, so it holds only this scan's pool.
            StatusFileUtils.imageQueue.clear();
            StatusFileUtils.imageQueue.addAll(poolImages);
        }

        // ── Pré-calculer restantAvant ──
        final HashMap<String, Long> restantMap =
                new HashMap<>();
        // Remaining times are computed here for expired, unsaved names that are still visible,
        // keyed by name, so a repeated name keeps the last value; entries that throw are left out.
        if (!expiredNames.isEmpty()) {
            int currentMode2 = PrefsHelper.getExpiryDays(context);
            for (Status gs : newImages) {
                String gn = getStatusName(gs);
                if (!expiredNames.contains(gn) || ViewUtils.isSaved(context, gn))
                    continue;
                try {
                    restantMap.put(gn, FileFilters.getRemainingTime(currentMode2,
                            context, gn));
                }catch (Exception ignored) {}
            }
        }

        // ── Résultat ──────────────────────────────────────────────────────────
        Log.e("EXPZ", logTag()
                + "tri | expireOn=" + PrefsHelper.isExpireOn(context)
                + " | zoneOn=" + toggleOn
                + " | expirés=" + expiredNames.size()
                + " | isolés=" + poolImages.size()
                + " | restent=" + newImages.size()
                + " | durée=" + (SystemClock.elapsedRealtime() - start) + " ms");

        // Diagnostic pass only: counts visible entries whose path FileFilters still treats as
        // expired and logs at most the first five. With 8 such entries the counter reaches 8 and
        // five lines are logged.
        int remaining = 0;
        for (Status s : newImages) {
            String name = getStatusName(s);
            String src = s.isApi30() && s.getDocumentFile() != null
                    ? s.getDocumentFile().getUri().toString()
                    : (s.getFile() != null ? s.getFile().getAbsolutePath() : "");
            if (FileFilters.isExpiredPath(src)) {
                remaining++;
                if (remaining <= 5)
                    Log.e("EXPZ", logTag()
                            + "  RESTE (sauvegarde) " + name + " | expiré=" + expiredNames.contains(name)
                            + " | téléchargé=" + ViewUtils.isSaved(context, name));
            }
        }


        // The update reaches the UI only through this post, together with the generation number
        // taken when the scan started.
        handler.post(new MediaListUpdateTask(
                this, generation, context, toggleOn, expireOn,
                restantMap, galleryExpiredForPool,
                newImages, handler, 0
        ));

    }

    /** Supprime immédiatement de la liste affichée les fichiers expirés. */
    public final void purgeExpired() {
        Context ctx = getContext();
        // The log line is written even when there is no context.
        Log.e("EXPZ", logTag() + "purge immédiate | affichées=" + images.size());
        if (ctx == null) return;
        // Nothing is purged unless both the expire and the zone preferences are on.
        if (!PrefsHelper.isExpireOn(ctx)) return;
        if (!PrefsHelper.isZoneOn(ctx)) return;

        boolean changed = false;
        Iterator<Status> it = images.iterator();
        while (it.hasNext()) {
            Status img = it.next();
            // Only file-backed statuses are checked; document-backed ones always stay.
            if (img.isApi30()) continue;
            File file = img.getFile();
            if (file != null && FileFilters.isExpiredPath(file.getAbsolutePath())) {
                it.remove();
                changed = true;
            }
        }
        // The adapter and the empty state are touched only when something was removed.
        if (changed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (emptyState != null) emptyState.setEmpty(images.isEmpty());
        }
    }

    /**
     * Réapplique l'expiration selon la préférence courante (instantané).
     * Zone active : on retire de la liste les expirés du cache {@link #expiredImages}.
     * Sinon, si l'expiration est active : on réinsère les expirés manquants du cache,
     * sans re-scan.
     */
    public final void applyExpiryToggle() {
        // 1) Toujours commencer par purger ce qui est déjà à l'écran selon la préférence.
        purgeExpired();
        Context ctx = getContext();
        Log.e("EXPZ", logTag() + "bascule instantanée | lastExpired=" + expiredImages.size()
                + " | zoneOn=" + (ctx != null && PrefsHelper.isZoneOn(ctx)));
        if (ctx == null || !isAdded()) return;
        if (expiredImages.isEmpty()) return;   // jamais scanné : applique sur scan normal

        // 2) Zone active : retirer les expirés ; sinon réinsérer les expirés manquants.
        boolean zoneOn = PrefsHelper.isExpireOn(ctx) && PrefsHelper.isZoneOn(ctx);

        // Noms des expirés en cache
        HashSet<String> expiredNames = new HashSet<>();
        // Matching is by name, so a displayed status with the same name as a cached expired one
        // counts as that status.
        for (Status s : expiredImages) expiredNames.add(getStatusName(s));

        boolean changed = false;

        if (zoneOn) {
            // supprimer les expirés restés affichés.
            Iterator<Status> it = images.iterator();
            while (it.hasNext()) {
                if (expiredNames.contains(getStatusName(it.next()))) {
                    it.remove();
                    changed = true;
                }
            }
        } else if (PrefsHelper.isExpireOn(ctx)) {
            // Expiration active sans zone : réinsérer uniquement les expirés manquants.
            HashSet<String> shownNames = new HashSet<>();
            for (Status s : images) shownNames.add(getStatusName(s));
            // Cached expired statuses come back only if no status of that name is shown, they are
            // not hidden or excluded, and their file or document still exists. They are appended
            // at the end without re-sorting.
            for (Status s : expiredImages) {
                String name = getStatusName(s);
                if (shownNames.contains(name)) continue;
                if (isHiddenStatus(ctx, name)) continue;
                boolean exists = s.isApi30()
                        ? (s.getDocumentFile() != null && s.getDocumentFile().exists())
                        : (s.getFile() != null && s.getFile().exists());
                if (!exists) continue;
                images.add(s);
                changed = true;
            }
        }
        if (changed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (emptyState != null) emptyState.setEmpty(images.isEmpty());
        }
    }

    /** Vrai si le fichier est exclu par l'un des filtres de FileFilters. */
    public final boolean isHiddenStatus(Context context, String fileName) {
        // Any exception from either filter is treated as "not hidden", so a failing check keeps
        // the status visible.
        try {
            return FileFilters.isHiddenName(context, fileName)
                    || FileFilters.isExcludedName(context, fileName);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Trie les statuts par date (expirés exclus si la zone est active)
     * et publie le résultat sur le thread principal via {@code handler}.
     */
    public final void sortAndPost(ArrayList<Status> list, Handler handler, Context context, int generation) {
        // Expired statuses are dropped only when both expiry and zone are on.
        final boolean expireActive = PrefsHelper.isExpireOn(context) && PrefsHelper.isZoneOn(context);
        final IdentityHashMap<Status, Long> cache = new IdentityHashMap<>();
        final ArrayList<Status> clean = new ArrayList<>();
        for (Status s : list) {
            if (expireActive && ExpiryBadgeHelper.isExpired(context, s)) continue;
            // Each timestamp is read once into the identity cache and handed to
            // TimestampComparator, so sorting reads no file dates again.
            cache.put(s, s.getLastModified());
            clean.add(s);
        }
        Collections.sort(clean, new TimestampComparator(cache, 0));
        // The cleaned, sorted list is posted with the caller's generation number.
        handler.post(new ListUpdateTask(this, generation, clean, 8));
    }

    /**
     * Never returns null: a null status, a missing file or document, or a null name all give "",
     * so every nameless status shares the "" key in the name sets above.
     */
    public static String getStatusName(Status status) {
        if (status == null) return "";
        if (status.isApi30()) {
            if (status.getDocumentFile() == null) return "";
            String name = status.getDocumentFile().getName();
            return name != null ? name : "";
        } else {
            if (status.getFile() == null) return "";
            String name = status.getFile().getName();
            return name != null ? name : "";
        }
    }


}
