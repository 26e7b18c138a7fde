/*
 * Opens a full-screen preview of a status when its grid cell is tapped, or toggles the status's
 * selection while multi-select is active. For videos, the preview builds a seek bar and a row of
 * playback speed buttons over the layout, and a task posted on the main looper keeps the seek bar
 * moving. One-element arrays carry the current adapter position, the MediaPlayer and the playback
 * speed, so the listeners built here all share and change the same values. Closing the preview
 * removes the progress task and releases the player, and a swipe gesture works on the same
 * position array.
 */
package app.status.ui;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.imaging.ActivityUtils;
import app.main.CallbackSlot;
import app.popup.TaskRunnable;
import app.player.BackgroundTask;

import com.bumptech.glide.Glide;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

/**
 * Built per grid cell with the status, whether it is a video, the media to load and the view
 * holder whose position starts the preview.
 */
public final class FullscreenPreviewClickListener implements View.OnClickListener {

    public final StatusGridAdapter holder;
    public final Status status;
    public final boolean isVideo;
    /**
     * Passed unchanged to Glide and to the blurred-background loader when the status is an image.
     */
    public final Object source;
    public final StatusViewHolder3 mediaSource;

    public FullscreenPreviewClickListener(
            StatusGridAdapter holder,
            Status status,
            boolean isVideo,
            Comparable<?> source,
            StatusViewHolder3 mediaSource) {

        this.holder = holder;
        this.status = status;
        this.isVideo = isVideo;
        this.source = source;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void onClick(View view) {

        StatusGridAdapter holder = this.holder;
        Status status = this.status;

        // The preview opens only when neither this adapter nor the activity-wide multi-select flag
        // is active.
        if (!holder.selectionMode && !MainActivity.isMultiSelectMode) {

            Dialog dialog = new Dialog(holder.context,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            // A black root frame sits behind the inflated layout, so the seek bar and speed row
            // can be added as overlays in the same frame.
            FrameLayout rootFrame = new FrameLayout(holder.context);
            rootFrame.setBackgroundColor(Color.BLACK);

            LayoutInflater inflater = LayoutInflater.from(holder.context);

            boolean isVideoFull = isVideo;

            View layout = inflater.inflate(
                    isVideoFull
                            ? R.layout.view_video_full_screen
                            : R.layout.view_image_full_screen,
                    rootFrame,
                    false);

            rootFrame.addView(layout, new FrameLayout.LayoutParams(-1, -1));
            dialog.setContentView(rootFrame);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(-1, -1);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            ImageButton btnClose = layout.findViewById(isVideoFull ? R.id.btnCloseVideo : R.id.btnClose);

            ImageButton btnIslandShare = layout.findViewById(isVideoFull ? R.id.btnIslandShareVideo : R.id.btnIslandShare);

            View wrapperVideoSave = layout.findViewById(isVideoFull ? R.id.wrapperSaveVideo : R.id.wrapperSaveImage);
            // The save control in both layouts is always hidden in this preview.
            if (wrapperVideoSave != null) wrapperVideoSave.setVisibility(View.GONE);

            // The starting adapter position, held in an array so the swipe listener, the
            // background task and the share button all read the same value after it changes.
            int[] playerPosition = {this.mediaSource.getAdapterPosition()};

            // The video layout gets its player here; image previews keep null in the slot.
            MediaPlayer[] playerRef = {isVideoFull ? new MediaPlayer() : null};

            float dismissThreshold = Math.round(
                    24f * holder.context.getResources().getDisplayMetrics().density
            );

            // Kind 1 of the task works with the shared position and player slots.
            BackgroundTask task = new BackgroundTask(holder, playerPosition, layout, playerRef, 1);

            if (isVideoFull) {

                TextureView videoFull =
                        (TextureView) layout.findViewById(R.id.video_full);

                if (videoFull != null) {

                    // The surface listener gets the same player slot and the status, so playback
                    // can start once the texture is available.
                    CallbackSlot.attach(layout, videoFull, playerRef, 14, 14);

                    videoFull.setSurfaceTextureListener(
                            new PreviewSurfaceListener(holder, playerRef, status, 0)
                    );
                }

                Handler uiHandler = new Handler(android.os.Looper.getMainLooper());

                TaskRunnable progressTask = null;
                float[] currentSpeed = {1.0f};
                float dp = holder.context.getResources().getDisplayMetrics().density;
                SeekBar seekBar = new SeekBar(holder.context);

                String waColor = "#FFFFFF";

                seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(waColor)));
                seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(waColor)));
                // A range of 0 to 1000 lets the progress task and the seek listener map positions
                // as fractions of the duration.
                seekBar.setMax(1000);
                FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(-1, -2);
                seekParams.gravity = Gravity.BOTTOM;
                int sidePad = (int) (dp * 20);
                // The bar sits 80 dp above the bottom with 20 dp side margins, above the speed row
                // placed 36 dp up.
                seekParams.setMargins(sidePad, 0, sidePad, (int) (dp * 80));
                seekBar.setLayoutParams(seekParams);
                // The progress task reposts itself through the same handler, which is why the
                // dismiss listener needs the handler as well as the task.
                progressTask = new TaskRunnable(holder, playerRef, seekBar, uiHandler, 2);
                uiHandler.post(progressTask);
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(holder, 0, playerRef));
                rootFrame.addView(seekBar);
                LinearLayout speedLayout = new LinearLayout(holder.context);
                speedLayout.setOrientation(LinearLayout.HORIZONTAL);
                speedLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                FrameLayout.LayoutParams speedLayoutParams = new FrameLayout.LayoutParams(-1, -2);
                speedLayoutParams.gravity = Gravity.BOTTOM;
                speedLayoutParams.setMargins(0, 0, 0, (int) (36 * dp));
                speedLayout.setLayoutParams(speedLayoutParams);
                rootFrame.addView(speedLayout);
                float[] SPEED_OPTIONS = {1.0f, 1.5f, 2.0f, 5.0f};
                TextView[] speedBtns = new TextView[SPEED_OPTIONS.length];

