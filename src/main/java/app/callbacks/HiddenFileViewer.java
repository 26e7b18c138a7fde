/*
 * Rebuilds the vault viewer for activities.files at currentIndex[0] on each run. currentIndex and
 * player are one-slot arrays shared with the listeners, so a swipe can change the index and a
 * video listener can store its player for the next run to release. A run clears root and closes
 * the dialog when the index is out of range. Otherwise it adds a rounded, swipe-aware media view
 * and a bottom bar with a counter and restore and delete buttons.
 */
package app.callbacks;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.main.Strings;
import app.media.VideoSurfaceListener;
import app.status.ui.RoundOutlineProvider;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;

/**
 * The vault's full-screen viewer: shows activity.files[currentIndex[0]] in root (a video on a
 * rounded TextureView, else the image), with restore and delete buttons. SwipeDismissListener
 * moves currentIndex[0] and runs it again; a swipe down on the first file closes the dialog.
 */
public final class HiddenFileViewer implements Runnable {
    public final HiddenFilesActivity activity;
    public final int[] currentIndex;
    public final MediaPlayer[] player;
    public final FrameLayout root;
    public final Dialog dialog;
    public final int radius;

    public HiddenFileViewer(HiddenFilesActivity activity, int[] curIdx, MediaPlayer[] mp, FrameLayout root, Dialog dialog, int radius) {
        this.activity = activity;
        this.currentIndex = curIdx;
        this.player = mp;
        this.root = root;
        this.dialog = dialog;
        this.radius = radius;
    }

    @Override
    public void run() {
        // The old player is released before its view is removed, so the previous video stops
        // playing.
        if (player[0] != null) {
            player[0].release();
            player[0] = null;
        }
        root.removeAllViews();
        // An index past either end, or any index when the list is empty (size 0), closes the
        // dialog.
        if (currentIndex[0] < 0 || currentIndex[0] >= activity.files.size()) {
            dialog.dismiss();
            return;
        }
        File file = activity.files.get(currentIndex[0]);
        View media;
        // The suffix check is case-sensitive, so a ".MP4" file is shown through the image branch.
        if (file.getName().endsWith(".mp4")) {
            TextureView video = new TextureView(activity);
            video.setSurfaceTextureListener(new VideoSurfaceListener(this, 2, file));
            media = video;
        } else {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(activity).load(file).into(image);
            media = image;
        }
        media.setOutlineProvider(new RoundOutlineProvider(this, radius, 0));
        media.setClipToOutline(true);
        GestureDetector swipe = new GestureDetector(activity, new SwipeDismissListener(this, media));
        // The listener returns true for every event, so the detector receives the whole gesture
        // from the first down event.
        media.setOnTouchListener((v, event) -> {
            swipe.onTouchEvent(event);
            return true;
        });
        // -1 is MATCH_PARENT for both dimensions, so the media fills root.
        root.addView(media, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(Color.parseColor("#CC0F172A"));
        // Spacing follows radius. With radius 32, the bar padding is 16 and each button gets 16
        // horizontal and 10 vertical padding (32 / 3 = 10).
        int pad = radius / 2;
        bar.setPadding(pad, pad, pad, pad);
        TextView counter = new TextView(activity);
        // The counter is 1-based: index 0 of 3 files shows "1 / 3".
        counter.setText((currentIndex[0] + 1) + " / " + activity.files.size());
        counter.setTextColor(Color.parseColor("#94A3B8"));
        // Width 0 with weight 1 lets the counter take the spare width, which pushes both buttons
        // to the right.
        bar.addView(counter, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button(activity, Strings.localize("Remettre dans la galerie"), "#14B8A6",
                new HiddenFilesClickListener(this, dialog, file, 0)));
        bar.addView(button(activity, Strings.localize("Supprimer"), "#EF4444",
                new HiddenFilesClickListener(this, dialog, file, 1)));
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(-1, -2);
        barLp.gravity = Gravity.BOTTOM;
        // The bar is added after the media, so it is drawn above it at the bottom.
        root.addView(bar, barLp);
    }

    private TextView button(HiddenFilesActivity activity, String text, String color, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setPadding(radius / 2, radius / 3, radius / 2, radius / 3);
        button.setOnClickListener(listener);
        return button;
    }
}
