/*
 * Caps a ScrollView's height after layout. On each global layout pass, if the view came out taller
 * than maxHeight, its layout height is set to maxHeight and layout is requested again.
 */
package app.main;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public final class ScrollHeightLimiter implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ScrollView scrollView;
    public final int maxHeight;

    public ScrollHeightLimiter(ScrollView scrollView, int maxHeight) {
        this.scrollView = scrollView;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void onGlobalLayout() {
        View v = this.scrollView;
        if (v.getHeight() > this.maxHeight) {
            // Once capped, the height equals maxHeight, so later passes fail the check and request
            // no further layout.
            v.getLayoutParams().height = this.maxHeight;
            v.requestLayout();
        }
    }
}
