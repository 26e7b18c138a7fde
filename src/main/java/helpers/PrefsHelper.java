package helpers;

import android.content.Context;

import app.main.AccessManager;

import com.belvifen.mifistatut.Models.Status;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Saves one status to Download/Tous status off the UI thread, then runs onDone on the UI thread. */
public final class PrefsHelper {
    private static final ExecutorService SAVER = Executors.newSingleThreadExecutor();

    private PrefsHelper() {
    }

    public static void loadThumbnail(Context context, Status status, Runnable onDone) {
        SAVER.execute(new app.media.BackgroundTask(context.getApplicationContext(), status,
                !AccessManager.isSubscriptionActive(context), onDone));
    }
}
