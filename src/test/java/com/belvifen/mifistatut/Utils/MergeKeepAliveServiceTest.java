/*
 * Checks that starting MergeKeepAliveService puts it in the foreground under notification id 1001
 * on "MIFI_CHANNEL", with an ongoing "Fusion en cours" notification whose tap intent carries the
 * open_merge_progress flag, and that destroying the service leaves the foreground state.
 */
package com.belvifen.mifistatut.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The merge keep-alive service runs in the foreground with the ongoing merge notification. */
@RunWith(RobolectricTestRunner.class)
public class MergeKeepAliveServiceTest {

    @Test
    public void startsInTheForegroundOnTheMergeChannelAndStopsWithIt() {
        // Creating the service and then delivering one start command (start id 1) is what triggers
        // the foreground call that the shadow records.
        ServiceController<MergeKeepAliveService> c = Robolectric.buildService(MergeKeepAliveService.class, new Intent()).create().startCommand(0, 1);
        MergeKeepAliveService service = c.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("MIFI_CHANNEL", n.getChannelId());
        assertEquals("Fusion en cours", shadowOf(n).getContentText());
        // FLAG_ONGOING_EVENT is tested as a bit, since other flags may also be set on the same
        // notification.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is read back from the NotificationManager, so this also checks that the
        // service registered the channel with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("MIFI_CHANNEL").getImportance());
        // The shadow of the PendingIntent gives back the Intent it wraps, so the extra that a tap
        // delivers can be checked without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("open_merge_progress", false));
        c.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
