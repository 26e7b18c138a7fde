/*
 * Dispatches a row click to one of five actions chosen by kind, using index as the row position
 * and ref as the object acted on. Kind 0 applies a playback speed and closes its settings window.
 * Kind 1 opens the story viewer over every file in an adapter, and kind 2 shows a video full
 * screen in a dialog. Kind 3 passes the position to a payment screen, and any other kind removes
 * an item from the story creator's selection.
 */
package app.player.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import app.main.CallbackSlot;
import app.popup.TaskRunnable;

import com.belvifen.mifistatut.R;

/**
 * Click listener shared by several lists; {@code kind} selects the action and
 * {@code index} is the clicked position.
 */
public final class ActionClickListener implements android.view.View.OnClickListener {

    /**
     * kind decides which type ref is cast to in onClick, so the pair must match: kind 0 needs an
     * Object[] (ExoPlayer's speed list), 1 a StudioAdapter, 2 a MediaListAdapter, 3 a
     * PaymentActivity, and any other value a SelectedMediaAdapter. Otherwise a ClassCastException is thrown on click.
     */
    public ActionClickListener(int i, int kind, Object ref) {
        this.kind = kind;
        this.ref = ref;
        this.index = i;
    }

    public final int index;
    public final Object ref;
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // ExoPlayer's speed row (StyledPlayerControlView.PlaybackSpeedAdapter; the adapter,
                // setPlaybackSpeed and the settings window are private there): ref holds the control
                // view, the speeds, the selected row and the settings window.
                Object[] ref = (Object[]) this.ref;
                final int idx = this.index;
                // Re-picking the current option skips the speed change, but the window still closes.
                // idx must be a valid index into the speeds.
                if (idx != (Integer) ref[2]) {
                    com.google.android.exoplayer2.Player player =
                            ((com.google.android.exoplayer2.ui.StyledPlayerControlView) ref[0]).getPlayer();
                    // getPlayer can return null when no player is attached to the control view;
                    // then no speed is set, but the window below still closes.
                    if (player != null) player.setPlaybackSpeed(((float[]) ref[1])[idx]);
                }
                ((android.widget.PopupWindow) ref[3]).dismiss();
                break;
            }
            case 1: {
                app.status.ui.StudioAdapter ref = (app.status.ui.StudioAdapter) this.ref;
                android.content.Context ctx = ref.context;
                // Starting an activity needs a live Activity context, so the click does nothing if
                // the adapter holds some other context or the activity is finishing.
                if (!(ctx instanceof android.app.Activity) || ((android.app.Activity) ctx).isFinishing()) break;

                java.util.ArrayList<String> paths = new java.util.ArrayList<>();

                // The cast is unchecked, so items must hold File objects. The viewer gets every
                // file's absolute path in list order, and START_INDEX marks the clicked one: with
                // five files and index 2 it opens on the third.
                for (java.io.File f : (java.util.List<java.io.File>) ref.items) {
                    paths.add(f.getAbsolutePath());
                }
                try {
                    android.content.Intent intent = new android.content.Intent(ctx, com.belvifen.mifistatut.StoryViewerActivity.class);
                    intent.putStringArrayListExtra("MEDIA_LIST", paths);
                    intent.putExtra("START_INDEX", this.index);
                    intent.putExtra("SHOW_SHARE", true);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    app.util.ToastHelper.show("Impossible d'ouvrir le lecteur", ctx, 0);
                }
                break;
            }
            case 2: {
                // The adapter's owner must be a VideosFragment2. The dialog is tied to its
                // activity, and nothing happens once that activity is gone or finishing.
                app.media.VideosFragment2 ref = (app.media.VideosFragment2) ((app.media.MediaListAdapter) this.ref).owner;
                final int pos = this.index;
                if (ref.getActivity() == null || ref.getActivity().isFinishing()) break;

                final Dialog dialog = new Dialog(ref.getActivity(),
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                View dialogView = android.view.LayoutInflater.from(ref.getActivity())
                        .inflate(R.layout.view_video_full_screen, null);
                dialog.setContentView(dialogView);

                // getWindow can return null, so sizing and the transparent background are applied
                // only when a window exists.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // One-element arrays give the share button, the task, the swipe listener and the
                // dismiss action the same position and player slot, so a value written through one
                // is seen by all. The position starts at the clicked row.
                final int[] currentPos = {pos};
                final MediaPlayer[] mp = {null};

                TextureView textureView = dialogView.findViewById(R.id.video_full);
                ImageButton btnClose = dialogView.findViewById(R.id.btnCloseVideo);

                View saveWrapper = dialogView.findViewById(R.id.wrapperSaveVideo);
                if (saveWrapper != null) saveWrapper.setVisibility(View.GONE);

                ImageButton btnShareVideo = dialogView.findViewById(R.id.btnIslandShareVideo);
                if (btnShareVideo != null) {
                    btnShareVideo.setOnClickListener(new app.status.ui.ActionClickListener(ref, 11, currentPos));
                }

                TaskRunnable taskRunnable = new TaskRunnable(ref, currentPos, mp,
                        textureView, 4);
                // Surface and touch wiring need the texture view; without it the dialog still
                // shows, with only the close button, if present, and the dismiss action set.
                if (textureView != null) {
                    CallbackSlot.attach(dialogView, textureView, mp,
                            14, 14);
                }

                if (textureView != null) {
                    textureView.setSurfaceTextureListener(new app.media.VideoSurfaceListener(ref, 1, taskRunnable));

                    GestureDetector gestureDetector = new GestureDetector(ref.getContext(),
                            new app.status.ui.SwipeGestureListener(ref, dialog, currentPos, taskRunnable));
                    textureView.setOnTouchListener(new app.status.ui.GestureTouchListener(gestureDetector, 5));
                }

                if (btnClose != null) {
                    btnClose.setOnClickListener(new app.status.ui.DialogDismissListener(dialog, 2));
                }

                // The dismiss action gets the same player holder as the task, so it sees whatever
                // player is stored there when the dialog closes.
                dialog.setOnDismissListener(new app.status.ui.DismissAction(2, mp));
                dialog.show();
                break;
            }
            case 3: {
                com.belvifen.mifistatut.PaymentActivity ref = (com.belvifen.mifistatut.PaymentActivity) this.ref;
                final int pos = this.index;
                String[] codes = com.belvifen.mifistatut.PaymentActivity.packCodes;
                // Only the row position is handed over; selectDuration on the activity decides
                // what it selects.
                ref.selectDuration(pos);
                break;
            }
            default: {
                app.callbacks.SelectedMediaAdapter ref = (app.callbacks.SelectedMediaAdapter) this.ref;
                final int pos = this.index;
                com.belvifen.mifistatut.StoryCreatorActivity act = ref.callback.activity;
                java.util.ArrayList<?> list = act.selectedMedia;
                // remove(int) drops the entry at pos and shifts later ones down; pos must be below
                // the list size, or an IndexOutOfBoundsException is thrown.
                list.remove(pos);
                act.refreshCounter();
                // After the counter is refreshed, a selection that still has items is exported
                // again and an empty one is cleared: removing the only item takes the clear
                // branch.
                if (!list.isEmpty()) {
                    act.exportStory();
                } else {
                    act.clearSelection();
                }
                break;
            }
        }
    }
}
