package app.status.ui;

import android.view.View;

import androidx.recyclerview.widget.i1_2;

/**
 * Holder for the trailing add card; binding sets its listener and background.
 */
public final class AddCardViewHolder extends i1_2 {
    protected AddCardViewHolder(View itemView) {
        super(itemView);
    }
}
