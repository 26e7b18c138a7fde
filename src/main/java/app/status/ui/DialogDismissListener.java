package app.status.ui;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;

import app.main.AudioPlayer;
import app.media.FavoritesFragment;
import app.media.VideosFragment2;

import com.belvifen.mifistatut.MainActivity;

/**
 * Every switchingField value closes the same dialog passed to the constructor.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final int switchingField;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int i) {
        this.switchingField = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.switchingField;
        Dialog dialog = this.dialog;
        // Only the static field read before dismiss() differs between cases. Each case then
        // behaves identically.
        switch (i) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                int i2 = FavoritesFragment.EDIT_SLEEP_MILLIS;
                dialog.dismiss();
                return;
            case 2:
                int i3 = VideosFragment2.JUMP_DELAY_MS;
                dialog.dismiss();
                return;
            case 3:
                boolean z2 = MainActivity.IS_ADMIN;
                dialog.dismiss();
                return;
            case 4:
                boolean z3 = MainActivity.IS_ADMIN;
                dialog.dismiss();
                return;
            case 5:
                boolean z4 = MainActivity.IS_ADMIN;
                dialog.dismiss();
                return;
            case 6:
                dialog.dismiss();
                return;
            case 7:
                dialog.dismiss();
                return;
            case 8:
                dialog.dismiss();
                return;
            default:
                MediaPlayer mediaPlayer = AudioPlayer.mediaPlayer;
                dialog.dismiss();
                return;
        }
    }
}
