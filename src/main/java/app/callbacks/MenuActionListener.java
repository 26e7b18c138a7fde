/*
 * Handles taps on the main menu entries. Each instance is created with the activity, the menu
 * dialog and an action id, and onClick switches on that id to run one action. Every branch
 * dismisses the menu dialog and then does one thing: opens a screen or web page, shares the app,
 * shows a dialog, starts background work or closes the task. Several branches first check
 * AccessManager.isSubscriptionActive and send non-subscribers to an offer screen or a premium
 * dialog instead. Branch 0 also resets static merge state held in VideoJoiner, Strings and
 * MainActivity before closing everything.
 */
package app.callbacks;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import app.main.AccessManager;
import app.main.Strings;
import app.main.VideoJoiner;
import com.belvifen.mifistatut.IsolatedActivity;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.OffreActivity;
import com.belvifen.mifistatut.PasswordActivity;
import com.belvifen.mifistatut.PrivacyPolicy;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.Utils.MergeKeepAliveService;
import app.prefs.PrefsHelper;
import app.theme.ThemeColors;

public final class MenuActionListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 to 18 each have their own case, and any other value runs
     * the default branch.
     */
    public final int actionId;

    public final MainActivity activity;
    /**
     * The menu dialog this listener is attached to; it is dismissed on every click, before the
     * chosen action or, in case 17, right after it.
     */
    public final AppCompatDialog dialog;

    /**
     * No argument is checked here. A null activity only fails once onClick runs, and an unknown id
     * is accepted and later handled by the default branch.
     */
    public MenuActionListener(MainActivity activity, AppCompatDialog dialog, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int currentId = this.actionId;

        switch (currentId) {
            // Case 0 is a full exit. Before closing the task as case 5 does, it clears the merge
            // state, stops the keep-alive service, drops any progress dialog and cancels two
            // notifications, so none of them outlive the finished activities.
            case 0:
                MainActivity activity = this.activity;
                final AppCompatDialog dialog2 = this.dialog;

                dialog2.dismiss();

                // Réinitialise l'état de fusion vidéo
                VideoJoiner.frameMode++;
                // The merge session counter is bumped and the pending duration zeroed before the
                // running session is released, so the joiner is cleared only after both are updated.
                VideoJoiner.pendingDurationMs = 0L;
                VideoJoiner.releaseActiveSession();

                Strings.cleanupDone = true;

                // Stoppe le service KeepAlive.
                Context appCtx = activity.getApplicationContext();
                // Any failure while stopping the service is swallowed, so the flag reset, dialog
                // cleanup and finish below still run.
                try { appCtx.stopService(new Intent(appCtx, MergeKeepAliveService.class)); } catch (Exception ignored) {}
                // Cleared unconditionally, even when stopService threw.
                MainActivity.isMergeInProgress = false;

                // The reference is nulled after dismissing, so later code cannot dismiss the same
                // dialog again. The dismiss is wrapped so that a failure there cannot skip that
                // reset.
                if (activity.progressDialog != null) {
                    try { activity.progressDialog.dismiss(); } catch (Exception ignored) {}
                    activity.progressDialog = null;
                }

                // Supprime les notifications 1001 et 1002
                try {
                    // A failed service lookup or cancel is ignored, so finishAffinity is still
                    // reached.
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(1001); nm.cancel(1002);
                } catch (Exception ignored) {}

                // finishAffinity finishes this activity and every activity below it in the current
                // task.
                activity.finishAffinity();
                break;
            case 1:
                MainActivity activity2 = this.activity;
                final AppCompatDialog dialog3 = this.dialog;

                // The getClass() result is discarded. The call only throws a NullPointerException
                // when the activity is null, before the dialog is touched, and the later branches
                // repeat the same pattern.
                activity2.getClass();
                dialog3.dismiss();

                // Non-subscribers get a toast and the offer screen and the method returns at once,
                // so downloadAll runs only for an active subscription.
                if (!AccessManager.isSubscriptionActive(activity2)) {
                    Toast.makeText(activity2, Strings.localize("⭐ Tout télécharger est une option Premium"), Toast.LENGTH_LONG).show();
                    activity2.startActivity(new Intent(activity2, OffreActivity.class));
                    return;
                }

                VoiceTask.downloadAll(activity2);
                break;
            case 2:
                android.content.Context context = this.activity;
                final AppCompatDialog dialog4 = this.dialog;

                context.getClass();
                dialog4.dismiss();

                // An exception from startActivity, such as no app being able to open the page, is
                // swallowed and the branch just ends. Case 15 behaves exactly the same way.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://status-page.example/")));
                    break;
                } catch (Exception unused2) {
                    break;
                }


            case 3:
                android.content.Context context2 = this.activity;
                final AppCompatDialog dialog5 = this.dialog;

                context2.getClass();
                dialog5.dismiss();

                // The share intent carries plain text, with its subject and body taken from string
                // resources, and is wrapped in a chooser. Unlike the web page branches, a failure
                // here is not caught.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, context2.getString(R.string.share_app_text));
                intent.putExtra(Intent.EXTRA_SUBJECT, context2.getString(R.string.share_app_subject));
                context2.startActivity(Intent.createChooser(intent, context2.getString(R.string.share_chooser)));

                break;
            case 4:
                android.content.Context context3 = this.activity;
                final AppCompatDialog dialog6 = this.dialog;

                context3.getClass();
                dialog6.dismiss();
                context3.startActivity(new Intent(context3, PrivacyPolicy.class));
                break;
            case 5:
                Activity activity3 = this.activity;
                final AppCompatDialog dialog7 = this.dialog;

                activity3.getClass();
                dialog7.dismiss();
                // Unlike case 0, this closes the task without touching the merge state, the
                // service or the notifications.
                activity3.finishAffinity();
                break;
            // Case 6 replaces the menu with a confirmation dialog built in code. The cleanup task
            // is created up front but not started in this branch; it is only handed to the confirm
            // button's listener.
            case 6:
                MainActivity activity4 = this.activity;
                final AppCompatDialog dialog8 = this.dialog;

                activity4.getClass();
                dialog8.dismiss();

                final MainStartupTask magicCleanupTask = new MainStartupTask(activity4, 4);

                final AppCompatDialog confirmDialog = new AppCompatDialog(activity4);
                ViewGroup root = activity4.createCardLayout();

                TextView title = new TextView(activity4);
                title.setText("Nettoyage global");
                title.setTextSize(17f); title.setTypeface(null, 1); title.setTextColor(ThemeColors.getColor(activity4, R.color.text_main));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the card width
                // and is as tall as its text. Style 1 in setTypeface is bold.
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
                tlp.topMargin = activity4.dpToPx(8); tlp.bottomMargin = activity4.dpToPx(18);
                title.setLayoutParams(tlp);
                root.addView(title);

                TextView msg = new TextView(activity4);
                msg.setText(Strings.localize("Êtes-vous sûr de vouloir effectuer cette action ? Elle est définitive et ne peut pas être annulée."));
                msg.setTextSize(14f); msg.setTextColor(ThemeColors.getColor(activity4, R.color.text_main)); root.addView(msg);

                // Fixed-height blank views serve as vertical spacers between the message, the
                // checkbox row and the buttons.
                View sp = new View(activity4); sp.setLayoutParams(new LinearLayout.LayoutParams(-1, activity4.dpToPx(16))); root.addView(sp);

                LinearLayout chkRow = new LinearLayout(activity4);
                chkRow.setOrientation(LinearLayout.HORIZONTAL); chkRow.setGravity(Gravity.CENTER_VERTICAL);
                CheckBox chk = new CheckBox(activity4);
                chk.setText(Strings.localize("L'action est irréversible"));
                chk.setTextColor(ThemeColors.getColor(activity4, R.color.text_main)); chkRow.addView(chk); root.addView(chkRow);

                View sp2 = new View(activity4); sp2.setLayoutParams(new LinearLayout.LayoutParams(-1, activity4.dpToPx(16))); root.addView(sp2);

                TextView btnConfirm = new TextView(activity4);
                btnConfirm.setText(Strings.localize("Confirmer l'action")); btnConfirm.setGravity(Gravity.CENTER);
                btnConfirm.setTextSize(14f); btnConfirm.setTypeface(null, 1); btnConfirm.setTextColor(ThemeColors.getColor(activity4, R.color.text_muted));
                btnConfirm.setPadding(0, activity4.dpToPx(15), 0, activity4.dpToPx(15));
                // Each button builds its own GradientDrawable, so the confirm and cancel
                // backgrounds are separate objects with the same color and corner radius.
                GradientDrawable bcg = new GradientDrawable(); bcg.setColor(Color.parseColor("#334155")); bcg.setCornerRadius(activity4.dpToPx(12));
                btnConfirm.setBackground(bcg);
                btnConfirm.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                // Confirm starts disabled. The checkbox change listener is given this button, and
                // the confirm listener is given the checkbox, the confirmation dialog and the
                // task.
                btnConfirm.setEnabled(false);
                btnConfirm.setOnClickListener(new CheckBoxClickListener(chk, confirmDialog, magicCleanupTask, 0));
                chk.setOnCheckedChangeListener(new SettingsToggleListener(activity4, btnConfirm, 0));
                root.addView(btnConfirm);

                View spBot = new View(activity4); spBot.setLayoutParams(new LinearLayout.LayoutParams(-1, activity4.dpToPx(8))); root.addView(spBot);

                TextView btnCancel = new TextView(activity4);
                btnCancel.setText(Strings.localize("Annuler")); btnCancel.setGravity(Gravity.CENTER); btnCancel.setTextSize(14f);
                btnCancel.setTypeface(null, 1); btnCancel.setTextColor(ThemeColors.getColor(activity4, R.color.text_muted));
                btnCancel.setPadding(0, activity4.dpToPx(15), 0, activity4.dpToPx(15));
                GradientDrawable bcg2 = new GradientDrawable(); bcg2.setColor(Color.parseColor("#334155")); bcg2.setCornerRadius(activity4.dpToPx(12));
                btnCancel.setBackground(bcg2);
                btnCancel.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                // Cancel is only wired to DialogDismissListener with the confirmation dialog; the
                // cleanup task is not passed to it.
                btnCancel.setOnClickListener(new DialogDismissListener(confirmDialog, 2));
                root.addView(btnCancel);

                confirmDialog.setContentView(root);
                // getWindow() may return null, hence the guard. Adjust-resize lets the dialog
                // layout resize when the soft keyboard opens.
                if (confirmDialog.getWindow() != null) {
                    confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                confirmDialog.show();
                break;
            case 7:
                MainActivity activity5 = this.activity;
                final AppCompatDialog dialog9 = this.dialog;

                activity5.getClass();
                dialog9.dismiss();

                // Subscribers get the quick message dialog; everyone else sees the premium dialog
                // with a localized explanation.
                if (AccessManager.isSubscriptionActive(activity5)) {
                    activity5.showQuickMessageDialog();
                } else {
                    activity5.showPremiumDialog(Strings.localize("La Messagerie Rapide est une fonctionnalité Premium."));
                }

                break;
            case 8:
                MainActivity activity6 = this.activity;
                final AppCompatDialog dialog10 = this.dialog;

                activity6.getClass();
                dialog10.dismiss();
                activity6.toggleWhatsAppVariant();
                break;
            case 9:
                android.content.Context context5 = this.activity;
                final AppCompatDialog dialog11 = this.dialog;

                context5.getClass();
                dialog11.dismiss();
                // The same IsolatedActivity is launched from cases 9, 12, 13 and 14. Only the
                // fragment_key extra differs between them.
                Intent intent2 = new Intent(context5, com.belvifen.mifistatut.IsolatedActivity.class);
                intent2.putExtra("fragment_key", "favoris");
                context5.startActivity(intent2);
                break;
            case 10:
                MainActivity activity7 = this.activity;
                final AppCompatDialog dialog12 = this.dialog;

                activity7.getClass();
                dialog12.dismiss();
                // Same premium gate as case 7, but the locked message comes from a string resource
                // rather than a localized literal.
                if (AccessManager.isSubscriptionActive(activity7)) {
                    activity7.startActivity(new Intent(activity7, PasswordActivity.class));
                } else {
                    activity7.showPremiumDialog(activity7.getString(R.string.premium_locked_hidden));
                }
                break;
            case 11:
                android.content.Context context6 = this.activity;
                final AppCompatDialog dialog13 = this.dialog;

                context6.getClass();
                dialog13.dismiss();
                context6.startActivity(new Intent(context6, SettingsActivity.class));
                break;
            case 12:
                android.content.Context context7 = this.activity;
                final AppCompatDialog dialog14 = this.dialog;

                context7.getClass();
                dialog14.dismiss();
                Intent intent3 = new Intent(context7, IsolatedActivity.class);
                intent3.putExtra("fragment_key", "zone_expires");
                context7.startActivity(intent3);
                break;
            case 13:
                android.content.Context context8 = this.activity;
                final AppCompatDialog dialog15 = this.dialog;

                context8.getClass();
                dialog15.dismiss();
                Intent intent4 = new Intent(context8, IsolatedActivity.class);
                intent4.putExtra("fragment_key", "video_magique_fusion");
                context8.startActivity(intent4);
                break;
            case 14:
                android.content.Context context9 = this.activity;
                final AppCompatDialog dialog16 = this.dialog;

                context9.getClass();
                dialog16.dismiss();
                Intent intent5 = new Intent(context9, IsolatedActivity.class);
                intent5.putExtra("fragment_key", "audio_fusion");
                context9.startActivity(intent5);
                break;
            case 15:
                android.content.Context context10 = this.activity;
                final AppCompatDialog dialog17 = this.dialog;

                context10.getClass();
                dialog17.dismiss();
                try {
                    context10.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://status-page.example/")));
                    break;
                } catch (Exception unused4) {
                    break;
                }

            case 16:
                MainActivity activity8 = this.activity;
                final AppCompatDialog dialog18 = this.dialog;

                activity8.getClass();
                dialog18.dismiss();
                // Mode 0 is MODE_PRIVATE. When no value was ever saved, the expiry defaults to 7
                // days.
                final int expireDays = activity8.getSharedPreferences("wa_statut_prefs", 0).getInt("statut_expire_days", 7);
                // The work runs on a new plain thread, off the UI thread, with the activity and
                // the day count read just above.
                new Thread(new PageSwitchRunnable(activity8, expireDays, 1)).start();
                break;
            case 17:
                android.content.Context context11 = this.activity;
                final AppCompatDialog dialog19 = this.dialog;

                context11.getClass();
                // Here the offer screen is started before the menu dialog is dismissed, the
                // reverse of the other branches.
                context11.startActivity(new Intent(context11, OffreActivity.class));
                dialog19.dismiss();
                break;
            case 18:
                MainActivity activity9 = this.activity;
                final AppCompatDialog dialog20 = this.dialog;

                activity9.getClass();
                dialog20.dismiss();
                activity9.showVoicePreviewDialog();
                break;
            // Reached by any id without its own case, negative ones included. It clears the
            // activity's stored voice paths and confirms with a short toast.
            default:
                MainActivity activity10 = this.activity;
                final AppCompatDialog dialog21 = this.dialog;

                activity10.getClass();
                dialog21.dismiss();
                activity10.clearVoicePaths();
                Toast.makeText(activity10, Strings.localize("Fusion annulée."), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
