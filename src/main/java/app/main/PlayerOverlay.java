/*
 * Keeps the player dialog and the mini bar's views in static fields shared across screens, builds
 * square icon buttons, and keeps the mini bar in step with MediaPlayback. After removeMiniBar
 * detaches the bar and clears its fields, refreshMiniBar changes nothing until they are set again.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The stylish voice player's full-screen dialog and the mini bar docked in its place when the
 * page is minimised.
 */
public final class PlayerOverlay {
    public static Dialog playerDialog;
    public static LinearLayout miniBar;
    public static TextView miniTitle;
    public static TextView miniPlayButton;

    private PlayerOverlay() {
    }

    /**
     * Returns a 40dp square with 8dp padding on each side: at density 2.0 that is 80px with 16px
     * padding, leaving 48px for the icon; the LinearLayout params suit a LinearLayout parent.
     */
    public static View createIconButton(Activity activity, int iconRes, float density, View.OnClickListener listener) {
        ImageView button = new ImageView(activity);
        button.setImageResource(iconRes);
        int padding = (int) (8.0F * density);
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        button.setOnClickListener(listener);
        int size = (int) (40.0F * density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return button;
    }

    /** Title and play/pause sign of the mini bar follow the shared player. */
    public static void refreshMiniBar() {
        if (miniTitle != null) miniTitle.setText(MediaPlayback.title);
        if (miniPlayButton != null) {
            boolean playing = false;
            // An exception from the player counts as not playing, so the play sign shows.
            try {
                playing = MediaPlayback.player != null && MediaPlayback.player.isPlaying();
            } catch (Exception ignored) {
            }
            miniPlayButton.setText(playing ? "\u23F8" : "\u25B6");
        }
    }

    public static void removeMiniBar() {
        // A bar that was never attached has a null parent, which fails instanceof, so only the
        // fields are cleared.
        if (miniBar != null && miniBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) miniBar.getParent()).removeView(miniBar);
        }
        miniBar = null;
        miniTitle = null;
        miniPlayButton = null;
    }
}
