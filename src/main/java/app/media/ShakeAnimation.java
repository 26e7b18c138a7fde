/*
 * Two-step horizontal shake of a TextView. Kind 0 slides it 8 pixels left over 50 ms and, when
 * that ends, starts kind 1, which slides it back to 0 over another 50 ms.
 */
package app.media;

import android.widget.TextView;

public final class ShakeAnimation implements Runnable {
    public final int kind;
    public final TextView view;

    public ShakeAnimation(TextView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        TextView target = this.view;
        switch (kind) {
            case 0:
                int initialState = HiddenFilesFragment.INITIAL_STATE;
                // Nudge the text left, then move it back when done
                target.animate().translationX(-8.0f).setDuration(50L).withEndAction(new ShakeAnimation(target, 1)).start();
                break;
            default:
                int resetState = HiddenFilesFragment.INITIAL_STATE;
                // Kind 1 has no end action, so the shake happens once. It can also run alone to
                // reset the offset.
                target.animate().translationX(0.0f).setDuration(50L).start();
                break;
        }
    }
}
