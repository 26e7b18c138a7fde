/*
 * One Runnable serves four settings actions. The constructor used decides the mode and what the
 * shared Object fields hold, and run() casts them back to match. Modes 0 and 1 work on form input
 * in place. Modes 2 and 3 make blocking HTTP calls and report back through SettingsMessageTask or
 * UiTask on the UI thread, or through a Handler to an ImportCallback.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.main.ImportCallback;
import app.main.RunnableDispatcher;
import app.main.Strings;
import app.utils.AppUtils;
import app.player.BackgroundTask;
import app.tasks.UiTask;
import app.ui.SheetDialog;
import app.webapi.ApiResponse;

import com.belvifen.mifistatut.SettingsActivity;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Settings screen actions, selected by mode: custom category creation, complaint answers,
// complaint sending and subscription code connection.
public final class SettingsActionTask implements Runnable {

    /**
     * run() casts every field according to this value, so a mode that does not match the
     * constructor's field layout throws ClassCastException.
     */
    public final int mode;
    /**
     * The field names fit modes 0 and 2 only: in mode 1 activity holds the int[] index holder, and
     * in mode 3 it holds the device info string.
     */
    public final Object activity;
    public final Object input;
    public final Serializable items;
    public final Serializable label;
    public final Object payload;
    public final Object extra;

    /**
     * Used for modes 0 and 2, with the caller choosing which one through mode; for mode 2, input
     * is the field array and items the answers.
     */
    public SettingsActionTask(SettingsActivity activity, Object input, String[] items, String label, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.items = items;
        this.label = label;
        this.payload = payload;
        this.extra = extra;            
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0: { // Adds a custom category after checking that its name is new

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                SettingsActivity activity = (SettingsActivity) this.activity;
                {
                    EditText editText = (EditText) input;
                    String[] firstOtherLabel = (String[]) items;
                    String key = (String) label;
                    AppCompatDialog pickerDialog = (SheetDialog) payload;
                    AppCompatDialog sheet = (SheetDialog) extra;
                    // A name made only of spaces trims to empty and is rejected.
                    String name = editText.getText().toString().trim();
                    if (name.isEmpty()) {
                        activity.showToast(Strings.localize("Donnez un nom"));
                        return;
                    }
                    // Built-in categories are matched on their third element, ignoring case, so
                    // "work" clashes with "Work".
                    for (String[] c : SettingsActivity.categoryOptions)
                        if (c[2].equalsIgnoreCase(name)) {
                            activity.showToast(Strings.localize("Ce nom de catégorie existe déjà"));
                            return;
                        }
                    SharedPreferences p = activity.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
                    // custom_categories holds comma-separated "prefix|name" entries; the split
                    // limit of 2 keeps any further bars inside the name.
                    String custom = p.getString("custom_categories", "");
                    if (!custom.isEmpty())
                        for (String entry : custom.split(",")) {
                            String[] ep = entry.split("\\|", 2);
                            if (ep.length == 2 && ep[1].equalsIgnoreCase(name)) {
                                activity.showToast(Strings.localize("Ce nom de catégorie existe déjà"));
                                return;
                            }
                        }
                    // Example: custom "a|Sport", firstOtherLabel[0] "b" and name "Cuisine" give
                    // newEntry "b|Cuisine" and the stored list "a|Sport,b|Cuisine"; the same entry
                    // is also saved under key.
                    String newEntry = firstOtherLabel[0] + "|" + name;
                    String updated  = custom.isEmpty() ? newEntry : custom + "," + newEntry;
                    p.edit().putString("custom_categories", updated).putString(key, newEntry).apply();
                    pickerDialog.dismiss();
                    sheet.dismiss();
                    // Both dialogs are dismissed before recreation so neither stays tied to the
                    // old activity instance.
                    activity.recreateActivity();
                }

                return;
            }

            case 1: { // Stores the answer of the current complaint field

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                int[] cur    = (int[]) activity;
                ComplaintField[] flds = (ComplaintField[]) label;
                String[] opts = (String[]) items;
                String[] ans  = (String[]) payload;
                EditText       et1 = (EditText) input;
                EditText       et2 = (EditText) extra;

                // cur[0] is the current field index; the fields and answers arrays must both reach
                // it.
                int i = cur[0];
                if ("CHOICE".equals(flds[i].type)) {
                    // For a choice, opts[0] holds the selection; null means nothing was picked,
                    // and any earlier answer is kept.
                    String chosen = opts[0];
                    if (chosen != null) ans[i] = chosen;
                } else if ("TEXT".equals(flds[i].type)) {
                    ans[i] = et1.getText().toString().trim();
                } else {
                    // Any type other than CHOICE or TEXT is read from the second text box.
                    ans[i] = et2.getText().toString().trim();
                }

                return;
            }

            case 2: { // Sends the complaint and remembers it on success

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                SettingsActivity activity = (SettingsActivity) this.activity;
                {
                    ComplaintField[] fields = (ComplaintField[]) input;
                    String[] answers = (String[]) items;
                    String code = (String) label;
                    String topic = (String) payload;
                    String message = (String) extra;
                    try {
                        JsonObject answersJson = new JsonObject();
                        // Null or empty answers are left out, so skipped fields send no key at
                        // all.
                        for (int i = 0; i < fields.length; i++)
                            if (answers[i] != null && !answers[i].isEmpty())
                                answersJson.addProperty(fields[i].id, answers[i]);

                        JsonObject body = new JsonObject();
                        body.addProperty("code",    code);
                        body.addProperty("topic",   topic);
                        body.addProperty("message", message);
                        // The answers go in as a nested object.
                        body.add("answers", answersJson);

                        // Connect and read timeouts are 10 seconds each; a timeout throws and
                        // lands in the catch below.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.connectTimeout(10L, TimeUnit.SECONDS);
                        builder.readTimeout(10L, TimeUnit.SECONDS);
                        OkHttpClient client = builder.build();

                        Request.Builder req = new Request.Builder();
                        req.url("https://status-service.example/api/complaints");
                        String json = body.toString();
                        MediaType jsonType = null;
                        try {
                            // If the media type cannot be parsed it stays null, and the body is
                            // sent with no content type.
                            jsonType = MediaType.get("application/json");
                        } catch (IllegalArgumentException ignored) {
                        }
                        req.method("POST", RequestBody.create(json, jsonType));

                        // execute() blocks, so this mode must run off the main thread;
                        // try-with-resources closes the response on every path.
                        try (Response res = client.newCall(req.build()).execute()) {
                            ResponseBody responseBody;
                            // A non-2xx status or a missing body goes to UiTask with the response.
                            // A body that is not a JSON object throws and reaches the catch.
                            if (res.isSuccessful() && (responseBody = res.body()) != null) {
                                JsonObject o = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                                // A reply without an id stores -1. The saved record starts with
                                // status IN_PROGRESS, an empty response and ack_shown false.
                                long serverId = o.has("id") ? o.get("id").getAsLong() : -1L;
                                activity.getSharedPreferences("wa_complaint_prefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putLong(   "last_complaint_id",           serverId)
                                        .putString( "last_complaint_topic",        topic)
                                        .putString( "last_complaint_message",      message)
                                        .putString( "last_complaint_status",       "IN_PROGRESS")
                                        .putString( "last_complaint_response",     "")
                                        .putLong(   "last_complaint_submitted_at", System.currentTimeMillis())
                                        .putBoolean("ack_shown",                   false)
                                        .apply();
                                activity.runOnUiThread(new SettingsMessageTask(activity, 7));
                            } else activity.runOnUiThread(new UiTask(activity, 27, res));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, network or parsing, shows the generic retry toast through
                        // SettingsMessageTask mode 8.
                        activity.runOnUiThread(new SettingsMessageTask(activity, 8));
                    }
                }

                return;
            }

            default: { // Connects a subscription code to this device

                String lk = (String) label;
                String di = (String) activity;
                String rc = (String) input;
                String sc = (String) items;
                Handler h = (Handler) payload;
                ImportCallback cb = (ImportCallback) extra;
                try {
                    // A null or empty device key or info falls back to a fixed placeholder.
                    String dk = (lk == null || lk.isEmpty()) ? "UNKNOWN_DEVICE" : lk;
                    String inf = (di == null || di.isEmpty()) ? "Android" : di;
                    // The code is trimmed and upper-cased, so " ab12 " is sent as "AB12"; a null
                    // code throws here and ends in the catch.
                    JSONObject body = new JSONObject(); body.put("code", rc.trim().toUpperCase()); body.put("slotChoice", sc); body.put("deviceKey", dk); body.put("deviceInfo", inf);
                    ApiResponse res = AppUtils.postJson("https://status-service.example/api/subscription/connect", body.toString());
                    // No response at all is reported through RunnableDispatcher mode 0, while
                    // exceptions use mode 1 below.
                    if (res == null) { h.post(new RunnableDispatcher(cb, 0)); return; }
                    JSONObject json = new JSONObject(res.body);
                    // Success needs both a 2xx status and valid true in the body; a 200 with valid
                    // false counts as failure and passes on the server's error text.
                    boolean ok = res.code >= 200 && res.code < 300 && json.optBoolean("valid", false);
                    if (ok) {
                        // Missing fields take default labels before being passed on.
                        String pk = json.optString("pack", "PACK1"), pl = json.optString("packLabel", "Pack 1"), sl = json.optString("slotLabel", "—");
                        Log.d("SubscriptionValidator", "[CONNECT] ✓ " + pk + " / " + sl);
                        // Each result is posted through the handler, so the callback runs on that
                        // handler's thread, not on this worker.
                        h.post(new BackgroundTask(cb, pk, pl, sl, 9));
                    } else { String err = json.optString("error", "Code invalide ou expiré"); Log.w("SubscriptionValidator", "[CONNECT] ✗ " + err); h.post(new VoiceTask(cb, 1, err)); }
                } catch (Exception e) { Log.e("SubscriptionValidator", "[CONNECT] Exception : " + e.getMessage()); h.post(new RunnableDispatcher(cb, 1)); }

                return;
            }

        }
    }

    /**
     * Mode 3: deviceKey is stored in label and deviceInfo in activity, and run() reads them back
     * from those same fields.
     */
    public SettingsActionTask(String deviceKey, String deviceInfo, String code, String slotChoice, Handler handler, ImportCallback callback) {
        this.mode = 3;
        this.label = deviceKey;
        this.activity = deviceInfo;
        this.input = code;
        this.items = slotChoice;
        this.payload = handler;
        this.extra = callback;
    }

    /**
     * Mode 1: the arrays are kept by reference, so run() reads the caller's current index and
     * writes into the caller's answers array.
     */
    public SettingsActionTask(int[] current, ComplaintField[] fields, String[] options, String[] answers, EditText textInput, EditText otherInput) {
        this.mode = 1;
        this.activity = current;
        this.label = fields;
        this.items = options;
        this.payload = answers;
        this.input = textInput;
        this.extra = otherInput;
    }
}
