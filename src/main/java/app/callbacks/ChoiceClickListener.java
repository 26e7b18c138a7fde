/*
 * Handles taps on settings option rows in one of two ways chosen by mode. Mode 0 records a pack
 * choice and restyles every row as a radio group. Any other mode applies an expiry-days choice
 * through ExpiryDaysTask, first handing a lower-than-saved value to StatusCleanupTask on a new
 * thread. index picks the tapped row's entry in data and in both view arrays.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.SettingsActivity;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;

    public ChoiceClickListener(SettingsActivity activity, Object data, int index, View[] indicators, View[] layouts, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.index = index;
        this.indicators = indicators;
        this.layouts = layouts;
    }

    public final SettingsActivity activity;
    public final Object data;
    public final int index;
    public final View[] indicators;
    public final View[] layouts;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0:
                final SettingsActivity settingsActivity = this.activity;
                // data is a one-slot String holder shared with the caller, and writing slot 0 is
                // how the chosen pack reaches it. indicators and layouts need at least
                // packOptions.length entries.
                final String[] array = (String[])this.data;
                final LinearLayout[] layoutViews = (LinearLayout[])this.layouts;
                array[0] = SettingsActivity.packOptions[this.index][0];
                int i = 0;
                // Example: with four options and index 2, row 2 gets the selected style and rows
                // 0, 1 and 3 the unselected one, so exactly one row looks chosen.
                while (i < SettingsActivity.packOptions.length) {
                    final boolean selected = i == this.index;
                    settingsActivity.styleRadio(this.indicators[i], selected);
                    layoutViews[i].setBackground(settingsActivity.createToggleBackground(selected));
                    ++i;
                }
                break;
            default:
                final SettingsActivity activity = this.activity;
                final int[] array2 = (int[])this.data;
                final int index = this.index;
                final View[] indicators = this.indicators;
                final TextView[] labels = (TextView[])this.layouts;
                final ExpiryDaysTask choiceUpdateRunnable = new ExpiryDaysTask(activity, array2, index, indicators, labels);
                final int savedValue = PrefsHelper.getExpiryDays(activity);
                final int chosenValue = array2[index];
                // A value below the saved one first goes through StatusCleanupTask on a worker thread
                if (chosenValue >= savedValue) {
                    choiceUpdateRunnable.run();
                    break;
                }
                final Context applicationContext = activity.getApplicationContext();
                new Thread(new StatusCleanupTask(activity, applicationContext, chosenValue, choiceUpdateRunnable, 0)).start();
                break;
        }
    }
}
