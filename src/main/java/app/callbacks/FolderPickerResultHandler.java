/*
 * Both launches the folder picker and receives its result. handleIntent passes an intent to the
 * activity's filePickerLauncher, and the result comes back to onActivityResult. For an accepted
 * folder it takes a persistable read/write grant, saves the URI through the paths helper, reloads
 * the activity's background and rebuilds its pager. A rejected or cancelled pick shows a message
 * and sets the mode back to the activity's saved previous mode.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import app.main.IntentHandler;
import app.main.Strings;
import app.main.WhatsAppPaths;
import com.belvifen.mifistatut.MainActivity;

public final class FolderPickerResultHandler implements ActivityResultCallback<ActivityResult>, IntentHandler {

    public final MainActivity activity;

    public FolderPickerResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        MainActivity a = activity;
        // Only RESULT_OK with a non-null data intent counts as a pick; anything else goes to the
        // else branch.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            // Decoding and lowercasing let the check match the folder name whether it is
            // percent-encoded or in any case, for example "%2F.Statuses" becomes "/.statuses".
            String uriStr = Uri.decode(String.valueOf(uri)).toLowerCase();
            // This is a plain substring test, so a URI containing "statuses" anywhere passes.
            boolean isAllowed = uriStr.contains("statuses");
            if (!isAllowed) {
                String message = Strings.translate("Ce n'est pas le dossier des statuts.\n\nIl faut choisir le dossier « .Statuses » (dossier caché) de WhatsApp, pas « Media ».");
                AlertDialog.Builder builder = new AlertDialog.Builder(a).setTitle(Strings.translate("Mauvais dossier"));
                // message and an "OK" button without listener
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                builder.create().show();
                // Sets the mode back to the activity's stored previous mode. The cancel branch
                // does the same, so only an accepted folder leaves the current mode in place.
                WhatsAppPaths.setMode(a, a.previousWhatsAppMode);
                return;
            }
            // takePersistableUriPermission keeps the grant across restarts, but the picker intent
            // must have offered these flags as persistable or the call throws SecurityException.
            a.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            WhatsAppPaths.saveGrantedUri(a.getApplicationContext(), uri);
            a.loadBackground();
            a.setupViewPager(a.shortcutKey1, a.shortcutKey2);
        } else {
            // Any result other than RESULT_OK with data, including a back press, which yields
            // RESULT_CANCELED, lands here.
            Toast.makeText(a, Strings.translate("Accès au dossier annulé."), Toast.LENGTH_SHORT).show();
            WhatsAppPaths.setMode(a, a.previousWhatsAppMode);
        }
    }

    /**
     * Launches through the activity's registered launcher, so the result returns to
     * onActivityResult above.
     */
    @Override
    public final void handleIntent(Intent intent) { activity.filePickerLauncher.launch(intent); }
}
