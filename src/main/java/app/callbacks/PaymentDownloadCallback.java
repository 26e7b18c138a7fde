package app.callbacks;

import androidx.emoji2.text.o_2;

import app.main.ViewUtils;
import app.status.ui.SwitchRunnable;
import app.tasks.UiTask;

import com.belvifen.mifistatut.PaymentActivity;

import java.io.IOException;

/**
 * Network callback for the payment screen. The mode selects which handler is posted to the main
 * thread.
 */
public final class PaymentDownloadCallback implements da.e_2 {
    public final PaymentActivity activity;
    public final int mode;

    public PaymentDownloadCallback(PaymentActivity activity, int variant) {
        this.mode = variant;
        this.activity = activity;
    }

    @Override
    public final void a() {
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
    public final void b(da.a0_2 response) throws IOException {
        // Mode 0 only closes the body. The other modes parse it on this thread, using "{}" when
        // there is no body, then post the parsed object to the main thread.
        da.c0_2 body = response.G;
        PaymentActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (body != null) {
                    body.close();
                }
                return;
            case 1:
                x8.e_2 obj = ViewUtils.parseJson(body != null ? body.h() : "{}").h();
                activity.mainHandler.post(new o_2(this, response, obj, 27));
                return;
            case 2:
                x8.e_2 obj1 = ViewUtils.parseJson(body != null ? body.h() : "{}").h();
                activity.mainHandler.post(new UiTask(this, 25, obj1));
                return;
            default:
                x8.e_2 obj2 = ViewUtils.parseJson(body != null ? body.h() : "{}").h();
                activity.mainHandler.post(new UiTask(this, 26, obj2));
                return;
        }
    }
}
