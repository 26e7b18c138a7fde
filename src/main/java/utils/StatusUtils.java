/*
 * Shares a list of voice files in one multi-stream send intent, with each file turned into a
 * FileProvider content URI.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.main.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Status and voice-file helpers used from the selection dialogs. */
public final class StatusUtils {

    private StatusUtils() {
    }

    /** Exports the listed voice files (Files) through the share sheet. */
    public static void handleSelection(Activity activity, List files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object file : files) {
            // Each element is cast to File, so the raw list must hold only File objects, and the
            // authority is the package name plus ".provider".
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", (File) file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("audio/*");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Grants read access so the chosen receiving app can open the content URIs.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, Strings.localize("Exporter les vocaux")));
    }
}
