/*
 * A Runnable whose kind selects one of several UI tasks over loosely typed fields. Kind 0 closes
 * an open submenu and performs a submenu item's action on a menu. Kind 1 fills a Rect with a
 * view's on-screen bounds. Kinds 2 and 3 poll a MediaPlayer held in a one-element array, map its
 * position onto a 0–1000 SeekBar scale, and repost themselves through a Handler. Other kinds
 * release the current player and start preparing the video at the chosen index onto a TextureView
 * surface. The arrays let the index and player be shared and replaced across runs.
 */
package app.popup;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentTransitionImpl;

import app.media.VideosFragment2;
import app.status.ui.MediaPreparedListener;

import java.io.File;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the task in run(); host is read only by the default kind.
     */
    public final int kind;
    public final Object host;
    public final Object state;
    public final Object view;
    public final Object extra;

    public TaskRunnable(Object host, Object state, Object view, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.state = state;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // state is the open submenu's menu (appcompat's CascadingMenuInfo.menu). The popup's
                // flag that closes it at once is not public, so it closes the usual way.
                MenuBuilder entry = (MenuBuilder) state;
                // A null state means no submenu is open, so only the item action runs.
                if (entry != null) {
                    entry.close(false);
                }
                MenuItem itemData = (MenuItem) view;
                // A disabled item, or one without a submenu, is left alone after the close.
                if (itemData.isEnabled() && itemData.hasSubMenu()) {
                    ((MenuBuilder) extra).performItemAction(itemData, null, 4);
                }
                break;
            case 1:
                FragmentTransitionImpl fragmentHelper = (FragmentTransitionImpl) state;
                View targetView = (View) this.view;
                Rect rect = (Rect) extra;
                // getClass() throws NullPointerException when no helper was passed, before the
                // rect is touched.
                fragmentHelper.getClass();
                // getBoundsOnScreen is protected: the view's bounds on screen, set with public calls.
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                // For a 200x100 view at screen position (40, 60), the rect becomes (40, 60, 240,
                // 160).
                rect.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
                break;
            case 2:
                MediaPlayer[] mediaPlayers = (MediaPlayer[]) state;
                // Progress updates only while the player is playing, but a null or paused player
                // still reposts below, so polling never stops by itself.
                if (mediaPlayers[0] != null && mediaPlayers[0].isPlaying()) {
                    int duration = mediaPlayers[0].getDuration();

                    // The check guards against dividing by zero. For example, 15000 ms into 60000
                    // ms gives 250 of 1000. The long multiply avoids int overflow once the
                    // position passes about 2,147,483 ms.
                    if (duration > 0) {
                        int current = mediaPlayers[0].getCurrentPosition();
                        ((SeekBar) view).setProgress((int) (current * 1000L / duration));
                    }
                }
                ((Handler) extra).postDelayed(this, 500);
                break;
            case 3:
                // Works like kind 2 but every 250 ms. Any exception from the
                // player is ignored, so the loop keeps going.
                try {
                    if (((MediaPlayer[]) state)[0] != null && ((MediaPlayer[]) state)[0].isPlaying()) {
                        int duration = ((MediaPlayer[]) state)[0].getDuration();
                        int playerPosition = ((MediaPlayer[]) state)[0].getCurrentPosition();
                        if (duration > 0) {
                            ((SeekBar) view).setProgress((int) (playerPosition * 1000L / duration));
                        }
                    }
                } catch (Exception e) {

                }
                ((Handler) extra).postDelayed(this, 250);
                break;
            default:
                int[] currentPlayIndex = (int[]) state;
                // An out-of-range index, including a negative one, leaves the current player
                // untouched.
                if (currentPlayIndex[0] >= 0 && currentPlayIndex[0] < ((VideosFragment2) host).items.size()) {
                    File nextVideo = (File) ((VideosFragment2) host).items.get(currentPlayIndex[0]);
                    MediaPlayer[] mediaPlayer = (MediaPlayer[]) view;
                    // The previous player is released and cleared first, so the slot never holds
                    // two players' worth of resources.
                    if (mediaPlayer[0] != null) {
                        mediaPlayer[0].release();
                        mediaPlayer[0] = null;
                    }
                    TextureView videoSurface = (TextureView) extra;
                    // Without an available surface texture, the slot stays null and nothing plays.
                    if (videoSurface != null && videoSurface.isAvailable()) {
                        try {
                            ((MediaPlayer[]) view)[0] = new MediaPlayer();
                            Surface surface = new Surface(((TextureView) extra).getSurfaceTexture());
                            ((MediaPlayer[]) view)[0].setSurface(surface);
                            // The player keeps its own reference to the surface's buffer producer.
                            surface.release();
                            ((MediaPlayer[]) view)[0].setDataSource(nextVideo.getAbsolutePath());
                            ((MediaPlayer[]) view)[0].prepareAsync();
                            ((MediaPlayer[]) view)[0].setOnPreparedListener(new MediaPreparedListener(3));
                        } catch (Exception e) {
                            // Setup failures are logged and not rethrown.
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
}
