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

import y.m_2;

/**
 * Affiche une notification "Statut expiré" pour le dossier reçu.
 */
public class StatusRepeatReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String folderName = intent.getStringExtra("folderName");
        // folderId is both the PendingIntent request code and the notification id. A later alarm
        // for the same folder replaces its notification, and different folders stay separate.
        int    id         = intent.getIntExtra("folderId", 0);

        // ── Notification ─────────────────────────────────────────
        NotificationManager nm = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists is a no-op apart from name updates, so calling
        // this on every broadcast is harmless.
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

        m_2 builder = new m_2(context, "REPEAT_CHANNEL");
        builder.q.icon = R.drawable.ic_repeat;
        builder.d(Strings.translate("Statut expiré \uD83D\uDD14"));
        // Only the opening fragment goes through translate. folderName and the rest of the
        // sentence are appended as they are.
        builder.c(Strings.translate("Le statut '") + folderName
                + "' a expiré. Souhaitez-vous le remettre ?");
        builder.g = pi;
        builder.e(16, true);

        nm.notify(id, builder.a());

    }
}
