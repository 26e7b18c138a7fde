/*
 * Runnable that builds a looping MediaPlayer for one status and stores it in a shared one-slot
 * array and on the owning StatusAdapter. It attaches the player to the texture's surface when one
 * exists. It reads the media either through a content-resolver descriptor (API 30 path with a
 * DocumentFile) or from a plain File path. It then prepares the player asynchronously and hands
 * playback start to PreparedStartListener along with the volume, mute and progress holders. Any
 * exception during setup restores the texture view's alpha so the view is not left faded.
 */
package app.status.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.belvifen.mifistatut.Models.Status;

public final class MediaPlayerSetupTask implements Runnable {

    public final StatusAdapter owner;
    /**
     * The array fields are one-element holders shared with other listeners. Writing slot 0 here is
     * how the player becomes visible to, for example, PlayerDismissListener, which later releases
     * and clears it.
     */
    public final MediaPlayer[] mediaPlayers;
    public final SurfaceTexture[] surfaces;
    public final Status status;
    public final float[] defaultVols;
    public final boolean[] defaultMuted;
    public final TextureView textureView;
    public final android.os.Handler handler;
    public final Runnable[] progressRunnables;

    public MediaPlayerSetupTask(StatusAdapter owner,
                                MediaPlayer[] mediaPlayers,
                                SurfaceTexture[] surfaces,
                                Status status,
                                float[] defaultVols,
                                boolean[] defaultMuted,
                                TextureView textureView,
                                Handler handler,
                                Runnable[] progressRunnables) {
        this.owner = owner;
        this.mediaPlayers = mediaPlayers;
        this.surfaces = surfaces;
        this.status = status;
        this.defaultVols = defaultVols;
        this.defaultMuted = defaultMuted;
        this.textureView = textureView;
        this.handler = handler;
        this.progressRunnables = progressRunnables;
    }

    @Override
    public void run() {
        MediaPlayer[] playerHolder = this.mediaPlayers;
        SurfaceTexture[] textureHolder = this.surfaces;
        Status streamStatus = this.status;
        float[] volumeHolder = this.defaultVols;
        boolean[] muteHolder = this.defaultMuted;
        TextureView textureSurface = this.textureView;
        android.os.Handler progressHandler = this.handler;
        Runnable[] progressHolder = this.progressRunnables;
        StatusAdapter adapter = this.owner;

        try {
            MediaPlayer mp = new MediaPlayer();
            playerHolder[0] = mp;
            // The owner keeps the same instance, so code that reads adapter.mediaPlayer and code
            // that reads playerHolder[0] act on one player.
            adapter.mediaPlayer = playerHolder[0];

            // With no SurfaceTexture yet, the player gets no video output and only the data source
            // and audio are set up.
            if (textureHolder[0] != null) {
                Surface videoSurface = new Surface(textureHolder[0]);
                playerHolder[0].setSurface(videoSurface);
                videoSurface.release();
            }

            // Used only when the status is flagged API 30 and has a DocumentFile. Otherwise the
            // File branch is tried, and if neither source exists no data source is set.
            if (streamStatus.isApi30() && streamStatus.getDocumentFile() != null) {

                android.content.res.AssetFileDescriptor afd =
                        adapter.context.getContentResolver().openAssetFileDescriptor(
                                streamStatus.getDocumentFile().getUri(),
                                "r"
                        );

                if (afd != null) {
                    try {
                        playerHolder[0].setDataSource(
                                afd.getFileDescriptor(),
                                afd.getStartOffset(),
                                afd.getLength()
                        );
                    } finally {
                        // Closed in finally so the descriptor is released even when setDataSource
                        // throws. The exception then still reaches the outer catch.
                        afd.close();
                    }
                }

            } else if (streamStatus.getFile() != null) {

                playerHolder[0].setDataSource(streamStatus.getFile().getAbsolutePath());

            }

            playerHolder[0].setLooping(true);
            // If no data source was set above, this call fails and control drops to the catch
            // block.
            playerHolder[0].prepareAsync();
            playerHolder[0].setOnPreparedListener(new PreparedStartListener(adapter, volumeHolder, muteHolder, textureSurface, progressHandler, progressHolder));

        } catch (Exception e) {
            // Setup failure brings the texture back to full opacity over 120 ms instead of leaving
            // it in whatever faded state it had.
            textureSurface.animate().alpha(1f).setDuration(120).start();
        }
    }
}
