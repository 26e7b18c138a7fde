/*
 * Reacts to a dialog being dismissed. It acts only when no button has set the shared cancelled
 * flag. Kinds 0 and 1 then cancel the fusion on MainActivity, and kind 0 also clears isUiBusy on
 * every dismissal. Kind 2, built by the first constructor, instead runs a stored Runnable under
 * the same condition.
 */
package app.callbacks;

public final class DismissHandler implements android.content.DialogInterface.OnDismissListener {
    public final java.lang.Object target;
    public final boolean[] cancelled;
    public final int kind;

    /**
     * Fixes kind at 2; onDismiss casts the stored task to Runnable and runs it.
     */
    public DismissHandler(boolean[] cancelled, app.callbacks.SettingsUpdateTask cancelClickListener) {
        this.kind = 2;
        this.cancelled = cancelled;
        this.target = cancelClickListener;
    }

    /**
     * Kinds 0 and 1 read target as a MainActivity; the default branch would cast it to Runnable
     * instead.
     */
    public DismissHandler(com.belvifen.mifistatut.MainActivity mainActivity, boolean[] cancelled, int kind) {
        this.kind = kind;
        this.target = mainActivity;
        this.cancelled = cancelled;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(android.content.DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                com.belvifen.mifistatut.MainActivity mainActivity = (com.belvifen.mifistatut.MainActivity) this.target;
                boolean[] cancelledFlags = this.cancelled;
                // Cleared before the flag check, so the UI is freed even when a button closed the
                // dialog.
                mainActivity.isUiBusy = false;
                if (!cancelledFlags[0]) {
                    mainActivity.cancelFusion();
                    return;
                }
                return;
            }
            case 1: {
                com.belvifen.mifistatut.MainActivity mainActivity = (com.belvifen.mifistatut.MainActivity) this.target;
                boolean navSaved = com.belvifen.mifistatut.MainActivity.NAV_SAVED;
                mainActivity.getClass();
                if (!this.cancelled[0]) {
                    mainActivity.cancelFusion();
                    return;
                }
                return;
            }
            default: {
                java.lang.Runnable runnable = (java.lang.Runnable) this.target;
                java.lang.String[][] settingsPrimaryColor = com.belvifen.mifistatut.SettingsActivity.fragmentOptions;
                // A null runnable is tolerated, and the dismissal then does nothing.
                if (!this.cancelled[0] && runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            }
        }
    }
}
