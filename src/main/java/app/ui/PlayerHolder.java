package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.main.Strings;
import app.status.ui.StatusAdapter;
import app.status.ui.StatusAdapter2;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Selection action modes of the status tabs: kind 17 for the images adapter (StatusAdapter2),
 * kind 18 for the videos adapter (StatusAdapter). "Partager" shares the selection.
 */
public final class PlayerHolder implements ActionMode.Callback {
    public static final int MENU_SHARE = 1;

    public final int kind;
    public final Object target;

    public PlayerHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(0, MENU_SHARE, 0, Strings.translate("Partager"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MainActivity.isMultiSelectMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != MENU_SHARE) return false;
        ArrayList<Status> selected;
        android.content.Context context;
        if (kind == 17) {
            StatusAdapter2 adapter = (StatusAdapter2) target;
            selected = new ArrayList<>(adapter.selectedItems);
            context = adapter.context;
        } else {
            StatusAdapter adapter = (StatusAdapter) target;
            selected = new ArrayList<>(adapter.selectedStatuses);
            context = adapter.context;
        }
        if (selected.isEmpty()) return true;
        Executors.newSingleThreadExecutor().execute(new app.player.BackgroundTask(
                context.getApplicationContext(), selected, new Handler(Looper.getMainLooper()), context, 7));
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MainActivity.isMultiSelectMode = false;
        if (kind == 17) {
            StatusAdapter2 adapter = (StatusAdapter2) target;
            adapter.selectedItems.clear();
            adapter.selectionCallback = null;
            adapter.notifyDataSetChanged();
        } else {
            StatusAdapter adapter = (StatusAdapter) target;
            adapter.selectedStatuses.clear();
            adapter.selectionListener = null;
            adapter.notifyDataSetChanged();
        }
    }
}
