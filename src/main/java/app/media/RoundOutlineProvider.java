/*
 * Supplies the outline used when a view clips to its outline. Every mode value produces the same
 * rounded rectangle.
 */
package app.media;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Contour arrondi prolongé sous la vue du rayon : une fois découpée,
 * seuls les coins du haut apparaissent arrondis.
 */
public final class RoundOutlineProvider extends ViewOutlineProvider {

    public final int cornerRadius;
    public final int mode;

    public RoundOutlineProvider(int cornerRadius, int mode) {
        this.mode = mode;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (mode == 0) {
            // Example: a 300 by 500 view with radius 77 gets a rounded rectangle from 0,0 to
            // 300,577, so its bottom corners lie below the view.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerRadius, cornerRadius);
        }else if(mode ==1){
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerRadius, cornerRadius);
        }
        else {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerRadius, cornerRadius);
        }
    }
}
