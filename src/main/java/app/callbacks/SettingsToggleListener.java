/*
 * Checkbox listener used in three settings, where the container and data fields are cast to
 * different types depending on the mode. Modes 0 and 1 both treat data as a TextView button and
 * recolour its background; they differ only in whether the container is cast to MainActivity or
 * SettingsActivity for the muted colour lookup. Other modes treat the container as a list layout
 * and data as its MediaEntry list, and copy the new checked state into both the row checkboxes and
 * the entries.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.main.MediaEntry;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;

import java.util.List;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Typed as KeyEvent.Callback because activities and views both implement it; each mode casts
     * it to the type it expects, so a mismatch throws ClassCastException on the first change.
     */
    public final KeyEvent.Callback container;
    public final Object data;
    public final int mode;

    public SettingsToggleListener(KeyEvent.Callback container, Object data, int i) {
        this.mode = i;
        this.container = container;
        this.data = data;
    }

    // Modes 0 and 1 enable a button while the box is ticked; other modes tick every row of a list
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KeyEvent.Callback container = this.container;
        Object data = this.data;
        switch (this.mode) {
            case 0: {
                TextView tv0 = (TextView) data;
                MainActivity activity = (MainActivity) container;
                // The cast requires the button's background to be a GradientDrawable; setColor
                // then recolours that drawable in place.
                GradientDrawable bg = (GradientDrawable) tv0.getBackground();
                if (isChecked) {
                    bg.setColor(Color.parseColor("#EF4444"));
                    // -1 is opaque white as an ARGB int.
                    tv0.setTextColor(-1);
                    tv0.setEnabled(true);
                } else {
                    bg.setColor(Color.parseColor("#334155"));
                    tv0.setTextColor(ContextCompat.getColor(activity, R.color.text_muted));
                    tv0.setEnabled(false);
                }
                return;
            }
            case 1: {
                TextView tv1 = (TextView) data;
                SettingsActivity activity = (SettingsActivity) container;
                GradientDrawable bg = (GradientDrawable) tv1.getBackground();
                if (isChecked) {
                    bg.setColor(Color.parseColor("#EF4444"));
                    tv1.setTextColor(-1);
                    tv1.setEnabled(true);
                } else {
                    bg.setColor(Color.parseColor("#334155"));
                    tv1.setTextColor(ContextCompat.getColor(activity, R.color.text_muted));
                    tv1.setEnabled(false);
                }
                return;
            }
            default: {
                LinearLayout layout = (LinearLayout) container;
                List<MediaEntry> entries = (List<MediaEntry>) data;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View view = layout.getChildAt(i);
                    if (view instanceof LinearLayout) {
                        LinearLayout row = (LinearLayout) view;
                        // Only the last child of each row is checked for a CheckBox; a row whose
                        // last child is something else gets no tick, but its entry is still
                        // updated.
                        View last = row.getChildAt(row.getChildCount() - 1);
                        if (last instanceof CheckBox) {
                            CheckBox cb = (CheckBox) last;
                            cb.setChecked(isChecked);
                        }
                        // Entries are matched by child index, so the row order must follow the
                        // list order; the bound check stops extra children from indexing past the
                        // end of the list.
                        if (i < entries.size()) {
                            MediaEntry entry = entries.get(i);
                            entry.enabled = isChecked;
                        }
                    }
                }
                return;
            }
        }
    }
}
