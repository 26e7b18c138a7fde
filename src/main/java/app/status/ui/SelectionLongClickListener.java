/*
 * Long-press handler shared by two adapters, chosen by kind: 0 casts the adapter to
 * StatusAdapter2, and any other value casts it to StatusAdapter. If the adapter's playlist or
 * selection bar is already selecting, the press toggles the label in it and refreshes that row.
 * Otherwise the requiresPremium flag decides what happens. When it is false, a premium toast is
 * shown and OffreActivity is opened. When it is true, the press either starts a support action
 * mode with this status as the first selection, or toggles the status if selection is already on.
 * The long press is always reported as consumed.
 */
package app.status.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.main.Strings;
import app.util.ToastHelper;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.OffreActivity;

public final class SelectionLongClickListener implements View.OnLongClickListener {
    public final Status status;
    public final RecyclerView.Adapter adapter;
    public final String label;
    public final int position;
    public final boolean requiresPremium;
    /**
     * Must match the adapter's runtime class, since each case casts without a check. A wrong kind
     * throws ClassCastException on the first long press.
     */
    public final int kind;

    public SelectionLongClickListener(RecyclerView.Adapter adapter2, String label2, int position2, boolean requiresPremium2, Status status2, int kind2) {
        this.adapter = adapter2;
        this.label = label2;
        this.position = position2;
        this.requiresPremium = requiresPremium2;
        this.status = status2;
        this.kind = kind2;
    }

    @Override
    public boolean onLongClick(View view) {
        int i = this.kind;
        int i2 = this.position;
        String str = this.label;
        Status status3 = this.status;
        boolean isFavoritesAction = this.requiresPremium;
        RecyclerView.Adapter statusAdapter = this.adapter;
        switch (i) {
            case 0:
                StatusAdapter2 adapter2 = (StatusAdapter2) statusAdapter;
                // The selection bar takes priority: while it is selecting, the press works on the
                // string label rather than the Status, and the premium flag is not consulted.
                if (adapter2.selectionBar == null || !adapter2.selectionBar.selecting) {
                    if (!isFavoritesAction) {
                        ToastHelper.show("⭐ Sélection multiple Premium", adapter2.context, 0);
                        adapter2.context.startActivity(new Intent(adapter2.context, OffreActivity.class));
                        break;
                    } else {
                        // The action mode starts only once, and only from an AppCompatActivity
                        // context. For example, the first press adds one item and sets the title
                        // to 1 followed by the localized suffix, then rebinds all rows so they
                        // show the selection state.
                        if (adapter2.selectionCallback == null && (adapter2.context instanceof androidx.appcompat.app.AppCompatActivity)) {
                            adapter2.selectionCallback = ((androidx.appcompat.app.AppCompatActivity) adapter2.context).startSupportActionMode(adapter2.refreshTask);
                            adapter2.selectionEnabled = true;
                            adapter2.selectedItems.add(status3);
                            adapter2.selectionCallback.setTitle(adapter2.selectedItems.size() + Strings.localize(" sélectionné(s)"));
                            adapter2.notifyDataSetChanged();
                            return true;
                        }
                        // If an action mode exists but selectionEnabled is false, or the context
                        // is not an AppCompatActivity, the press does nothing beyond being
                        // consumed.
                        if (adapter2.selectionEnabled) {
                            adapter2.toggleSelection(status3);
                            break;
                        }
                    }
                } else {
                    adapter2.selectionBar.toggleSelection(str);
                    adapter2.notifyItemChanged(i2);
                    break;
                }
                break;
            default:
                StatusAdapter adapter = (StatusAdapter) statusAdapter;
                // Same decision order as the kind 0 branch, using StatusAdapter's playlist,
                // selectionListener, dispatcher, pendingRefresh and selectedStatuses.
                if (adapter.playlist == null || !adapter.playlist.selecting) {
                    if (!isFavoritesAction) {
                        ToastHelper.show("⭐ Sélection multiple Premium", adapter.context, 0);
                        adapter.context.startActivity(new Intent(adapter.context, OffreActivity.class));
                        break;
                    } else {
                        if (adapter.selectionListener == null && (adapter.context instanceof androidx.appcompat.app.AppCompatActivity)) {
                            adapter.selectionListener = ((androidx.appcompat.app.AppCompatActivity) adapter.context).startSupportActionMode(adapter.dispatcher);
                            adapter.pendingRefresh = true;
                            adapter.selectedStatuses.add(status3);
                            adapter.selectionListener.setTitle(adapter.selectedStatuses.size() + Strings.localize(" sélectionné(s)"));
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                        // pendingRefresh is the flag set when the action mode starts, so only
                        // presses after that point toggle the status.
                        if (adapter.pendingRefresh) {
                            adapter.toggleSelection(status3);
                            break;
                        }
                    }
                } else {
                    adapter.playlist.toggleSelection(str);
                    adapter.notifyItemChanged(i2);
                    break;
                }
                break;
        }
        return true;
    }
}
