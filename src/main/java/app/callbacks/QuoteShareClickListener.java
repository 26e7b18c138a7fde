/*
 * Button handler for the quote card screen: it either steps through the activity's background list
 * or turns the rendered card into a PNG and offers it through a share chooser. Saving reads the
 * card's drawing cache into a bitmap and writes it under the app's external pictures directory. It
 * then exposes the file through a FileProvider content URI and grants the receiving app read
 * access. Any exception in the file or share steps is reported and shown as a short toast.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.main.BugReporter;
import app.main.Strings;

import com.belvifen.mifistatut.QuoteGeneratorActivity;

import java.io.File;
import java.io.FileOutputStream;

public final class QuoteShareClickListener implements View.OnClickListener {
    public final QuoteGeneratorActivity activity;
    public final int mode;

    public QuoteShareClickListener(QuoteGeneratorActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    // Mode 0 cycles the card background; other modes save the card as PNG and share it
    @Override
    public final void onClick(View view) {
        QuoteGeneratorActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The modulo wraps the index: with 4 backgrounds, index 3 becomes (3 + 1) % 4 = 0.
                activity.bgIndex = (activity.bgIndex + 1) % activity.backgrounds.length;
                activity.cardPreview.setBackgroundResource(activity.backgrounds[activity.bgIndex]);
                return;
            default:
                // The drawing cache is enabled only for this capture and is turned off again right
                // after the bitmap is made.
                activity.cardPreview.setDrawingCacheEnabled(true);
                activity.cardPreview.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(activity.cardPreview.getDrawingCache());
                activity.cardPreview.setDrawingCacheEnabled(false);
                try {
                    File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MifiStatut_Quotes");
                    if (!dir.exists()) dir.mkdirs();
                    // A millisecond timestamp in the name makes each save a new file instead of
                    // overwriting the last one.
                    File file = new File(dir, "quote_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        // The stream is closed in finally even when compress or flush throws; that
                        // exception still reaches the outer catch.
                        out.close();
                    }
                    // The authority is the package name plus .fileprovider and must match a
                    // provider the app declares, or getUriForFile throws and the catch below
                    // handles it.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/png");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.TEXT", Strings.localize("Créé avec MifiStatut WhatsApp !"));
                    intent.setPackage("com.whatsapp");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Partager la citation"));
                } catch (Exception e) {
                    BugReporter.report("quote.generate", e);
                    Toast.makeText(activity, (CharSequence) Strings.localize("Impossible de créer cette image pour le moment. Réessayez."), Toast.LENGTH_SHORT).show();
                }
        }
    }
}
