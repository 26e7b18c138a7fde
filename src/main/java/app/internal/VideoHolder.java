/*
 * Each run rebuilds the dialog's content for fragment.files at index[0]. root is cleared first,
 * then an out-of-range index closes the dialog, leaving root empty. Otherwise a video file gets a
 * TextureView whose VideoSurfaceListener handles playback, and any other file is loaded by Glide
 * as a centred image. Either view fills root.
 */
package app.internal;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.media.HiddenFilesFragment;
import app.media.VideoSurfaceListener;

import java.io.File;

/**
 * Full-screen view of the vault tab's file fragment.files[index[0]] in root: a video plays on a
 * TextureView (VideoSurfaceListener kind 0 puts its player in players[0]), an image is shown
 * whole. A tap closes the dialog.
 */
public final class VideoHolder implements Runnable {
    public final HiddenFilesFragment fragment;
    public final int[] index;
    public final MediaPlayer[] players;
    public final FrameLayout root;
    public final Dialog dialog;
    public final int kind;

    public VideoHolder(HiddenFilesFragment fragment, int[] index, MediaPlayer[] players, FrameLayout root, Dialog dialog, int kind) {
        this.fragment = fragment;
        this.index = index;
        this.players = players;
        this.root = root;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        root.removeAllViews();
        // This check also covers an empty file list, where size is 0.
        if (index[0] < 0 || index[0] >= fragment.files.size()) {
            dialog.dismiss();
            return;
        }
        File file = fragment.files.get(index[0]);
        View media;
        // The name is lower-cased first, so ".MP4" counts as a video as well.
        if (file.getName().toLowerCase().endsWith(".mp4")) {
            TextureView video = new TextureView(root.getContext());
            video.setSurfaceTextureListener(new VideoSurfaceListener(this, 0, file));
            media = video;
        } else {
            ImageView image = new ImageView(root.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(root.getContext()).load(file).into(image);
            media = image;
        }
        // A tap on the media closes the dialog; no other touch handling is added.
        media.setOnClickListener(v -> dialog.dismiss());
        root.addView(media, new FrameLayout.LayoutParams(-1, -1));
    }
}
