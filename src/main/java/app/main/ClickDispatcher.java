/*
 * Click listener whose behavior is chosen by a fixed action code. Code 1 copies the owner's
 * selected items and hands them, with a display name for the active category, to a BackgroundTask
 * on the shared executor; every other code refreshes the owner. The selection is copied before
 * queuing, so later changes in the adapter do not alter the task's input.
 */
package app.main;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.player.BackgroundTask;

import java.util.HashSet;

public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    public final FavoritesManager owner;

    public ClickDispatcher(FavoritesManager fileAdapter, int action) {
        this.action = action;
        this.owner = fileAdapter;
    }

    @Override
    public final void onClick(View v) {
        String namedCategory;
        switch (this.action) {
            case 0:
                owner.refresh();
                return;
            case 1: {
                FavoritesManager adapter = this.owner;
                HashSet<String> selection = adapter.selectedItems;
                // With nothing selected, only a toast is shown and no task starts.
                if (selection.isEmpty()) {
                    Toast.makeText(adapter.activity,
                            Strings.localize("Sélectionnez au moins un fichier."),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String category = adapter.activeCategory;
                    // A null active category falls back to Favoris.
                    String dest = category != null ? category : "Favoris";
                    // Four built-in keys map to capitalized names; other values of the form
                    // key|name use the part after the first bar, so "x|Voyage" gives "Voyage", and
                    // values without a bar are used as they are.
                    switch (dest) {
                        case "humour":
                            namedCategory = "Humour";
                            break;
                        case "personnel":
                            namedCategory = "Personnel";
                            break;
                        case "apprendre":
                            namedCategory = "Apprendre";
                            break;
                        case "famille":
                            namedCategory = "Famille";
                            break;
                        default: {
                            String[] parts = dest.split("\\|", 2);
                            if (parts.length == 2) {
                                namedCategory = parts[1];
                            } else {
                                namedCategory = dest;
                            }
                            break;
                        }
                    }
                    HashSet<String> itemsCopy = new HashSet<>(selection);
                    Context appContext =
                            adapter.activity.getApplicationContext();
                    BackgroundTask task = new BackgroundTask(
                            adapter, appContext, namedCategory, itemsCopy, 6);
                    FavoritesManager.EXECUTOR.execute(task);
                }
                return;
            }
            default:
                owner.refresh();
                return;
        }
    }
}
