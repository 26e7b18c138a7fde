/*
 * Holds the title, subtitle and icon views of one settings row and sends clicks on the row to an
 * ActionListener made with kind 1 and this holder.
 */
package app.player.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

import app.util.AppConstants;

/**
 * ViewHolder for a settings row with a main text, a sub text and an icon.
 */
public final class SubSettingsViewHolder extends RecyclerView.ViewHolder {
    public final TextView subtitleText;
    public final TextView titleText;
    public final ImageView iconView;

    public final StatusRefreshRunnable owner;
    public static final int VIEW_TYPE = 0;

    public SubSettingsViewHolder(StatusRefreshRunnable exoTrackSelectionDialog, View view) {
        super(view);
        this.owner = exoTrackSelectionDialog;
        // From API 26 a clickable view's focusability defaults to automatic; older versions need
        // it set explicitly so the row can take focus.
        if (AppConstants.sdkInt < 26) {
            view.setFocusable(true);
        }
        this.titleText = (TextView) view.findViewById(R.id.exo_main_text);
        this.subtitleText = (TextView) view.findViewById(R.id.exo_sub_text);
        this.iconView = (ImageView) view.findViewById(R.id.exo_icon);
        view.setOnClickListener(new ActionListener(1, this));
    }
}
