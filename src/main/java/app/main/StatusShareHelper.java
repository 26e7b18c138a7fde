package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belvifen.mifistatut.Models.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's status share helpers. e counts the free account's shares and downloads
 * made while an activity is in front; ActivityHooks hands it to AccountLimits.consume on stop.
 */
public final class StatusShareHelper {
    public static int e;

    private StatusShareHelper() {
    }

    /** Shares one status through the system chooser; a free account's share counts in e. */
    public static void shareStatus(Context context, Status status) {
        try {
            String name = status.isApi30() ? status.getDocumentFile().getName() : status.getFile().getName();
            Uri uri = status.isApi30()
                    ? status.getDocumentFile().getUri()
                    : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", status.getFile());
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(shareMimeType(name, status.isVideo()));
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, Strings.translate("Envoyer via"));
            if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            if (!AccessManager.isSubscriptionActive(context)) e++;
        } catch (Exception ex) {
            app.main.BugReporter.report("share.start", ex);
        }
    }

    /** Share MIME type: "video/mp4", "image/png" or "image/jpeg". */
    public static String shareMimeType(String name, boolean isVideo) {
        if (isVideo) return "video/mp4";
        return name != null && name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    /** Copies uri into dir as "index_name" and returns the shareable Uri of the copy. */
    public static Uri copyForShare(Context context, Uri uri, File dir, int index, String name) throws java.io.IOException {
        File copy = new File(dir, index + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new java.io.IOException("unreadable " + uri);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", copy);
    }
}
