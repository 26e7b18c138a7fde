/*
 * Answers the check made when the expired-status zone switch is turned off. When the item reports
 * pending statuses it asks the user to confirm their permanent deletion; otherwise it does
 * nothing.
 */
package app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.callbacks.ResultCallback;
import app.callbacks.SettingsUpdateTask;
import app.main.Strings;
import app.model.StatusItem;
import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.SettingsActivity;

/**
 * Kind 27: the "Zone des expirés" switch was turned off. Expired statuses waiting in the zone
 * must be deleted first; cancelling turns the zone back on.
 */
public final class ViewUpdateTask implements ResultCallback {
    public final Context context;
    public final int kind;
    public final View[] views;

    public ViewUpdateTask(Context context, int kind, View[] views) {
        this.context = context;
        this.kind = kind;
        this.views = views;
    }

    @Override
    public void onResult(StatusItem item) {
        // The cast comes before the pending check, so the context must be a SettingsActivity even
        // when nothing is pending.
        SettingsActivity activity = (SettingsActivity) context;
        if (!item.hasPending) return;
        // The same keepZone task fills both of the dialog's last two action slots. Confirming
        // instead saves the expiry days through PrefsHelper on a new thread, using the application
        // context.
        SettingsUpdateTask keepZone = new SettingsUpdateTask(activity, views, 2);
        activity.showChoiceDialog(Strings.localize("🗃 Désactiver la Zone des expirés ?"),
                Strings.localize("Des statuts expirés attendent dans la Zone des expirés.\n\nSi vous validez, ils seront supprimés définitivement."),
                Strings.localize("Supprimer et désactiver"), Color.parseColor("#EF4444"),
                () -> new Thread(() -> PrefsHelper.saveValue(activity.getApplicationContext(), PrefsHelper.getExpiryDays(activity))).start(),
                Strings.localize("Annuler"), keepZone, keepZone);
    }
}
