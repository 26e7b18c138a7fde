/*
 * Checks, end to end, that tapping a video tile opens the player dialog. It places a one-hour-old
 * 20000-byte clip in a private folder, registers it through the direct-path preference and gives
 * ShadowMediaPlayer its media info. Then it hosts VideosFragment in a 1080x1920 frame, waits for
 * the asynchronous scan and taps the first thumbnail. It drives the dialog's TextureView by hand
 * and checks that the adapter's player has started on the clip. Finally it picks the 2x chip and
 * closes the dialog.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** A tap on a video tile opens the full-screen player; speed chips and close. */
@RunWith(RobolectricTestRunner.class)
public class TabsVideoViewerTest {

    @Test
    public void videoTileOpensThePlayerAtTheChosenSpeed() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "statuses");   // not WhatsAppPaths' search folders, which outlive the test
        File clip = TabsStatusFolders.write(dir, "v.mp4", 20000, 3600000L);
        TabsStatusFolders.useDirectPath(ctx, dir);
        // Without registered media info, ShadowMediaPlayer cannot prepare this data source; here
        // it gets a 3000 ms duration and a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        org.robolectric.android.controller.ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the AppCompat activity is created with the app's theme.
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = c.setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        activity.setContentView(box, new FrameLayout.LayoutParams(1080, 1920));
        VideosFragment f = new VideosFragment();
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commitNow();
        // The fragment loads statuses off the main thread, so the loop alternates idling the main
        // looper with short sleeps, up to 200 rounds, until the list is filled.
        for (int i = 0; i < 200 && f.statuses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        RecyclerView list = f.getView().findViewById(R.id.recyclerViewVideo);
        // An explicit measure and layout makes the RecyclerView bind its children; without it,
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ivThumbnail).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Child positions inside the player frame are part of what the test relies on: 0 is the
        // TextureView, 2 is the close control and 6 is the speed row.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        TextureView texture = (TextureView) frame.getChildAt(0);
        // Robolectric creates no real surface, so the listener is called directly to start player
        // setup.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // fade-out, then the player is set up and prepared
        MediaPlayer player = f.adapter.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player).getDataSource());

        LinearLayout speeds = (LinearLayout) frame.getChildAt(6);
        TextView twoX = (TextView) speeds.getChildAt(3);
        assertEquals("2x", twoX.getText().toString());
        twoX.performClick();
        // The selected chip gets black text and a white (-1) background.
        assertEquals(0xFF000000, twoX.getCurrentTextColor());                          // 2x highlighted
        assertEquals(-1, ((GradientDrawable) twoX.getBackground()).getColor().getDefaultColor());
        // The 1x chip at index 1 returns to white text once 2x is chosen.
        assertEquals(-1, ((TextView) speeds.getChildAt(1)).getCurrentTextColor());     // 1x no longer
        frame.getChildAt(2).performClick();                                             // close
        assertFalse(dialog.isShowing());
    }
}
