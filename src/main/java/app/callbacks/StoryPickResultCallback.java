/*
 * Handles the picker result for StoryCreatorActivity. On RESULT_OK with data, it replaces
 * selectedMedia with the picked URIs and refreshes the counter. It starts exportStory only when at
 * least one item was picked.
 */
package app.callbacks;

public final class StoryPickResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final com.belvifen.mifistatut.StoryCreatorActivity activity;

    public StoryPickResultCallback(com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity) {
        this.activity = storyCreatorActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(java.lang.Object obj) {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
        int zero = com.belvifen.mifistatut.StoryCreatorActivity.ZERO;
        com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity = this.activity;
        android.content.Intent intent;
        // -1 is RESULT_OK; a cancelled pick or missing data leaves the previous selection
        // untouched.
        if (result.getResultCode() == -1 && (intent = result.getData()) != null) {
            java.util.ArrayList selectedMedia = storyCreatorActivity.selectedMedia;
            // The list is cleared first, so a new pick replaces the earlier one instead of adding
            // to it.
            selectedMedia.clear();
            // A multiple pick arrives as ClipData and a single pick may arrive only as getData, so
            // both are checked; ClipData wins when both are present.
            if (intent.getClipData() != null) {
                android.content.ClipData clipData = intent.getClipData();
                for (int index = 0; index < clipData.getItemCount(); index++) {
                    selectedMedia.add(clipData.getItemAt(index).getUri());
                }
            } else if (intent.getData() != null) {
                selectedMedia.add(intent.getData());
            }
            // The counter is refreshed even when nothing was picked, so it can show zero, but
            // export runs only for a non-empty selection.
            storyCreatorActivity.refreshCounter();
            if (!selectedMedia.isEmpty()) {
                storyCreatorActivity.exportStory();
            }
        }
    }
}
