package app.main;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Every mode makes the same handleSelection call with the stored item list.
 */
public final class RefreshClickListener implements View.OnClickListener {
    public final int mode;
    public final RecyclerMultiSelectAdapter adapter;
    public final List items;
    public RefreshClickListener(RecyclerMultiSelectAdapter recyclerMultiSelectAdapter, ArrayList arrayList, int mode) {
        this.mode = mode;
        this.adapter = recyclerMultiSelectAdapter;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                adapter.handleSelection(items);
                return;
            default:
                adapter.handleSelection(items);
                return;
        }
    }
}
