/*
 * A Runnable that writes precomputed countdown values into the activity's four text fields, each
 * zero-padded to two digits. It holds only the numbers, so the caller computes them, and because
 * it touches views it must run on the thread that owns them.
 */
package app.callbacks;

import android.widget.TextView;

import com.belvifen.mifistatut.ComingSoonActivity;

public final class CountdownUpdater implements Runnable {
    public final ComingSoonActivity activity;
    public final long days, hours, minutes, seconds;
    public CountdownUpdater(ComingSoonActivity activity, long days, long hours, long minutes, long seconds) {
        this.activity = activity; this.days = days; this.hours = hours; this.minutes = minutes; this.seconds = seconds;
    }

    @Override public final void run() {
        ComingSoonActivity a = activity;
        // %02d pads to at least two digits: 7 becomes "07", while 123 days stays "123". A field
        // that is null is skipped.
        if (a.daysView    != null) a.daysView   .setText(String.format("%02d", days));
        if (a.hoursView   != null) a.hoursView  .setText(String.format("%02d", hours));
        if (a.minutesView != null) a.minutesView.setText(String.format("%02d", minutes));
        if (a.secondsView != null) a.secondsView.setText(String.format("%02d", seconds));
    }
}
