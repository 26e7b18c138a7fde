/*
 * Applies a playback speed picked from a row of speed chips. On click it records the chip's speed
 * in a shared one-element holder, passes it to the current media player if there is one, and
 * redraws every chip so only the clicked one looks selected. Each chip gets its own instance with
 * its own speed and index, but all of them share the holder, the player array and the layout.
 */
package app.status.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SpeedChipClickListener implements View.OnClickListener {
    /**
     * One-element holder shared with the player dialog; slot 0 always holds the last speed chosen
     * through any chip.
     */
    public final float[] speeds;
    public final float speed;
    public final MediaPlayer[] players;
    public final int chipCount;
    public final LinearLayout chipLayout;
    public final float density;
    public final int selectedIndex;

    public SpeedChipClickListener(float[] speeds, float speed, MediaPlayer[] players, int chipCount, LinearLayout chipLayout, float density, int selectedIndex) {
        this.speeds = speeds;
        this.speed = speed;
        this.players = players;
        this.chipCount = chipCount;
        this.chipLayout = chipLayout;
        this.density = density;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(View view) {
        this.speeds[0] = this.speed;
        // Failures while changing the playback params are swallowed, so the chips are still
        // restyled even when the player kept its old speed.
        try {
            MediaPlayer mediaPlayer = this.players[0];
            if (mediaPlayer != null) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(this.speed));
            }
        } catch (Exception ignored) {
        }
        for (int i = 0; i < this.chipCount; i++) {
            View childAt = this.chipLayout.getChildAt(i);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius((int) (this.density * 20.0f));
            // The chip at selectedIndex gets an opaque white fill (-1) and black text (-16777216);
            // the others get translucent white with white text. The corner radius is 20 dp, so
            // density 3 gives 60 px.
            gradientDrawable.setColor(i == this.selectedIndex ? -1 : Color.parseColor("#88FFFFFF"));
            childAt.setBackground(gradientDrawable);
            if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(i == this.selectedIndex ? -16777216 : -1);
            }
        }
    }
}
