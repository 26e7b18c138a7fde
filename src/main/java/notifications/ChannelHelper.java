package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.main.Strings;

/**
 * Canaux de notification de l'application (API 26+).
 */
public final class ChannelHelper {

    private ChannelHelper() {}

    /** Rien à préparer avant de créer un canal : les canaux sont créés à la demande. */
    public static void prepare() {}

    public static NotificationChannel findMergeChannel(NotificationManager nm) {
        return nm.getNotificationChannel("MIFI_CHANNEL");
    }

    public static NotificationChannel createMergeChannel() {
        return new NotificationChannel("MIFI_CHANNEL",
                Strings.translate("Fusion MifiStatut"), NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Creates the merge channel on API 26+ when it is missing (a notification on an unknown channel
     * is not shown there), so repeated calls do not recreate it.
     */
    public static void ensureMergeChannel(NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && findMergeChannel(nm) == null) {
            nm.createNotificationChannel(createMergeChannel());
        }
    }

    public static NotificationChannel createRepeatChannel(String name) {
        return new NotificationChannel("REPEAT_CHANNEL", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel findAudioChannel(NotificationManager nm) {
        return nm.getNotificationChannel("MIFI_AUDIO");
    }

    public static NotificationChannel createAudioChannel(String name) {
        return new NotificationChannel("MIFI_AUDIO", name, NotificationManager.IMPORTANCE_LOW);
    }
}
