/*
 * Holds the thumbnail, label and count views of one favorites card, found by their tags when the
 * holder is built; a tag missing from the card leaves that field null.
 */
package app.media;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbView;

    public final TextView labelView;
    public final TextView countView;

    public FavoriteViewHolder(FrameLayout card) {
        super(card);
        thumbView = card.findViewWithTag("fav_thumb");
        labelView = card.findViewWithTag("fav_label");
        countView = card.findViewWithTag("fav_count");
    }
}
