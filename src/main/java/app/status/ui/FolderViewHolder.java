package app.status.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;

/**
 * ViewHolder for a studio folder card. It runs the countdown shown until the folder's statuses expire.
 */
public final class FolderViewHolder extends RecyclerView.ViewHolder {

    public final EditText nameInput;
    public final TextView countdownText;
    public final TextView metaText;
    public final View imageZone;

    /** The card preview image. */
    public final ImageView imagePreview;
    public final View deleteButton;
    public final View sendButton;

    /** The "repeat" button; its icon goes amber when the folder repeats. */
    public final View repeatButton;

    /** The current countdown timer (null while no countdown runs). */
    public CountDownTimer countdownTimer;

    /**
     * findViewById yields null when the layout lacks an id, so the bind code checks the fields
     * before use.
     */
    public FolderViewHolder(View itemView) {
        super(itemView);
        this.imagePreview = (ImageView) itemView.findViewById(R.id.imgPreview1);
        this.imageZone = itemView.findViewById(R.id.imageZone);
        this.nameInput = (EditText) itemView.findViewById(R.id.etFolderName);
        this.metaText = (TextView) itemView.findViewById(R.id.tvFolderMeta);
        this.countdownText = (TextView) itemView.findViewById(R.id.tvCountdown);
        this.deleteButton = itemView.findViewById(R.id.btnDeleteFolder);
        this.sendButton = itemView.findViewById(R.id.btnSendFolder);
        this.repeatButton = itemView.findViewById(R.id.btnRepeatFolder);
    }

    /**
     * Cancels the previous timer and starts a new one for the given remaining time.
     */
    public final void startCountdown(StudioFolder folder, long remainingMs, OnFolderActionListener listener) {
        // The old timer is cancelled and cleared first, so two timers never write the same text
        // and an early return leaves none running.
        CountDownTimer old = countdownTimer;
        if (old != null) {
            old.cancel();
            countdownTimer = null;
        }
        TextView tv = countdownText;
        // Without a countdown view no timer starts. The adapter calls this only with a positive
        // remainingMs.
        if (tv == null) {
            return;
        }
        tv.setVisibility(View.VISIBLE);
        countdownTimer = new FolderCountdownTimer(
            this, remainingMs, folder, listener).start();
    }
}
