package app.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click listener whose mode picks the action; the owner is the screen that set it.
 * 7: the About screen's email card opens the mail app.
 */
public final class ActionListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ActionListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 7: {
                Activity activity = (Activity) owner;
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle());
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                    // No mail app: nothing to open.
                }
                break;
            }
            default:
                break;
        }
    }
}
