package app.main;

import android.content.Context;

import da.u_2;
import da.v_2;
import da.x_2;

import ea.b_2;

import app.player.EmptyStateHelper;

import app.helpers.ViewUtils;

import x8.a_2;
import x8.e_2;

import java.util.concurrent.TimeUnit;

public abstract class PushHelper {
    /**
     * Shared client built once. Both builder settings take 5 seconds.
     */
    public static final v_2 httpClient;

    static {
        u_2 builder = new u_2();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(5, unit);
        builder.s = b_2.b(5, unit);
        httpClient = new v_2(builder);
    }

    public static void fetchActivePush(Context context) {
        // The callback gets a main-looper handler so it can reach the UI thread.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        x_2 builder = new x_2();
        builder.e("https://service.example/api/push/active");
        builder.c("GET", null);
        androidx.appcompat.widget.x_2 build = builder.a();

        httpClient.a(build).e(new EmptyStateHelper(null, handler, context, 13));
    }

    public static a_2 parseMessages(String json) {
        // Null, empty or unparsable input and a missing "messages" key all give null.
        if (json == null || json.isEmpty()) return null;
        try {
            e_2 obj = ViewUtils.parseJson(json).h();
            if (obj.m("messages")) {
                return (a_2) obj.a.get("messages");
            }
        } catch (Exception e) {
        }
        return null;
    }
}
