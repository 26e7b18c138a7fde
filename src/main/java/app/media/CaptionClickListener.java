/*
 * Handles the confirm button of a caption dialog for one studio folder. The trimmed input must be
 * non-empty. A nonzero mode also stores the text in a short history in shared preferences, and
 * then the caption is applied to the folder by its name. After that, the folder's icon button is
 * refreshed, the dialog closes and a toast tells whether the text was also saved.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belvifen.mifistatut.Models.StudioFolder;

import app.util.ViewUtils;
import app.util.ToastHelper;

public final class CaptionClickListener implements View.OnClickListener {

    /**
     * Zero only applies the caption; any other value also records it in the saved history.
     */
    public final int mode;
    public final StudioFragment owner;
    public final EditText input;
    public final StudioFolder folder;
    public final ImageButton button;
    public final Dialog dialog;

    public CaptionClickListener(StudioFragment owner, EditText input, StudioFolder folder, ImageButton button, Dialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.folder = folder;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        StudioFragment f = owner;
        String val = input.getText().toString().trim();
        if (val.isEmpty()) {
            input.setError("Requis");
            return;
        }
        if (mode != 0) {
            // Save: add to history + apply
            Context ctx = f.requireContext();
            String key = val.trim();
            if (!key.isEmpty()) {
                java.util.ArrayList saved = ViewUtils.loadCaptions(ctx);
                java.util.List saved2 = saved;
                // A caption already in the history is neither added again nor moved, so the stored
                // string stays unchanged.
                if (!saved.contains(key)) {
                    saved.add(0, key);
                    // saved2 is the same list object as saved, so the size check sees the new
                    // entry: with 10 captions stored, adding one gives 11 and the subList keeps
                    // the newest 10, dropping the last one.
                    java.util.List saved3 = saved2.size() > 10 ? saved2.subList(0, 10) : saved2;
                    StringBuilder sb = new StringBuilder();
                    for (String msg : (java.util.List<String>) saved3) {
                        if (sb.length() > 0) sb.append("|||");
                        sb.append(msg);
                    }
                    ctx.getSharedPreferences("studio_captions_prefs", Context.MODE_PRIVATE)
                            .edit().putString("studio_saved_msgs", sb.toString()).apply();
                }
            }
        }
        // Apply message to folder
        ViewUtils.setFolderCaption(f.requireContext(), folder.getName(), val);
        f.updateFolderActionIcon(button, folder);
        dialog.dismiss();
        if (mode != 0) {
            ToastHelper.show("Message enregistré et appliqué !", f.requireContext(), 0);
        } else {
            ToastHelper.show("Message appliqué !", f.requireContext(), 0);
        }
    }
}
