package app.main;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.player.EmptyStateHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the active push messages from a server and reads their JSON. The shared client has
 * 5-second connect and read timeouts. fetchActivePush enqueues an asynchronous GET and passes the
 * result to EmptyStateHelper kind 13, along with a main-looper Handler and the context.
 * parseMessages pulls out the "messages" array.
 */
public abstract class PushHelper {
    public static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(5, unit);
        builder.readTimeout(5, unit);
        httpClient = builder.build();
    }

    public static void fetchActivePush(Context context) {
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        Request.Builder builder = new Request.Builder();
        builder.url("https://service.example/api/push/active");
        builder.method("GET", null);
        Request build = builder.build();

        httpClient.newCall(build).enqueue(new EmptyStateHelper(null, handler, context, 13));
    }

    public static JsonArray parseMessages(String json) {
        // Returns null for null or empty text, for text that is not a JSON object, for an object
        // with no "messages" key, and when "messages" is not an array, since the failed cast is
        // caught. Example: {"messages":[]} gives an empty array.
        if (json == null || json.isEmpty()) return null;
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            if (obj.has("messages")) {
                return (JsonArray) obj.get("messages");
            }
        } catch (Exception e) {
        }
        return null;
    }
}
