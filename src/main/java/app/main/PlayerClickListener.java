package app.main;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Action 0 posts a main-thread task for the mini bar's play button, action 2 closes the player
 * (its close button). Any other action removes the mini bar and shows the player dialog again.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;

    public PlayerClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action == 0) {
            new Handler(Looper.getMainLooper()).post(new DispatchTask(4));
        } else if (action == 2) {
            new Handler(Looper.getMainLooper()).post(new DispatchTask(9));
        } else {
            PlayerOverlay.removeMiniBar();
            // Failures while showing the dialog are ignored, so the click never throws.
            try {
                Dialog dialog = PlayerOverlay.playerDialog;
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
