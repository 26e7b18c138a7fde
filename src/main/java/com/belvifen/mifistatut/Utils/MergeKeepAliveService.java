/*
 * Foreground service that posts an ongoing, low-priority notification under id 1001 while a merge
 * runs. It does no merge work itself. Tapping the notification reopens MainActivity with the extra
 * "open_merge_progress" set to true. SINGLE_TOP and CLEAR_TOP let an existing instance receive the
 * intent instead of a new activity opening. The service is not restarted after the system kills
 * it, and onDestroy removes the notification.
 */
package com.belvifen.mifistatut.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;

import notifications.ChannelHelper;

import com.belvifen.mifistatut.MainActivity;

import app.main.Strings;


/**
 * Foreground service qui maintient l'application vivante pendant la fusion.
 */
public class MergeKeepAliveService extends Service {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before the builder, which posts to the "MIFI_CHANNEL" channel id.
        ChannelHelper.ensureMergeChannel(nm);

        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT updates
        // the extras of an existing PendingIntent with request code 1 instead of keeping the old
        // ones.
        int flags2 = PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT;
        // Clic sur la notif → réouvre MainActivity avec l'extra "open_merge_progress".
        PendingIntent pi = PendingIntent.getActivity(
            this, 1,
            new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("open_merge_progress", true),
            flags2
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MIFI_CHANNEL");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(Strings.translate("Exportation MifiStatut..."));
        builder.setContentText(Strings.translate("Fusion en cours"));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(pi);
        Notification notif = builder.build();

        // From Q on, the three-argument startForeground declares the data-sync foreground type.
        // Earlier versions use the two-argument form because that type parameter does not exist
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1001, notif);
        }

        // START_NOT_STICKY : ne PAS redémarrer automatiquement
        // si le service est tué par Android.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // STOP_FOREGROUND_REMOVE is available only from N. Below N, no explicit stopForeground
        // call is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        super.onDestroy();
    }
}
