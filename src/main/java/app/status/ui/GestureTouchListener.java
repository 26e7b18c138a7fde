/*
 * Passes each touch on a view to a GestureDetector, which turns it into taps, flings and similar
 * gestures. All kinds behave the same.
 */
package app.status.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that forwards every event to a GestureDetector and consumes it.
 */
public final class GestureTouchListener implements View.OnTouchListener {

    public final int kind;
    public final GestureDetector detector;

    public GestureTouchListener(GestureDetector detector, int kind) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: case 1: case 2: case 3: case 4: {
                detector.onTouchEvent(event);
                // Returning true consumes every event, whatever the detector reports. As a result
                // the view's own touch handling, and so its click listeners, never sees these
                // events.
                return true;
            }
            case 5: case 6: case 7: {
                detector.onTouchEvent(event);
                return true;
            }
            default: {
                detector.onTouchEvent(event);
                return true;
            }
        }
    }
}
