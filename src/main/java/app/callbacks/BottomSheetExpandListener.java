/*
 * Finds the Material bottom sheet's container inside a BottomSheetDialog when the dialog is shown
 * and switches that container's BottomSheetBehavior to the expanded state, so the sheet opens at
 * full height.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.FrameLayout;


import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvifen.mifistatut.R;

/**
 * On show, the sheet is forced to fully expanded, the same in every mode. The dialog must be a
 * BottomSheetDialog or the cast throws.
 */
public final class BottomSheetExpandListener implements DialogInterface.OnShowListener {
    /**
     * Only picks a switch branch in onShow. Any int is accepted and none is rejected.
     */
    private final int mode;

    public BottomSheetExpandListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        FrameLayout sheet;
        switch (this.mode) {
            case 0:
                // design_bottom_sheet is the sheet container id from the Material dialog layout.
                // The null check makes the listener do nothing, instead of throwing, when no such
                // view is found.
                sheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                if (sheet != null) {
                    // 3 is BottomSheetBehavior.STATE_EXPANDED. from() throws if the view has no
                    // BottomSheetBehavior attached.
                    BottomSheetBehavior.from(sheet).setState(3);
                    break;
                }
                return;
            case 1:
                sheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                if (sheet != null) {
                    BottomSheetBehavior.from(sheet).setState(3);
                    break;
                }
                return;
            default:
                sheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                if (sheet != null) {
                    BottomSheetBehavior.from(sheet).setState(3);
                    return;
                }
                return;
        }
    }
}
