/*
 * Reacts to the outcome of restoring a hidden file from the vault fragment. On success it reloads
 * the fragment's list and confirms; on failure it shows a longer message saying the file stays in
 * the vault.
 */
package callbacks;

import android.content.Context;
import android.widget.Toast;

import app.main.BooleanCallback;
import app.main.Strings;
import app.media.HiddenFilesFragment;

/** Kind 26: outcome of putting a hidden file back into the gallery from the vault fragment. */
public final class RestoreCallback implements BooleanCallback {
    public final HiddenFilesFragment fragment;
    public final int kind;
    public final Context context;

    public RestoreCallback(HiddenFilesFragment fragment, int kind, Context context) {
        this.fragment = fragment;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onResult(boolean restored) {
        // A fragment that is no longer attached gets neither a reload nor a toast.
        if (!fragment.isAdded()) return;
        if (restored) {
            fragment.loadFiles();
            Toast.makeText(context, Strings.localize("✅ Remis dans votre galerie"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, Strings.localize("Impossible de remettre ce fichier dans la galerie pour le moment. ")
                    + Strings.localize("Il reste en sécurité ici, réessayez plus tard."), Toast.LENGTH_LONG).show();
        }
    }
}
