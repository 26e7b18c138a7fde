/*
 * Reacts to a TextureView's surface in one of two modes. Mode 0 treats slots as a MediaPlayer
 * array and payload as a Status: once the surface exists, it attaches the player, sets its data
 * source and prepares it asynchronously. Any other mode treats slots as a SurfaceTexture array and
 * payload as a Runnable array: it stores the texture and runs the first runnable, and it clears
 * the slot when the texture is destroyed.
 */
package app.status.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.documentfile.provider.DocumentFile;

import com.belvifen.mifistatut.Models.Status;

import java.io.IOException;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    public final int switchingField;
    public final RecyclerView.Adapter adapter;
    public final Object[] slots;
    public final Object payload;

    public PreviewSurfaceListener(RecyclerView.Adapter adapter, Object[] objArr, Object obj, int i) {
        this.switchingField = i;
        this.adapter = adapter;
        this.slots = objArr;
        this.payload = obj;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        int i3 = this.switchingField;
        Object[] objArr = this.slots;
        Object obj2 = this.payload;
        switch (i3) {
            case 0:
                try {
                    Surface surface = new Surface(surfaceTexture);
                    ((MediaPlayer[]) objArr)[0].setSurface(surface);
                    surface.release();
                    // API-30 statuses are opened by content Uri with the grid adapter's context,
                    // and others by absolute file path.
                    if (((Status) obj2).isApi30()) {
                        ((MediaPlayer[]) objArr)[0].setDataSource(((StatusGridAdapter) this.adapter).context, ((Status) obj2).getDocumentFile().getUri());
                    } else {
                        ((MediaPlayer[]) objArr)[0].setDataSource(((Status) obj2).getFile().getAbsolutePath());
                    }
                    ((MediaPlayer[]) objArr)[0].prepareAsync();
                    ((MediaPlayer[]) objArr)[0].setOnPreparedListener(new MediaPreparedListener(1));
                    return;
                } catch (IOException e) {
                    // An IOException from setDataSource is only printed, so prepareAsync is never
                    // reached for that player.
                    e.printStackTrace();
                    return;
                }
            // The texture is stored before the runnable runs, so the runnable can read it from the
            // same slot.
            default:
                ((SurfaceTexture[]) objArr)[0] = surfaceTexture;
                ((Runnable[]) obj2)[0].run();
                return;
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true in both modes lets the TextureView release the SurfaceTexture itself.
        switch (this.switchingField) {
            case 0:
                return true;
            default:
                ((SurfaceTexture[]) this.slots)[0] = null;
                return true;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
