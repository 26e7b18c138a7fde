/*
 * Runs the grid's selection action mode. Creating the mode adds the share item and switches the
 * adapter into selection mode. Sharing copies the selection and hands it to BackgroundTask kind 7
 * on its own thread, then ends the mode. Ending the mode clears the selection, drops the adapter's
 * listener and redraws the grid.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.main.Strings;
import app.status.ui.StatusGridAdapter;

import com.belvifen.mifistatut.Models.Status;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Selection action mode of the saved-statuses grid (kind 16): "Partager" shares the selection. */
public final class ModeCallback implements ActionMode.Callback {
    /**
     * Id of the only menu item; onActionItemClicked ignores every other id.
     */
    public static final int MENU_SHARE = 1;

    public final int kind;
    public final StatusGridAdapter adapter;

    public ModeCallback(int kind, StatusGridAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(0, MENU_SHARE, 0, Strings.translate("Partager"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        adapter.selectionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu did not change after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != MENU_SHARE) return false;
        // The copy matters because mode.finish below triggers onDestroyActionMode, which clears
        // selectedItems while the task may still be reading.
        ArrayList<Status> selected = new ArrayList<>(adapter.selectedItems);
        if (!selected.isEmpty()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new app.player.BackgroundTask(
                    adapter.context.getApplicationContext(), selected,
                    new Handler(Looper.getMainLooper()), adapter.context, 7));
            // shutdown lets the queued task finish and then ends the thread; each share creates a
            // new executor.
            executor.shutdown();
        }
        // The mode ends even when the selection is empty and nothing is shared.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.selectionMode = false;
        adapter.selectedItems.clear();
        adapter.listener = null;
        adapter.notifyDataSetChanged();
    }
}
