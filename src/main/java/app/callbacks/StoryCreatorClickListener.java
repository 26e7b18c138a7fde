/*
 * Handles the StoryCreatorActivity buttons, chosen by kind. Kind 0 opens the system document
 * picker for several images or videos through pickMediaLauncher. Kind 1 closes the activity. Kind
 * 2 exports the selected path to the gallery on a new thread. Any other kind toggles preview
 * playback and relabels the button to match.
 */
package app.callbacks;

public final class StoryCreatorClickListener implements android.view.View.OnClickListener {
    public final com.belvifen.mifistatut.StoryCreatorActivity activity;
    public final int kind;

    public StoryCreatorClickListener(com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity, int kind) {
        this.kind = kind;
        this.activity = storyCreatorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0: {
                int zero = com.belvifen.mifistatut.StoryCreatorActivity.ZERO;
                com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity = this.activity;
                storyCreatorActivity.getClass();
                android.content.Intent intent = new android.content.Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.putExtra("android.intent.extra.MIME_TYPES", new java.lang.String[]{"image/*", "video/*"});
                storyCreatorActivity.pickMediaLauncher.launch(intent);
                return;
            }
            case 1: {
                int zero = com.belvifen.mifistatut.StoryCreatorActivity.ZERO;
                this.activity.finish();
                return;
            }
            case 2: {
                com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity = this.activity;
                // Without a selected path the click does nothing and shows no message.
                if (storyCreatorActivity.selectedPath != null) {
                    android.widget.Toast.makeText(storyCreatorActivity, app.main.Strings.localize("Exportation dans la galerie..."), 0).show();
                    // StoryExportTask kind 0 runs on a new thread, so the export work stays off
                    // the UI thread; the short toast is shown first.
                    new java.lang.Thread(new app.callbacks.StoryExportTask(storyCreatorActivity, 0)).start();
                    return;
                }
                return;
            }
            default: {
                com.belvifen.mifistatut.StoryCreatorActivity storyCreatorActivity = this.activity;
                android.media.MediaPlayer mediaPlayer = storyCreatorActivity.mediaPlayer;
                // With no MediaPlayer the click is a no-op.
                if (mediaPlayer != null) {
                    try {
                        // The next action follows isPlaying, and the label then names what the
                        // following click will do.
                        if (mediaPlayer.isPlaying()) {
                            storyCreatorActivity.mediaPlayer.pause();
                            storyCreatorActivity.playPauseButton.setText(app.main.Strings.localize("▶ Aperçu"));
                        } else {
                            storyCreatorActivity.mediaPlayer.start();
                            storyCreatorActivity.playPauseButton.setText(app.main.Strings.localize("⏸ Pause"));
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
        }
    }
}
