/*
 * Copies each edit of a folder-name field straight into the StudioFolder; nothing is saved here.
 */
package app.status.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.belvifen.mifistatut.Models.StudioFolder;

public final class FolderNameWatcher implements TextWatcher {

    public final StudioFolder folder;

    public FolderNameWatcher(StudioFolder folder) {
        this.folder = folder;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every keystroke, so the folder's name always mirrors the field's current
        // text.
        folder.setName(s.toString());
    }
}
