/*
 * Runnable that does one fixed job chosen by the integer kind given at construction. Kind 0 runs
 * the next entry of UiQueue's shared queue. Kind 1 uploads bug reports queued as JSON in
 * SharedPreferences. Kinds 2 and 3 show the empty-folder tips dialog over
 * AppUtils.currentActivity. Kinds 4 to 10 and the default act on the player, dialog, view and
 * notification state kept in MediaPlayback's static fields.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.LinearLayout;

import app.callbacks.VoiceTask;

import app.status.ui.DialogDismissListener;

import app.listeners.ListenerAdapter;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

import app.utils.AppUtils;

import app.webapi.ApiResponse;

public final class DispatchTask implements java.lang.Runnable {
    public final int kind;

    public DispatchTask(int i) {
        this.kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ApiResponse res;
        switch (this.kind) {
            case 0:
                // poll removes the head, or returns null when the queue is empty, so each run
                // executes at most one queued job. A queued DispatchTask(2) leads on to kind 3
                // through runIfAlive.
                Runnable task = (Runnable) UiQueue.queue.poll();
                if (task != null) {
                    task.run();
                    return;
                }
                return;
            case 1:
                try {
                    // With no network nothing is read or sent, and the reports stay stored for a
                    // later run.
                    if (AppUtils.isNetworkAvailable(BugReporter.appContext)) {
                        android.content.SharedPreferences sp = BugReporter.appContext.getSharedPreferences("bug_reporter", 0);
                        org.json.JSONArray queue;
                        // The read and the later rewrite both lock BugReporter.class.
                        synchronized (BugReporter.class) {
                            queue = new org.json.JSONArray(sp.getString("queue", "[]"));
                        }
                        if (queue.length() != 0) {
                            org.json.JSONArray remaining = new org.json.JSONArray();
                            // Reports are posted one at a time, in queue order, on the thread that
                            // runs this task.
                            for (int i = 0; i < queue.length(); ++i) {
                                org.json.JSONObject bug = queue.getJSONObject(i);
                                res = AppUtils.postJson("https://service.example/api/bugs", bug.toString());
                                // Reports accepted (2xx) or rejected for good (4xx) leave the queue; the rest are retried later
                                boolean sent = res != null && res.code >= 200 && res.code < 300;
                                boolean dead = res != null && res.code >= 400 && res.code < 500;
                                // A null response or a code outside both ranges, such as 301 or
                                // 503, sets neither flag, so the report is kept.
                                if (!sent && !dead) {
                                    remaining.put(bug);
                                }
                            }
                            // The queue is replaced by the kept reports plus any queued since the
                            // read. If none remain it becomes "[]".
                            synchronized (BugReporter.class) {
                                org.json.JSONArray current = new org.json.JSONArray(sp.getString("queue", "[]"));
                                // Example: with 3 reports read earlier and 5 stored now, indexes 3
                                // and 4 are copied after the kept reports.
                                for (int i = queue.length(); i < current.length(); ++i) {
                                    remaining.put(current.get(i));
                                }
                                // commit writes synchronously, so the stored queue is replaced
                                // before the lock is released.
                                sp.edit().putString("queue", remaining.toString()).commit();
                            }
                        }
                    }
                } catch (java.lang.Throwable e) {
                    // Any failure, including malformed stored JSON, is only logged. A failure
                    // before the commit leaves the stored queue unchanged.
                    android.util.Log.w("BugReporter", "envoi impossible pour le moment", e);
                }
                return;
            case 2:
                // runIfAlive runs kind 3 at once on the calling thread, and only if the activity
                // is non-null and not finishing.
                UiQueue.runIfAlive(AppUtils.currentActivity, new DispatchTask(3));
                return;
            case 3:
                // The same check is made again because kind 3 can also be built and run directly.
                if (AppUtils.currentActivity == null || AppUtils.currentActivity.isFinishing()) {
                    return;
                }

                Log.d("BLEM", "OnboardingHelper - showReturnTipsDialog() affiché");
                Activity activity = AppUtils.currentActivity;                float density = activity.getResources().getDisplayMetrics().density;
                boolean isDark = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                // Colors by index: 0 for the card, 1 for the title, 2 for the message and checkbox
                // text, 3 and 4 for the button.
                int[] colors = AppUtils.dialogColors(isDark);

                final Dialog dialog = AppUtils.createDialog(activity);
                // Because the dialog is cancelable, Back also closes it, not only the button.
                dialog.setCancelable(true);

                LinearLayout card = AppUtils.createCard(density, colors[0], activity);
                card.addView(AppUtils.createEmoji(activity, "💡", density));
                card.addView(AppUtils.createTitle(activity, Strings.translate("Dossier vide"), colors[1], density));

                String tipsText =
                        Strings.translate("Il n'y a aucun statut pour le moment.\n\n")
                                + Strings.translate("• Allez regarder des statuts sur WhatsApp et revenez ici.\n\n")
                                + Strings.translate("• Si vous vous êtes trompé de version, vous pouvez changer " +
                                "de profil (Normal ↔ Business) depuis les paramètres de l'application.");

                card.addView(AppUtils.createMessage(activity, tipsText, colors[2], density));
                card.addView(AppUtils.createSpacer(density, 16, activity));

                android.widget.CheckBox cbDontShow = new android.widget.CheckBox(activity);
                cbDontShow.setText(Strings.translate("Ne plus afficher ce message"));
                cbDontShow.setTextColor(colors[2]);
                cbDontShow.setTextSize(13f);
                android.widget.LinearLayout.LayoutParams cbLp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                // Sizes are in pixels, so dp values are multiplied by density. Example: 16 dp at
                // density 2.0 gives 32 px, and the 50 dp button is 100 px.
                cbLp.bottomMargin = (int)(16 * density);
                cbDontShow.setLayoutParams(cbLp);
                cbDontShow.setOnCheckedChangeListener(new ListenerAdapter(1, activity));
                card.addView(cbDontShow);

                // The button's click handler is DialogDismissListener kind 7, bound to this
                // dialog.
                card.addView(AppUtils.createButton(activity, "Compris !",
                        colors[3], colors[4], density, (int)(50 * density),
                        new DialogDismissListener(dialog, 7)));

                dialog.setContentView(AppUtils.wrapDialogContent(activity, card, density, isDark));
                dialog.show();
                return;
            case 4:
                // Toggles playback: it pauses if playing, otherwise it calls prepareStart and then
                // start. The player view gets a posted VoiceTask carrying the matching
                // onExternalPause() or onExternalResume() string. Player exceptions are swallowed,
                // but the state refresh and notification update below still run.
                if (MediaPlayback.player != null) {
                    try {
                        if (MediaPlayback.player.isPlaying()) {
                            MediaPlayback.player.pause();
                            if (MediaPlayback.playerView != null)
                                MediaPlayback.playerView.post(new VoiceTask(MediaPlayback.playerView, 6, "onExternalPause()"));
                        } else {
                            MediaPlayback.prepareStart();
                            MediaPlayback.player.start();
                            if (MediaPlayback.playerView != null)
                                MediaPlayback.playerView.post(new VoiceTask(MediaPlayback.playerView, 6, "onExternalResume()"));
                        }
                    } catch (Exception e) {
                    }
                    MediaPlayback.refreshPlaybackState();
                    if (MediaPlayback.context != null)
                        VocalPlaybackService.updateNotification(MediaPlayback.context);
                }
                return;
            case 5:
                try {
                    // Dismisses only a showing dialog. afterDialogDismiss runs even if the dismiss
                    // throws.
                    if (MediaPlayback.dialog != null && MediaPlayback.dialog.isShowing()) {
                        MediaPlayback.dialog.dismiss();
                    }
                } catch (Exception e) {
                }
                MediaPlayback.afterDialogDismiss();
                return;
            case 6:
                try {
                    // Pause only. Unlike kind 4, the view message, the state refresh and the
                    // notification update run even when there is no player or it is already
                    // paused.
                    if (MediaPlayback.player != null && MediaPlayback.player.isPlaying()) MediaPlayback.player.pause();
                } catch (Exception e) {
                }
                if (MediaPlayback.playerView != null)
                    MediaPlayback.playerView.post(new VoiceTask(MediaPlayback.playerView, 6, "onExternalPause()"));
                MediaPlayback.refreshPlaybackState();
                if (MediaPlayback.context != null)
                    VocalPlaybackService.updateNotification(MediaPlayback.context);
                return;
            case 7:
                // Resumes only when the player exists and is not playing. It sends no view message
                // and no state refresh; only the notification is updated.
                if (MediaPlayback.player != null && !MediaPlayback.player.isPlaying()) {
                    MediaPlayback.prepareStart();
                    MediaPlayback.player.start();
                }
                if (MediaPlayback.context != null)
                    VocalPlaybackService.updateNotification(MediaPlayback.context);
                return;
            case 8:
                // This pause is not wrapped in try, so an exception from it leaves run without
                // updating the notification.
                if (MediaPlayback.player != null && MediaPlayback.player.isPlaying()) MediaPlayback.player.pause();
                if (MediaPlayback.context != null)
                    VocalPlaybackService.updateNotification(MediaPlayback.context);
                return;
            case 9:
                try {
                    // Dismisses without checking isShowing, and any error is ignored.
                    if (MediaPlayback.dialog != null) MediaPlayback.dialog.dismiss();
                } catch (Exception e) {
                }
                return;
            case 10:
                MediaPlayback.refreshPlaybackState();
                return;
            default:
                // stop and release sit in separate try blocks, so a failing stop still lets
                // release run. The field is then set to null, so later kinds treat the player as
                // absent.
                if (MediaPlayback.player != null) {
                    try {
                        MediaPlayback.player.stop();
                    } catch (Exception e) {
                    }
                    try {
                        MediaPlayback.player.release();
                    } catch (Exception e) {
                    }
                    MediaPlayback.player = null;
                }
                return;
        }
    }
}
