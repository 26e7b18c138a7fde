/*
 * Dismisses the dialog it was built with when the clicked view fires. The mode stored at
 * construction selects a switch branch, but every branch, including the default, ends by
 * dismissing that same dialog and returning, so the visible behaviour is the same for any mode.
 */
package app.status.ui;

import android.app.Dialog;
import android.view.View;

import com.belvifen.mifistatut.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Mode chosen by the caller; values outside 0 to 8 fall to the default branch, which also
     * dismisses.
     */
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
        switch (i) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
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
                dialog.dismiss();
                return;
        }
    }
}
