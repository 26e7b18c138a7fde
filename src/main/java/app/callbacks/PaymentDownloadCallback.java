/*
 * OkHttp callback for requests made from the payment screen, where the mode fixed at construction
 * decides how each outcome is handled. Mode 0 closes the response body and ignores failures. Modes
 * 1 to 3 parse the body as a JSON object on the network thread and post a task to the activity's
 * main handler, so the follow-up work runs on the main thread. Failures in modes 1 to 3 post a
 * SwitchRunnable with a code specific to that mode.
 */
package app.callbacks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.status.ui.SwitchRunnable;
import app.tasks.StepTask;
import app.tasks.UiTask;

import com.belvifen.mifistatut.PaymentActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PaymentDownloadCallback implements Callback {
    public final PaymentActivity activity;
    public final int mode;

    public PaymentDownloadCallback(PaymentActivity activity, int variant) {
        this.mode = variant;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PaymentActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                break;
            case 1:
                activity.mainHandler.post(new SwitchRunnable(8, this));
                break;
            case 2:
                activity.mainHandler.post(new SwitchRunnable(9, this));
                break;
            default:
                activity.mainHandler.post(new SwitchRunnable(10, this));
                break;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        PaymentActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (body != null) {
                    // Closing the body releases the connection, and nothing else is read from it
                    // in this mode.
                    body.close();
                }
                return;
            case 1:
                // A null body is treated as an empty JSON object. A body that is not a JSON object
                // makes getAsJsonObject throw inside this callback, and then no task is posted.
                JsonObject obj = JsonParser.parseString(body != null ? body.string() : "{}").getAsJsonObject();
                activity.mainHandler.post(new StepTask(this, response, obj, 27));
                return;
            case 2:
                JsonObject obj1 = JsonParser.parseString(body != null ? body.string() : "{}").getAsJsonObject();
                activity.mainHandler.post(new UiTask(this, 25, obj1));
                return;
            default:
                JsonObject obj2 = JsonParser.parseString(body != null ? body.string() : "{}").getAsJsonObject();
                activity.mainHandler.post(new UiTask(this, 26, obj2));
                return;
        }
    }
}
