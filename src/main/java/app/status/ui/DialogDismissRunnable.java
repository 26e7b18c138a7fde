/*
 * A runnable that closes a dialog, used as the end action of the card-closing animation in
 * DismissClickListener. Kinds 0 to 6 all close the dialog without any check. Every other kind
 * closes it only while it is still showing.
 */
package app.status.ui;

import android.app.Dialog;

import com.belvifen.mifistatut.MainActivity;

/**
 * Runnable that dismisses a Dialog; the last kind only does so while the dialog is still showing.
 */
public final class DialogDismissRunnable implements Runnable {

    public final int kind;
    public final Dialog dialog;

    public DialogDismissRunnable(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Kinds 0 to 6 behave the same; only the value reaching the default branch changes
        // anything.
        switch (kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            case 3: {
                dialog.dismiss();
                break;
            }
            case 4: {
                dialog.dismiss();
                break;
            }
            case 5: {
                dialog.dismiss();
                break;
            }
            case 6: {
                dialog.dismiss();
                break;
            }
            default: {
                boolean warpOn = MainActivity.isMagicFusionMode;
                // The check means the dialog is not dismissed twice. For example, if the dialog
                // was already closed by the back key before the 200 ms animation ended, this
                // branch does nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
