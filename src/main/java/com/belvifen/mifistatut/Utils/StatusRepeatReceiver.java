/*
 * Receives a broadcast carrying a folder name and id, then posts an auto-cancelling "status
 * expired" notification on the repeat channel. Tapping it opens MainActivity. The folder id is
 * both the PendingIntent request code and the notification id. Each folder therefore gets its own
 * notification, and a later broadcast for the same folder replaces it.
 */
package com.belvifen.mifistatut.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import notifications.ChannelHelper;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;

import app.main.Strings;

import androidx.core.app.NotificationCompat;

/**
 * Affiche une notification "Statut expiré" pour le dossier reçu.
 */
public class StatusRepeatReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String folderName = intent.getStringExtra("folderName");
        // A missing "folderId" extra gives 0, so all such broadcasts share notification id 0 and
        // replace one another.
        int    id         = intent.getIntExtra("folderId", 0);

        // ── Notification ─────────────────────────────────────────
        NotificationManager nm = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from O, so older versions skip channel creation.
        // Creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.prepare();
            nm.createNotificationChannel(
                ChannelHelper.createRepeatChannel(
                    Strings.translate("Rappels de Statuts"))
            );
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(
                context, id,
                new Intent(context, MainActivity.class),
                flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "REPEAT_CHANNEL");
        builder.setSmallIcon(R.drawable.ic_repeat);
        builder.setContentTitle(Strings.translate("Statut expiré \uD83D\uDD14"));
        // Only the opening fragment goes through Strings.translate. The folder name and the rest
        // of the sentence are appended unchanged.
        builder.setContentText(Strings.translate("Le statut '") + folderName
                + "' a expiré. Souhaitez-vous le remettre ?");
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);

        nm.notify(id, builder.build());

    }
}
