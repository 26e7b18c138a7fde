/*
 * Dismiss listener whose three untyped fields mean different things in each kind. For kind 0 they
 * are a Handler, a Runnable and a one-slot MediaPlayer array. For any other kind they are the
 * MainActivity, a CheckBox and a version String. A mismatch between the kind and the objects
 * passed in fails with a ClassCastException when the dialog is dismissed.
 */
package app.status.ui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.CheckBox;

import com.belvifen.mifistatut.MainActivity;

import java.io.Serializable;

/**
 * DialogInterface.OnDismissListener with two kinds: kind 0 removes a pending Handler callback and
 * releases a MediaPlayer; any other kind stores ignored_version when the CheckBox is checked.
 */
public final class UpdateDismissAction implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object handlerOrActivity;
    public final Object runnableOrCheckbox;
    public final Serializable payload;

    public UpdateDismissAction(Object handlerOrActivity, Object runnableOrCheckbox,
        Serializable payload, int kind) {
        this.kind = kind;
        this.handlerOrActivity = handlerOrActivity;
        this.runnableOrCheckbox = runnableOrCheckbox;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                Handler handler = (Handler) handlerOrActivity;
                Runnable runnable = (Runnable) runnableOrCheckbox;
                MediaPlayer[] playerHolder = (MediaPlayer[]) payload;
                // The pending runnable is removed before the player is released, so it cannot run
                // later against a player that is already released.
                handler.removeCallbacks(runnable);
                if (playerHolder[0] != null) {
                    playerHolder[0].release();
                    // Clearing the slot lets other holders of the same array see that the player
                    // is gone. The null check also means a second release of the same slot does
                    // nothing.
                    playerHolder[0] = null;
                }
                break;
            }
            default: {
                MainActivity activity = (MainActivity) handlerOrActivity;
                CheckBox dontShowCheckBox = (CheckBox) runnableOrCheckbox;
                String v = (String) payload;
                boolean warpOn = MainActivity.isMagicFusionMode;
                // The version is stored under ignored_version in the app_updates preferences only
                // when the box is checked. Leaving it unchecked keeps any value stored earlier.
                // apply writes asynchronously.
                if (dontShowCheckBox.isChecked()) {
                    activity.getSharedPreferences("app_updates", 0)
                        .edit().putString("ignored_version", v).apply();
                    break;
                }
            }
        }
    }
}
