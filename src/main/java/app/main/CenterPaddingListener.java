/*
 * Centres content of width targetWidth by setting a view's start padding once its width is known:
 * a 400px view with target 300 gets 50px start padding and 0 end padding.
 */
package app.main;

import android.view.View;

public final class CenterPaddingListener implements View.OnLayoutChangeListener {
    public final int targetWidth;

    public CenterPaddingListener(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        int containerWidth = r - l;
        // Zero-width layouts keep the listener attached; the first positive width removes it, so
        // padding is set once.
        if (containerWidth <= 0) return;
        v.removeOnLayoutChangeListener(this);
        int padding = Math.max(0, (containerWidth - targetWidth) / 2);
        v.setPaddingRelative(padding, v.getPaddingTop(), 0, v.getPaddingBottom());
    }
}
