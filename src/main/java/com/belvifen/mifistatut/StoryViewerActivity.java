/*
 * Shows a sequence of media passed as intent extras, one at a time, with one progress bar per
 * item. showItem is the single entry point for each item. It resets the bars, cancels the pending
 * ticker, bumps playToken and releases any player. Videos then start through VideoPlayRunnable
 * once the TextureView has a surface, while images load with Glide and post a StoryProgressTicker
 * on the main-thread handler. advance steps forward and finishes the activity after the last item,
 * and the lifecycle callbacks pause and resume the shared MediaPlayer.
 */
package com.belvifen.mifistatut;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callbacks.StoryProgressTicker;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;
import app.main.MediaPartUtils;

import app.media.VideoSurfaceListener;

import app.player.ui.ActionListener;

import gestures.StoryTapListener;

import playback.VideoPlayRunnable;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StoryViewerActivity extends AppCompatActivity {

    public static final int ZERO = 0;

    public ImageView imageView;
    public TextureView videoView;
    public TextView partLabel;
    public TextView captionView;
    public LinearLayout progressContainer;
    public View leftTapZone, rightTapZone;

    public ArrayList<String> mediaList = new ArrayList<>();
    public int currentIndex = 0;
    /**
     * Bound to the main looper, so posted tickers run on the UI thread and can touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public StoryProgressTicker advanceTask;
    public final ArrayList<ProgressBar> progressBars = new ArrayList<>();

    public long elapsedTime = 0L;
    public boolean paused = false;
    public MediaPlayer mediaPlayer;
    public Surface videoSurface;
    /**
     * Incremented on every showItem and in onDestroy. Its current value is captured and handed to
     * each VideoPlayRunnable.
     */
    public int playToken = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_viewer);

        imageView = findViewById(R.id.storyImageView);
        videoView = findViewById(R.id.storyVideoView);
        partLabel = findViewById(R.id.tvPart);
        captionView = findViewById(R.id.tvCaption);
        String caption = (getIntent() != null) ? getIntent().getStringExtra("CAPTION") : null;
        if (caption != null && !caption.trim().isEmpty()) {
            captionView.setText(caption.trim());
            captionView.setVisibility(View.VISIBLE);
        }
        progressContainer = findViewById(R.id.progressContainer);
        leftTapZone = findViewById(R.id.clickLeft);
        rightTapZone = findViewById(R.id.clickRight);

        if (getIntent() != null && getIntent().hasExtra("MEDIA_LIST")) {
            // getStringArrayListExtra may return null, which the empty check below turns into
            // finish().
            mediaList = getIntent().getStringArrayListExtra("MEDIA_LIST");
        }
        if (getIntent() != null && getIntent().hasExtra("START_INDEX")) {
            // An out-of-range start index is not clamped; showItem finishes the activity instead.
            currentIndex = getIntent().getIntExtra("START_INDEX", ZERO);
        }

        if (mediaList == null || mediaList.isEmpty()) {
            finish();
            return;
        }

        // Each bar has width 0 and weight 1 out of a sum equal to the item count, so all bars
        // share the width equally.
        progressContainer.setWeightSum(mediaList.size());
        for (int i = ZERO; i < mediaList.size(); i++) {
            ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    ZERO, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(4, ZERO, 4, ZERO);
            pb.setLayoutParams(params);
            pb.setMax(100);
            pb.setProgress(ZERO);
            progressContainer.addView(pb);
            progressBars.add(pb);
        }

        // One listener instance serves both tap zones.
        StoryTapListener tapListener = new StoryTapListener(1, this);
        leftTapZone.setOnTouchListener(tapListener);
        rightTapZone.setOnTouchListener(tapListener);

        if (getIntent().getBooleanExtra("SHOW_SHARE", false)) {
            android.view.ViewGroup mainContainer = findViewById(android.R.id.content);
            // The share button is added only when the content root's first child is a
            // RelativeLayout; otherwise the extra has no effect.
            if (mainContainer != null && mainContainer.getChildCount() != 0
                    && mainContainer.getChildAt(ZERO) instanceof RelativeLayout) {
                RelativeLayout root = (RelativeLayout) mainContainer.getChildAt(ZERO);
                float density = getResources().getDisplayMetrics().density;

                ImageView shareButton = new ImageView(this);
                shareButton.setImageResource(R.drawable.ic_share);
                shareButton.setColorFilter(Color.WHITE);
                shareButton.setBackgroundResource(R.drawable.bg_pill);
                // Sizes are in dp converted by screen density: 10 dp padding, a 44 dp square, 16
                // dp from the end edge and 84 dp from the bottom.
                int padding = (int) (10 * density);
                shareButton.setPadding(padding, padding, padding, padding);
                shareButton.setContentDescription("Envoyer");

                int size = (int) (44 * density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMargins(0, 0, (int) (16 * density), (int) (84 * density));

                shareButton.setOnClickListener(new ActionListener(14, this));
                root.addView(shareButton, params);
            }
        }

        showItem(currentIndex);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Bumping the token and removing the ticker before release keeps a captured token from
        // matching the current one and stops pending callbacks from running after teardown.
        playToken++;
        if (advanceTask != null) {
            handler.removeCallbacks(advanceTask);
        }
        releasePlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        try {
            // The player is restarted only while the video view is showing, so an image item does
            // not resume a stale player.
            if (mediaPlayer != null && videoView.getVisibility() == View.VISIBLE
                    && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception ignored) {
        }
    }

    public final void advance() {
        // On the last index this ends the viewer instead of wrapping around.
        if (currentIndex < mediaList.size() - 1) {
            showItem(++currentIndex);
        } else {
            finish();
        }
    }

    public final void showItem(int index) {
        if (index < ZERO || index >= mediaList.size()) {
            finish();
            return;
        }

        for (int i = ZERO; i < progressBars.size(); i++) {
            // Items before index are drawn complete and the current and later ones empty. For
            // example, index 2 of 4 gives 100, 100, 0, 0.
            progressBars.get(i).setProgress(i < index ? 100 : ZERO);
        }
        elapsedTime = ZERO;
        paused = false;

        String uriStr = mediaList.get(index);
        String lowerUri = uriStr.toLowerCase();
        // A case-insensitive test: a URI ending in .mp4, or any URI containing "video" such as a
        // media-store video path, takes the video branch.
        boolean isVideo = lowerUri.endsWith(".mp4") || lowerUri.contains("video");

        if (advanceTask != null) {
            handler.removeCallbacks(advanceTask);
        }
        playToken++;
        // Any previous player is torn down before the new item so two sources never share the
        // surface.
        releasePlayer();

        int[] parts = MediaPartUtils.parsePartNumbers(uriStr);
        if (parts != null) {
            partLabel.setText(Strings.translate("Partie ") + MediaPartUtils.formatPartLabel(parts));
            partLabel.setVisibility(View.VISIBLE);
        } else {
            partLabel.setVisibility(View.GONE);
        }

        if (isVideo) {
            imageView.setVisibility(View.GONE);
            final int token = playToken;
            videoView.setVisibility(View.VISIBLE);
            Runnable startPlayback = new VideoPlayRunnable(StoryViewerActivity.this, token,
                    uriStr, 12);
            // If the TextureView already has a surface, playback starts at once; otherwise it is
            // deferred until the surface listener fires.
            if (videoView.isAvailable()) {
                startPlayback.run();
            } else {
                videoView.setSurfaceTextureListener(new VideoSurfaceListener(this, 4, startPlayback));
            }
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(uriStr).into(imageView);

            if (advanceTask != null) {
                handler.removeCallbacks(advanceTask);
            }
            // Images get a StoryProgressTicker with 5000L, posted at once. Video items post no
            // ticker here.
            advanceTask = new StoryProgressTicker(this, 5000L);
            handler.post(advanceTask);
        }
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            try {
                videoSurface.release();
            } catch (Exception ignored) {
            }
            videoSurface = null;
        }
    }
}
