/*
 * Drives a once-per-second countdown for ComingSoonActivity. On each tick it splits the remaining
 * time into days, hours, minutes and seconds and passes them on. When it finishes, it passes all
 * zeros.
 */
package app.callbacks;

import android.os.CountDownTimer;

import com.belvifen.mifistatut.ComingSoonActivity;

final public class ComingSoonCountdownTimer extends CountDownTimer {
    public final ComingSoonActivity activity;

    public ComingSoonCountdownTimer(ComingSoonActivity comingSoonActivity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = comingSoonActivity;
    }

    @Override
    public final void onFinish() {
        this.activity.updateCountdown(0L, 0L, 0L, 0L);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Each unit takes the remainder below the next larger unit and divides it, so 90,061,000
        // ms gives 1 day, 1 hour, 1 minute and 1 second.
        long days = millisUntilFinished / 86400000;
        long hours = (millisUntilFinished % 86400000) / 3600000;
        long minutes = (millisUntilFinished % 3600000) / 60000;
        long seconds = (millisUntilFinished % 60000) / 1000;
        this.activity.updateCountdown(days, hours, minutes, seconds);
    }
}
