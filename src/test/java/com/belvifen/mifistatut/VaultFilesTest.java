/*
 * Exercises the app's hidden-file vault under filesDir/hidden end to end. Files are written
 * straight into that directory, and HiddenFilesActivity is opened and drained until its background
 * listing and UI updates have run. The tests then drive rows, dialogs, the full-screen viewer and
 * its swipe listener. Other tests hide files into the vault through HiddenFilesActivity.hideFile
 * and hideUri, and through the hide button on a status tile. Every test shares the same vault
 * directory and MediaFileUtils.executor.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.callbacks.HiddenFileViewer;
import app.callbacks.StatusViewHolder;
import app.main.AccessManager;
import app.main.SubscriptionPrefs;
import app.status.ui.StatusAdapter2;
import app.status.ui.StatusViewHolder2;
import com.belvifen.mifistatut.Models.Status;
import app.callbacks.SwipeDismissListener;
import app.main.MediaFileUtils;
import app.main.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The vault (list, full-screen view with swipe, restore, delete) and hiding a status into it. */
@RunWith(RobolectricTestRunner.class)
public class VaultFilesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The vault directory the activity lists; tests create files in it directly to set up each
     * case.
     */
    private final File vault = new File(ctx.getFilesDir(), "hidden");

    /**
     * Writes a file of size zero bytes into dir, creating dir first if needed, and returns it; a
     * size of 0 gives an empty file.
     */
    private File put(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Submits a no-op task to MediaFileUtils.executor and blocks until it runs, then runs what is
     * queued on the main looper, so background work and the UI updates it posts finish before the
     * assertions.
     */
    private static void drain() throws Exception {
        MediaFileUtils.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HiddenFilesActivity open() throws Exception {
        HiddenFilesActivity activity = Robolectric.setupActivity(HiddenFilesActivity.class);
        drain();
        return activity;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; returns null when none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The list is measured and laid out at a fixed 1080x1920 size so that its rows are bound.
     * findViewHolderForAdapterPosition returns null for a position that has no bound holder.
     */
    private static StatusViewHolder row(HiddenFilesActivity activity, int pos) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return (StatusViewHolder) list.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void listsVaultFilesAndDropsLeftoverParts() throws Exception {
        put(vault, "1_a.jpg", 10);
        put(vault, "2_b.mp4", 10);
        // A leftover .part file must be deleted while the vault is loaded and must not be counted,
        // so only the two complete files are listed.
        File part = put(vault, "3_c.mp4.part", 10);
        HiddenFilesActivity activity = open();
        assertEquals(2, activity.files.size());
        assertEquals(2, activity.adapter.getItemCount());
        assertFalse(part.exists());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).removeButton.getVisibility());
    }

    @Test
    public void emptyVaultShowsEmptyView() throws Exception {
        assertEquals(View.VISIBLE, open().emptyView.getVisibility());
    }

    @Test
    public void deleteAsksFirstThenRemovesFile() throws Exception {
        File a = put(vault, "1_a.jpg", 10);
        HiddenFilesActivity activity = open();
        // The first click only opens a confirmation dialog, so the file must still exist until the
        // positive button is pressed.
        row(activity, 0).removeButton.performClick();
        assertTrue(a.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.exists());
        assertTrue(activity.files.isEmpty());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void viewerRestoresToGalleryUnderOriginalName() throws Exception {
        // The numeric prefix before the underscore is stripped on restore, so the gallery entry is
        // named photo.jpg.
        File a = put(vault, "1700000000000_photo.jpg", 10);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The shadow resolver numbers inserted rows from 1, so this stream receives the bytes
        // written to the first gallery insert; its size of 10 then proves the whole file was
        // copied.
        shadowOf(ctx.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), gallery);
        HiddenFilesActivity activity = open();
        row(activity, 0).thumbnail.performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        withText(viewer.getWindow().getDecorView(), Strings.localize("Remettre dans la galerie")).performClick();
        // Draining twice lets work queued during the first pass also finish before the viewer and
        // file state are checked.
        drain();
        drain();
        assertFalse(viewer.isShowing());
        assertFalse(a.exists());
        assertEquals(10, gallery.size());
        assertTrue(activity.files.isEmpty());
        ContentValues row = shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("photo.jpg", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/MifiStatut", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void swipeUpShowsNextAndSwipeDownOnFirstCloses() throws Exception {
        put(vault, "1_a.jpg", 10);
        put(vault, "2_b.jpg", 10);
        HiddenFilesActivity activity = open();
        Dialog dialog = new Dialog(activity);
        FrameLayout root = new FrameLayout(activity);
        dialog.setContentView(root);
        dialog.show();
        int[] index = {0};
        // The viewer shows the item at index[0] and writes its moves back into that one-element
        // array, which the test reads after each fling.
        HiddenFileViewer viewer = new HiddenFileViewer(activity, index, new MediaPlayer[1], root, dialog, 24);
        viewer.run();
        SwipeDismissListener swipe = new SwipeDismissListener(viewer, root.getChildAt(0));
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at y=900 and ACTION_UP at y=100 make an upward swipe; passing the two events
        // in reverse order makes a downward swipe.
        MotionEvent low = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 900, 0);
        MotionEvent high = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0);
        // A velocity of -100 is too slow to count, so onFling returns false. At -2000 it moves to
        // the next item, and the counter reads "2 / 2".
        assertFalse(swipe.onFling(low, high, 0, -100));
        assertTrue(swipe.onFling(low, high, 0, -2000));
        assertEquals(1, index[0]);
        assertTrue(withText(root, "2 / 2") != null);
        // On the last item an upward fling is still consumed, but the index stays at 1.
        assertTrue(swipe.onFling(low, high, 0, -2000));
        assertEquals(1, index[0]);
        swipe.onFling(high, low, 0, 2000);
        assertEquals(0, index[0]);
        // A fresh listener built on the view for the first item closes the dialog on a downward
        // fling. The looper is advanced 300 ms so that the delayed dismiss runs.
        new SwipeDismissListener(viewer, root.getChildAt(0)).onFling(high, low, 0, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hideCopiesStatusIntoVault() throws Exception {
        // A 7000-byte file in the .Statuses folder; it must survive hiding because hideFile copies
        // rather than moves.
        File status = put(new File(ctx.getExternalFilesDir(null), ".Statuses"), "s.jpg", 7000);
        assertTrue(HiddenFilesActivity.hideFile(ctx, status));
        Uri doc = Uri.parse("content://statuses/document/v.mp4");
        // hideUri reads the document through the content resolver, so a 5-byte stream is
        // registered for the URI first.
        shadowOf(ctx.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(new byte[5]));
        assertTrue(HiddenFilesActivity.hideUri(ctx, ctx.getContentResolver(), doc, "v.mp4"));
        // A 0-byte source is rejected, so the vault ends up with exactly two entries.
        assertFalse(HiddenFilesActivity.hideFile(ctx, put(vault.getParentFile(), "empty.jpg", 0)));
        HiddenFilesActivity activity = open();
        assertEquals(2, activity.files.size());
        for (File f : activity.files) {
            // Vault names are a run of digits, an underscore, then the original name.
            assertTrue(f.getName().matches("\\d+_(s\\.jpg|v\\.mp4)"));
        }
        File copy = activity.files.get(0).getName().endsWith("s.jpg") ? activity.files.get(0) : activity.files.get(1);
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(status.exists());
    }

    @Test
    public void hideButtonOnStatusTileMovesItIntoVault() throws Exception {
        // Clearing the cached preferences before activating a subscription makes the hide button
        // visible on the status tile.
        SubscriptionPrefs.cache.clear();
        AccessManager.activateSubscription(ctx, "ws-test-code");
        File status = put(new File(ctx.getExternalFilesDir(null), ".Statuses"), "s.jpg", 7000);
        ArrayList<Status> statuses = new ArrayList<>();
        statuses.add(new Status(status, status.getName(), status.getAbsolutePath()));
        StatusAdapter2 adapter = new StatusAdapter2(statuses);
        HiddenFilesActivity activity = open();
        RecyclerView tiles = new RecyclerView(activity);
        tiles.setLayoutManager(new LinearLayoutManager(activity));
        tiles.setAdapter(adapter);
        tiles.measure(1080, 1920);
        tiles.layout(0, 0, 1080, 1920);
        StatusViewHolder2 tile = (StatusViewHolder2) tiles.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, tile.hideButton.getVisibility());
        tile.hideButton.performClick();
        // Clicking hide removes the status from the adapter's list, and
        // MediaFileUtils.listHiddenFiles then finds one file in the vault.
        assertTrue(statuses.isEmpty());
        assertEquals(1, MediaFileUtils.listHiddenFiles(ctx).size());
    }
}
