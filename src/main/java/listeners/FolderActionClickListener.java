/*
 * Handles a click that clears a Studio folder's caption by writing an empty string through
 * ViewUtils, refreshes the folder's action button, closes the dialog and shows a confirmation
 * toast. All state is captured at construction, so each listener serves one folder, button and
 * dialog.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import app.media.StudioFragment;
import app.util.ToastHelper;
import app.util.ViewUtils;

import com.belvifen.mifistatut.Models.StudioFolder;

/**
 * Kind 4: "Supprimer le message" of a Studio folder: removes the folder's message, updates the
 * folder's message button and closes the message dialog.
 */
public final class FolderActionClickListener implements View.OnClickListener {
    public final StudioFragment fragment;
    public final StudioFolder folder;
    public final ImageButton button;
    public final Dialog dialog;
    public final int kind;

    public FolderActionClickListener(StudioFragment fragment, StudioFolder folder, ImageButton button, Dialog dialog, int kind) {
        this.fragment = fragment;
        this.folder = folder;
        this.button = button;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // requireContext throws if the fragment is no longer attached, so the click must arrive
        // while it is.
        ViewUtils.setFolderCaption(fragment.requireContext(), folder.getName(), "");
        fragment.updateFolderActionIcon(button, folder);
        dialog.dismiss();
        ToastHelper.show("Message supprimé", fragment.requireContext(), 0);
    }
}
