package gestures;

import android.view.MotionEvent;
import android.view.View;

import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.StoryViewerActivity;

/**
 * Kind 1: the story viewer's tap zones. The left zone goes back one item (or restarts the first),
 * the right zone goes to the next one.
 */
public final class StoryTapListener implements View.OnTouchListener {
    public final int kind;
    public final StoryViewerActivity activity;

    public StoryTapListener(int kind, StoryViewerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        if (v.getId() == R.id.clickLeft) {
            if (activity.currentIndex > 0) activity.currentIndex--;
            activity.showItem(activity.currentIndex);
        } else {
            activity.advance();
        }
        return true;
    }
}
