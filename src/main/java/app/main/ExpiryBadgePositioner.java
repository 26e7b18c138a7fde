package app.main;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvifen.mifistatut.R;

/**
 * Repositions the expiry badge overlay and the btnMonkeyHide button inside the FrameLayout
 * based on available space in the item view.
 */
public final class ExpiryBadgePositioner implements View.OnLayoutChangeListener {

    public final FrameLayout container;
    public final View item;
    public final TextView badge;

    public ExpiryBadgePositioner(FrameLayout container, View item, TextView badge) {
        this.container = container;
        this.item = item;
        this.badge = badge;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View btn = item.findViewById(R.id.btnMonkeyHide);
        boolean badgeReady = badge.getVisibility() == View.VISIBLE;
        boolean hideVisible = btn != null && btn.getVisibility() == View.VISIBLE;

        // If the badge or button is hidden, or the button is missing, every translation is reset
        // to 0. This stops offsets from an earlier layout from remaining.
        if (!badgeReady || !hideVisible) {
            badge.setTranslationX(0);
            badge.setTranslationY(0);
            if (btn != null) {
                btn.setTranslationY(0);
            }
            return;
        }

        // Position du btnMonkeyHide dans le FrameLayout
        Rect hideRect = new Rect(0, 0, btn.getWidth(), btn.getHeight());
        // Converts the button's bounds into container coordinates. btn must be a descendant of
        // container.
        container.offsetDescendantRectToMyCoords(btn, hideRect);

        // Determine si le bouton est du cote droit ou gauche
        boolean isOnRight = hideRect.centerX() > container.getWidth() / 2;

        // Marge de 4 dp
        float margin = container.getResources().getDisplayMetrics().density * 4.0F;
        // With a 4 dp margin at density 2.0, margin is 8.0 and marginPx is 8.
        int marginPx = (int) margin;

        // Position horizontale : aligne avec le bouton
        float targetX = isOnRight
                ? hideRect.right - badge.getWidth()
                : hideRect.left;

        // Ne jamais deborder a gauche ou a droite du parent
        targetX = Math.max(margin, Math.min(targetX, container.getWidth() - badge.getWidth() - margin));

        // translationX pour positionner absolument
        float currentX = badge.getLeft();
        // Translation is relative to the badge's laid-out left edge, so the target is taken as an
        // offset from getLeft().
        float deltaX = targetX - currentX;
        badge.setTranslationX(deltaX);

        // Position verticale : badge aligne sur le haut du bouton
        float badgeY = hideRect.top - badge.getTop();
        badge.setTranslationY(badgeY);

        // Repositionner le bouton juste en dessous du badge
        int spacing = marginPx;
        // The button moves down by the badge height plus the margin. For example, a 30 px badge at
        // density 2 gives 38 px.
        float newButtonY = badge.getHeight() + spacing;
        btn.setTranslationY(newButtonY);
    }
}
