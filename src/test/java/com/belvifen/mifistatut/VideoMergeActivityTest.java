/*
 * Tests VideoMergeActivity through its plain Buttons, found by their order. Button 0 and button 1
 * pick the first and second video with ACTION_OPEN_DOCUMENT, and each picked document is copied
 * into the cache directory. Button 2 starts the merge, which is refused with a toast when no first
 * video is set. A 16-byte placeholder gets through composition and fails later at the reader
 * stage.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.main.VideoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The standalone merge screen takes a first video, copies it, merges it, and refuses to start without one. */
@RunWith(RobolectricTestRunner.class)
public class VideoMergeActivityTest {

    /**
     * Walks the root LinearLayout and returns the index-th Button. CompoundButton subclasses such
     * as checkboxes and switches are skipped, so they do not shift the indices. Throws if there
     * are fewer buttons.
     */
    private static Button button(VideoMergeActivity a, int index) {
        LinearLayout layout = (LinearLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        int found = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button && !(layout.getChildAt(i) instanceof android.widget.CompoundButton) && found++ == index) return (Button) layout.getChildAt(i);
        }
        throw new AssertionError("no button " + index);
    }

    @Test
    public void pickedVideoIsCopiedIntoTheCache() {
        VideoMergeActivity a = Robolectric.setupActivity(VideoMergeActivity.class);
        button(a, 0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        Uri uri = Uri.parse("content://docs/video/1");
        // The shadow resolver serves these three bytes for the URI, so the copy in the cache must
        // be exactly 3 bytes long.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(new File(a.getCacheDir(), "video_a.mp4").getAbsolutePath(), a.videoAPath);
        assertEquals(3, new File(a.videoAPath).length());
        assertEquals("✅ Vidéo 1 sélectionnée", a.videoAStatus.getText().toString());
        // A second video that cannot be read is not shown as selected.
        button(a, 1).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/video/gone")));
        assertNull(a.videoBPath);
        assertEquals("Aucune vidéo sélectionnée (Optionnel)", a.videoBStatus.getText().toString());
    }

    @Test
    public void launchedMergeGetsPastItsComposition() throws Exception {
        VideoMergeActivity a = Robolectric.setupActivity(VideoMergeActivity.class);
        File video = new File(a.getCacheDir(), "video_a.mp4");
        Files.write(video.toPath(), new byte[16]);
        a.videoAPath = video.getAbsolutePath();
        button(a, 2).performClick();
        // The merge reports back through a toast, possibly from another thread, so the test polls
        // until a toast appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The transformer's readers refuse the 16-byte file: the composition was accepted.
        assertEquals("❌ " + VideoUtils.notFoundMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchingWithoutTheFirstVideoIsRefused() {
        VideoMergeActivity a = Robolectric.setupActivity(VideoMergeActivity.class);
        // Without videoAPath the launch button shows a toast and starts nothing.
        button(a, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Veuillez sélectionner au moins la première vidéo (1️⃣)", ShadowToast.getTextOfLatestToast());
        assertNull(a.videoAPath);
    }
}
