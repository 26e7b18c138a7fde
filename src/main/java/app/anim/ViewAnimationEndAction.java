/*
 * At the end of the viewer's swipe animation, shows the status media at the viewer's position,
 * then animates the layout back to full opacity and size. A video reuses the shared players array:
 * the previous player in players[0] is released and a new looping player is stored there, so the
 * next run can release it. Otherwise, or when the video surface is not ready, the media loads as
 * an image with a blurred copy behind it.
 */
package app.anim;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import app.imaging.ActivityUtils;
import app.status.ui.StatusGridAdapter;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * End of the saved-statuses viewer's swipe animation (kind 4): shows the status now at the
 * viewer's position (a video restarts in the player, an image and its blurred copy reload), then
 * the view comes back.
 */
public final class ViewAnimationEndAction implements Runnable {
    public final StatusGridAdapter adapter;
    public final boolean isVideo;
    public final View layout;
    public final MediaPlayer[] players;
    public final Status status;
    public final Object media;
    public final int kind;

    public ViewAnimationEndAction(StatusGridAdapter adapter, boolean isVideo, View layout, MediaPlayer[] players,
                                  Status status, Object media, int kind) {
        this.adapter = adapter;
        this.isVideo = isVideo;
        this.layout = layout;
        this.players = players;
        this.status = status;
        this.media = media;
        this.kind = kind;
    }

    @Override
    public void run() {
        Context context = adapter.context;
        TextureView video = layout.findViewById(R.id.video_full);
        // The image branch also runs when isVideo is true but the TextureView is missing or its
        // surface is not yet available.
        if (isVideo && video != null && video.isAvailable()) {
            if (players[0] != null) players[0].release();
            MediaPlayer player = new MediaPlayer();
            players[0] = player;
            try {
                // media must be a Uri or a File; any other type throws ClassCastException, which
                // the catch below reports.
                if (media instanceof Uri) player.setDataSource(context, (Uri) media);
                else player.setDataSource(((File) media).getAbsolutePath());
                Surface surface = new Surface(video.getSurfaceTexture());
                player.setSurface(surface);
                surface.release();
                player.setLooping(true);
                // Playback starts only once the asynchronous prepare completes, so the UI thread
                // does not wait for decoding.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (Exception e) {
                // On failure players[0] still holds the new, unstarted player, so the next run
                // releases it.
                app.main.BugReporter.report("viewer.play", e);
            }
        } else {
            ImageView image = layout.findViewById(R.id.img);
            if (image != null) Glide.with(context).load(media).into(image);
            ActivityUtils.loadBlurredBackground(context, layout.findViewById(R.id.imgBlurBackground), media);
        }
        // Runs on every path, including a failed video setup, so the view always returns to alpha
        // 1 and scale 1 within 120 ms.
        layout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(120L).start();
    }
}
