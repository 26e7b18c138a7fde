package app.common;

import app.main.Strings;
import app.media.ExportState;

/**
 * Progress posted to the main thread, chosen by mode:
 *   7 - percent of a Studio video part written by the cut, shown on its export state.
 */
public final class ProgressTask implements Runnable {
    public final int value;
    public final int mode;
    public final Object target;

    public ProgressTask(int value, int mode, Object target) {
        this.value = value;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7:
                ((ExportState) target).postStatus(value, Strings.localize("Découpage en cours… ") + value + " %");
                break;
            default:
                break;
        }
    }
}
