/*
 * Listens to a spinner in the story creator. Mode 0 re-exports the story on each selection after
 * the first, when media are selected. Any other mode maps position 0 to blur on and every other
 * position to blur off, refreshes the preview every time, and re-exports only when the blur value
 * actually changed.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.belvifen.mifistatut.StoryCreatorActivity;

public final class StoryCreatorSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Starts true because spinners also report their initial selection, so that first callback
     * does not trigger an export.
     */
    private boolean ignoreFirstSelection;
    private final StoryCreatorActivity activity;
    private final int mode;

    public StoryCreatorSpinnerListener(StoryCreatorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ignoreFirstSelection = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                if (this.ignoreFirstSelection) {
                    this.ignoreFirstSelection = false;
                    return;
                } else if (!this.activity.selectedMedia.isEmpty()) {
                    this.activity.exportStory();
                    return;
                } else {
                    return;
                }
            default:
                // Computed before the assignment below. With blur on, choosing position 2 gives
                // true != false, a change; choosing position 0 again gives none.
                boolean blurValueChanged = this.activity.blurEnabled != (position == 0);
                this.activity.blurEnabled = position == 0;
                // The preview refreshes even on the first, ignored selection, so it matches the
                // spinner from the start.
                this.activity.updatePreview();
                if (this.ignoreFirstSelection) {
                    this.ignoreFirstSelection = false;
                    return;
                } else if (blurValueChanged && !this.activity.selectedMedia.isEmpty()) {
                    this.activity.exportStory();
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
