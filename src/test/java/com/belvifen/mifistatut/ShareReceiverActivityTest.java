/*
 * Feeds ShareReceiverActivity a send intent and checks what it writes through the content
 * resolver. The first test shares a small JPEG given by a file URI. It maps the MediaStore row the
 * insert is expected to create to an in-memory stream and pumps the main looper until the activity
 * finishes. Then it checks the toast, the inserted columns, and that the stream holds exactly the
 * file's bytes. The second test sends text only and expects the activity to finish at once with a
 * refusal toast.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Media shared to the app is saved in DCIM/MifiStatut through MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverActivityTest {

    @Test
    public void savesSharedImageInDcim() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Robolectric has no MediaStore: its resolver records the insert and hands out row 1.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), saved);
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));

        ShareReceiverActivity activity = Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
        // At most 100 rounds of 20 ms, about two seconds: the sleep gives the background copy time
        // to run, and the idle lets its main-thread completion finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals("✓ 1 fichier(s) enregistré(s) dans DCIM/MifiStatut", ShadowToast.getTextOfLatestToast());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/MifiStatut", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The display name follows IMG_, then groups of 8, 6, 3 and 4 digits, then .jpg.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}_\\d{3}_\\d{4}\\.jpg"));
        // The saved stream must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), saved.toByteArray());
    }

    @Test
    public void shareWithoutStreamIsRefused() {
        ShareReceiverActivity activity = Robolectric.buildActivity(ShareReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "bonjour")).setup().get();
        // Finishing right after setup, with no waiting, shows the refusal happens before any
        // background work.
        assertTrue(activity.isFinishing());
        assertEquals("Aucun fichier reçu", ShadowToast.getTextOfLatestToast());
    }
}
