/*
 * Builds the list of expired statuses of one kind, images or videos. listStatuses first lists the
 * names still present in the status folder and syncs them. It then merges three sources through
 * addEligible: saved backups, the in-memory queues and a cache file of paths. addEligible filters
 * by kind, presence, existence and hidden/deleted/excluded state, and drops duplicate names. The
 * result is sorted by StatusOrderComparator on remaining time, then on last modification.
 * getStatusName supplies the name used as the key throughout.
 */
package app.main;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import app.prefs.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Module : StatusFileUtils.java
 * Description : Collecte des statuts expirés (fichiers et documents).
 */
public abstract class StatusFileUtils {

    // ── Queues mémoire ──
    public static final CopyOnWriteArrayList<com.belvifen.mifistatut.Models.Status> imageQueue =
            new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists, so iterating one in listStatuses works on a snapshot and does not fail
     * if another thread adds to it.
     */
    public static final CopyOnWriteArrayList<com.belvifen.mifistatut.Models.Status> videoQueue =
            new CopyOnWriteArrayList<>();

    // ── API publique ─────────────────────────────────────────────────────
    public static java.util.ArrayList<com.belvifen.mifistatut.Models.Status>
    listStatuses(Context context, boolean showVideos) {

        Context appCtx    = context.getApplicationContext();
        int     expDays   = PrefsHelper.getExpiryDays(appCtx);
        java.util.ArrayList<com.belvifen.mifistatut.Models.Status> result =
                new java.util.ArrayList<>();
        // Names already added. Because sources are merged in order, backups win over the queue and
        // the queue wins over the cache file for the same name.
        java.util.HashSet<String> seen = new java.util.HashSet<>();

        // Noms des fichiers encore présents dans le dossier des statuts (null si illisible)
        java.util.HashSet<String> statusesOnDisk           = new java.util.HashSet<>();

        // The folder is searched in order: the direct path if readable and present, then
        // findStatusDir below Android Q, then the persisted SAF tree on Q and later. A null set
        // means the folder could not be listed. addEligible treats null like an empty set and
        // keeps the status.
        try {
            File destFolder = null;
            if (WhatsAppPaths.canReadDirectPath(appCtx)) {
                File f = new File(WhatsAppPaths.getDirectPath(appCtx));
                if (f.exists()) destFolder = f;
            }
            if (destFolder == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File f = WhatsAppPaths.findStatusDir();
                if (f != null && f.exists()) destFolder = f;
            }
            if (destFolder != null) {
                File[] files = destFolder.listFiles();
                // listFiles returns null when the folder cannot be listed.
                if (files == null) {
                    statusesOnDisk = null;
                } else {
                    for (File f : files) statusesOnDisk.add(f.getName());
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                statusesOnDisk = null;
            } else {
                Uri saf = WhatsAppPaths.findPersistedTreeUri(appCtx);
                if (saf == null) {
                    statusesOnDisk = null;
                } else {
                    for (DocumentFile df
                            : DocumentFile.fromTreeUri(appCtx, saf).listFiles()) {
                        String n = df.getName(); if (n != null) statusesOnDisk.add(n);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing leaves the on-disk set unknown (null).
            statusesOnDisk = null;
        }

        // Synchronisation avec les noms trouvés sur le disque
        try {
            // A failed sync is ignored, and collection continues.
            EventListener.syncWithDisk(appCtx, statusesOnDisk);
        } catch (Exception ignored) {}
        // ─────────────────────────────────────────────────────────────────────

        // 1. Statuts enregistrés
        java.util.List<com.belvifen.mifistatut.Models.Status> expired = null;
        try {
            // The two calls differ only in the flag, which equals showVideos.
            expired = showVideos
                    ? FileFilters.listBackups(appCtx, true)
                    : FileFilters.listBackups(appCtx, false);
        } catch (Exception ignored) {}

        if (expired != null) {
            for (com.belvifen.mifistatut.Models.Status s : expired) {
                addEligible(appCtx, s, showVideos, statusesOnDisk, seen, result);
            }
        }

        // 2. Queue mémoire
        for (com.belvifen.mifistatut.Models.Status s : showVideos ? videoQueue : imageQueue) {
            addEligible(appCtx, s, showVideos, statusesOnDisk, seen, result);
        }
        // 3. File disque
        try {
            // Each kind has its own cache file of queued paths.
            String qf = showVideos ? "mifi_exp_vids.txt" : "mifi_exp_imgs.txt";
            File   fp = new File(appCtx.getCacheDir(), qf);
            if (fp.exists() && fp.length() > 0) {
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream reports no more data.
                byte[] bytes = new byte[(int) fp.length()];
                try (FileInputStream fis = new FileInputStream(fp)) {
                    int offset = 0;
                    while (offset < bytes.length) {
                        int r = fis.read(bytes, offset, bytes.length - offset);
                        if (r <= 0) break; offset += r;
                    }
                }
                // Entries are separated by '|'. Empty pieces from doubled or trailing separators
                // are skipped, so "a.jpg||b.jpg|" yields a.jpg and b.jpg.
                for (String raw : new String(bytes).split("\\|")) {
                    if (raw.isEmpty()) continue;
                    com.belvifen.mifistatut.Models.Status s;
                    if (raw.startsWith("content://")) {
                        Uri       diskUri = Uri.parse(raw);
                        DocumentFile df = DocumentFile.fromSingleUri(appCtx, diskUri);
                        s = new com.belvifen.mifistatut.Models.Status(df);
                    } else {
                        File diskFile = new File(raw);
                        s = new com.belvifen.mifistatut.Models.Status(
                                diskFile, diskFile.getName(), raw);
                    }
                    addEligible(appCtx, s, showVideos, statusesOnDisk, seen, result);
                }
            }
        } catch (Exception ignored) {}

        // 4. Tri : temps restant décroissant, puis les plus récents
        {
            java.util.HashMap<com.belvifen.mifistatut.Models.Status, Long> expMap =
                    new java.util.HashMap<>();
            java.util.HashMap<com.belvifen.mifistatut.Models.Status, Long> modMap =
                    new java.util.HashMap<>();

            for (com.belvifen.mifistatut.Models.Status s : result) {
                getStatusName(s);
                long rem;
                // A failure counts as 0 remaining, which places the status with those whose date
                // is unknown.
                try { rem = ExpiryBadgeHelper.getRemainingMillis(appCtx, s, expDays); }
                catch (Exception e) { rem = 0L; }
                expMap.put(s, rem);

                // Stays 0 when there is no file or reading the date fails.
                long lm = 0L;
                try {
                    if (s.isApi30() && s.getDocumentFile() != null)
                        lm = s.getDocumentFile().lastModified();
                    else if (s.getFile() != null)
                        lm = s.getFile().lastModified();
                } catch (Exception ignored) {}
                modMap.put(s, lm);
            }

            // Longest remaining time comes first, and ties go to the newest. For example, 5 h left
            // sorts before 2 h left.
            java.util.Collections.sort(result, new StatusOrderComparator(expMap, modMap));
        }
        return result;
    }

    public static boolean isRecoverable(Context context,
                                        com.belvifen.mifistatut.Models.Status
                                                status) {
        // False for a null status, one without a name, or one whose file or document is missing or
        // can't be checked.
        if (status == null) return false;
        String statusName = getStatusName(status);
        if (statusName.isEmpty()) return false;
        try {
            if (status.isApi30()) {
                if (status.getDocumentFile() == null || !status.getDocumentFile().exists())
                    return false;
            } else {
                if (status.getFile() == null || !status.getFile().exists()) return false;
            }
        } catch (Exception e) { return false; }
        // A failed exclusion check is ignored and does not reject the status.
        try { if (FileFilters.isExcludedName(context, statusName)) return false; }
        catch (Exception ignored) {}
        // When the hidden/deleted lookup throws, control falls through and the status counts as
        // recoverable.
        try {
            return !EventListener.isHidden(context, statusName)
                    && !EventListener.isDeleted(context, statusName);
        } catch (Exception ignored) {}
        return true;
    }

    // ── Interne ──────────────────────────────────────────────────────────
    public static String getStatusName(com.belvifen.mifistatut.Models.Status status) {
        if (status == null) return "";
        // A document name is preferred for API 30 statuses, then the File name. The result is ""
        // when neither is available, so callers test isEmpty rather than null.
        if (status.isApi30() && status.getDocumentFile() != null
                && status.getDocumentFile().getName() != null)
            return status.getDocumentFile().getName();
        if (status.getFile() != null && status.getFile().getName() != null)
            return status.getFile().getName();
        return "";
    }

    public static void addEligible(android.content.Context ctx,
                                   com.belvifen.mifistatut.Models.Status s,
                                   boolean showVideos,
                                   java.util.HashSet<String> statusesOnDisk,
                                   java.util.HashSet<String> seen,
                                   java.util.ArrayList<com.belvifen.mifistatut.Models.Status> result) {
        if (s == null) return;
        String name = getStatusName(s);
        if (name.isEmpty()) return;
        // Kind is decided by extension alone: a name ending in ".mp4" in any case is a video, and
        // everything else counts as an image. For example, "CLIP.MP4" is skipped when showVideos
        // is false.
        if (name.toLowerCase().endsWith(".mp4") != showVideos) return;

        // Encore présent sur le disque et pas encore expiré → pas dans « expirés »
        if (statusesOnDisk != null && statusesOnDisk.contains(name)
                && !ExpiryBadgeHelper.isExpired(ctx, s)) return;

        // File doit exister sur le système
        if (!s.isApi30()) {
            if (s.getFile() == null || !s.getFile().exists()) return;
        } else {
            if (s.getDocumentFile() == null || !s.getDocumentFile().exists()) return;
        }

        // Exclure hidden/deleted
        try {
            // Errors in these lookups are ignored, and the status is kept.
            if (EventListener.isHidden(ctx, name) || EventListener.isDeleted(ctx, name)) return;
        } catch (Exception ignored) {}
        try { if (FileFilters.isExcludedName(ctx, name)) return; } catch (Exception ignored) {}

        // add returns false for a name already seen, so a later source's duplicate is dropped.
        if (seen.add(name)) result.add(s);
    }

    /**
     * Construit la map nom → valeur d'expiration de chaque statut.
     * En cas d'erreur, la valeur par défaut des préférences est utilisée.
     */
    public static java.util.HashMap<String, Long> collectExpiryMap(Context ctx,
                                                                   java.util.ArrayList<com.belvifen.mifistatut.Models.Status> statuses) {
        java.util.HashMap<String, Long> map = new java.util.HashMap<>();
        for (com.belvifen.mifistatut.Models.Status status : statuses) {
            String name = getStatusName(status);
            if (name.isEmpty()) continue;
            // The default is read again for each status inside the loop.
            int defaultDays = PrefsHelper.getExpiryDays(ctx);
            long value;
            try {
                // The name is computed again here and passed with the default and the context.
                value = EventListener.resolveExpiryDays(defaultDays, ctx, getStatusName(status));
            } catch (Exception e) {
                // If resolving fails, the preference default is stored for that name.
                value = defaultDays;
            }
            map.put(name, value);
        }
        return map;
    }
}
