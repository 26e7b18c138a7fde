package app.player;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callbacks chosen by kind:
 *   13 - push fetch (PushHelper.fetchActivePush): stores the answer in wa_push_prefs/push_data,
 *        where the splash and main screens read it.
 *   12 - a tab's empty-list message: bind it to the list container and the message view, then
 *        setEmpty(true/false) shows or hides the message.
 *   11 - answer of a premium code activation (SettingsActivity, loading Dialog, code).
 */
public final class EmptyStateHelper implements Callback, app.main.ImportCallback {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;
    public android.view.View container;
    public android.view.View messageView;
    /** Animation shown with the message (none here; screens that hide it check for null). */
    public android.view.View animationView;

    /** Kind 12 (empty-list message); the second value is unused. */
    public EmptyStateHelper(int kind, int mode) {
        this(null, null, null, kind);
    }

    public EmptyStateHelper(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    public void bind(android.view.View container, android.view.View messageView, String text) {
        this.container = container;
        this.messageView = messageView;
        if (messageView instanceof android.widget.TextView) ((android.widget.TextView) messageView).setText(text);
        if (messageView != null) messageView.setVisibility(android.view.View.GONE);
    }

    public void setEmpty(boolean empty) {
        if (messageView != null) messageView.setVisibility(empty ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Offline: the last stored push data stays in use.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (Response res = response) {
            ResponseBody body = res.body();
            if (!res.isSuccessful() || body == null) return;
            ((Context) second).getSharedPreferences("wa_push_prefs", Context.MODE_PRIVATE)
                    .edit().putString("push_data", body.string()).apply();
        }
    }
    /** Kind 11: the code is valid; the user picks the premium presets or keeps the settings. */
    @Override
    public void onResult(String pack, String packLabel, String slotLabel) {
        com.belvifen.mifistatut.SettingsActivity activity = (com.belvifen.mifistatut.SettingsActivity) owner;
        ((android.app.Dialog) first).dismiss();
        app.ui.SheetDialog sheet = new app.ui.SheetDialog(activity);
        android.widget.LinearLayout layout = activity.createSheetLayout();
        activity.addSheetTitle(layout, app.main.Strings.localize("✅ Code activé : ") + packLabel);
        layout.addView(activity.createButton(app.main.Strings.localize("✨ Activer toutes les options Premium"),
                com.belvifen.mifistatut.SettingsActivity.accentColor, android.graphics.Color.parseColor("#0F172A"),
                new app.callbacks.SettingsApplyTask(activity, sheet, (String) second, pack, packLabel, slotLabel, 0)));
        layout.addView(activity.createSpacer(activity.dp(8)));
        layout.addView(activity.createButton(app.main.Strings.localize("Garder mes réglages"), activity.borderColor,
                activity.textPrimary, new app.callbacks.SettingsApplyTask(activity, sheet, (String) second, pack, packLabel, slotLabel, 1)));
        com.belvifen.mifistatut.SettingsActivity.showSheet(sheet, layout);
    }

    /** Kind 11: the server refused the code. */
    @Override
    public void onFailure(String error) {
        ((android.app.Dialog) first).dismiss();
        ((com.belvifen.mifistatut.SettingsActivity) owner).showToast("❌ " + error);
    }

    /** Kind 11: no answer from the server. */
    @Override
    public void onFinished() {
        ((android.app.Dialog) first).dismiss();
        ((com.belvifen.mifistatut.SettingsActivity) owner).showToast(app.main.Strings.localize("Serveur injoignable. Réessayez."));
    }
}
