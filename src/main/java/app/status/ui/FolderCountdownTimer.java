/*
 * Drives the per-card expiry countdown for a studio folder. FolderViewHolder.startCountdown
 * creates and starts it. It rewrites the holder's countdown text once a second. At zero it clears
 * the folder's expiry, hides the text, saves all folders through the fragment and posts a
 * notification that opens MainActivity. StudioAdapter cancels it when the holder is rebound or
 * recycled, so it only runs while its holder shows this folder.
 */
package app.status.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.StudioFolder;

import java.util.Locale;

import app.main.Strings;
import app.media.StudioFragment;
import androidx.core.app.NotificationCompat;

public final class FolderCountdownTimer extends CountDownTimer {

    public final StudioFolder folder;
    public final FolderViewHolder holder;
    public final OnFolderActionListener listener;

    public FolderCountdownTimer(FolderViewHolder holder, long millisInFuture,
        StudioFolder folder, OnFolderActionListener listener) {
        // A 1000 ms interval gives one onTick per second, which matches the seconds shown in the
        // text.
        super(millisInFuture, 1000);
        this.holder = holder;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public final void onFinish() {
        FolderViewHolder holder = this.holder;
        StudioFolder folder = this.folder;
        // Resetting the expiry to 0 makes the next bind compute a negative remaining time, so the
        // countdown is not restarted; saveFolders then persists that reset.
        folder.setExpirationTimeMs(0L);
        holder.countdownText.setVisibility(View.GONE);
        // The listener must be the StudioFragment itself, or this cast throws. requireContext also
        // throws if the fragment is no longer attached when the timer ends.
        StudioFragment fragment = (StudioFragment) listener;
        fragment.saveFolders();
        Context context = fragment.requireContext();
        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService("notification");
        if (notificationManager != null) {
            Context context2 = fragment.requireContext();
            Intent intent = new Intent(context2, MainActivity.class);
            intent.setFlags(67108864 | 536870912);
            // The folder id is truncated to int and used both as the request code and, below, as
            // the notification id. Folders with different ids therefore get separate intents, and
            // a repeated expiry of the same folder replaces its earlier notification.
            PendingIntent activity = PendingIntent.getActivity(
                fragment.requireContext(),
                (int) folder.getId(),
                intent,
                201326592);
            // On Android 8 and later the notification appears only if a channel with this id
            // exists.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                fragment.requireContext(),
                "MIFI_CHANNEL");
            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
            notificationBuilder.setContentTitle(Strings.localize("Statuts expirés ⏳"));
            notificationBuilder.setContentText(Strings.localize("Les statuts du dossier '")
                + folder.getName() + "' ont expiré. Cliquez pour relancer.");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(activity);
            notificationManager.notify((int) folder.getId(), notificationBuilder.build());
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        FolderViewHolder holder = this.holder;
        // Whole seconds are split into hours, minutes and seconds. For example, 3 725 400 ms gives
        // 3725 s, which is 1 h, (125 / 60) = 2 min and 5 s, shown as "⏳ 01:02:05". Hours do not
        // wrap at 24, so 26 hours shows as 26.
        long j = millisUntilFinished / 1000L;
        long j2 = j / 3600;
        long j3 = (j % 3600) / 60;
        long j4 = j % 60;
        TextView textView = holder.countdownText;
        textView.setText(String.format(
            Locale.getDefault(),
            "⏳ %02d:%02d:%02d",
            Long.valueOf(j2),
            Long.valueOf(j3),
            Long.valueOf(j4)));
    }
}
