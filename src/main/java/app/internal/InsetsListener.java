/*
 * Wraps each incoming WindowInsets into an InsetsSnapshot, passes it to the consumer, and returns
 * the consumer's result unwrapped. Below API 30 it also passes the raw insets to
 * EventListener.storeInsets. An unchanged snapshot there is forwarded without being recorded again
 * or triggering another apply, while a changed one is recorded and followed by
 * InsetsCompat.requestApply once the consumer has run.
 */
package app.internal;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final ConfirmClickListener insetsConsumer;

    public final View view;

    // Last insets passed to the consumer, used to skip repeated dispatches before API 30.
    public InsetsSnapshot insets;

    public InsetsListener(View targetView, ConfirmClickListener insetsConsumer) {
        this.view = targetView;
        this.insetsConsumer = insetsConsumer;
        this.insets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets platformInsets) {
        InsetsSnapshot windowInsets = InsetsSnapshot.wrap(v, platformInsets);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 30) {
            EventListener.storeInsets(platformInsets, this.view);
            if (windowInsets.equals(this.insets)) {
                return this.insetsConsumer.onApplyInsets(v, windowInsets).unwrap();
            }
        }
        this.insets = windowInsets;
        InsetsSnapshot applied = this.insetsConsumer.onApplyInsets(v, windowInsets);
        if (sdkInt >= 30) {
            return applied.unwrap();
        }
        WeakHashMap tags = ViewRegistry.tags;
        InsetsCompat.requestApply(v);
        return applied.unwrap();
    }
}
