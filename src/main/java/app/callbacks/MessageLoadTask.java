/*
 * Loads messages for a code in two steps. Mode 0 does the blocking network call for the trimmed,
 * upper-case code with markRead set. It posts mode 1 with the raw response to the main looper, or
 * UiTask 23 on any exception. Mode 1 hides the progress bar, then fills the activity's container
 * with an optional unread summary and one view per message. It falls back to an empty-state text
 * on a null response, an empty list or a parse error.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.main.Strings;
import app.tasks.UiTask;
import app.utils.AppUtils;

import com.belvifen.mifistatut.MessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public final class MessageLoadTask implements Runnable {

    public final MessageActivity activity;
    public final String text;
    public final int mode;

    public MessageLoadTask(MessageActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                activity.getClass();
        try {
        // A null code throws here and is reported through the catch like a network error.
        String code = text.trim().toUpperCase();
        String response = AppUtils.fetchUrl(
                "https://messages.example/api/messages?code=" + URLEncoder.encode(code, "UTF-8") + "&markRead=true"
        );
        // Posting through a main-looper Handler lets mode 1 change the views.
        new Handler(Looper.getMainLooper()).post(new MessageLoadTask(activity, response, 1));
        } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(new UiTask(activity, 23, e));
        }
            }
            default -> {
                activity.progressBar.setVisibility(View.GONE);

        // A null response shows the load-failure text instead of being parsed.
        if (text == null) {
        activity.showEmptyState(Strings.text(
        "Impossible de charger les messages."));
        return;
        }

        try {
        JSONObject json = new JSONObject(text);
        // A missing "messages" key throws and ends in the error text below, while a missing
        // "unread" falls back to 0.
        JSONArray messages = json.getJSONArray("messages");
        long unread = json.optLong("unread", 0);

        if (messages.length() == 0) {
        activity.showEmptyState(Strings.text("Aucun message pour le moment."));
        return;
        }

        // Résumé non-lus
        if (unread > 0) {
        TextView summary = new TextView(activity);
        // x and s are appended only when unread is above 1, so 1 gives the singular form and 2 or
        // more the plural.
        summary.setText(unread + Strings.text(" nouveau") + (unread > 1 ? "x" : "")
                + Strings.text(" message") + (unread > 1 ? "s" : ""));
        summary.setTextSize(13);
        summary.setTextColor(Color.parseColor("#1565C0"));
        summary.setTypeface(null, Typeface.BOLD);
        summary.setPadding(0, 0, 0, activity.dp(12));
        activity.messagesContainer.addView(summary);
        }

        for (int i = 0; i < messages.length(); i++) {
        JSONObject msg = messages.getJSONObject(i);
        activity.messagesContainer.addView(activity.buildMessageView(msg));
        }

        } catch (Exception e) {
        // Views added before the exception stay in the container, and the shown text includes the
        // exception message.
        activity.showEmptyState(Strings.text(
        "Erreur de chargement : ") + e.getMessage());
        }
            }
        }
    }
}
