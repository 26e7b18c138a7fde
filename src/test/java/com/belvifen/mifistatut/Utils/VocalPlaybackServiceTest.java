/*
 * Drives VocalPlaybackService through a full cycle against the shared static state in
 * MediaPlayback. A real MediaPlayer is started, the service is started, and its notification is
 * checked for the title, the status text and the Pause and Arrêter actions. Then the toggle and
 * stop actions are sent as further start commands, and the test checks the player and the
 * notification after each one. A second test shows that updateNotification posts nothing while
 * isRunning is false.
 */
package com.belvifen.mifistatut.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import app.main.MediaPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Background voice playback keeps a "Lecture vocale" notification with Pause and Arrêter. */
@RunWith(RobolectricTestRunner.class)
public class VocalPlaybackServiceTest {

    /**
     * Builds a MediaPlayer that is already playing for the given path.
     */
    private static MediaPlayer playing(String path) throws Exception {
        // The shadow player only accepts a data source it has media info for. Here that is a 60000
        // ms duration and a 0 ms preparation delay, so prepare() completes at once and start()
        // leaves the player playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
        return player;
    }

    @Test
    public void notificationFollowsThePlayerAndStopEndsPlayback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaPlayback.player = playing("/sdcard/Music/MifiStatut_Audio/note.opus");
        // The statics are reset before the service is created because they outlive a single test.
        VocalPlaybackService.activeSession = null;
        MediaPlayback.title = "note";
        MediaPlayback.context = app;
        ServiceController<VocalPlaybackService> controller = Robolectric.buildService(VocalPlaybackService.class).create();
        controller.startCommand(0, 1);

        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(4711, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("MIFI_AUDIO", shown.getChannelId());
        assertEquals("note", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lecture en cours", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", shown.actions[0].title.toString());
        assertEquals("Arrêter", shown.actions[1].title.toString());
        assertTrue(VocalPlaybackService.isRunning);

        // Actions reach the service as start commands with increasing start ids. Idling the main
        // looper lets any work the service posts run before the player state is checked.
        Intent toggle = new Intent(app, VocalPlaybackService.class).setAction("com.belvifen.mifistatut.VOCAL_TOGGLE");
        controller.withIntent(toggle).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MediaPlayback.player.isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched again by id 4711, which shows that pausing updates the
        // posted notification in place.
        assertEquals("En pause", shadowOf(nm).getNotification(4711).extras.getString(Notification.EXTRA_TEXT));

        Intent stop = new Intent(app, VocalPlaybackService.class).setAction("com.belvifen.mifistatut.VOCAL_STOP");
        controller.withIntent(stop).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping must clear the shared player field and make the service call stopSelf.
        assertNull(MediaPlayback.player);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void noNotificationWhileTheServiceIsNotRunning() {
        Context app = RuntimeEnvironment.getApplication();
        // With isRunning forced to false, updateNotification must leave the NotificationManager
        // empty, so size() is 0.
        VocalPlaybackService.isRunning = false;
        VocalPlaybackService.updateNotification(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
