/*
 * Reacts when a TextureView's surface becomes available. Kinds 0 and 2 build a MediaPlayer on that
 * surface for the File held in data and store it in slot 0 of a MediaPlayer array owned by a
 * VideoHolder or a HiddenFileViewer. Every other kind simply runs data as a Runnable. Playback
 * set-up finishes asynchronously through prepareAsync and a MediaPreparedListener, and errors are
 * sent to BugReporter and shown as a toast. The remaining surface callbacks do nothing.
 */
package app.media;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import app.callbacks.HiddenFileViewer;
import app.internal.VideoHolder;
import app.main.BugReporter;
import app.main.Strings;
import app.status.ui.MediaPreparedListener;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final int kind;
    public final Object target;
    public final Object data;

    /**
     * data is a File for kinds 0 and 2 and a Runnable for the rest. target is a VideoHolder for
     * kind 0 and a HiddenFileViewer for kind 2.
     */
    public VideoSurfaceListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Object owner = this.target;
        Object payload = this.data;
        switch (kind) {
            case 0:
                // The new player goes into slot 0 of the holder's array, releasing and replacing any
                // earlier player there.
                try {
                    if (((MediaPlayer[]) ((VideoHolder) owner).players)[0] != null) {
                        ((MediaPlayer[]) ((VideoHolder) owner).players)[0].release();
                    }
                    ((MediaPlayer[]) ((VideoHolder) owner).players)[0] = new MediaPlayer();
                    Surface surface = new Surface(surfaceTexture);
                    ((MediaPlayer[]) ((VideoHolder) owner).players)[0].setSurface(surface);
                    surface.release();
                    ((MediaPlayer[]) ((VideoHolder) owner).players)[0].setDataSource(((File) payload).getAbsolutePath());
                    ((MediaPlayer[]) ((VideoHolder) owner).players)[0].prepareAsync();
                    ((MediaPlayer[]) ((VideoHolder) owner).players)[0].setOnPreparedListener(new MediaPreparedListener(2));
                    break;
                } catch (Exception error) {
                    // On failure a partly built player is released and the slot set to null, so no
                    // half-built player stays in the holder.
                    if (((MediaPlayer[]) ((VideoHolder) owner).players)[0] != null) {
                        ((MediaPlayer[]) ((VideoHolder) owner).players)[0].release();
                        ((MediaPlayer[]) ((VideoHolder) owner).players)[0] = null;
                    }
                    BugReporter.report("hidden.play", error);
                    // The toast uses the activity of the holder's fragment, so that fragment must
                    // be a HiddenFilesFragment.
                    Toast.makeText(((HiddenFilesFragment) ((VideoHolder) owner).fragment).getActivity(), Strings.localize("Cette vidéo ne peut pas être lue pour le moment."), 0).show();
                    break;
                }
            // Kinds 1, 3 and any other value run the stored Runnable, so that work starts only
            // once the surface exists.
            case 1:
                ((Runnable) payload).run();
                break;
            case 2:
                try {
                    // Same set-up as kind 0 but on the viewer's player array, with
                    // MediaPreparedListener kind 4 in place of 2.
                    Surface surface = new Surface(surfaceTexture);
                    ((MediaPlayer[]) ((HiddenFileViewer) owner).player)[0] = new MediaPlayer();
                    ((MediaPlayer[]) ((HiddenFileViewer) owner).player)[0].setSurface(surface);
                    surface.release();
                    ((MediaPlayer[]) ((HiddenFileViewer) owner).player)[0].setDataSource(((File) payload).getAbsolutePath());
                    ((MediaPlayer[]) ((HiddenFileViewer) owner).player)[0].prepareAsync();
                    ((MediaPlayer[]) ((HiddenFileViewer) owner).player)[0].setOnPreparedListener(new MediaPreparedListener(4));
                    break;
                } catch (Exception error) {
                    // Errors are reported and then shown through the viewer's HiddenFilesActivity.
                    HiddenFilesActivity hiddenFilesActivity = (HiddenFilesActivity) ((HiddenFileViewer) owner).activity;
                    int activityFlag = HiddenFilesActivity.NO_FLAG;
                    hiddenFilesActivity.getClass();
                    BugReporter.report("hidden.play", error);
                    Toast.makeText(hiddenFilesActivity, Strings.localize("Cette vidéo ne peut pas être lue pour le moment."), 0).show();
                    break;
                }
            case 3:
                ((Runnable) payload).run();
                break;
            default:
                ((Runnable) payload).run();
                break;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
