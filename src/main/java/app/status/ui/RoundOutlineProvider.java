/*
 * Gives views a rounded-rectangle outline so that setClipToOutline can clip their content.
 * StudioAdapter uses kind 2 for a folder card's image zone, with 22 dp, and kind 4 for media
 * thumbnails, with 10 dp. The radius is already in pixels and the bounds come from the view's size
 * at the time getOutline is called.
 */
package app.status.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * ViewOutlineProvider that clips a view to a rounded rectangle of the given radius. Kind 2 extends the
 * rectangle below the view by the radius so that only the top corners are rounded.
 */
public final class RoundOutlineProvider extends ViewOutlineProvider {

    public final int kind;
    public final Object owner;
    /**
     * Corner radius in pixels; callers convert from dp before passing it.
     */
    public final float radius;

    public RoundOutlineProvider(Object owner, float radius, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // The size is read on each call, so the outline follows the view's current width and
        // height.
        int right = view.getWidth();
        int bottom = view.getHeight();
        // Every kind except 2 produces the same full-size rounded rectangle.
        switch (kind) {
            case 0: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 1: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 2: {
                // Example: a 200 px tall view with radius 44 px gets a 244 px tall rectangle. Its
                // lower rounded corners then lie 44 px below the view and are clipped away. The
                // float sum is truncated to int.
                bottom = (int) (view.getHeight() + this.radius);
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 3: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 4: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 5: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 6: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            case 7: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
            default: {
                float radius = this.radius;
                outline.setRoundRect(0, 0, right, bottom, radius);
                break;
            }
        }
    }
}
