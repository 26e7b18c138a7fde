/*
 * Click handler for a folder card's repeat button. It flips the folder's repeat flag, persists all
 * folders, recolors the button with the colors passed at bind time, and shows a short toast when
 * repeat is turned on.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvifen.mifistatut.Models.StudioFolder;

import app.main.Strings;
import app.media.StudioFragment;

/**
 * Toggles the repeat flag of a folder, saves the folders and tints the repeat button.
 */
public final class RepeatClickListener implements View.OnClickListener {

    public final StudioAdapter adapter;
    public final StudioFolder folder;
    public final FolderViewHolder holder;
    public final int activeColor;
    public final int inactiveColor;

    public RepeatClickListener(StudioAdapter adapter, StudioFolder folder, FolderViewHolder holder,
        int activeColor, int inactiveColor) {
        this.adapter = adapter;
        this.folder = folder;
        this.holder = holder;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public final void onClick(View v) {
        StudioAdapter adapter = this.adapter;
        adapter.getClass();
        StudioFolder folder = this.folder;
        // The new value is computed once and reused for the save, the tint and the toast, so all
        // three agree.
        boolean newRepeat = !folder.isRepeat();
        folder.setRepeat(newRepeat);
        ((StudioFragment) adapter.callback).saveFolders();
        FolderViewHolder holder = this.holder;
        View view = holder.repeatButton;
        // These are the same warning and secondary colors StudioAdapter applies at bind time, so
        // the tint after a click matches a fresh bind.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(newRepeat ? activeColor : inactiveColor);
        }
        if (newRepeat) {
            Toast.makeText(adapter.context, Strings.localize("Repetition activee"), 0).show();
        }
    }
}
