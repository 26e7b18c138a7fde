/*
 * Runs one of two main-screen actions chosen by mode. Mode 0 jumps the view pager to position
 * without a scroll animation. Any other mode saves position through PrefsHelper, then queues
 * MainStartupTask mode 5 on the UI thread.
 */
package app.callbacks;

import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.MainActivity;

public final class PageSwitchRunnable implements Runnable {
    public final int mode;

    public PageSwitchRunnable(MainActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    public final MainActivity activity;
    public final int position;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.viewPager.setCurrentItem(this.position, false);
                break;
            default:
                PrefsHelper.saveValue(this.activity, this.position);
                this.activity.runOnUiThread(new MainStartupTask(this.activity, 5));
                break;
        }
    }
}
