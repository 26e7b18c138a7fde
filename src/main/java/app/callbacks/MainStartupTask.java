/*
 * Runs one of several deferred MainActivity tasks, chosen by the integer code given at
 * construction. The tasks are restyling tabs, refreshing the floating buttons for the selected
 * tab, showing a server push popup, setting up views, refreshing fragments after expired statuses
 * are cleared, and closing the progress dialog when a video is gone. The popup path reads a JSON
 * message list from the "wa_push_prefs" preferences, picks one eligible message, records that it
 * was shown and builds a rounded card dialog in code. Per-message state lives in that same
 * preferences file, under keys suffixed with the message id.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belvifen.mifistatut.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.main.PushHelper;
import app.main.Strings;
import app.main.UiQueue;
import app.status.ui.DialogDismissListener;
import app.status.ui.MultiClickListener;
import app.view.ViewUtils;

final public class MainStartupTask implements Runnable {
    /**
     * Selects the branch taken by run. Codes 0 and 2 do the same work, and any code outside 0 to 5
     * falls to the progress-dialog branch.
     */
    public final int action;
    public final MainActivity activity;

    public MainStartupTask(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity;
        switch (this.action) {
            case 0:
                MainActivity.styleTabs(this.activity);
                break;
            case 1:
                mainActivity = this.activity;
                TabLayout tabLayout = mainActivity.tabLayout;
                // The tab layout may not exist yet; in that case the floating buttons are left as
                // they are.
                if (tabLayout != null) {
                    mainActivity.updateFabs(tabLayout.getSelectedTabPosition());
                }
                break;
            case 2:
                MainActivity.styleTabs(this.activity);
                break;
            case 3:
                mainActivity = this.activity;
                // Nothing is shown once the activity is finishing or destroyed, because a dialog
                // shown on it then would fail.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    // While UiQueue.resumed is set, the popup is skipped and only a log line is
                    // written.
                    if (UiQueue.resumed) {
                        Log.d("BLEM", "MainActivity - Push Message serveur bloqué (Onboarding en cours)");
                    } else {
                        try {
                            // Installs younger than 86,400,000 ms (24 hours) get no popup. An app
                            // installed 10 hours ago gives 36,000,000, which is below the limit,
                            // and the break leaves the whole switch. If the package lookup throws,
                            // the error is only logged and the popup path continues.
                            if (System.currentTimeMillis() - mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).firstInstallTime < 86400000) {
                                Log.d("BLEM", "MainActivity - Push Message serveur ignoré (App installée depuis moins de 24h)");
                                break;
                            }
                        } catch (Exception e) {
                            Log.e("BLEM", "Erreur lors de la vérification de l'âge de l'app", e);
                        }
                        JsonObject pushMessage = null;
                        // When PushHelper.parseMessages returns null, no candidate is chosen and
                        // nothing is shown.
                        JsonArray messages = PushHelper.parseMessages(mainActivity.getSharedPreferences("wa_push_prefs", 0).getString("push_data", ""));
                        if (messages != null) {
                            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("wa_push_prefs", 0);
                            // Dates use a fixed yyyy-MM-dd pattern with the root locale, so stored
                            // and current dates compare as plain strings whatever the device
                            // language.
                            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                            // Pick the first active popup message that is not hidden, still under its frequency and not shown today
                            for (JsonElement element : messages) {
                                JsonObject candidate = element.getAsJsonObject();
                                if (candidate.has("type") && candidate.get("type").getAsInt() == 1 && candidate.has("active") && candidate.get("active").getAsBoolean()) {
                                    String messageId = candidate.has("id") ? candidate.get("id").getAsString() : "";
                                    if (!messageId.isEmpty() && !sharedPreferences.getBoolean("push_hide_".concat(messageId), false)) {
                                        // A message without a frequency may be shown once. With
                                        // frequency 3, a count of 2 and a last date of yesterday
                                        // it still qualifies, but it cannot appear twice on the
                                        // same day.
                                        int frequency = candidate.has("frequency") ? candidate.get("frequency").getAsInt() : 1;
                                        if (sharedPreferences.getInt("push_count_".concat(messageId), 0) < frequency && !today.equals(sharedPreferences.getString("push_date_".concat(messageId), ""))) {
                                            pushMessage = candidate;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (pushMessage != null) {
                            Log.d("BLEM", "MainActivity - Un message Push serveur va s'afficher !");
                            String pushId = pushMessage.has("id") ? pushMessage.get("id").getAsString() : "";
                            String title = pushMessage.has("title") ? pushMessage.get("title").getAsString() : "";
                            String content = pushMessage.has("content") ? pushMessage.get("content").getAsString() : "";
                            if (!pushId.isEmpty()) {
                                SharedPreferences pushPrefs = mainActivity.getSharedPreferences("wa_push_prefs", 0);
                                int count = pushPrefs.getInt("push_count_".concat(pushId), 0);
                                // The shown count and today's date are saved before the dialog
                                // appears, so the message counts as shown however the dialog later
                                // ends. After this, a frequency-1 message always fails the count
                                // check.
                                pushPrefs.edit().putInt("push_count_".concat(pushId), count + 1).putString("push_date_".concat(pushId), new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())).apply();
                            }
                            final float density = mainActivity.getResources().getDisplayMetrics().density;
                            // Masking uiMode with the night bits (48) and comparing the result
                            // with night-yes (32) decides the dark palette for the card and text
                            // colors.
                            final boolean isDark = (mainActivity.getResources().getConfiguration().uiMode & 48) == 32;
                            final Dialog dialog = new Dialog(mainActivity);
                            // Feature 1 removes the title bar. The transparent window background
                            // and full-width layout let the rounded card below supply the visible
                            // shape.
                            dialog.requestWindowFeature(1);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.setLayout(-1, -2);
                                window.setGravity(17);
                                window.setDimAmount(0.55f);
                            }
                            // Back presses and outside touches do not close the popup; only the
                            // two buttons wired below handle it.
                            dialog.setCancelable(false);
                            LinearLayout linearLayout = new LinearLayout(mainActivity);
                            linearLayout.setOrientation(1);
                            // Sizes are given in dp and scaled by density. At density 2.0 the 20
                            // dp padding becomes 40 px, and that value is also reused as the
                            // corner radius and the content's bottom margin.
                            final int padding = (int) (20.0f * density);
                            linearLayout.setPadding(padding, padding, padding, padding);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.parseColor(isDark ? "#1E293B" : "#FFFFFF"));
                            gradientDrawable.setCornerRadius(padding);
                            linearLayout.setBackground(gradientDrawable);
                            linearLayout.setElevation((int) (8.0f * density));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            int sideMargin = (int) (16.0f * density);
                            layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
                            linearLayout.setLayoutParams(layoutParams);
                            TextView textView = new TextView(mainActivity);
                            textView.setText(title);
                            textView.setTextSize(17.0f);
                            textView.setTypeface(null, 1);
                            textView.setTextColor(isDark ? -1 : Color.parseColor("#0F172A"));
                            textView.setGravity(1);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.bottomMargin = (int) (12.0f * density);
                            textView.setLayoutParams(layoutParams2);
                            linearLayout.addView(textView);
                            // A 1 dp rule separates the title from the content.
                            View view = new View(mainActivity);
                            view.setBackgroundColor(Color.parseColor("#2214B8A6"));
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, (int) (1.0f * density));
                            layoutParams3.bottomMargin = (int) (14.0f * density);
                            view.setLayoutParams(layoutParams3);
                            linearLayout.addView(view);
                            TextView textView2 = new TextView(mainActivity);
                            textView2.setText(content);
                            textView2.setTextSize(14.0f);
                            textView2.setTextColor(Color.parseColor(isDark ? "#CBD5E1" : "#475569"));
                            textView2.setLineSpacing(0.0f, 1.5f);
                            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams4.bottomMargin = padding;
                            textView2.setLayoutParams(layoutParams4);
                            linearLayout.addView(textView2);
                            // The button row is horizontal and end-aligned, so both actions sit at
                            // the trailing edge.
                            LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                            linearLayout2.setOrientation(0);
                            linearLayout2.setGravity(8388613);
                            TextView textView3 = new TextView(mainActivity);
                            textView3.setText(Strings.localize("Ne plus afficher"));
                            textView3.setTextSize(13.0f);
                            textView3.setTextColor(Color.parseColor("#64748B"));
                            int verticalPadding = (int) (10.0f * density);
                            textView3.setPadding((int) (12.0f * density), verticalPadding, (int) (12.0f * density), verticalPadding);
                            textView3.setClickable(true);
                            textView3.setFocusable(true);
                            // The do-not-show-again option hands the message id and the dialog to
                            // MultiClickListener with action code 12.
                            textView3.setOnClickListener(new MultiClickListener(mainActivity, pushId, dialog, 12));
                            TextView textView4 = new TextView(mainActivity);
                            textView4.setText("Fermer");
                            textView4.setTextSize(13.0f);
                            textView4.setTypeface(null, 1);
                            textView4.setTextColor(Color.parseColor("#14B8A6"));
                            GradientDrawable gradientDrawable2 = new GradientDrawable();
                            gradientDrawable2.setColor(Color.parseColor("#1A14B8A6"));
                            gradientDrawable2.setCornerRadius(padding);
                            textView4.setBackground(gradientDrawable2);
                            textView4.setPadding(sideMargin, verticalPadding, sideMargin, verticalPadding);
                            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
                            layoutParams5.setMargins((int) (8.0f * density), 0, 0, 0);
                            textView4.setLayoutParams(layoutParams5);
                            textView4.setClickable(true);
                            textView4.setFocusable(true);
                            // The close button receives only the dialog, through
                            // DialogDismissListener with code 5.
                            textView4.setOnClickListener(new DialogDismissListener(dialog, 5));
                            linearLayout2.addView(textView3);
                            linearLayout2.addView(textView4);
                            linearLayout.addView(linearLayout2);
                            dialog.setContentView(linearLayout);
                            // The card starts transparent at 88% scale and is animated to full
                            // size after show, overshooting slightly over 280 ms.
                            linearLayout.setAlpha(0.0f);
                            linearLayout.setScaleX(0.88f);
                            linearLayout.setScaleY(0.88f);
                            dialog.show();
                            linearLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(280L).setInterpolator(new OvershootInterpolator(1.1f)).start();
                            // This break leaves the switch after a popup. The break after the
                            // enclosing blocks covers every path that shows nothing.
                            break;
                        }
                    }
                }
                break;
            case 4:
                mainActivity = this.activity;
                ViewUtils.setUp(mainActivity);
                break;
            case 5:
                mainActivity = this.activity;
                // Fragments are reloaded before the short toast confirming that expired statuses
                // were cleared.
                mainActivity.refreshFragments();
                Toast.makeText(mainActivity, Strings.localize("Statuts expirés effacés."), 0).show();
                break;
            default:
                mainActivity = this.activity;
                // The progress dialog reference is cleared after dismissal, so later code finds no
                // dialog left to close.
                Dialog dialog2 = mainActivity.progressDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    mainActivity.progressDialog = null;
                }
                Toast.makeText(mainActivity, Strings.localize("Cette vidéo n'est plus disponible."), 0).show();
                break;
        }
    }
}
