/*
 * Routes one click listener to three targets by mode, casting target and data to the types that
 * mode expects. Mode 0 previews a status from StatusAdapter2 with StatusPreviewRunnable. Mode 1
 * opens a status from StatusAdapter with StatusOpenTask. In both, when premium is set and a
 * MainActivity is found, the task goes to runWhenReady; otherwise it runs at once. Every other
 * mode, which the second constructor sets to 2, works on a SettingsActivity: premium users get a
 * bottom sheet with line and connection counts fetched on a background thread, and others are sent
 * to PaymentActivity.
 */
package app.status.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DialogDismissRunnable;
import app.callbacks.SettingsDialogAction;
import app.callbacks.StatusOrShareTask;
import app.main.AccessManager;
import app.main.Strings;
import app.ui.SheetDialog;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.PaymentActivity;
import com.belvifen.mifistatut.SettingsActivity;

import app.util.AppUtils;

public final class PremiumClickListener implements View.OnClickListener{
    /**
     * A Status in modes 0 and 1, and the settings SharedPreferences in the other mode.
     */
    public final Object data;
    public final Object target;
    public final int mode;
    public final boolean premium;

    /**
     * Mode 0 needs a StatusAdapter2 and mode 1 a StatusAdapter, or the cast in onClick fails.
     */
    public PremiumClickListener(RecyclerView.Adapter param1Adapter, Status param1Status, boolean param1Boolean, int param1Int) {
        this.mode = param1Int;
        this.target = param1Adapter;
        this.data = param1Status;
        this.premium = param1Boolean;
    }

    public void onClick(View paramView) {
        switch (this.mode) {
            case 0: {
                StatusAdapter2 adapter = (StatusAdapter2) this.target;
                Status status = (Status) this.data;
                boolean premium = this.premium;
                adapter.getClass();
                StatusPreviewRunnable previewRunnable = new StatusPreviewRunnable(adapter, status);
                if (premium) {
                    Context context = adapter.context;
                    // Here the context must itself be a MainActivity, whereas mode 1 searches for
                    // one with findMainActivity.
                    if (context instanceof MainActivity) {
                        ((MainActivity)context).runWhenReady(previewRunnable);
                        return;
                    }
                }
                previewRunnable.run();
                return;
            }
            case 1: {
                StatusAdapter adapter = (StatusAdapter) this.target;
                Status status = (Status) this.data;
                boolean premium = this.premium;
                adapter.getClass();
                StatusOpenTask loadRunnable = new StatusOpenTask(adapter, status);
                if (premium) {
                    // A null result falls back to running the task immediately.
                    MainActivity mainActivity = StatusAdapter.findMainActivity(adapter.context);
                    if (mainActivity != null) {
                        mainActivity.runWhenReady(loadRunnable);
                    } else {
                        loadRunnable.run();
                    }
                } else {
                    loadRunnable.run();
                }
                return;
            }
            default: {
                SettingsActivity activity = (SettingsActivity) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.data;
                String[][] options = SettingsActivity.fragmentOptions;
                if (this.premium) {
                    activity.getClass();
                    SheetDialog sheetDialog = new SheetDialog(activity);
                    LinearLayout container = activity.createSheetLayout();
                    activity.addSheetTitle(container, "Compte Premium");
                    // A horizontal row holding the two count cards.
                    LinearLayout linearLayout1 = new LinearLayout(activity);
                    linearLayout1.setOrientation(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = activity.dp(20);
                    linearLayout1.setLayoutParams(layoutParams);
                    int accent = SettingsActivity.accentColor;
                    // Shows a dash until the fetch or the offline branch below sets the count.
                    TextView linesText = activity.createText(32, accent, "\u2014");
                    linesText.setTypeface(null, 1);
                    linesText.setGravity(17);
                    View linesCard = activity.createTitledCard("\ud83d\udcf1", "Lignes max", linesText);
                    // The spinner stands in for connectedText while the count loads.
                    ProgressBar loadingProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                    loadingProgress.getIndeterminateDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_IN);
                    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(activity.dp(24), activity.dp(24));
                    progressParams.gravity = 17;
                    loadingProgress.setLayoutParams(progressParams);
                    TextView connectedText = activity.createText(32, activity.textPrimary, "\u2014");
                    connectedText.setTypeface(null, 1);
                    connectedText.setGravity(17);
                    // Stays hidden until a value is available, so only the spinner shows at first.
                    connectedText.setVisibility(View.GONE);
                    LinearLayout connectedContent = new LinearLayout(activity);
                    connectedContent.setOrientation(1);
                    connectedContent.setGravity(17);
                    connectedContent.addView(loadingProgress);
                    connectedContent.addView(connectedText);
                    View connectedCard = activity.createTitledCard("\ud83d\udd17", "Connect\u00e9s", connectedContent);
                    // Width 0 with weight 1 on both cards splits the row evenly; the right margin
                    // on the first card alone leaves an 8dp gap between them.
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    cardParams.rightMargin = activity.dp(8);
                    linesCard.setLayoutParams(cardParams);
                    connectedCard.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                    linearLayout1.addView(linesCard);
                    linearLayout1.addView(connectedCard);
                    container.addView(linearLayout1);
                    // A missing end date or the -1 default for days left means no renew button;
                    // for example 12 days shows it, while 45 or -1 does not.
                    String endDate = sharedPreferences.getString("subscription_end_date", null);
                    long daysLeft = sharedPreferences.getLong("subscription_days_left", -1L);
                    // Offer renewal only when the subscription ends within 30 days
                    if (endDate != null && daysLeft >= 0L && daysLeft <= 30L) {
                        container.addView(activity.createButton(Strings.translate("Renouveler maintenant"), accent, Color.parseColor("#0F172A"), new SettingsDialogAction(activity, sheetDialog, sharedPreferences, 0)));
                        container.addView(activity.createSpacer(activity.dp(8)));
                    }
                    container.addView(activity.createButton("Fermer", Color.parseColor("#334155"), activity.textSecondary, new DialogDismissRunnable(sheetDialog, 4)));
                    // The sheet is shown before any fetch starts, so it first appears with the
                    // spinner and dashes.
                    SettingsActivity.showSheet(sheetDialog, container);
                    // Counts are fetched only with a subscription code and a network connection,
                    // on a new thread that receives the views to fill.
                    String code = AccessManager.getSubCode(activity);
                    if (code != null && app.utils.AppUtils.isNetworkAvailable(activity)) {
                        (new Thread(new StatusOrShareTask(activity, code, loadingProgress, linesText, connectedText, 0))).start();
                    } else {
                        // Without a code or network, the spinner is removed and both counts show a
                        // dash.
                        loadingProgress.setVisibility(View.GONE);
                        linesText.setVisibility(View.VISIBLE);
                        linesText.setText("\u2014");
                        connectedText.setVisibility(View.VISIBLE);
                        connectedText.setText("\u2014");
                    }
                } else {
                    activity.getClass();
                    // Users who are not premium go to the payment screen instead of the sheet.
                    activity.startActivity(new Intent(activity, PaymentActivity.class));
                }
                return;
            }
        }
    }

    /**
     * Sets mode 2, which onClick handles in its default branch.
     */
    public PremiumClickListener(SettingsActivity param1Activity, boolean param1Boolean, SharedPreferences param1Preferences) {
        this.mode = 2;
        this.target = param1Activity;
        this.premium = param1Boolean;
        this.data = param1Preferences;
    }
}
