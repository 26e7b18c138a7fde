/*
 * When the folder-name dialog is dismissed, adds a folder from the input text and caption list,
 * unless the one-element applied flag is already set.
 */
package app.media;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.List;

public final class CaptionDismissListener implements DialogInterface.OnDismissListener {

    public final StudioFragment owner;
    public final boolean[] applied;
    public final EditText input;
    public final List captions;

    public CaptionDismissListener(StudioFragment owner, boolean[] applied, EditText input, List captions) {
        this.owner = owner;
        this.applied = applied;
        this.input = input;
        this.captions = captions;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        StudioFragment f = owner;
        // The flag is set before addFolder, so a later dismiss with the same array adds nothing.
        if (!applied[0]) {
            applied[0] = true;
            String text = input.getText().toString();
            f.addFolder(text, captions);
        }
    }
}
