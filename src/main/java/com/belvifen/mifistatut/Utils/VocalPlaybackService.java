package com.belvifen.mifistatut.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;

import notifications.ChannelHelper;

import app.ui.PlayerHolder;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;

import app.media.PlaybackToggleTask;
import app.media.SavedFilesFragment;

import app.main.DispatchTask;
import app.main.MediaPlayback;
import app.main.Strings;


/**
 * Service foreground qui maintient la lecture vocale active
 * même quand l'app est en arrière-plan.
 *
 * La session active est stockée dans une variable statique :
 *   VocalPlaybackService.activeSession = holder;
 *
 * Les actions depuis la notification (play/pause/stop) passent
 * par le Handler du lecteur.
 */
public class VocalPlaybackService extends Service {

    // Session active
    public static volatile PlayerHolder activeSession = null;
    /**
     * Set true only after the foreground start and false in onDestroy. updateNotification does
     * nothing while it is false.
     */
    public static volatile boolean      isRunning     = false;

    /**
     * These actions come from the notification's own buttons, built in buildNotification.
     */
    private static final String ACTION_TOGGLE = "com.belvifen.mifistatut.VOCAL_TOGGLE";
    private static final String ACTION_STOP   = "com.belvifen.mifistatut.VOCAL_STOP";

    /**
     * Below Q this id is passed to startForeground, and updateNotification reuses it, so updates
     * replace the same notification.
     */
    private static final int    NOTIF_ID   = 4711;
    private static final String CHANNEL_ID = "MIFI_AUDIO";

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action. That skips both branches and only reposts the
        // notification.
        String action = intent != null ? intent.getAction() : null;

        // activeSession is cleared before the stop task is posted, so any later rebuild reads the
        // MediaPlayback fallback instead of the old session.
        if (ACTION_STOP.equals(action)) {
            PlayerHolder h = activeSession;
            if (h != null) {
                activeSession = null;
                ((SavedFilesFragment)h.target).handler.post(new PlaybackToggleTask(h,0));
            } else {
                // Session déjà nulle — passage par le thread principal
                getApplicationContext();
                new Handler(Looper.getMainLooper()).post(new DispatchTask(5));
            }
            // Returning here skips the foreground start below, so a stop never re-posts the
            // notification.
            stopSelf();
            return START_NOT_STICKY;
        }

        // The toggle is only posted to the player's handler. The notification built below can
        // therefore read the state from before it runs.
        if (ACTION_TOGGLE.equals(action)) {
            PlayerHolder h = activeSession;
            if (h != null) {
                ((SavedFilesFragment)h.target).handler.post(new PlaybackToggleTask(h,1));
            } else {
                // Session morte sans stop
                new Handler(Looper.getMainLooper()).post(new DispatchTask(4));
            }
        }

        // Every start except stop rebuilds and re-posts the notification, including a toggle and a
        // null-intent start.
        Notification notif = buildNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIF_ID, notif);
        }
        isRunning = true;
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Ne pas écraser activeSession — buildNotification() en a besoin
        // pour rebuilder la notif.
        isRunning = false;
        super.onDestroy();
    }

    // ── Notification ──────────────────────────────────────────────
    public static void updateNotification(Context ctx) {
        // While the service is not running, updates are dropped instead of posting a notification
        // that no foreground service owns.
        if (!isRunning) return;
        try {
            NotificationManager nm = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(NOTIF_ID, buildNotification(ctx));
        } catch (Exception ignored) {}
    }

    public static Notification buildNotification(Context ctx) {
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ the audio channel is created lazily on the first build, only when it is
        // absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null
                && ChannelHelper.findAudioChannel(nm) == null) {
            ChannelHelper.prepare();
            NotificationChannel ch = ChannelHelper
                    .createAudioChannel(Strings.translate("Lecture vocale"));
            ch.setDescription(Strings.translate("Lecture des vocaux en arrière-plan"));
            nm.createNotificationChannel(ch);
        }

        // Tap sur la notif → réouvre MainActivity
        PendingIntent contentPi = PendingIntent.getActivity(
                ctx, 0, new Intent(ctx, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE);

        // Request codes 0, 1 and 2 and the distinct actions keep the three PendingIntents apart.
        // With only FLAG_IMMUTABLE, an existing matching PendingIntent is reused unchanged.
        PendingIntent togglePi = PendingIntent.getService(
                ctx, 1,
                new Intent(ctx, VocalPlaybackService.class).setAction(ACTION_TOGGLE),
                PendingIntent.FLAG_IMMUTABLE);

        PendingIntent stopPi = PendingIntent.getService(
                ctx, 2,
                new Intent(ctx, VocalPlaybackService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE);

        // État de lecture actuel
        PlayerHolder h = activeSession;
        // Defaults to paused when there is no player or reading its state throws.
        boolean playing = false;
        try {
            if (h != null) {
                SavedFilesFragment player = (SavedFilesFragment) h.target;
                playing = player.mediaPlayer != null
                        && player.mediaPlayer.isPlaying();
            } else {
                // Without a session, playback state comes from MediaPlayback.player.
                MediaPlayer mp = MediaPlayback.player;
                playing = mp != null && mp.isPlaying();
            }
        } catch (Exception ignored) {}

        // With a session, the title comes from titleView, or "" when the view is null. Without a
        // session it comes from MediaPlayback.title. An empty title falls back to the app
        // label.
        String title =      h != null
                ? (((SavedFilesFragment) h.target).titleView != null
                        ? String.valueOf(((SavedFilesFragment) h.target).titleView.getText()) : "")
                : MediaPlayback.title;
        if (title.isEmpty()) title = Strings.translate("MifiStatut · Studio vocal");

        NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx, CHANNEL_ID);
        nb.setSmallIcon(R.drawable.ic_pl_play);
        nb.setContentTitle(title);
        nb.setContentText(Strings.translate(playing ? "Lecture en cours":"En pause"));
        nb.setContentIntent(contentPi);
        nb.setOngoing(true);
        nb.setOnlyAlertOnce(true);
        nb.setPriority(NotificationCompat.PRIORITY_LOW);
        nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Unlike "Arrêter", the "Pause" and "Lecture" labels are not passed through translate.
        nb.addAction(new NotificationCompat.Action(0, playing ?
                        "Pause" : "Lecture",
                togglePi));
        nb.addAction(new NotificationCompat.Action(0, Strings.translate("Arrêter"), stopPi));

        return nb.build();
    }
}
