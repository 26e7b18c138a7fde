/*
 * Robolectric tests of StoryViewerActivity, launched through open with a media list, a start index
 * and a padded caption. Timing is driven by idling the paused main looper, so the progress ticks
 * and the advance to the next item happen in simulated time. Each test reads the viewer's exposed
 * fields (index, part label, views) to check the image timing, a cut video's part label, going
 * back with the left tap zone, and closing when the list is empty.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The story viewer plays a folder's media one after another with a bar per item. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewerActivityTest {

    private static StoryViewerActivity open(int start, String... media) {
        // The caption has spaces around it; the first test expects the viewer to show it trimmed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryViewerActivity.class)
                .putStringArrayListExtra("MEDIA_LIST", new ArrayList<>(Arrays.asList(media)))
                .putExtra("START_INDEX", start)
                .putExtra("CAPTION", "  Bonne journée ");
        return Robolectric.buildActivity(StoryViewerActivity.class, intent).setup().get();
    }

    @Test
    public void imagesAdvanceEveryFiveSecondsThenTheViewerCloses() {
        StoryViewerActivity a = open(0, "/data/a.jpg", "/data/b.jpg");
        LinearLayout bars = a.findViewById(R.id.progressContainer);
        assertEquals(2, bars.getChildCount());
        assertEquals("Bonne journée", a.captionView.getText().toString());
        // The first tick runs at once, so 2450 ms hold 50 ticks of 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2450));
        assertEquals(50, ((ProgressBar) bars.getChildAt(0)).getProgress());
        // 2450 + 2600 = 5050 ms passes the five-second image time, so the viewer should be on
        // index 1 with the first bar full at 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(1, a.currentIndex);
        assertEquals(100, ((ProgressBar) bars.getChildAt(0)).getProgress());
        // Six more seconds finish the second and last image, after which the viewer is expected to
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCutPartShowsItsNumberAndTheLeftZoneGoesBack() {
        // Starts on the second item, whose name holds part2of3, which is expected to become the
        // label Partie 2/3 and to play in the video view.
        StoryViewerActivity a = open(1, "/data/x.jpg", "/data/mifi_cut_1_part2of3.mp4");
        assertEquals(View.VISIBLE, a.partLabel.getVisibility());
        assertEquals("Partie 2/3", a.partLabel.getText().toString());
        assertEquals(View.VISIBLE, a.videoView.getVisibility());
        // A down then up at (1, 1) inside the left zone counts as a tap and goes back to index 0,
        // an image with no part label.
        a.leftTapZone.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.leftTapZone.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, a.currentIndex);
        assertEquals(View.GONE, a.partLabel.getVisibility());
        assertEquals(View.VISIBLE, a.imageView.getVisibility());
    }

    @Test
    public void anEmptyListClosesTheViewer() {
        // With no media at all the viewer is expected to finish during setup.
        StoryViewerActivity a = open(0);
        assertTrue(a.isFinishing());
    }
}
