/*
 * Builds the global cleanup bottom sheet. It makes four entries, each an icon, a translated label,
 * a shown location and a provider object, and hands them with the empty list layout to an
 * ItemListTask on a new thread; the sheet is shown without waiting for that task. launchFrom
 * returns to MainActivity with an open_cleanup extra, and MainActivity.handleIntent answers it by
 * calling setUp. FolderCleaner empties a folder recursively and reports the bytes of the files it
 * removed.
 */
package app.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.main.EventListener;
import app.main.ExpiryProvider;
import app.main.FixedExpiryProvider;
import app.main.ItemListTask;
import app.main.MediaEntry;
import app.main.Strings;
import app.ui.SheetDialog;

import com.belvifen.mifistatut.MainActivity;

/** The "Nettoyage global" sheet: what the app keeps on the phone, each part with its box. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** From another screen: back to the main screen, which opens this sheet. */
    public static void launchFrom(Activity activity) {
        // SINGLE_TOP with CLEAR_TOP brings a MainActivity already in the task forward, so it
        // receives this intent in onNewIntent instead of a new one being stacked.
        android.content.Intent intent = new android.content.Intent(activity, MainActivity.class);
        intent.putExtra("open_cleanup", true);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setUp(MainActivity activity) {
        SheetDialog sheet = new SheetDialog(activity);
        LinearLayout container = activity.createCardLayout();
        TextView title = new TextView(activity);
        title.setText(Strings.translate("Nettoyage global"));
        title.setTextSize(17f);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#F1F5F9"));
        title.setPadding(0, 0, 0, activity.dpToPx(12));
        container.addView(title);
        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(listLayout);

        File cache = activity.getCacheDir();
        ArrayList<MediaEntry> items = new ArrayList<>();
        // Here the location shown is only the backup folder's name. The last entry gets a
        // FixedExpiryProvider built with 0 rather than a FolderCleaner.
        items.add(new MediaEntry("⏳", Strings.translate("Statuts expirés gardés"),
                EventListener.getBackupDir(activity).getName(), new FolderCleaner(EventListener.getBackupDir(activity))));
        items.add(new MediaEntry("📤", Strings.translate("Copies de partage"), "cache/share", new FolderCleaner(new File(cache, "share"))));
        items.add(new MediaEntry("🎬", Strings.translate("Exports temporaires"), "cache/MifiStatut_Export",
                new FolderCleaner(new File(cache, "MifiStatut_Export"))));
        items.add(new MediaEntry("🧹", Strings.translate("Filtres et suivi des statuts"), "status_expiry_prefs", new FixedExpiryProvider(0L)));
        new Thread(new ItemListTask(items, activity, listLayout, container, sheet)).start();
        sheet.setContentView(container);
        sheet.show();
    }

    /** Empties a folder of the app; gives the number of bytes freed. */
    public static final class FolderCleaner implements ExpiryProvider {
        public final File dir;

        public FolderCleaner(File dir) {
            this.dir = dir;
        }

        @Override
        public long getExpiryMillis(Activity activity) {
            // false keeps the folder itself; only what is inside it is removed.
            return delete(dir, false);
        }

        /**
         * Works depth-first. A file counts only when its deletion succeeds, and a folder's own
         * delete runs after its contents and fails quietly if anything is left. Example: a
         * 1000-byte a/1.jpg and a 500-byte a/sub/2.mp4 give 1500, and a itself remains.
         */
        private static long delete(File file, boolean self) {
            long freed = 0L;
            File[] children = file.listFiles();
            if (children != null) for (File child : children) freed += delete(child, true);
            if (self && file.isFile()) {
                long size = file.length();
                if (file.delete()) freed += size;
            } else if (self) {
                file.delete();
            }
            return freed;
        }
    }
}
