/*
 * Click handler shared by two dialogs, with the behaviour fixed by the constructor used. Mode 0
 * closes its dialog and opens the system Wi-Fi settings. Mode 1 records in shared preferences that
 * the user has rated, closes the dialog and opens the app's store listing.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, androidx.fragment.app.FragmentActivity activity) {
        this.mode = 0;
        this.dialog = dialog;
        this.activity = activity;
    }

    public DialogClickListener(Activity activity, Dialog gridDialog) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = gridDialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Activity ctx = this.activity;
        Dialog dlg = this.dialog;
        switch (mode) {
            case 0:
                dlg.dismiss();
                ctx.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            default:
                // The flag is written before anything is launched, so it stays stored even if both
                // store intents fail.
                SharedPreferences sp = ctx.getSharedPreferences("rating_prefs_v_final", 0);
                sp.edit().putBoolean("user_has_rated", true).apply();
                dlg.dismiss();
                try {
                    ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ctx.getPackageName())));
                    return;
                } catch (Exception e) {
                    ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
                    return;
                }
        }
    }
}
