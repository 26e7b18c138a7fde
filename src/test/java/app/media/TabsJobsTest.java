/*
 * Robolectric tests for the images, videos and saved tabs and the downloads screen, driven through
 * their real fragments, adapters and dialogs. TabsStatusFolders writes fixture status files with
 * ages in multiples of H, into a directory that useDirectPath or useTree points the app at. Each
 * fragment is attached with host, and the test polls with await because scans and saves finish on
 * other threads and reach the fragment through the main looper. setUp resets shared static state
 * and the FileProvider cache, and subscriber-only paths are opened by activating a subscription
 * first. Results are read back from preferences, the shadow content resolver, started intents and
 * the latest dialog.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.AccessManager;
import app.main.AccountLimits;
import app.main.FileFilters;

import com.belvifen.mifistatut.GhostViewerActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The status tabs: status files written where the app scans them. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    /**
     * One hour in milliseconds; fixture ages are multiples of it, so a file written with 5 * H is
     * older than one written with H.
     */
    private static final long H = 3600000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File statuses;
    /**
     * Set by host and by the download-all test; started intents are read from this activity's
     * shadow.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The direct-path fixture directory under the emulated external storage root; tests write
        // into it and pass it to useDirectPath.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // These static fields can keep values from an earlier test in the same process, so each is
        // put back to a known value before every test.
        FileFilters.removedFiles = null;
        app.main.StatusShareHelper.e = 0;
        com.belvifen.mifistatut.MainActivity.isMultiSelectMode = false;
        try {   // FileProvider caches its roots per process, and each test has its own storage dirs
            // Clears the static sCache map through reflection; if the field is not there, the
            // reflective exception is swallowed and the test runs with the cache as it is.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map) cache.get(null)).clear();
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private <T extends Fragment> T host(T fragment) {
        // setTheme is called on the not-yet-created activity so the app theme is in place before
        // setup inflates anything.
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        activity = c.setup().get();
        // A fixed 1080x1920 container with a generated id gives the fragment a known size and a
        // container id to be added into.
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        activity.setContentView(box, new FrameLayout.LayoutParams(1080, 1920));
        // commitNow attaches synchronously so the fragment's view exists on return; the loading it
        // starts may still be running, hence await.
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), fragment).commitNow();
        return fragment;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 20 ms each round, so at most
     * about 4 s. It never fails by itself: on timeout the following assertions report the problem.
     * The final idle runs whatever was posted after the last check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Statuses from a granted tree are backed by a DocumentFile and the others by a File, so the
     * name has to come from the matching source.
     */
    private static String name(Status s) {
        return s.isApi30() ? s.getDocumentFile().getName() : s.getFile().getName();
    }

    /**
     * Runs pending list updates, then measures and lays out so rows get bound; getChildAt(0) is
     * the top row, adapter position 0 after a fresh layout, or null when the list is empty.
     */
    private View firstTile(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void imagesTabListsTheStatusFolderByItsDirectPath() throws Exception {
        // Five files: two valid images of different ages, one too small, one listed as removed and
        // one video; only the first two should reach this tab.
        TabsStatusFolders.writeJpeg(statuses, "old.jpg", 5 * H);
        TabsStatusFolders.writeJpeg(statuses, "new.jpg", H);
        TabsStatusFolders.write(statuses, "tiny.jpg", 4000, H);         // under 5 KB
        TabsStatusFolders.writeJpeg(statuses, "gone.jpg", H);
        TabsStatusFolders.write(statuses, "clip.mp4", 20000, H);
        // A name stored in removed_files keeps that file out of the scan even though it is on
        // disk.
        ctx.getSharedPreferences("exclusion_prefs", 0).edit().putStringSet("removed_files",
                java.util.Collections.singleton("gone.jpg")).commit();
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        // Also waits for the progress bar to hide, so assertions run after loading completes, not
        // just after the list first fills.
        await(() -> f.images.size() == 2 && f.progressBar.getVisibility() == View.GONE);
        assertEquals("new.jpg", name(f.images.get(0)));                  // newest first
        assertEquals("old.jpg", name(f.images.get(1)));
        // The scan result is also cached in the "WaCache" preferences under images_cache.
        assertTrue(ctx.getSharedPreferences("WaCache", 0).getString("images_cache", "").contains("new.jpg"));
    }

    @Test
    public void imagesTabReadsTheGrantedTree() throws Exception {
        File tree = new File(ctx.getFilesDir(), "tree");
        TabsStatusFolders.writeJpeg(tree, "t.jpg", H);
        TabsStatusFolders.write(tree, "t.mp4", 20000, H);
        // Switches the source to the granted tree, so statuses come back DocumentFile-backed,
        // which isApi30 reports.
        TabsStatusFolders.useTree(ctx, tree);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        assertTrue(f.images.get(0).isApi30());
        assertEquals("t.jpg", name(f.images.get(0)));
    }

    @Test
    public void freeUsersOfflineAreAskedToConnect() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and no subscription, the tab is expected to answer with a dialog
        // offering the Wi-Fi settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        host(new ImagesFragment());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "Paramètres Wi-Fi"));
        findText(dialog, "Paramètres Wi-Fi").performClick();
        // The button starts the system Wi-Fi settings screen by its action string.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void videosTabListsMp4StatusesAndKeepsThemForSubscribers() throws Exception {
        // The test expects the subscription plus the statut_expire_on switch to make the tab keep
        // a backup copy of each listed video.
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        ctx.getSharedPreferences("wa_statut_prefs", 0).edit().putBoolean("statut_expire_on", true).commit();
        TabsStatusFolders.write(statuses, "v.mp4", 20000, H);
        // 9000 bytes is under the 10 KB video threshold and i.jpg is an image, so only v.mp4 is
        // listed.
        TabsStatusFolders.write(statuses, "short.mp4", 9000, H);          // under 10 KB
        TabsStatusFolders.writeJpeg(statuses, "i.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        VideosFragment f = host(new VideosFragment());
        // Waits for both the list and the backup, since the backup copy is written apart from the
        // scan.
        await(() -> f.statuses.size() == 1 && !FileFilters.listBackups(ctx, true).isEmpty());
        assertEquals("v.mp4", name((Status) f.statuses.get(0)));
        assertEquals("v.mp4", FileFilters.listBackups(ctx, true).get(0).getFile().getName());   // kept copy
    }

    /** What a save writes into the first Downloads row it inserts. */
    private java.io.ByteArrayOutputStream firstDownload() {
        // The shadow resolver numbers inserted rows upward from 1, so a stream registered for id 1
        // catches the bytes the app writes into its first inserted Downloads row.
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        shadowOf(ctx.getContentResolver()).registerOutputStream(
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), copy);
        return copy;
    }

    @Test
    public void saveCopiesIntoDownloadTousStatusAndCountsForFreeUsers() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "s.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        // Registered before the click, since the save may open the inserted row for writing at
        // once.
        java.io.ByteArrayOutputStream copy = firstDownload();
        View tile = firstTile(f.getView().findViewById(R.id.recyclerViewImage));
        tile.findViewById(R.id.save).performClick();
        // Waits for both the MediaStore insert and the quota decrement, which may land at
        // different times.
        await(() -> !shadowOf(ctx.getContentResolver()).getInsertStatements().isEmpty()
                && AccountLimits.remainingDownloads(ctx) < AccountLimits.FREE_QUOTA);
        ContentValues v = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Saves go into Download/Tous status under the original display name, and the copied byte
        // count equals the source file size.
        assertEquals("Download/Tous status", v.getAsString("relative_path"));
        assertEquals("s.jpg", v.getAsString("_display_name"));
        assertEquals(new File(statuses, "s.jpg").length(), copy.size());
        // A free user's save uses one unit of FREE_QUOTA.
        assertEquals(AccountLimits.FREE_QUOTA - 1, AccountLimits.remainingDownloads(ctx));
    }

    @Test
    public void removeHidesForGood() throws Exception {
        // a.jpg is two hours old and b.jpg one hour, so b.jpg sorts first and is the first tile.
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 2 * H);
        File b = TabsStatusFolders.writeJpeg(statuses, "b.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 2);
        RecyclerView list = f.getView().findViewById(R.id.recyclerViewImage);
        firstTile(list).findViewById(R.id.btnRemove).performClick();
        // Removal records the name in exclusion_prefs and deletes the file, and the list shrinks
        // at once without a rescan.
        assertTrue(ctx.getSharedPreferences("exclusion_prefs", 0).getStringSet("removed_files", null).contains("b.jpg"));
        assertTrue(!b.exists());
        assertEquals(1, f.images.size());
    }

    @Test
    public void shareOpensTheChooserAndCountsForFreeUsers() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 2 * H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // Sharing draws on the same free quota as saving.
        assertEquals(AccountLimits.FREE_QUOTA - 1, AccountLimits.remainingDownloads(ctx));
    }

    @Test
    public void multiSelectIsForSubscribers() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        // For a free user a long press opens the offer screen and starts no selection.
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performLongClick();
        assertEquals("com.belvifen.mifistatut.OffreActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(f.adapter.selectedItems.isEmpty());
    }

    @Test
    public void ghostModeIsASubscriberSwitchAndTappedStatusesOpenInTheGhostViewer() throws Exception {
        String ghostSwitch = "👻   Mode fantôme";
        // Without a subscription the ghost-mode switch is missing from settings; after activation
        // a fresh settings activity shows it and the click flips it.
        assertNull(findText(Robolectric.setupActivity(SettingsActivity.class).getWindow().getDecorView(), ghostSwitch));
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        findText(Robolectric.setupActivity(SettingsActivity.class).getWindow().getDecorView(), ghostSwitch).performClick();
        File image = TabsStatusFolders.writeJpeg(statuses, "g.jpg", H);
        File clip = TabsStatusFolders.write(statuses, "g.mp4", 20000, H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment images = host(new ImagesFragment());
        await(() -> images.images.size() == 1);
        firstTile(images.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performClick();
        Intent ghost = shadowOf(activity).getNextStartedActivity();
        assertEquals(GhostViewerActivity.class.getName(), ghost.getComponent().getClassName());
        // getBooleanExtra defaults to the opposite of the expected value, true here and false
        // below, so a missing is_video extra fails the assertion.
        assertEquals(image.getAbsolutePath(), ghost.getStringExtra("file_path"));
        assertFalse(ghost.getBooleanExtra("is_video", true));

        // A second host call replaces activity, so the next intent is read from the new activity's
        // shadow.
        VideosFragment videos = host(new VideosFragment());
        await(() -> videos.statuses.size() == 1);
        firstTile(videos.getView().findViewById(R.id.recyclerViewVideo)).findViewById(R.id.ivThumbnail).performClick();
        ghost = shadowOf(activity).getNextStartedActivity();
        assertEquals(GhostViewerActivity.class.getName(), ghost.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), ghost.getStringExtra("file_path"));
        assertTrue(ghost.getBooleanExtra("is_video", false));
    }

    /**
     * Depth-first search that returns the first TextView whose text, as a String, exactly equals
     * the given one, or null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadAllSavesWhatIsNotSavedYet() throws Exception {
        // Download-all is for subscribers; three files go into the tree, with done.jpg already
        // marked saved so it should be skipped.
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        File tree = new File(ctx.getFilesDir(), "tree");
        TabsStatusFolders.write(tree, "a.jpg", 6000, H);
        TabsStatusFolders.write(tree, "b.png", 8000, H);
        TabsStatusFolders.write(tree, "done.jpg", 6000, H);
        app.util.ViewUtils.markSaved(ctx, "done.jpg");
        TabsStatusFolders.useTree(ctx, tree);
        // Registers stats for the external storage root, so a free-space query on it reads these
        // block counts.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Ids 1 to 4 all write into one buffer, so its size totals every save: 6000 for a.jpg plus
        // 8000 for b.png gives the 14000 checked below.
        for (int id = 1; id <= 4; id++)
            shadowOf(ctx.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, id), out);
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        activity = c.setup().get();
        // Adds the tree URI the app looks up to the persisted read grants before the download
        // starts.
        activity.getContentResolver().takePersistableUriPermission(
                app.main.WhatsAppPaths.findPersistedTreeUri(ctx), android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.callbacks.VoiceTask.downloadAll(activity);
        await(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lancer le téléchargement") != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet reports the one skipped file before the download is launched.
        assertNotNull(findText(sheet, "ℹ️ 1 statut(s) déjà téléchargé(s) ignoré(s)."));
        findText(sheet, "Lancer le téléchargement").performClick();
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);   // the result, after the last save
        assertTrue(app.util.ViewUtils.isSaved(ctx, "a.jpg") && app.util.ViewUtils.isSaved(ctx, "b.png"));
        assertEquals(14000, out.size());
        // Exactly two inserts, one per unsaved file, and both files are now marked saved.
        assertEquals(2, shadowOf(ctx.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void tapOpensTheViewerAndTheNewBadgeGoes() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "n.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        View tile = firstTile(f.getView().findViewById(R.id.recyclerViewImage));
        // A status not yet opened shows a visible view tagged new_badge.
        assertEquals(View.VISIBLE, tile.findViewWithTag("new_badge").getVisibility());
        tile.findViewById(R.id.ivThumbnail).performClick();
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(viewer.findViewById(R.id.btnIslandShare));
        // Opening it records the file name as viewed in wa_viewed_tracker.
        assertTrue(ctx.getSharedPreferences("wa_viewed_tracker", 0).getBoolean("n.jpg", false));
        viewer.findViewById(R.id.btnIslandShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void viewerSaveButtonSavesTheShownStatus() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "v.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        java.io.ByteArrayOutputStream copy = firstDownload();
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performClick();
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        viewer.findViewById(R.id.btnIslandSave).performClick();
        // The save wrapper hiding signals that the save finished.
        await(() -> viewer.findViewById(R.id.wrapperSaveImage).getVisibility() == View.GONE);
        assertEquals("v.jpg", shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        assertEquals(new File(statuses, "v.jpg").length(), copy.size());
    }

    @Test
    public void viewerSwipeUpShowsTheNextStatusAndKeepsTheList() throws Exception {
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 2 * H);
        TabsStatusFolders.writeJpeg(statuses, "b.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 2);
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performClick();
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View image = viewer.findViewById(R.id.img);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 1500, through 1000, up at 500 within 100 ms: a 1000 px upward drag.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 1500, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 500, 1000, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 500, 500, 0));
        // Half a second lets the transition run out before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(2, f.images.size());
        // The swipe leaves both items in the list and the image container back at full alpha.
        assertEquals(1f, ((View) image.getParent()).getAlpha(), 0f);
        viewer.findViewById(R.id.btnIslandShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer opened on b.jpg, the newer one, so after the swipe the shared stream is the
        // next item, a.jpg.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.jpg"));
    }

    @Test
    public void hiddenStatusStaysOutOfTheNextScan() throws Exception {
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 2 * H);
        TabsStatusFolders.writeJpeg(statuses, "h.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 2);
        // h.jpg is newer and therefore the first tile; hiding it drops it from the list at once.
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.btnMonkeyHide).performClick();
        assertEquals(1, f.images.size());
        // A fresh fragment rescans, and h.jpg stays out of that scan too.
        ImagesFragment next = host(new ImagesFragment());                // the tab opened again
        await(() -> next.images.size() == 1);
        assertEquals("a.jpg", name(next.images.get(0)));
        TabsStatusFolders.write(statuses, "k.mp4", 20000, 2 * H);          // the Videos tab's 🙈
        TabsStatusFolders.write(statuses, "w.mp4", 20000, H);
        // Images are not counted in this tab; only the two videos are, with w.mp4 newer and first.
        VideosFragment videos = host(new VideosFragment());
        await(() -> videos.statuses.size() == 2);
        firstTile(videos.getView().findViewById(R.id.recyclerViewVideo)).findViewById(R.id.btnMonkeyHide).performClick();
        VideosFragment again = host(new VideosFragment());
        await(() -> again.statuses.size() == 1);
        assertEquals("k.mp4", name((Status) again.statuses.get(0)));
    }

    /** A subscriber's images tab with two statuses, both picked in the selection mode. */
    private ImagesFragment selectTwoImages() throws Exception {
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 2 * H);
        TabsStatusFolders.writeJpeg(statuses, "b.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 2);
        RecyclerView list = f.getView().findViewById(R.id.recyclerViewImage);
        // Lays out the list so both rows are bound; the long press then starts selection and the
        // tap adds the second item.
        firstTile(list);
        list.getChildAt(0).findViewById(R.id.ivThumbnail).performLongClick();
        list.getChildAt(1).findViewById(R.id.ivThumbnail).performClick();
        assertEquals(2, f.adapter.selectedItems.size());
        return f;
    }

    @Test
    public void subscribersSelectSeveralAndShareThemAtOnce() throws Exception {
        ImagesFragment f = selectTwoImages();
        // Calls the selection's item handler directly with a menu item carrying the MENU_SHARE id,
        // as a press on the action bar button would.
        android.view.MenuItem share = new org.robolectric.fakes.RoboMenuItem(app.ui.PlayerHolder.MENU_SHARE);
        f.adapter.refreshTask.onActionItemClicked(f.adapter.selectionCallback, share);
        // The chooser starts only once the share is prepared, so wait until an intent is queued.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Both selected statuses go out in one ACTION_SEND_MULTIPLE.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aTapAfterTheSelectionEndedOpensTheStatus() throws Exception {
        ImagesFragment f = selectTwoImages();
        // Ending the selection mode must clear the selection so a later tap opens the viewer
        // instead of selecting.
        f.adapter.selectionCallback.finish();
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performClick();
        assertTrue(f.adapter.selectedItems.isEmpty());
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btnIslandShare));
    }

    @Test
    public void subscribersAddTheSelectionToAStudioFolder() throws Exception {
        // One existing folder, Matin, with id 7 and no images.
        ctx.getSharedPreferences("StudioPrefs", 0).edit().putString("folders_data", "[{\"id\":7,\"name\":\"Matin\",\"images\":[]}]").commit();
        ImagesFragment f = selectTwoImages();
        android.view.MenuItem studio = f.adapter.selectionCallback.getMenu().findItem(app.ui.PlayerHolder.MENU_STUDIO);
        f.adapter.refreshTask.onActionItemClicked(f.adapter.selectionCallback, studio);
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Matin sits at index 1 of the chooser list, and clicking that row adds the selection to
        // it.
        assertEquals("Matin", chooser.getListView().getAdapter().getItem(1));
        chooser.getListView().performItemClick(null, 1, 1);
        // Waits until the saved JSON holds paths containing studio_export, the copies made for the
        // folder; each saved path must then exist on disk.
        await(() -> ctx.getSharedPreferences("StudioPrefs", 0).getString("folders_data", "").contains("studio_export"));
        org.json.JSONArray saved = new org.json.JSONArray(ctx.getSharedPreferences("StudioPrefs", 0).getString("folders_data", ""))
                .getJSONObject(0).getJSONArray("images");
        assertEquals(2, saved.length());
        assertTrue(new File(saved.getString(0)).exists());
    }

    @Test
    public void favoritesBarCopiesTheSelectionIntoItsCategory() throws Exception {
        AccessManager.activateSubscription(ctx, "WS-ABCD-1234");
        // Enables the favorites bar with one category stored as humour, which the bar shows as
        // Humour.
        ctx.getSharedPreferences("wa_statut_prefs", 0).edit().putBoolean("favori_enabled", true)
                .putString("favori_1", "humour").commit();
        TabsStatusFolders.writeJpeg(statuses, "f.jpg", H);
        TabsStatusFolders.useDirectPath(ctx, statuses);
        ImagesFragment f = host(new ImagesFragment());
        await(() -> f.images.size() == 1);
        f.overlay.toggleButton.performClick();                       // ⭐ opens the categories
        findText(f.overlay.container, "Humour").performClick();
        firstTile(f.getView().findViewById(R.id.recyclerViewImage)).findViewById(R.id.ivThumbnail).performClick();
        f.overlay.infoView.performClick();                           // "Valider"
        // The copy lands in a folder named after the shown category label, with the source's name
        // and size.
        File copy = new File(ctx.getExternalFilesDir(null), "MifiStatut_Favoris/Humour/f.jpg");
        await(copy::exists);
        assertEquals(new File(statuses, "f.jpg").length(), copy.length());
    }

    @Test
    public void savedTabListsDownloadTousStatus() throws Exception {
        ContentValues row = new ContentValues();                 // as MediaStore keeps a saved status
        row.put("_display_name", "kept.jpg");
        row.put("relative_path", "Download/Tous status/");
        row.put("mime_type", "image/jpeg");
        // The row lives in the shadow resolver, so the tab's query over Downloads finds it.
        ctx.getContentResolver().insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, row);
        SavedFilesFragment2 f = host(new SavedFilesFragment2());
        await(() -> f.statusFiles.size() == 1);
        assertEquals("kept.jpg", name(f.statusFiles.get(0)));
    }

    @Test
    public void savedTabDeleteRemovesTheMediaStoreRow() throws Exception {
        ContentValues row = new ContentValues();
        row.put("_display_name", "gone.jpg");
        row.put("relative_path", "Download/Tous status/");
        row.put("mime_type", "image/jpeg");
        android.net.Uri uri = ctx.getContentResolver().insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, row);
        SavedFilesFragment2 f = host(new SavedFilesFragment2());
        await(() -> f.statusFiles.size() == 1);
        // Removing a saved item clears it from the list at once and deletes its MediaStore row by
        // the URI the insert returned.
        firstTile(f.getView().findViewById(R.id.recyclerViewFiles)).findViewById(R.id.btnRemove).performClick();
        assertTrue(f.statusFiles.isEmpty());
        assertEquals(uri, shadowOf(ctx.getContentResolver()).getDeletedUris().get(0));
    }

    @Test
    public void allDownloadsScreenListsDownloadTousStatusAndOpensAnItem() throws Exception {
        ContentValues row = new ContentValues();                 // where the app's saves go
        row.put("_display_name", "d.jpg");
        row.put("relative_path", "Download/Tous status/");
        row.put("mime_type", "image/jpeg");
        ctx.getContentResolver().insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, row);
        com.belvifen.mifistatut.TousTelechargesActivity screen =
                Robolectric.buildActivity(com.belvifen.mifistatut.TousTelechargesActivity.class).setup().get();
        // The screen starts loading on its own after setup; await until its list holds the row.
        await(() -> screen.downloads.size() == 1);
        RecyclerView list = screen.downloadsList;
        firstTile(list).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a row hands the file to an external viewer with ACTION_VIEW and a generic image
        // type.
        assertEquals("image/*", view.getType());
    }
}
