/*
 * Holds the view of the trailing "add" card that StudioAdapter shows after the folder cards.
 */
package app.status.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AddCardViewHolder extends RecyclerView.ViewHolder {
    protected AddCardViewHolder(View itemView) {
        super(itemView);
    }
}
