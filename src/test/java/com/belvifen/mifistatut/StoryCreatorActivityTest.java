/*
 * Robolectric tests of StoryCreatorActivity that pick media through a recorded open-document
 * intent and then check the framed image, the story path, the BugReporter log, the DCIM export and
 * the loading state. pick and photo build the input each test needs, and every test waits on toast
 * or selection state because the work finishes off the main thread. The story export test writes
 * the output file itself before clicking export, since no encoder is available here to produce it.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.media3.transformer.ExportException;

import app.main.BugReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picked images are framed to the story size, then joined by Media3 (under Robolectric its
 * transformer stops for want of an encoder), and the story video is exported to DCIM/MifiStatut_Export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryCreatorActivityTest {

    /**
     * Clicks the pick button, takes the ACTION_OPEN_DOCUMENT intent the shadow recorded and
     * answers it with RESULT_OK, passing the URI in ClipData and not through setData.
     */
    private static void pick(StoryCreatorActivity activity, Uri uri) {
        activity.findViewById(R.id.btnPickMedia).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Intent data = new Intent();
        // The clip label is empty; only the URI item matters to the activity.
        data.setClipData(ClipData.newRawUri("", uri));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
    }

    private static Uri photo(StoryCreatorActivity activity) throws Exception {
        // A 40 × 20 landscape bitmap, so framing it to the 720 × 1280 portrait size has to change
        // both dimensions.
        File image = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(image);
    }

    @Test
    public void storyVideoGetsPastItsComposition() throws Exception {
        StoryCreatorActivity activity = Robolectric.setupActivity(StoryCreatorActivity.class);
        // Set before the pick because this test reads what BugReporter logs under its tag.
        BugReporter.appContext = activity.getApplicationContext();
        pick(activity, photo(activity));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The host has no encoder: the error reported is the transformer's, not the composition's.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("BugReporter");
        // Only the newest report is checked: it must carry Media3's ExportException, showing the
        // failure came after the composition step.
        assertTrue(reports.get(reports.size() - 1).throwable instanceof ExportException);
    }

    @Test
    public void framesPickedImageAndExportsStory() throws Exception {
        StoryCreatorActivity activity = Robolectric.setupActivity(StoryCreatorActivity.class);
        pick(activity, photo(activity));
        // The transformer answers first (the host cannot encode the story).
        waitFor(() -> activity.selectedPath != null && ShadowToast.getLatestToast() != null);

        assertEquals(1, activity.selectedMedia.size());
        // The story file name ends in a millisecond-style number, hence the digit pattern.
        assertTrue(activity.selectedPath.matches(".*/story_ready_\\d+\\.mp4"));
        // Index 0 is the first and only picked item; the framed copy goes to the cache directory
        // with this prefix.
        File[] framed = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("media_img_0_"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the width and height, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(framed[0].getPath(), bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(1280, bounds.outHeight);

        // The story the composition writes, made here: export copies it to the gallery.
        Files.write(new File(activity.selectedPath).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        activity.exportButton.performClick();
        waitFor(activity::isFinishing);
        // The export is expected to add exactly one file here, named with the mifistatut_story_
        // prefix and a numeric suffix.
        File[] exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MifiStatut_Export").listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().matches("mifistatut_story_\\d+\\.mp4"));
        assertEquals("🎉 Vidéo enregistrée !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableImageClearsTheSelection() throws Exception {
        StoryCreatorActivity activity = Robolectric.setupActivity(StoryCreatorActivity.class);
        File broken = new File(activity.getFilesDir(), "broken.jpg");
        // Three bytes that no image decoder accepts.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});

        pick(activity, Uri.fromFile(broken));
        waitFor(() -> activity.selectedMedia.isEmpty());

        assertTrue(activity.selectedMedia.isEmpty());
        // On failure the selection is cleared, the loading overlay is hidden and a toast is shown.
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertTrue(ShadowToast.getLatestToast() != null);
    }
}
