/*
 * Turns touch gestures on an audio preview dialog into navigation and playback control. A mostly
 * vertical fling steps the shared index through owner.statuses and runs controller[0], or
 * dismisses the dialog past either end. A confirmed single tap toggles the shared MediaPlayer
 * between playing and paused, records the new state in flag[0] and owner.userPaused, then posts
 * updateRunnable. All state is held in one-element arrays that the caller also holds, so changes
 * made here are visible to the caller and the reverse.
 */
package app.status.ui;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.player.BackgroundTask;

public final class AudioPreviewGestureListener extends GestureDetector.SimpleOnGestureListener{
    public final StatusAdapter owner;
    public final Dialog dialog;
    /**
     * single[0] may be null when no player exists yet; a tap then does nothing but is still
     * consumed.
     */
    public final MediaPlayer[] single;
    public final Handler handler;
    /**
     * index[0] is the position in owner.statuses, kept between 0 and size - 1 by onFling.
     */
    public final int[] index;
    public final Runnable updateRunnable;
    /**
     * controller[0] is run after each index change.
     */
    public final Runnable[] controller;
    /**
     * flag[0] mirrors whether playback was last started (true) or paused (false) by a tap.
     */
    public final boolean[] flag;

    public AudioPreviewGestureListener(StatusAdapter param1StatusAdapter, MediaPlayer[] param1ArrayOfMediaPlayer, boolean[] param1ArrayOfboolean, Handler param1Handler, BackgroundTask param1Runnable, int[] param1ArrayOfint, Runnable[] param1ArrayOfRunnable, Dialog param1Dialog) {
        this.owner = param1StatusAdapter;
        this.single = param1ArrayOfMediaPlayer;
        this.flag = param1ArrayOfboolean;
        this.handler = param1Handler;
        this.updateRunnable = param1Runnable;
        this.index = param1ArrayOfint;
        this.controller = param1ArrayOfRunnable;
        this.dialog = param1Dialog;
    }

    /**
     * Example: deltaY = -200 and deltaX = 100 gives 200 > 150 and 200 > 120, so this is an upward
     * swipe to the next item; deltaY = -100 stays under 120 and is ignored.
     */
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        // Without both events no distance can be measured, so the fling is left unconsumed.
        if (paramMotionEvent1 == null || paramMotionEvent2 == null)
            return false;
        float deltaY = paramMotionEvent2.getY() - paramMotionEvent1.getY();
        float deltaX = paramMotionEvent2.getX() - paramMotionEvent1.getX();
        // A mostly vertical swipe moves to the next or previous item; past either end it closes the dialog
        if (Math.abs(deltaY) > Math.abs(deltaX) * 1.5F && Math.abs(deltaY) > 120.0F) {
            Runnable[] arrayOfRunnable = this.controller;
            Dialog dialog = this.dialog;
            int[] arrayOfInt = this.index;
            // Screen y grows downward, so a negative deltaY is an upward swipe, which moves to the
            // next status.
            if (deltaY < 0.0F) {
                if (arrayOfInt[0] < this.owner.statuses.size() - 1) {
                    arrayOfInt[0] = arrayOfInt[0] + 1;
                    arrayOfRunnable[0].run();
                } else {
                    dialog.dismiss();
                }
            } else if (arrayOfInt[0] > 0) {
                arrayOfInt[0] = arrayOfInt[0] - 1;
                arrayOfRunnable[0].run();
            } else {
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * The tap is consumed in every case, including when there is no player.
     */
    public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        try {
            MediaPlayer mediaPlayer = this.single[0];
            if (mediaPlayer == null)
                return true;
            if (mediaPlayer.isPlaying()) {
                this.single[0].pause();
                this.flag[0] = false;
                this.owner.userPaused = true;
            } else {
                this.single[0].start();
                this.flag[0] = true;
                this.owner.userPaused = false;
            }
            // Posted after either branch so the UI picks up the new playing state.
            this.handler.post(this.updateRunnable);
        } catch (Exception exception) {}
        return true;
    }
}