                // Builds one pill per speed. The label drops the decimal for whole values, so 1.0
                // gives "1×" and 1.5 gives "1.5×".
                for (int si = 0; si < SPEED_OPTIONS.length; si++) {

                    float speedVal = SPEED_OPTIONS[si];

                    TextView tvSpeed = new TextView(holder.context);
                    tvSpeed.setText((speedVal == (int) speedVal
                            ? String.valueOf((int) speedVal)
                            : String.valueOf(speedVal)) + "×");

                    tvSpeed.setTextSize(12f);
                    tvSpeed.setTypeface(null, android.graphics.Typeface.BOLD);
                    int px = (int) (10 * dp);
                    int py = (int) (5 * dp);
                    tvSpeed.setPadding(px, py, px, py);

                    GradientDrawable pill = new GradientDrawable();
                    pill.setColor(0xCC1E293B);
                    // The 20 dp side margin doubles as the corner radius of the pill.
                    pill.setCornerRadius(sidePad);
                    tvSpeed.setBackground(pill);
                    tvSpeed.setTextColor(0xFF94A3B8);

                    LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(-2, -2);
                    pLp.setMargins((int) (4 * dp), 0, (int) (4 * dp), 0);
                    tvSpeed.setLayoutParams(pLp);

                    tvSpeed.setClickable(true);

                    // All listeners hold the same array; it fills as the loop runs, so once the
                    // row is built every button can restyle all four pills.
                    final TextView[] finalSpeedBtns = speedBtns;
                    final int finalIdx = si;
                    final float finalSpeedVal = speedVal;

                    speedBtns[si] = tvSpeed;

                    tvSpeed.setOnClickListener(
                            new SpeedSelectListener(
                                    currentSpeed,
                                    finalSpeedVal,
                                    playerRef,
                                    finalSpeedBtns,
                                    finalIdx,
                                    dp));

                    speedLayout.addView(tvSpeed);
                }

                final TaskRunnable finalProgressTask = progressTask;

                // Kind 0 removes the progress task and releases the player.
                dialog.setOnDismissListener(
                        new UpdateDismissAction(uiHandler, finalProgressTask, playerRef, 0));

            } else {

                ImageView fullImg = (ImageView) layout.findViewById(R.id.img);
                ImageView blurBg = (ImageView) layout.findViewById(R.id.imgBlurBackground);

                // The source is shared by the sharp image and the blurred background behind it.
                Object media = this.source;

                if (fullImg != null) {
                    Glide.with(holder.context)
                            .load(media)
                            .into(fullImg);
                }

                ActivityUtils.loadBlurredBackground(holder.context, blurBg, media);
            }

            // The swipe listener gets the position array, task, layout and dialog, so a swipe can
            // change the shown status or close the preview.
            GestureDetector swipeGesture = new GestureDetector(
                    holder.context,
                    new SwipeGestureListener2(holder, playerPosition, task, layout, dialog)
            );

            layout.setOnTouchListener(new GestureTouchListener(swipeGesture, 0));

            // The layout starts transparent and at 85 percent scale before show, so its first
            // frame is hidden and the animation grows it to full size with a slight overshoot over
            // 300 ms.
            layout.setAlpha(0f);
            layout.setScaleX(0.85f);
            layout.setScaleY(0.85f);

            dialog.show();

            layout.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator(1.1f))
                    .start();

            if (btnClose != null) {
                btnClose.setOnClickListener(new DismissClickListener(layout, dialog, 0));
            }

            if (btnIslandShare != null) {
                // The share handler reads the position array when clicked, so it shares the status
                // shown after any swipes rather than the one first opened.
                btnIslandShare.setOnClickListener(new ActionClickListener(holder, 1, playerPosition));
            }

        } else {

            // The action mode starts only if this adapter is not already selecting and its context
            // is a AppCompatActivity. The status is toggled either way.
            if (!holder.selectionMode && holder.context instanceof AppCompatActivity) {

                AppCompatActivity baseActivity = (AppCompatActivity) holder.context;

                // The flag is set before the action mode starts, so later taps take this branch
                // until selection ends.
                holder.selectionMode = true;
                holder.listener = baseActivity.startSupportActionMode(holder.actionModeCallback);
            }

            holder.toggleSelection(status);
        }
    }
}
