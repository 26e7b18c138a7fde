/*
 * Hides one image button and then makes its adapter rebind, packaged as a Runnable so it can be
 * posted or used as an animation end action. Mode 0 and every other mode run the same two steps.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageButton;

public final class HideViewRunnable implements Runnable {
    public final int switchingField;
    public final StatusAdapter adapter;
    public final ImageButton button;

    public HideViewRunnable(StatusAdapter statusAdapter, ImageButton imageButton, int i) {
        this.switchingField = i;
        this.adapter = statusAdapter;
        this.button = imageButton;
    }

    @Override
    public final void run() {
        int i = this.switchingField;
        ImageButton imageButton = this.button;
        StatusAdapter statusAdapter = this.adapter;
        switch (i) {
            case 0:
                statusAdapter.getClass();
                // Hidden with GONE, so the button also stops taking layout space.
                imageButton.setVisibility(View.GONE);
                // Rebinding after the hide makes every visible row redraw from the adapter's
                // current state.
                statusAdapter.notifyDataSetChanged();
                return;
            default:
                statusAdapter.getClass();
                imageButton.setVisibility(View.GONE);
                statusAdapter.notifyDataSetChanged();
                return;
        }
    }
}
