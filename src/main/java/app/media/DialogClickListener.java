/*
 * Serves three dialog buttons, chosen by mode, with the five object fields cast to different types
 * in each branch. Mode 0 adds a folder once per flag array and closes the sheet. The default
 * branch writes a chosen string into a holder and into a values array, then runs a restart
 * callback. Mode 1 starts an export: it reads the radio choice, resets activity state, builds a
 * unique cache output path, shows the progress dialog, starts a service and an ongoing
 * notification, and hands all of it to a MergeTask on a new thread.
 */
package app.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Utils.MergeKeepAliveService;

import app.callbacks.MergeTask;
import app.main.Strings;
import app.ui.SheetDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object first;
    public final Object second;
    public final Serializable flags;
    public final Object payload;

    /**
     * Always builds a mode 1 listener for the merge-type dialog; actionTaken is the flag array
     * that gets set once the user confirms.
     */
    public DialogClickListener(MainActivity mainActivity, RadioButton rb_both, RadioButton rb_audio_only, boolean[] actionTaken, SheetDialog dialog) {
        mode = 1;
        host = mainActivity;
        first = rb_both;
        second = rb_audio_only;
        flags = actionTaken;
        payload = dialog;
    }

    /**
     * The caller must pass objects that match the casts in the branch picked by mode, or onClick
     * throws ClassCastException.
     */
    public DialogClickListener(Object host, Serializable flags, Object first, Object second, Object payload, int mode) {
        this.mode = mode;
        this.host = host;
        this.flags = flags;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            // Any mode other than 0 or 1 lands here; selectedIndex[0] must be a valid index into
            // values, and restartRef[0] must be set.
            default:
                String[] currentValue = (String[]) host;
                String value = (String) flags;
                int[] selectedIndex = (int[]) first;
                String[] values = (String[]) second;
                Runnable[] restartRef = (Runnable[]) payload;
                currentValue[0] = value;
                values[selectedIndex[0]] = value;
                restartRef[0].run();
                break;
            case 0:
                StudioFragment fragment = (StudioFragment) host;
                boolean[] isHandled = (boolean[]) flags;
                EditText et_folder_name = (EditText) first;
                List<String> paths = (List<String>) second;
                SheetDialog d = (SheetDialog) payload;
                // Checking and then setting the flag keeps repeated clicks from adding the same
                // folder twice.
                if (!isHandled[0]) {
                    isHandled[0] = true;
                    fragment.addFolder(et_folder_name.getText().toString(), paths);
                    d.dismiss();
                }
                break;
            case 1:
                final int[] selectedMode = new int[1];
                final MainActivity activity = (MainActivity) host;
                boolean[] actionTaken = (boolean[]) flags;
                final SheetDialog dialog = (SheetDialog) payload;

                // Maps the radio choice to a merge mode: the first button checked gives 0, the
                // second (sound only) gives 3, and neither gives 1.
                selectedMode[0] = ((RadioButton) first).isChecked() ? 0 : ((RadioButton) second).isChecked() ? 3 : 1;
                // Set before dismiss(), so the flag is already true when any dismiss listener on
                // the dialog runs.
                actionTaken[0] = true;
                activity.isUiBusy = false;
                MainActivity.isMagicFusionMode = false;
                MainActivity.fusionSessionCount++;
                activity.savedTabPosition = -1;
                dialog.dismiss();
                // The source paths and the final output path are read from static MainActivity
                // fields at click time and captured for the worker thread.
                final String v1 = MainActivity.firstVideoPath;
                final String v2 = MainActivity.secondVideoPath;
                final String originalOutputPath = MainActivity.outputPath;
                final int finalMode = selectedMode[0];
                
                // Generate unique temporary path in cache
                String ext = (finalMode == 3) ? ".m4a" : ".mp4";
                File cacheDir = new File(activity.getCacheDir(), "MifiStatut_Export");
                if (!cacheDir.exists()) cacheDir.mkdirs();
                // Gives a name such as mifistatut_<millis>.m4a in the cache folder; the
                // millisecond timestamp keeps successive exports from sharing a file.
                final String vOutputPath = new File(cacheDir, "mifistatut_" + System.currentTimeMillis() + ext).getAbsolutePath();
                
                // Safety: Ensure file doesn't exist
                new File(vOutputPath).delete();

                // These static flags are set before the progress dialog is shown and before the
                // worker starts.
                MainActivity.isMergeInProgress = true;
                MainActivity.mergeProgress = 0;
                MainActivity.isMergeProgressShown = false; // Reset before showing
                activity.showMergeProgressDialog();
                // Start the keep-alive service; failures are ignored
                Context appContext = activity.getApplicationContext();
                try {
                    Intent serviceIntent = new Intent(appContext, MergeKeepAliveService.class);
                    // From API 26, starting a service that must run in the foreground goes through
                    // startForegroundService; older versions use startService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ContextCompat.startForegroundService(appContext, serviceIntent);
                    } else {
                        appContext.startService(serviceIntent);
                    }
                } catch (Exception e) {
                }
                
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "MIFI_CHANNEL");
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setContentTitle(Strings.get("Exportation MifiStatut..."));
                builder.setContentText(Strings.get("Préparation..."));
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
                builder.setOngoing(true);
                // Ongoing plus alert-once: the notification cannot be swiped away, and later
                // updates to it make no new sound.
                builder.setOnlyAlertOnce(true);

                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a
                // new one; FLAG_IMMUTABLE is required for PendingIntents on recent Android
                // versions.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                notificationManager.notify(1001, builder.build());

                // The work runs off the UI thread; this click returns right after start().
                Thread mergeThread = new Thread(
                        new MergeTask(activity, v1, v2, originalOutputPath, builder, notificationManager, vOutputPath, finalMode));
                mergeThread.start();
                break;
        }
    }
}
