/*
 * Click handler for one playback-speed button. It records the chosen speed in a shared single-slot
 * array, applies it to the player if one exists, then repaints the whole button row so that only
 * the button at selectedIndex looks selected.
 */
package app.status.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.TextView;

/**
 * Applies the chosen playback speed to the player and highlights the selected speed button.
 */
public final class SpeedSelectListener implements View.OnClickListener {

    /**
     * Only slot 0 is used; it holds the current speed, so other code holding the same array sees
     * the choice.
     */
    public final float[] speeds;
    public final float speed;
    public final MediaPlayer[] players;
    public final TextView[] speedButtons;
    public final int selectedIndex;
    public final float scale;

    public SpeedSelectListener(float[] speeds, float speed, MediaPlayer[] players, TextView[] speedButtons,
        int selectedIndex, float scale) {
        this.speeds = speeds;
        this.speed = speed;
        this.players = players;
        this.speedButtons = speedButtons;
        this.selectedIndex = selectedIndex;
        this.scale = scale;
    }

    @Override
    public final void onClick(View v) {
        speeds[0] = speed;
        // When no player exists yet, only the speed is recorded and nothing else changes.
        if (players[0] != null) {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speeds[0]);
            players[0].setPlaybackParams(playbackParams);
        }
        // Every button gets a fresh background on each click, which resets any earlier highlight.
        // The corner radius is scale × 20 truncated, for example 2.75 × 20 = 55 px.
        for (int i = 0; i < speedButtons.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(i == selectedIndex ? Color.parseColor("#CC14B8A6") : Color.parseColor("#CC1E293B"));
            shape.setCornerRadius((int) (scale * 20.0f));
            speedButtons[i].setBackground(shape);
            speedButtons[i].setTextColor(i == selectedIndex ? -1 : Color.parseColor("#94A3B8"));
        }
    }
}
