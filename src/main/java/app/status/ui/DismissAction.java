package app.status.ui;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.belvifen.mifistatut.MainActivity;

import app.ui.SheetDialog;

/**
 * DialogInterface.OnDismissListener that either releases a MediaPlayer held in a single-element
 * array (kinds 0 to 3) or clears MainActivity.activeSheet (any other kind).
 */
public final class DismissAction implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public DismissAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Kinds 0 to 3 share one branch. Target must be a MediaPlayer[] for them and a SheetDialog
        // for any other kind, or the cast throws ClassCastException.
        switch (kind) {
            // Release the MediaPlayer held in the single-element array passed as target.
            case 0: case 1: case 2: case 3: {
                MediaPlayer[] playerHolder = (MediaPlayer[]) target;
                if (playerHolder[0] != null) {
                    playerHolder[0].release();
                    // Clearing the slot makes a second dismiss a no-op and lets other holders of
                    // the same array see that the player is gone.
                    playerHolder[0] = null;
                }
                break;
            }
            // Clear MainActivity.activeSheet if it is still this dialog.
            default: {
                SheetDialog sheet = (SheetDialog) target;
                // Compared by identity, so a sheet shown after this one is not cleared.
                if (MainActivity.activeSheet == sheet) {
                    MainActivity.activeSheet = null;
                }
                break;
            }
        }
    }
}
