package app.tasks;

import android.content.Context;
import android.widget.Toast;

import app.main.Strings;

/** Confirmation toast on the UI thread; mode 2 follows the "last glance" reset. */
public final class ToastRunnable implements Runnable {
    public final Context context;
    public final int mode;

    public ToastRunnable(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        Toast.makeText(context, Strings.localize("Derniers coups d'œil effacés. Option désactivée."), Toast.LENGTH_SHORT).show();
    }
}
