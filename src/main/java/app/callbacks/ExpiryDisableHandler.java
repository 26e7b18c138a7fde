/*
 * Decides whether switching off status expiry needs confirmation, using the StatusItem delivered
 * to onResult. With no kept statuses and nothing pending, the confirm task runs at once. Otherwise
 * a dialog warns that the statuses will be deleted: confirming runs SettingsBackgroundTask action
 * 0, which wraps the confirm task, and cancelling runs SettingsUpdateTask action 1 on the stored
 * views.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.belvifen.mifistatut.SettingsActivity;

import app.main.Strings;
import app.model.StatusItem;

public final class ExpiryDisableHandler implements ResultCallback {
    public final SettingsActivity activity;
    public final View[] views;
    public final Context context;
    public final Runnable onConfirm;

    public ExpiryDisableHandler(SettingsActivity settingsActivity, DispatchTask dispatchTask, Context context, View[] viewArray) {
        this.activity = settingsActivity;
        this.onConfirm = dispatchTask;
        this.context = context;
        this.views = viewArray;
    }

    @Override
    public final void onResult(StatusItem statusItem) {
        SettingsActivity settingsActivity = this.activity;
        boolean hasStatuses = (statusItem.mainCount + statusItem.otherCount) > 0;
        Runnable onConfirm = this.onConfirm;
        if (!hasStatuses && !statusItem.hasPending) {
            onConfirm.run();
            return;
        }
        String title = Strings.localize("\u26a0\ufe0f D\u00e9sactiver l'expiration ?");
        StringBuilder msg = new StringBuilder();
        boolean left = (statusItem.mainCount + statusItem.otherCount) > 0;
        // With statuses present the text names the counts, so main 2 and other 1 go to
        // describeStatuses(2, 1); with only pending items a generic phrase is used.
        msg.append(left ? SettingsActivity.describeStatuses(statusItem.mainCount, statusItem.otherCount) : Strings.localize("Des statuts arrivés en fin de délai"));
        msg.append(Strings.localize(" sont encore conservés.\n\n"));
        msg.append(Strings.localize("Si vous validez, ils seront supprimés définitivement. "));
        msg.append(Strings.localize("Sauvegardez avant ceux que vous voulez garder."));
        // the same task handles both cancel and dismiss
        SettingsUpdateTask onCancel = new SettingsUpdateTask(settingsActivity, this.views, 1);
        settingsActivity.showChoiceDialog(title, msg.toString(), Strings.localize("Supprimer et désactiver"), Color.parseColor("#EF4444"), new SettingsBackgroundTask(0, this.context, settingsActivity, onConfirm), Strings.localize("Annuler"), onCancel, onCancel);
    }
}
