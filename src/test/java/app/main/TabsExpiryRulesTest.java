/*
 * Robolectric tests for keeping statuses after they expire. They create status files with given
 * sizes and ages and keep copies through FileFilters. They then check the listed backups, the
 * remaining time, the purge under the chosen number of days and the badge colours. They check
 * which kept files the expired pool lists from a direct path or a granted tree, and that a removed
 * name stays out under any path form. A last test checks that "download all" saves under
 * Download/Tous status and marks the file as saved.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.media.TabsStatusFolders;

import com.belvifen.mifistatut.Models.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The rules that keeping after expiry (badges, expired pool), removed names and the save path rest on. */
@RunWith(RobolectricTestRunner.class)
public class TabsExpiryRulesTest {
    /**
     * One hour in milliseconds, used for file ages and for expected remaining times.
     */
    private static final long H = 3600000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File statuses;

    @Before
    public void setUp() {
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // removedFiles is static, so it is cleared to make each test reload the exclusion set from
        // preferences.
        FileFilters.removedFiles = null;
    }

    @Test
    public void keptCopyOutlivesWhatsAppThenIsPurgedAfterTheChosenDays() throws Exception {
        // The file is 6000 bytes and, as the later comment uses it, 20 hours old.
        File a = TabsStatusFolders.write(statuses, "a.jpg", 6000, 20 * H);
        FileFilters.keepFile(ctx, a);
        a.delete();                                          // WhatsApp drops it
        ArrayList<Status> kept = FileFilters.listBackups(ctx, false);
        assertEquals(1, kept.size());
        assertEquals("a.jpg", kept.get(0).getFile().getName());
        // The kept jpg is listed with false and not with true, so that flag separates the two
        // media kinds.
        assertTrue(FileFilters.listBackups(ctx, true).isEmpty());
        assertFalse(FileFilters.isExpiredPath(kept.get(0).getFile().getPath()));
        // 20 h old, 3 days chosen: 24 h + 3 days - 20 h are left.
        long left = FileFilters.getRemainingTime(3, ctx, "a.jpg");
        // The one-minute tolerance covers the time elapsed between writing the file and computing
        // the remaining time.
        assertTrue(Math.abs(left - (76 * H)) < 60000L);
        // With 0 days chosen and the kept copy timestamped 25 h ago, the copy is past its 24 h
        // plus 0 days, so the purge removes it.
        ctx.getSharedPreferences("wa_statut_prefs", 0).edit().putInt("statut_expire_days", 0).commit();
        ctx.getSharedPreferences("wa_backup_prefs", 0).edit().putLong("a.jpg", System.currentTimeMillis() - 25 * H).commit();
        FileFilters.runPendingPurge(ctx);
        assertTrue(FileFilters.listBackups(ctx, false).isEmpty());
    }

