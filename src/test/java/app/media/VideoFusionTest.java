/*
 * Tests video fusion, which takes its inputs from MainActivity's static paths and merge flag, and
 * the folder of exported merges. waitFor lets the background work finish by alternating short
 * sleeps with advancing the main looper. videos creates tiny inputs, and click taps a view found
 * by its label. The tests check several outcomes: a missing second input ends the merge with its
 * toast and stops the keep-alive service; the sound-only choice logs mode 3; two- and three-video
 * runs reach the reader stage; VideosFragment2 lists only the two exported mp4 files.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import app.main.VideoUtils;
import app.ui.SheetDialog;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.Utils.MergeKeepAliveService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Magic fusion of picked status videos, and the folder of merged videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFusionTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Waits for up to 100 rounds, each a 50 ms sleep plus a 50 ms clock advance, then returns
        // quietly; a timeout only shows up in the assertions that follow.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Picked status videos of 16 bytes; the third slot stays null below three. */
    private static String[] videos(MainActivity activity, int count) throws Exception {
        // The array always has three slots, so with a count of two the third slot stays null and
        // becomes a null outputPath.
        String[] paths = new String[3];
        for (int i = 0; i < count; i++) {
            File video = new File(activity.getCacheDir(), "son" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[16]);
            }
            paths[i] = video.getAbsolutePath();
        }
        return paths;
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text matches, and throws if none does; the looper is then
        // idled so the click's posted work runs.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissingSecondVideoEndsTheFusionWithItsMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File first = new File(activity.getCacheDir(), "v1.mp4");
        try (FileOutputStream out = new FileOutputStream(first)) {
            out.write(new byte[16]);
        }
        MainActivity.firstVideoPath = first.getAbsolutePath();
        MainActivity.secondVideoPath = new File(activity.getCacheDir(), "absente.mp4").getAbsolutePath();
        // A null third path makes this a two-video merge.
        MainActivity.outputPath = null;
        RadioButton both = new RadioButton(activity);
        both.setChecked(true);
        ShadowToast.reset();
        // Calling onClick directly starts the merge without going through the sheet's buttons.
        new DialogClickListener(activity, both, new RadioButton(activity), new boolean[1], new SheetDialog(activity))
                .onClick(null);
        // The merge first starts MergeKeepAliveService.
        assertEquals(MergeKeepAliveService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fichiers vidéo introuvables.", ShadowToast.getTextOfLatestToast());
        // After the failure the merge flag is cleared, the service is stopped, and no notification
        // remains posted.
        assertFalse(MainActivity.isMergeInProgress);
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void soundOnlyChoiceMergesInTheSoundOnlyMode() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] paths = videos(activity, 2);
        MainActivity.firstVideoPath = paths[0];
        MainActivity.secondVideoPath = paths[1];
        MainActivity.outputPath = null;
        activity.showFormatDialog();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(sheet, "Son seulement");
        click(sheet, "Lancer la fusion");
        waitFor(() -> !MainActivity.isMergeInProgress);
        boolean soundOnly = false;
        // Sound-only mode is detected from the MIFI_MERGE log, by a message containing
        // "qualité=3".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MIFI_MERGE")) soundOnly |= item.msg.contains("qualité=3");
        assertTrue("the merge ran in mode 3 (sound only, .m4a)", soundOnly);
    }

    @Test
    public void twoAndThreeVideoFusionsGetPastTheirComposition() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int count = 2; count <= 3; count++) {
            String[] paths = videos(activity, count);
            MainActivity.firstVideoPath = paths[0];
            MainActivity.secondVideoPath = paths[1];
            // paths[2] is null on the first pass and a third file on the second, covering both the
            // two-video and the three-video composition.
            MainActivity.outputPath = paths[2];
            // The toast is reset on each pass so the assertion reads only this run's message.
            ShadowToast.reset();
            activity.showFormatDialog();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lancer la fusion");
            waitFor(() -> !MainActivity.isMergeInProgress);
            // The transformer's readers refuse the 16-byte files: the composition was accepted.
            assertEquals(VideoUtils.notFoundMessage, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mergedVideosFolderListsTheExports() throws Exception {
        // The exports folder is under the public DCIM directory; the .txt file is there to show
        // that only the mp4 exports are counted.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MifiStatut_Export");
        dir.mkdirs();
        for (String name : new String[]{"mifistatut_1.mp4", "mifistatut_2.mp4", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(1);
            }
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideosFragment2 f = new VideosFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The fragment fills items asynchronously, so the test waits until both exports appear and
        // then checks that the adapter agrees.
        waitFor(() -> f.items.size() == 2);
        assertEquals(2, f.items.size());
        assertEquals(2, f.adapter.getItemCount());
    }
}
