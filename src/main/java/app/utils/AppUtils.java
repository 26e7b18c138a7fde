/*
 * Holds two groups of static helpers: builders for custom dialogs and blocking HTTP calls. A
 * dialog is made by createDialog and filled with a card from createCard, to which the emoji,
 * title, message, spacer and button views are added; wrapDialogContent then puts the card in a
 * scroll view, and dialogColors supplies the colours by index. fetchUrl and postJson both go
 * through request, which opens one connection per call, and they turn any IOException into a null
 * result. currentActivity is a shared static field written from outside.
 */
package app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.webapi.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Network helpers; the blocking ones must run off the main thread. */
public abstract class AppUtils {

    /** The main screen while it is in front (set on its resume). */
    public static android.app.Activity currentActivity;

    // ---- Dialog kit of the tips and notices: colours are {card, title, text, button, button text} ----

    public static int[] dialogColors(boolean dark) {
        // Index order is fixed as 0 card, 1 title, 2 text, 3 button, 4 button text, so both arrays
        // must keep the same order and a length of 5.
        return dark
                ? new int[]{android.graphics.Color.parseColor("#1E293B"), android.graphics.Color.WHITE, android.graphics.Color.parseColor("#CBD5E1"), android.graphics.Color.parseColor("#14B8A6"), android.graphics.Color.parseColor("#0F172A")}
                : new int[]{android.graphics.Color.WHITE, android.graphics.Color.parseColor("#0F172A"), android.graphics.Color.parseColor("#475569"), android.graphics.Color.parseColor("#0F766E"), android.graphics.Color.WHITE};
    }

    public static android.app.Dialog createDialog(android.app.Activity activity) {
        android.app.Dialog dialog = new android.app.Dialog(activity);
        // This must come before any content is set; with no title bar and a transparent window,
        // only the rounded card drawn by createCard is visible.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return dialog;
    }

    public static android.widget.LinearLayout createCard(float density, int bgColor, android.app.Activity activity) {
        android.widget.LinearLayout card = new android.widget.LinearLayout(activity);
        card.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Sizes are given in dp, scaled by density and then truncated: at density 2.75, the 20 dp
        // padding gives 55 px and the corner radius gives 55.0.
        int pad = (int) (20 * density);
        card.setPadding(pad, pad, pad, pad);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(20 * density);
        card.setBackground(bg);
        return card;
    }

    public static android.view.View createEmoji(android.app.Activity activity, String emoji, float density) {
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(emoji);
        view.setTextSize(40f);
        view.setGravity(android.view.Gravity.CENTER);
        view.setPadding(0, 0, 0, (int) (8 * density));
        return view;
    }

    public static android.view.View createTitle(android.app.Activity activity, String text, int color, float density) {
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(text);
        view.setTextSize(18f);
        view.setTypeface(null, android.graphics.Typeface.BOLD);
        view.setTextColor(color);
        view.setGravity(android.view.Gravity.CENTER);
        view.setPadding(0, 0, 0, (int) (12 * density));
        return view;
    }

    public static android.view.View createMessage(android.app.Activity activity, String text, int color, float density) {
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(text);
        view.setTextSize(14f);
        view.setTextColor(color);
        view.setLineSpacing(0f, 1.3f);
        return view;
    }

    public static android.view.View createSpacer(float density, int dp, android.app.Activity activity) {
        android.view.View view = new android.view.View(activity);
        // -1 is a MATCH_PARENT width; the height is dp times density, truncated, so 12 dp at
        // density 1.5 gives 18 px.
        view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, (int) (dp * density)));
        return view;
    }

    /**
     * Unlike createSpacer, the height already comes in pixels, so the caller must scale it; the
     * width is MATCH_PARENT.
     */
    public static android.view.View createButton(android.app.Activity activity, String text, int bgColor, int textColor,
                                                 float density, int heightPx, android.view.View.OnClickListener listener) {
        android.widget.TextView button = new android.widget.TextView(activity);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTypeface(null, android.graphics.Typeface.BOLD);
        button.setGravity(android.view.Gravity.CENTER);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(14 * density);
        button.setBackground(bg);
        button.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, heightPx));
        button.setOnClickListener(listener);
        return button;
    }

    /** The card in a scroll view with side margins. */
    public static android.view.View wrapDialogContent(android.app.Activity activity, android.widget.LinearLayout card, float density, boolean dark) {
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        // Width MATCH_PARENT and height WRAP_CONTENT; a 16 dp margin on every side keeps the card
        // off the screen edges, and the scroll view lets long text scroll.
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(-1, -2);
        int margin = (int) (16 * density);
        params.setMargins(margin, margin, margin, margin);
        scroll.addView(card, params);
        return scroll;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Blocking GET: the body of the answer, whatever its status, or null when the server cannot be reached. */
    public static String fetchUrl(String url) {
        try {
            // HTTP error codes do not fail here: a 500 answer still returns its body, and only an
            // IOException gives null.
            return request("GET", url, null).body;
        } catch (IOException e) {
            return null;
        }
    }

    /** Blocking JSON POST: the answer, or null when the server cannot be reached. */
    public static ApiResponse postJson(String url, String json) {
        try {
            return request("POST", url, json);
        } catch (IOException e) {
            return null;
        }
    }

    private static ApiResponse request(String method, String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both the connect wait and the read wait stop at 10 seconds, which surfaces as an
            // IOException that the callers turn into null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            // The body is sent only when json is given, and it must be written before
            // getResponseCode, which sends the request.
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // From 400 up, getInputStream would throw, so the error stream is read instead; that
            // stream may be null, which leaves body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                try (InputStream stream = in) {
                    body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new ApiResponse(code, body);
        } finally {
            // This runs on both success and failure, so each call releases its connection.
            conn.disconnect();
        }
    }
}