    @Test
    public void badgeColoursFollowTheTimeLeft() throws Exception {
        TextView badge = new TextView(ctx);
        ctx.getSharedPreferences("wa_statut_prefs", 0).edit().putInt("statut_expire_days", 3).commit();
        // Each case pairs a file age with its expected badge colour under the 3 days just set: 10
        // h, 60 h and 200 h.
        long[][] cases = {{10 * H, ExpiryBadgeHelper.colorTeal}, {60 * H, ExpiryBadgeHelper.colorAmber}, {200 * H, ExpiryBadgeHelper.colorRed}};
        for (long[] c : cases) {
            File f = TabsStatusFolders.write(statuses, "b" + c[0] + ".jpg", 6000, c[0]);
            ExpiryBadgeHelper.updateExpiryBadge(badge, ctx, new Status(f, f.getName(), f.getPath()), true);
            assertEquals((int) c[1], ((android.graphics.drawable.GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        }
        File gone = TabsStatusFolders.write(statuses, "gone.jpg", 6000, H);
        FileFilters.keepFile(ctx, gone);
        java.util.HashSet<String> onDisk = new java.util.HashSet<>();
        // Syncing against an empty on-disk set treats the kept file as gone early, so its badge
        // turns purple and the text contains Supprim.
        EventListener.syncWithDisk(ctx, onDisk);            // deleted in WhatsApp before its 24 h
        ExpiryBadgeHelper.updateExpiryBadge(badge, ctx, new Status(gone, gone.getName(), gone.getPath()), true);
        assertEquals(ExpiryBadgeHelper.colorPurple, ((android.graphics.drawable.GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertTrue(badge.getText().toString().contains("Supprim"));
    }

    @Test
    public void expiredPoolListsOnlyKeptStatusesGoneOrPastTheirDay() throws Exception {
        // Points the status folder lookup at the direct path, so the expired pool reads from the
        // statuses folder.
        TabsStatusFolders.useDirectPath(ctx, statuses);
        File fresh = TabsStatusFolders.write(statuses, "fresh.jpg", 6000, H);
        File old = TabsStatusFolders.write(statuses, "old.jpg", 6000, 30 * H);
        File clip = TabsStatusFolders.write(statuses, "clip.mp4", 20000, 26 * H);
        for (File f : new File[]{fresh, old, clip}) FileFilters.keepFile(ctx, f);
        old.delete();
        // fresh.jpg is still on disk and only 1 h old, so it is not listed; old.jpg and clip.mp4
        // are gone, so each appears in its own list.
        clip.delete();
        ArrayList<Status> images = StatusFileUtils.listStatuses(ctx, false);
        assertEquals(1, images.size());
        assertEquals("old.jpg", StatusFileUtils.getStatusName(images.get(0)));
        assertEquals("clip.mp4", StatusFileUtils.getStatusName(StatusFileUtils.listStatuses(ctx, true).get(0)));
        // A name the user removed (✖) stays out, whatever the form of its path.
        ctx.getSharedPreferences("exclusion_prefs", 0).edit().putStringSet("removed_files",
                new java.util.HashSet<>(java.util.Collections.singleton(FileFilters.normalizePath("content://x/document/primary%3AWhatsApp%2F.Statuses%2Fold.jpg")))).commit();
        // The static cache is cleared again so the new removed_files set is read.
        FileFilters.removedFiles = null;
        assertTrue(FileFilters.isExcludedName(ctx, "/any/where/old.jpg"));
        assertTrue(StatusFileUtils.listStatuses(ctx, false).isEmpty());
    }

    @Test
    public void expiredPoolReadsTheGrantedTreeWhenThereIsNoDirectPath() throws Exception {
        File tree = new File(ctx.getFilesDir(), "tree");
        File stillThere = TabsStatusFolders.write(tree, "still.jpg", 6000, 2 * H);
        File removed = TabsStatusFolders.write(tree, "removed.jpg", 6000, 26 * H);
        FileFilters.keepFile(ctx, stillThere);
        FileFilters.keepFile(ctx, removed);
        removed.delete();
        // The granted tree replaces the direct path: still.jpg is present and 2 h old so it stays
        // out, and removed.jpg is listed because it was deleted.
        TabsStatusFolders.useTree(ctx, tree);
        ArrayList<Status> images = StatusFileUtils.listStatuses(ctx, false);
        assertEquals(1, images.size());
        assertEquals("removed.jpg", StatusFileUtils.getStatusName(images.get(0)));
    }

    @Test
    public void downloadAllSavesIntoDownloadTousStatus() throws Exception {
        MediaItem item = new MediaItem();
        item.file = TabsStatusFolders.write(statuses, "s.jpg", 6000, H);
        item.name = "s.jpg";
        android.app.Activity activity = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        shadowOf(ctx.getContentResolver()).registerOutputStream(
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), copy);
        StatusDownloadCopier.copyToDownloads(activity, item);
        // All 6000 bytes of the source file reach the Downloads entry.
        assertEquals(6000, copy.size());
        SavedStatusMarker.markSaved(activity, item.name);
        ContentValues values = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/Tous status", values.getAsString("relative_path"));
        assertEquals("s.jpg", values.getAsString("_display_name"));
        assertTrue(app.util.ViewUtils.isSaved(ctx, "s.jpg"));
    }
}
