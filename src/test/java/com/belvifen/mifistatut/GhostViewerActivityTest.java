/*
 * Checks GhostViewerActivity, which is started with a file_path extra naming a file path or a
 * content URI. The activity copies the source into its cache directory under a ghost_ name and
 * shows the copy in an ExoPlayer view or an image view. On destroy it releases the player and
 * deletes the copy. The copy is made asynchronously, so each test uses PaymentStubs.waitFor, which
 * drains the main looper until ghostFile is set or the activity finishes. A source that cannot be
 * opened ends the activity with a toast.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ghost viewer plays a private cache copy of the status on ExoPlayer and deletes it on exit. */
@RunWith(RobolectricTestRunner.class)
public class GhostViewerActivityTest {

    @Test
    public void playsCacheCopyAndDeletesItOnDestroy() throws Exception {
        // Eight bytes are written so the copy's length can be compared exactly; only the copy is
        // checked, not whether the bytes play.
        File status = new File(RuntimeEnvironment.getApplication().getFilesDir(), "status.mp4");
        try (FileOutputStream out = new FileOutputStream(status)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GhostViewerActivity.class)
                .putExtra("file_path", status.getAbsolutePath()).putExtra("is_video", true);
        ActivityController<GhostViewerActivity> controller = Robolectric.buildActivity(GhostViewerActivity.class, intent).setup();
        GhostViewerActivity activity = controller.get();
        PaymentStubs.waitFor(() -> activity.ghostFile != null);

        File copy = activity.ghostFile;
        // The copy sits directly in the activity's cache directory, is named ghost_ plus digits,
        // and keeps the .mp4 extension; its 8-byte length shows the whole file was copied.
        assertTrue(copy.getName().matches("ghost_\\d+\\.mp4"));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertEquals(8, copy.length());
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        // The player view must be bound to the activity's ExoPlayer, whose current item points at
        // the copy rather than the original, and playback must be set to start without a tap.
        assertSame(activity.exoPlayer, activity.playerView.getPlayer());
        assertEquals(copy.getAbsolutePath(), activity.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(activity.exoPlayer.getPlayWhenReady());

        // Running the lifecycle through destroy must null the player and delete the cache copy
        // while leaving the source file in place.
        controller.pause().stop().destroy();
        assertNull(activity.exoPlayer);
        assertFalse(copy.exists());
        assertTrue(status.exists());
    }

    @Test
    public void missingFileClosesWithMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GhostViewerActivity.class)
                .putExtra("file_path", "/nowhere/status.jpg");
        GhostViewerActivity activity = Robolectric.buildActivity(GhostViewerActivity.class, intent).setup().get();
        PaymentStubs.waitFor(activity::isFinishing);
        assertNull(activity.ghostFile);
        assertEquals("Ce statut ne peut pas être ouvert pour le moment.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerCopyRunsOffTheMainThread() throws Exception {
        Uri uri = Uri.parse("content://media.example/status/7");
        AtomicBoolean readOnMain = new AtomicBoolean();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(new byte[] {1, 2, 3}) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        // Checked on every read call, so a single read on the main thread is
                        // enough to set the flag.
                        if (Looper.getMainLooper().isCurrentThread()) readOnMain.set(true);
                        return super.read(b, off, len);
                    }
                });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GhostViewerActivity.class)
                .putExtra("file_path", uri.toString());
        GhostViewerActivity activity = Robolectric.buildActivity(GhostViewerActivity.class, intent).setup().get();
        PaymentStubs.waitFor(() -> activity.ghostFile != null);
        assertFalse(readOnMain.get());
        assertEquals(3, activity.ghostFile.length());
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
    }
}
