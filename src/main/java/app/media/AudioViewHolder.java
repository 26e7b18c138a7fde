/*
 * Holds the four child views of one audio list row, found once by tag so the row can be rebound
 * without searching the layout again.
 */
package app.media;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AudioViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;

    public final TextView subtitleView;

    public final TextView playButton;

    public final SeekBar seekBar;

    /**
     * Each tagged view must have the declared type for its cast to succeed; a tag absent from the
     * layout leaves that field null.
     */
    public AudioViewHolder(LinearLayout layout) {
        super(layout);
        nameView = (TextView) layout.findViewWithTag("au_name");
        subtitleView = (TextView) layout.findViewWithTag("au_sub");
        playButton = (TextView) layout.findViewWithTag("au_play");
        seekBar = (SeekBar) layout.findViewWithTag("au_seek");
    }
}
