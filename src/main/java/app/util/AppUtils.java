package app.util;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.main.DialogClickListener;
import app.main.Strings;

public final class AppUtils {

    /** Number of statuses shown by the last published list. */
    public static int itemCount;

    private AppUtils() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkPermission(android.content.Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }

    /** Opens the system folder picker; the handler launches it and receives the tree Uri. */
    public static void requestAccess(android.app.Activity activity, app.main.IntentHandler handler) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        handler.handleIntent(intent);
    }

    /**
     * Looks for the readable .Statuses folder of the current mode in the background; when none is
     * found, the handler gets the folder picker (app.callbacks.DispatchTask 8, then BackgroundTask 8).
     */
    public static void requestFolderAccess(android.app.Activity activity, app.main.IntentHandler handler) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage(Strings.localize("Recherche du dossier des statuts…"));
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new app.callbacks.DispatchTask(dialog, activity, handler, 8)).start();
    }

    /** The main screen is in front: dialogs go to it, and one queued UI task runs. */
    public static void onMainActivityResumed(android.app.Activity activity) {
        app.utils.AppUtils.currentActivity = activity;
        app.main.UiQueue.handler.post(new app.main.DispatchTask(0));
    }

    /** Takes the free account's pending shares/saves into its quota now, so the screen shows the new state. */
    public static void refreshState(android.content.Context context) {
        int count = app.main.StatusShareHelper.e;
        app.main.StatusShareHelper.e = 0;
        if (count > 0) app.main.AccountLimits.consume(context.getApplicationContext(), count);
    }

    public static void updateItemCount(int count) {
        itemCount = count;
    }

    /** Keeps the screen out of screenshots and the recent-apps preview (PIN gate). */
    public static void applyFlags(android.app.Activity activity) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** "Pas de connexion" dialog with a button to the Wi-Fi settings. */
    public static void showNoConnection(FragmentActivity activity) {
        if (activity.isFinishing()) return;
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(Strings.translate("Pas de connexion Internet. Les statuts se chargent en ligne pour les comptes gratuits."));
        root.addView(text);
        Button wifi = new Button(activity);
        wifi.setText(Strings.translate("Paramètres Wi-Fi"));
        wifi.setOnClickListener(new DialogClickListener(dialog, activity));
        root.addView(wifi);
        dialog.setContentView(root);
        dialog.show();
    }
}
