/*
 * Recomputes the selected download size from two checkboxes and writes it into two labels. The
 * space line turns into a warning when the total exceeds availableBytes. The checkbox state is
 * read on every run, so the same instance serves for the first fill and for each later toggle.
 */
package app.main;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import app.prefs.PrefsHelper;

public final class SelectionSummaryUpdater implements Runnable {
    public final CheckBox imageBox;
    public final long imageBytes;
    public final CheckBox videoBox;
    public final long videoBytes;
    public final TextView totalView;
    public final long availableBytes;
    public final TextView spaceView;

    public SelectionSummaryUpdater(CheckBox imageBox, long imageBytes, CheckBox videoBox, long videoBytes, TextView totalView, long availableBytes, TextView spaceView) {
        this.imageBox = imageBox;
        this.imageBytes = imageBytes;
        this.videoBox = videoBox;
        this.videoBytes = videoBytes;
        this.totalView = totalView;
        this.availableBytes = availableBytes;
        this.spaceView = spaceView;
        
    }

    @Override
    public final void run() {
        // Unchecked boxes add zero: with 3 MB of images checked and 10 MB of videos unchecked, the
        // total is 3 MB.
        long selectedBytes = (imageBox.isChecked() ? this.imageBytes : 0) + (videoBox.isChecked() ? videoBytes : 0);
        totalView.setText(Strings.text("Total sélectionné : ") + PrefsHelper.formatSize(selectedBytes));
        // The comparison is strict, so a total exactly equal to the available bytes still shows
        // the ✓ line.
        if (selectedBytes > availableBytes) {
            spaceView.setText(Strings.text("⚠️ Espace dispo : ") + PrefsHelper.formatSize(availableBytes) + Strings.text(" (INSUFFISANT)"));
            spaceView.setTextColor(Color.parseColor("#EF4444"));
        } else {
            spaceView.setText(Strings.text("Espace dispo : ") + PrefsHelper.formatSize(availableBytes) + " ✓");
            spaceView.setTextColor(Color.parseColor("#14B8A6"));
        }
    }
}
