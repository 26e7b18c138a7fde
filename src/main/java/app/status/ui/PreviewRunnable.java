/*
 * Shows the status at the shared index position[0] in the preview dialog, or dismisses the dialog
 * when that index is out of range. For a valid index it reconfigures the save and action buttons,
 * stops progress updates, releases the previous player and clears the adapter's reference to it,
 * and then fades the video view out. A MediaPlayerSetupTask, run when the fade ends, receives the
 * same shared one-element arrays to set up the next player.
 */
package app.status.ui;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;

import app.main.AccessManager;
import app.main.CallbackSlot;
import app.util.ViewUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

public final class PreviewRunnable implements Runnable {
    public final Dialog dialog;
    public final ImageButton saveButton;
    public final ImageButton actionButton;
    public final MediaPlayer[] players;
    public final TextureView textureView;
    public final SurfaceTexture[] textures;
    public final float[] speeds;
    public final boolean[] preparedFlags;
    public final StatusAdapter adapter;
    public final int[] position;
    public final Handler handler;
    public final Runnable[] progressRunnables;

    public PreviewRunnable(StatusAdapter statusAdapter, int[] iArr, Dialog dialog, ImageButton imageButton, ImageButton imageButton2, Handler handler, Runnable[] runnableArr, MediaPlayer[] mediaPlayerArr, TextureView textureView, SurfaceTexture[] surfaceTextureArr, float[] fArr, boolean[] zArr) {
        this.adapter = statusAdapter;
        this.position = iArr;
        this.dialog = dialog;
        this.saveButton = imageButton;
        this.actionButton = imageButton2;
        this.handler = handler;
        this.progressRunnables = runnableArr;
        this.players = mediaPlayerArr;
        this.textureView = textureView;
        this.textures = surfaceTextureArr;
        this.speeds = fArr;
        this.preparedFlags = zArr;
    }

    @Override
    public final void run() {
        StatusAdapter statusAdapter = this.adapter;
        int[] iArr = this.position;
        int i = iArr[0];
        // Both ends are guarded. For example, with 3 statuses, an index of -1 or 3 closes the
        // dialog instead of reading the list.
        if (i < 0 || i >= statusAdapter.statuses.size()) {
            this.dialog.dismiss();
            return;
        }
        Status status = (Status) statusAdapter.statuses.get(i);
        // The name used for the saved check is the DocumentFile name for API-30 statuses,
        // otherwise the File name, or an empty string when there is no File.
        String fileName = status.isApi30() ? status.getDocumentFile().getName() : status.getFile() != null ? status.getFile().getName() : "";
        boolean alreadySaved = ViewUtils.isSaved(statusAdapter.context, fileName);
        boolean isSubscriptionActive = AccessManager.isSubscriptionActive(statusAdapter.context);
        // i3 is 1 when the subscription is active or CallbackSlot reports unlocked, and 0 only
        // when both are false.
        int i3 = (!isSubscriptionActive && !CallbackSlot.isUnlocked(statusAdapter.context)) ? 0 : 1;
        ColorStateList valueOf = ColorStateList.valueOf(-1);
        ImageButton imageButton = this.saveButton;
        // The save button has three states: already saved hides it, locked shows the lock icon
        // with a MultiClickListener, and unlocked shows the download icon with a
        // PremiumGateClickListener that also gets the subscription flag.
        if (alreadySaved) {
            imageButton.setVisibility(View.GONE);
        } else if (i3 == 0) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(R.drawable.ic_limit_lock);
            imageButton.setImageTintList(valueOf);
            imageButton.setOnClickListener(new MultiClickListener(statusAdapter, status, imageButton));
        } else {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(R.drawable.ic_file_download_black);
            imageButton.setImageTintList(valueOf);
            imageButton.setOnClickListener(new PremiumGateClickListener(statusAdapter, status, imageButton, isSubscriptionActive));
        }
        // Mode 2 shares the status without asking the adapter to rebind its rows.
        this.actionButton.setOnClickListener(new StatusClickListener(statusAdapter, status, 2));
        // Pending progress updates are removed first, so the posted progress runnable cannot run
        // between the release below and the next setup.
        this.handler.removeCallbacks(this.progressRunnables[0]);
        try {
            MediaPlayer[] mediaPlayerArr = this.players;
            if (mediaPlayerArr[0] != null) {
                mediaPlayerArr[0].release();
                mediaPlayerArr[0] = null;
            }
        } catch (Exception unused) {
        }
        statusAdapter.mediaPlayer = null;
        TextureView textureView = this.textureView;
        // Setup waits for the end of the 120 ms fade-out, so the old frame is hidden before the
        // new source loads.
        textureView.animate().alpha(0.0f).setDuration(120).withEndAction(new MediaPlayerSetupTask(statusAdapter, this.players, this.textures, status, this.speeds, this.preparedFlags, textureView, this.handler, this.progressRunnables)).start();
    }
}
