/*
 * Handles three buttons of a SheetDialog in MainActivity, chosen by kind. Every branch first sets
 * the shared cancelled flag and dismisses the dialog. Kind 0 then opens the format dialog, kind 1
 * sets up the wait for the third video, and any other kind cancels the fusion.
 */
package app.callbacks;

public final class DialogActionClickListener implements android.view.View.OnClickListener {
    public final com.belvifen.mifistatut.MainActivity activity;
    /**
     * A one-element array shared with the dialog's dismiss listener, so a write to index 0 here is
     * seen there.
     */
    public final boolean[] cancelled;
    public final app.ui.SheetDialog dialog;
    public final int kind;

    public DialogActionClickListener(com.belvifen.mifistatut.MainActivity mainActivity, boolean[] cancelled, app.ui.SheetDialog sheetDialog, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.cancelled = cancelled;
        this.dialog = sheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: {
                boolean navSaved = com.belvifen.mifistatut.MainActivity.NAV_SAVED;
                com.belvifen.mifistatut.MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                // Set before dismiss() so the dismiss listener sharing this array already sees a
                // button close, and skips its own cancelFusion.
                cancelled[0] = true;
                dialog.dismiss();
                mainActivity.showFormatDialog();
                return;
            }
            case 1: {
                com.belvifen.mifistatut.MainActivity mainActivity = this.activity;
                boolean[] cancelledFlags = this.cancelled;
                androidx.appcompat.app.AppCompatDialog appDialog = this.dialog;
                boolean navSaved = com.belvifen.mifistatut.MainActivity.NAV_SAVED;
                mainActivity.getClass();
                cancelledFlags[0] = true;
                appDialog.dismiss();
                // Raises the static isAwaitingFormat flag and frees the UI. The long toast
                // (duration 1) asks the user to pick the third video.
                com.belvifen.mifistatut.MainActivity.isAwaitingFormat = true;
                mainActivity.isUiBusy = false;
                android.widget.Toast.makeText(mainActivity, app.main.Strings.localize("🎯 Sélectionnez la vidéo 3"), 1).show();
                return;
            }
            default: {
                boolean navSaved = com.belvifen.mifistatut.MainActivity.NAV_SAVED;
                com.belvifen.mifistatut.MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                cancelled[0] = true;
                dialog.dismiss();
                mainActivity.cancelFusion();
                return;
            }
        }
    }
}
