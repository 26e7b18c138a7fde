/*
 * Drives the contextual action bar shown while statuses are multi-selected: creating it adds two
 * always-visible actions and raises MainActivity's static multi-select flag. A tap copies the
 * adapter's selection and either opens a Studio folder chooser or hands the list to a background
 * task. Destroying the mode lowers the flag and clears the adapter's selection state. kind decides
 * how target is cast, so target must be the matching adapter type.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import app.main.CreateFolderClickListener;
import app.main.Strings;
import app.status.ui.StatusAdapter;
import app.status.ui.StatusAdapter2;
import app.util.ViewUtils;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Selection action modes of the status tabs: kind 17 for the images adapter (StatusAdapter2),
 * kind 18 for the videos adapter (StatusAdapter). "Partager" shares the selection, "Studio" adds it
 * to a Studio folder.
 */
public final class PlayerHolder implements ActionMode.Callback {
    public static final int MENU_SHARE = 1;
    public static final int MENU_STUDIO = 2;

    /**
     * Only 17 is tested; every other value treats target as a StatusAdapter.
     */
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
        menu.add(0, MENU_STUDIO, 0, Strings.translate("Studio"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MainActivity.isMultiSelectMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed, since it is built once in
        // onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Other ids return false so the click is left to other handlers.
        if (item.getItemId() != MENU_SHARE && item.getItemId() != MENU_STUDIO) return false;
        ArrayList<Status> selected;
        android.content.Context context;
        if (kind == 17) {
            StatusAdapter2 adapter = (StatusAdapter2) target;
            // Copied because mode.finish() below leads to onDestroyActionMode, which clears the
            // adapter's set; the copy keeps the picked statuses for the dialog or the task.
            selected = new ArrayList<>(adapter.selectedItems);
            context = adapter.context;
        } else {
            StatusAdapter adapter = (StatusAdapter) target;
            selected = new ArrayList<>(adapter.selectedStatuses);
            context = adapter.context;
        }
        // With nothing selected the mode stays open and the click still counts as handled.
        if (selected.isEmpty()) return true;
        if (item.getItemId() == MENU_STUDIO) {
            // Folder chooser: a new folder first, then the saved ones; the pick copies the selection in.
            ArrayList<JSONObject> folders = ViewUtils.readFolders(context);
            // One slot more than there are folders, for the new-folder entry, so names[i + 1]
            // matches folders.get(i); with two folders names has length 3.
            String[] names = new String[folders.size() + 1];
            names[0] = Strings.translate("➕ Nouveau dossier");
            for (int i = 0; i < folders.size(); i++) names[i + 1] = folders.get(i).optString("name");
            new AlertDialog.Builder(context).setTitle(Strings.translate("Ajouter au Studio"))
                    .setItems(names, new CreateFolderClickListener((Activity) context, selected, null, folders)).show();
            mode.finish();
            return true;
        }
        // A one-thread executor runs the share task; shutdown() lets the queued task finish while
        // refusing new ones.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new app.player.BackgroundTask(
                context.getApplicationContext(), selected, new Handler(Looper.getMainLooper()), context, 7));
        executor.shutdown();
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
            adapter.selectionEnabled = false;
            adapter.notifyDataSetChanged();
        } else {
            StatusAdapter adapter = (StatusAdapter) target;
            adapter.selectedStatuses.clear();
            adapter.selectionListener = null;
            adapter.pendingRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }
}
