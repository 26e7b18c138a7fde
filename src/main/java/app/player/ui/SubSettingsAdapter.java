/*
 * Shows text options in ExoPlayer's sub-settings row layout, one row per label, and marks the row
 * at selectedIndex as chosen. Labels and values are parallel arrays supplied by the caller, and
 * each bind attaches a new click listener carrying the row position.
 */
package app.player.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

/**
 * Adapter for a list of labelled options, each mapped to a float value.
 */
public final class SubSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final StatusRefreshRunnable owner;
    public final String[] labels;
    public final float[] values;
    /** Index of the option currently applied. */
    public int selectedIndex;

    public SubSettingsAdapter(StatusRefreshRunnable owner, String[] strArr, float[] fArr){
        super();
        this.owner = owner;
        this.labels = strArr;
        this.values = fArr;
    }

    @Override
    public final int getItemCount() {
        return this.labels.length;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String[] labels = this.labels;
        OptionViewHolder viewHolder = (OptionViewHolder) holder;
        if (position < labels.length) {
            viewHolder.textView.setText(labels[position]);
        }
        // selectedIndex starts at 0, so the first row shows as chosen until it is changed; the
        // marks only update when rows are bound again.
        int selected = this.selectedIndex;
        View check = viewHolder.checkView;
        View itemView = viewHolder.itemView;
        if (position == selected) {
            itemView.setSelected(true);
            check.setVisibility(View.VISIBLE);

        } else {
            itemView.setSelected(false);
            // INVISIBLE rather than GONE keeps the check's space, so labels stay aligned across
            // rows.
            check.setVisibility(View.INVISIBLE);
        }
        // The listener is rebuilt on every bind because a recycled holder can show a different
        // position.
        itemView.setOnClickListener(new ActionClickListener(position, 0, this));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve.
        return new OptionViewHolder(LayoutInflater.from(this.owner.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, parent, false));
    }
}
