package app.callbacks;

/**
 * Two-step reset. Kind 0, started from the UI, hands the work to kind 1 on a new thread, and kind
 * 1 does the work and reports back.
 */
public final class GlanceResetTask implements Runnable {
    public final android.content.Context context;
    public final com.belvifen.mifistatut.SettingsActivity activity;
    public final int kind;

    public GlanceResetTask(com.belvifen.mifistatut.SettingsActivity settingsActivity, android.content.Context context, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                com.belvifen.mifistatut.SettingsActivity settingsActivity = this.activity;
                java.lang.String[][] settingsPrimaryColor = com.belvifen.mifistatut.SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                // Runs the reset itself on a background thread
                new java.lang.Thread(new app.callbacks.GlanceResetTask(settingsActivity, this.context, 1)).start();
                return;
            }
            default: {
                android.content.Context context = this.context;
                com.belvifen.mifistatut.SettingsActivity settingsActivity = this.activity;
                java.lang.String[][] settingsPrimaryColor = com.belvifen.mifistatut.SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                // Deletes the kept statuses whose delay is over, then clears the last_glance flag. The toast is
                // posted back to the UI thread because this runs on the worker thread.
                app.prefs.PrefsHelper.saveValue(context, app.prefs.PrefsHelper.getExpiryDays(context));
                app.prefs.PrefsHelper.putBoolean(context, "last_glance", false);
                settingsActivity.runOnUiThread(new app.tasks.ToastRunnable(context, 2));
                return;
            }
        }
    }
}
