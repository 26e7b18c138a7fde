/*
 * Click listener that calls toggleExpanded on the FavoritesManager with the list it was given.
 * Both mode values lead to the same call.
 */
package app.main;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class RefreshClickListener implements View.OnClickListener {
    public final int mode;
    public final FavoritesManager adapter;
    public final List items;
    /**
     * The list is stored by reference, so toggleExpanded sees whatever it contains at click time.
     */
    public RefreshClickListener(FavoritesManager recyclerMultiSelectAdapter, ArrayList arrayList, int mode) {
        this.mode = mode;
        this.adapter = recyclerMultiSelectAdapter;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                adapter.toggleExpanded(items);
                return;
            default:
                adapter.toggleExpanded(items);
                return;
        }
    }
}
