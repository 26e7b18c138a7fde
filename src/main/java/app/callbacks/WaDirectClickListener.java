/*
 * One listener class serves two buttons on the direct-chat screen, and each button holds its own
 * instance with a fixed mode.
 */
package app.callbacks;

import android.view.View;

import com.belvifen.mifistatut.WaDirectActivity;

// Calls openWhatsApp with false for mode 0 and true otherwise.
public final class WaDirectClickListener implements View.OnClickListener {
    public final int mode;
    public final WaDirectActivity activity;

    /**
     * The mode cannot change after construction; any value other than 0 behaves exactly like 1.
     */
    public WaDirectClickListener(WaDirectActivity waDirectActivity, int i) {
        this.mode = i;
        this.activity = waDirectActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        WaDirectActivity waDirectActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = WaDirectActivity.DEFAULT_POSITION;
                waDirectActivity.openWhatsApp(false);
                break;
            default:
                int i3 = WaDirectActivity.DEFAULT_POSITION;
                waDirectActivity.openWhatsApp(true);
                break;
        }
    }
}
