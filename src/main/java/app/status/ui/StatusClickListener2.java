/*
 * Handles a tap on a status list item in one of two adapters, depending on which constructor built
 * the listener: the first sets kind 0 for StatusAdapter2, the second sets kind 1 for
 * StatusAdapter. onClick's switch sends kind 0 to its own case and every other kind to the default
 * branch. Both paths first let an active favorites selection or multi-select mode take the tap.
 * They then log the access, refresh the new badge and, in ghost mode, hand the file to
 * GhostViewerActivity. Otherwise kind 0 opens an inflated full-screen image viewer, while the
 * default branch can also drive the fusion video picking kept in the adapter's playOrder and
 * MainActivity's static fields, or build a video player dialog in code whose helpers share state
 * through one-element arrays.
 */
package app.status.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DialogActionClickListener;
import app.callbacks.DismissHandler;
import androidx.appcompat.app.AppCompatActivity;
import app.main.AccessManager;
import app.main.CallbackSlot;
import app.main.ExpiryBadgeHelper;
import app.main.FavoritesManager;
import app.main.Strings;
import app.prefs.PrefsHelper;
import androidx.core.content.ContextCompat;
import app.ui.SheetDialog;
import app.util.ToastHelper;
import app.util.ViewUtils;

import com.belvifen.mifistatut.GhostViewerActivity;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

public final class StatusClickListener2 implements View.OnClickListener {
    /**
     * 0 when built by the StatusAdapter2 constructor and 1 when built by the StatusAdapter
     * constructor; the switch in onClick routes 0 to case 0 and anything else to the default
     * branch.
     */
    public final int kind;
    /**
     * Either a StatusAdapter2 or a StatusAdapter, matching kind; onClick casts it back to that
     * type, so pairing a kind with the other adapter type would throw ClassCastException.
     */
    public final RecyclerView.Adapter target;

    /**
     * Builds a kind 0 listener: the view holder goes into extra and the image source that Glide
     * loads into media.
     */
    public StatusClickListener2(StatusAdapter2 adapter, String key, int position, Status status, String url, StatusViewHolder2 holder, Comparable media) {
        this.kind = 0;
        this.target = adapter;
        this.key = key;
        this.position = position;
        this.status = status;
        this.url = url;
        this.extra = holder;
        this.media = media;
    }

    /**
     * Passed as file_path to the ghost viewer, and toggled as the item's id in the favorites
     * selection by both paths.
     */
    public final String key;
    /**
     * Adapter position captured when the listener was built; the default branch checks it against
     * the status list and starts the player at this index.
     */
    public final int position;
    public final Status status;
    public final String url;
    /**
     * Holds the StatusViewHolder2 for kind 0 and the MainActivity for kind 1, so its meaning
     * depends on which constructor ran.
     */
    public final Object extra;
    /**
     * Holds the Glide load source for kind 0 and the StatusViewHolder for kind 1.
     */
    public final Object media;

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            default: {
                // Kind 1 path: the adapter, the activity and the holder are cast back from the
                // generic fields.
                final StatusAdapter statusAdapter = (StatusAdapter) this.target;
                final MainActivity mainActivity = (MainActivity) this.extra;
                RecyclerView.ViewHolder statusViewHolder = (StatusViewHolder) this.media;
                FavoritesManager favoritesManager = statusAdapter.playlist;
                // An active favorites selection takes priority over everything else: the tap only
                // toggles this key and redraws that one row.
                if (favoritesManager != null && favoritesManager.selecting) {
                    favoritesManager.toggleSelection(this.key);
                    statusAdapter.notifyItemChanged(this.position);
                    return;
                }
                if (mainActivity != null) {
                    // While fusion mode is on and an activity is present, this block handles the
                    // tap completely and always returns, so neither multi-select nor the player
                    // runs.
                    if (MainActivity.isMagicFusionMode) {
                        // playOrder belongs to an earlier fusion session when the adapter's token
                        // differs from the activity's session count; clearing it then keeps old
                        // picks out of the new session.
                        int lastToken = statusAdapter.lastPlayToken;
                        int currentToken = MainActivity.fusionSessionCount;
                        if (lastToken != currentToken) {
                            statusAdapter.playOrder.clear();
                            statusAdapter.lastPlayToken = currentToken;
                        }
                        // Waiting for a third video: the tap picks one extra MP4 that must differ
                        // from both stored paths.
                        if (MainActivity.isAwaitingFormat) {
                            if (statusAdapter.playOrder.contains(this.status)) {
                                // A status already in playOrder is refused outright here instead
                                // of being toggled off.
                                ToastHelper.show("\u26a0\ufe0f Cette vidéo est déjà choisie.", statusAdapter.context, 0);
                                return;
                            }
                            // Added before validation so the grid redraws it as chosen; if any
                            // check below fails, it is removed again.
                            statusAdapter.playOrder.add(this.status);
                            statusAdapter.notifyDataSetChanged();
                            String statusPath = StatusAdapter.getStatusPath(this.status);
                            boolean accepted = false;
                            // When the activity is busy none of the checks run, accepted stays
                            // false and the pick is undone without a toast.
                            if (MainActivity.isMagicFusionMode && MainActivity.isAwaitingFormat && !mainActivity.isUiBusy) {
                                // The extension test ignores case, so clip.MP4 passes, while
                                // clip.mov or a null path gets the unsupported-format toast.
                                if (statusPath != null && statusPath.toLowerCase().endsWith(".mp4")) {
                                    if (!statusPath.equals(MainActivity.firstVideoPath) && !statusPath.equals(MainActivity.secondVideoPath)) {
                                        MainActivity.outputPath = statusPath;
                                        // outputPath already points at the third clip when the
                                        // format dialog opens.
                                        mainActivity.showFormatDialog();
                                        accepted = true;
                                    } else {
                                        Toast.makeText(mainActivity, Strings.translate("\u26a0\ufe0f Cette vidéo est déjà choisie."), 0).show();
                                    }
                                } else {
                                    Toast.makeText(mainActivity, Strings.translate("Format non pris en charge. Veuillez choisir une vidéo MP4."), 0).show();
                                }
                            }
                            // A rejected video is taken out of the selection again
                            if (!accepted) {
                                statusAdapter.playOrder.remove(this.status);
                                statusAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // Normal fusion picking: tapping a status that is already chosen deselects
                        // it.
                        if (statusAdapter.playOrder.contains(this.status)) {
                            statusAdapter.playOrder.remove(this.status);
                        } else {
                            statusAdapter.playOrder.add(this.status);
                        }
                        statusAdapter.notifyDataSetChanged();
                        // Validation runs only when the selection reaches exactly two; with any
                        // other count the tap just redraws and returns.
                        if (statusAdapter.playOrder.size() == 2) {
                            String firstPath = StatusAdapter.getStatusPath((Status) statusAdapter.playOrder.get(0));
                            String secondPath = StatusAdapter.getStatusPath((Status) statusAdapter.playOrder.get(1));
                            boolean accepted = true;
                            // If the activity is already busy, accepted stays true and the pair is
                            // kept without opening the sheet.
                            if (MainActivity.isMagicFusionMode && !mainActivity.isUiBusy) {
                                if (firstPath != null && secondPath != null && firstPath.toLowerCase().endsWith(".mp4") && secondPath.toLowerCase().endsWith(".mp4")) {
                                    // Two different statuses can still resolve to the same path;
                                    // that case is refused like a duplicate.
                                    if (!firstPath.equals(secondPath)) {
                                        MainActivity.firstVideoPath = firstPath;
                                        MainActivity.secondVideoPath = secondPath;
                                        // outputPath is cleared so no third video from an earlier
                                        // round carries over, and setting isUiBusy makes both
                                        // fusion paths skip validation while this sheet is up.
                                        MainActivity.outputPath = null;
                                        mainActivity.isUiBusy = true;
                                        final SheetDialog sheetDialog = new SheetDialog(mainActivity);
                                        ViewGroup cardLayout = mainActivity.createCardLayout();

                                        TextView tvTitle = new TextView(mainActivity);
                                        tvTitle.setText(Strings.translate("Vidéos choisies ✅"));
                                        tvTitle.setTextSize(20f);
                                        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                                        tvTitle.setTextColor(ContextCompat.getColor(mainActivity, R.color.brand_teal));
                                        tvTitle.setPadding(0, 0, 0, mainActivity.dpToPx(8));
                                        cardLayout.addView(tvTitle);

                                        TextView tvSub = new TextView(mainActivity);
                                        tvSub.setText(Strings.translate("Vous pouvez terminer maintenant ou ajouter une 3ᵉ vidéo à la suite."));
                                        tvSub.setTextSize(14f);
                                        tvSub.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_main));
                                        tvSub.setPadding(0, 0, 0, mainActivity.dpToPx(24));
                                        cardLayout.addView(tvSub);

                                        // One-element flag shared by the three button handlers and
                                        // the dismiss handler, so they all read and write the same
                                        // value.
                                        final boolean[] chosen = {false};

                                        int brandTeal = ContextCompat.getColor(mainActivity, R.color.brand_teal);
                                        int bgDark = ContextCompat.getColor(mainActivity, R.color.bg_dark);
                                        int textMain = ContextCompat.getColor(mainActivity, R.color.text_main);

                                        // The three handlers differ only in the mode number passed
                                        // to DialogActionClickListener: 0 for finish, 1 for
                                        // choosing another video, 2 for cancel.
                                        View.OnClickListener finishListener = new DialogActionClickListener(mainActivity, chosen, sheetDialog, 0);
                                        View finishButton = mainActivity.createButton(brandTeal, Color.parseColor("#111827"), "Terminer");
                                        finishButton.setOnClickListener(finishListener);
                                        cardLayout.addView(finishButton);

                                        View.OnClickListener anotherListener = new DialogActionClickListener(mainActivity, chosen, sheetDialog, 1);
                                        View anotherButton = mainActivity.createButton(bgDark, textMain, Strings.translate("Choisir une autre vidéo"));
                                        anotherButton.setOnClickListener(anotherListener);
                                        cardLayout.addView(anotherButton);

                                        View.OnClickListener cancelListener = new DialogActionClickListener(mainActivity, chosen, sheetDialog, 2);
                                        View cancelButton = mainActivity.createButton(bgDark, Color.parseColor("#EF4444"), Strings.translate("Annuler"));
                                        cancelButton.setOnClickListener(cancelListener);
                                        cardLayout.addView(cancelButton);

                                        sheetDialog.setOnDismissListener(new DismissHandler(mainActivity, chosen, 1));
                                        sheetDialog.setContentView(cardLayout);
                                        sheetDialog.show();
                                    } else {
                                        Toast.makeText(mainActivity, Strings.translate("\u26a0\ufe0f Veuillez choisir deux vidéos différentes."), 0).show();
                                        accepted = false;
                                    }
                                } else {
                                    Toast.makeText(mainActivity, Strings.translate("Format non pris en charge. Veuillez choisir des vidéos MP4."), 0).show();
                                    accepted = false;
                                }
                            }
                            // Any failed check empties the whole selection, so the user picks the
                            // pair again from zero.
                            if (!accepted) {
                                statusAdapter.playOrder.clear();
                                statusAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                }
                // pendingRefresh marks this adapter as being in selection mode. On the first tap
                // under global multi-select mode it is switched on, but only when the context is a
                // AppCompatActivity. The status is toggled either way.
                if (statusAdapter.pendingRefresh || MainActivity.isMultiSelectMode) {
                    if (!statusAdapter.pendingRefresh) {
                        Context context = statusAdapter.context;
                        if (context instanceof AppCompatActivity) {
                            statusAdapter.pendingRefresh = true;
                            statusAdapter.selectionListener = ((androidx.appcompat.app.AppCompatActivity) context).startSupportActionMode(statusAdapter.dispatcher);
                        }
                    }
                    statusAdapter.toggleSelection(this.status);
                    return;
                }
                // Plain tap from here on: the access is logged and the item's new badge refreshed
                // before anything opens.
                Strings.logAccess(statusAdapter.context, this.url);
                ExpiryBadgeHelper.updateNewBadge(statusViewHolder.itemView, statusAdapter.context, this.url);
                // The position was captured at bind time; if the list has since shrunk to it or
                // below, nothing opens. For example, position 5 with 5 statuses returns here.
                if (this.position < 0 || this.position >= statusAdapter.statuses.size()) {
                    return;
                }
                // Ghost mode replaces the player with GhostViewerActivity, passing the key as the
                // file path and whether the status is a video.
                if (PrefsHelper.getPrefs(statusAdapter.context).getBoolean("ghost_mode", false)) {
                    statusAdapter.context.startActivity(new Intent(statusAdapter.context, GhostViewerActivity.class)
                            .putExtra("file_path", this.key).putExtra("is_video", this.status.isVideo()));
                    return;
                }
                float density = statusAdapter.context.getResources().getDisplayMetrics().density;
                // The player is a full-screen dialog built entirely in code on top of a black
                // FrameLayout.
                final Dialog dialog = new Dialog(statusAdapter.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                Window window = dialog.getWindow();
                if (window != null) {
                    // -1 is MATCH_PARENT in both directions, and flag 128 is FLAG_KEEP_SCREEN_ON,
                    // which keeps the screen lit while the window is shown.
                    window.setLayout(-1, -1);
                    window.addFlags(128);
                }
                FrameLayout frameLayout = new FrameLayout(statusAdapter.context);
                frameLayout.setBackgroundColor(-16777216);
                // The TextureView fills the frame; its surface listener and touch listener are
                // attached further down.
                TextureView textureView = new TextureView(statusAdapter.context);
                frameLayout.addView(textureView, new FrameLayout.LayoutParams(-1, -1));
                // Centered round overlay icon that starts fully transparent; the flash task built
                // below gets it along with the paused flag. At 88 dp, density 3 gives a 264 px
                // icon with 72 px padding.
                final ImageView imageView = new ImageView(statusAdapter.context);
                GradientDrawable iconBackground = new GradientDrawable();
                iconBackground.setShape(1);
                iconBackground.setColor(Color.parseColor("#B30F172A"));
                iconBackground.setStroke((int) (density * 1.5f), Color.parseColor("#9914B8A6"));
                imageView.setBackground(iconBackground);
                imageView.setColorFilter(Color.parseColor("#14B8A6"));
                int iconPadding = (int) (24 * density);
                imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                float iconSize = density * 88;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) iconSize, (int) iconSize);
                layoutParams.gravity = 17;
                imageView.setLayoutParams(layoutParams);
                imageView.setElevation(8.0f * density);
                imageView.setAlpha(0.0f);
                frameLayout.addView(imageView);
                // Close sits in the top-start corner, 12 dp in from the side and 28 dp down.
                ImageButton closeButton = new ImageButton(statusAdapter.context);
                closeButton.setImageResource(R.drawable.ic_baseline_close);
                closeButton.setBackground(StatusAdapter.createOverlayDrawable());
                int buttonPadding = (int) (density * 10);
                closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                closeButton.setImageTintList(ColorStateList.valueOf(-1));
                int buttonSize = (int) (46 * density);
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                closeParams.gravity = 8388659;
                closeParams.setMargins((int) (density * 12), (int) (density * 28), 0, 0);
                closeButton.setLayoutParams(closeParams);
                frameLayout.addView(closeButton);
                final ImageButton downloadButton = new ImageButton(statusAdapter.context);
                downloadButton.setImageResource(R.drawable.ic_file_download_black);
                downloadButton.setBackground(StatusAdapter.createOverlayDrawable());
                downloadButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                downloadButton.setImageTintList(ColorStateList.valueOf(-1));
                FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                // Download and share both sit in the top-end corner. Share's end margin is 16 dp
                // and its width 46 dp, so it reaches 62 dp from the edge; download's 68 dp end
                // margin leaves a 6 dp gap between them.
                downloadParams.gravity = 8388661;
                downloadParams.setMargins(0, (int) (density * 28), (int) (68 * density), 0);
                downloadButton.setLayoutParams(downloadParams);
                frameLayout.addView(downloadButton);
                ImageButton shareButton = new ImageButton(statusAdapter.context);
                shareButton.setImageResource(R.drawable.ic_menu_share);
                shareButton.setBackground(StatusAdapter.createOverlayDrawable());
                shareButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                shareButton.setImageTintList(ColorStateList.valueOf(-1));
                FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                shareParams.gravity = 8388661;
                shareParams.setMargins(0, (int) (density * 28), (int) (16 * density), 0);
                shareButton.setLayoutParams(shareParams);
                frameLayout.addView(shareButton);
                SeekBar seekBar = new SeekBar(statusAdapter.context);
                // The range is 0 to 1000; the progress task and the seek listener made below both
                // receive the players holder.
                seekBar.setMax(1000);
                FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(-1, -2);
                seekParams.gravity = 80;
                seekParams.setMargins((int) (density * 16), 0, (int) (density * 16), (int) (90 * density));
                seekBar.setLayoutParams(seekParams);
                frameLayout.addView(seekBar);
                // Speeds and labels are parallel arrays, so index i of one matches index i of the
                // other, and each chip's tag holds that index.
                final float[] speedValues = {0.5f, 1.0f, 1.5f, 2.0f};
                String[] speedLabels = {"0.5x", "1x", "1.5x", "2x"};
                LinearLayout speedRow = new LinearLayout(statusAdapter.context);
                speedRow.setOrientation(0);
                speedRow.setGravity(17);
                for (int chipIndex = 0; chipIndex < 4; chipIndex++) {
                    TextView chipView = new TextView(statusAdapter.context);
                    chipView.setText(speedLabels[chipIndex]);
                    chipView.setTextSize(12.0f);
                    chipView.setTypeface(null, 1);
                    chipView.setGravity(17);
                    int chipPaddingVertical = (int) (density * 5);
                    chipView.setPadding(buttonPadding, chipPaddingVertical, buttonPadding, chipPaddingVertical);
                    chipView.setTag(Integer.valueOf(chipIndex));
                    GradientDrawable chipBackground = new GradientDrawable();
                    chipBackground.setCornerRadius((int) (density * 20));
                    // Chip 1 (1x) starts selected to match currentSpeed's initial 1.0f, using the
                    // same colors SpeedChipClickListener applies, so the first click restyles
                    // consistently.
                    chipBackground.setColor(chipIndex == 1 ? -1 : Color.parseColor("#88FFFFFF"));
                    chipView.setBackground(chipBackground);
                    chipView.setTextColor(chipIndex == 1 ? -16777216 : -1);
                    LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
                    int chipMargin = (int) (density * 4);
                    chipParams.setMargins(chipMargin, 0, chipMargin, 0);
                    chipView.setLayoutParams(chipParams);
                    chipView.setClickable(true);
                    chipView.setFocusable(true);
                    speedRow.addView(chipView);
                }
                FrameLayout.LayoutParams speedRowParams = new FrameLayout.LayoutParams(-2, -2);
                speedRowParams.gravity = 81;
                speedRowParams.bottomMargin = (int) (density * 40);
                speedRow.setLayoutParams(speedRowParams);
                frameLayout.addView(speedRow);
                // One-element arrays let the listener objects below read and write the same index,
                // player, surface texture, pause flag and speed after this method has returned.
                final int[] currentIndex = {this.position};
                final MediaPlayer[] players = {null};
                final SurfaceTexture[] textures = {null};
                final boolean[] paused = {false};
                final float[] currentSpeed = {1.0f};
                // Handler on the main looper, shared by the progress, flash, loader and dismiss
                // helpers so that what they post runs on the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                CallbackSlot.attach(frameLayout, textureView, players, 28, 120);
                // The updater and the loader are kept in array holders so that each helper that
                // receives one refers to the same slot; the loader array goes to both the surface
                // listener and the gesture listener.
                final Runnable[] progressUpdater = {null};
                progressUpdater[0] = new app.popup.TaskRunnable(statusAdapter, players, seekBar, handler, 3);
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(statusAdapter, 1, players));
                final SwitchRunnable iconFade = new SwitchRunnable(1, imageView);
                app.player.BackgroundTask iconFlash = new app.player.BackgroundTask(handler, iconFade, imageView, paused, 2);
                final Runnable[] videoLoader = {null};
                // The loader receives nearly every shared holder: index, dialog, download and
                // share buttons, handler, updater, players, texture view, surface texture, speed
                // and pause state.
                videoLoader[0] = new PreviewRunnable(statusAdapter, currentIndex, dialog, downloadButton, shareButton, handler,
                        progressUpdater, players, textureView, textures, currentSpeed, paused);
                textureView.setSurfaceTextureListener(new PreviewSurfaceListener(statusAdapter, textures, videoLoader, 1));
                // Touches on the video go through a GestureDetector whose listener shares the
                // players, pause flag, flash task, index, loader and dialog.
                GestureDetector gestureDetector = new GestureDetector(statusAdapter.context, new AudioPreviewGestureListener(statusAdapter, players, paused, handler, iconFlash, currentIndex, videoLoader, dialog));
                textureView.setOnTouchListener(new GestureTouchListener(gestureDetector, 2));
                closeButton.setOnClickListener(new DialogDismissListener(dialog, 0));
                // Same value as density above, read again for the chip listeners.
                final float chipDensity = statusAdapter.context.getResources().getDisplayMetrics().density;
                int childCount = speedRow.getChildCount();
                // Each chip gets its own listener with its speed and with its index as the
                // selected index; childCount is 4 here, matching the four speeds, so
                // speedValues[chipIndex] stays in range.
                for (int chipIndex = 0; chipIndex < childCount; chipIndex++) {
                    final float chipSpeed = speedValues[chipIndex];
                    speedRow.getChildAt(chipIndex).setOnClickListener(new SpeedChipClickListener(currentSpeed, chipSpeed, players, childCount, speedRow, chipDensity, chipIndex));
                }
                FavoritesManager favoritesManager2 = statusAdapter.playlist;
                if (favoritesManager2 != null && favoritesManager2.selecting) {
                    TextView starView = new TextView(statusAdapter.context);
                    starView.setText("⭐");
                    starView.setTextSize(22.0f);
                    starView.setGravity(17);
                    GradientDrawable starBackground = new GradientDrawable();
                    starBackground.setShape(1);
                    starBackground.setColor(Color.parseColor("#99F59E0B"));
                    starView.setBackground(starBackground);
                    int starSize = (int) (density * 48);
                    FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(starSize, starSize);
                    starParams.gravity = 8388693;
                    starParams.setMargins(0, 0, (int) (density * 16), (int) (density * 150));
                    starView.setLayoutParams(starParams);
                    starView.setClickable(true);
                    starView.setFocusable(true);
                    starView.setOnClickListener(new MultiClickListener(statusAdapter, currentIndex, starView, 6));
                    frameLayout.addView(starView);
                }
                // The dismiss listener is given the handler, updater, fade runnable and player
                // holder, the same objects the running player uses.
                dialog.setOnDismissListener(new PlayerDismissListener(statusAdapter, handler, progressUpdater, iconFade, players));
                dialog.setContentView(frameLayout);
                // The content starts transparent and fades in over 220 ms once the dialog is
                // showing.
                frameLayout.setAlpha(0.0f);
                dialog.show();
                frameLayout.animate().alpha(1.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator(1.5f)).start();
                return;
            }

            case 0: {
                // Kind 0 path for StatusAdapter2: the holder comes from extra and the image source
                // from media.
                final StatusAdapter2 statusAdapter2 = (StatusAdapter2) this.target;
                RecyclerView.ViewHolder statusViewHolder = (StatusViewHolder2) this.extra;
                Object litres = this.media;

                FavoritesManager sb = statusAdapter2.selectionBar;
                // Same order as the other path: a running favorites selection first, then
                // multi-select, then the viewer.
                if (sb != null && sb.selecting) {
                    sb.toggleSelection(this.key);
                    statusAdapter2.notifyItemChanged(this.position);
                } else if (statusAdapter2.selectionEnabled || MainActivity.isMultiSelectMode) {
                    // Selection mode is turned on only from an AppCompatActivity context;
                    // otherwise the status is still toggled without starting an action mode.
                    if (!statusAdapter2.selectionEnabled) {
                        Context context = statusAdapter2.context;
                        if (context instanceof AppCompatActivity) {
                            statusAdapter2.selectionEnabled = true;
                            statusAdapter2.selectionCallback = ((androidx.appcompat.app.AppCompatActivity) context).startSupportActionMode(statusAdapter2.refreshTask);
                        }
                    }
                    statusAdapter2.toggleSelection(this.status);
                } else {
                    Strings.logAccess(statusAdapter2.context, this.url);
                    ExpiryBadgeHelper.updateNewBadge(statusViewHolder.itemView, statusAdapter2.context, this.url);
                    // Ghost mode shows a private copy of the status in place of the viewer below.
                    if (PrefsHelper.getPrefs(statusAdapter2.context).getBoolean("ghost_mode", false)) {
                        statusAdapter2.context.startActivity(new Intent(statusAdapter2.context, GhostViewerActivity.class)
                                .putExtra("file_path", this.key).putExtra("is_video", this.status.isVideo()));
                        return;
                    }
                    // The whole viewer setup is guarded; any exception is printed and a toast is
                    // shown in place of the viewer.
                    try {
                        Dialog immersiveDialog = new Dialog(statusAdapter2.context,
                                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        LayoutInflater inflater = LayoutInflater.from(statusAdapter2.context);
                        // Inflated with a null parent because the view becomes the dialog's
                        // content directly.
                        View vueLun = inflater.inflate(R.layout.view_image_full_screen, null);
                        immersiveDialog.setContentView(vueLun);
                        Window fenetre = immersiveDialog.getWindow();
                        // A transparent window background plus 60 percent dim lets the list show
                        // faintly behind the viewer.
                        if (fenetre != null) {
                            fenetre.setLayout(-1, -1);
                            fenetre.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            fenetre.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            fenetre.setDimAmount(0.6f);
                        }
                        ImageView miniature = vueLun.findViewById(R.id.img);
                        ImageButton btnQuitter = vueLun.findViewById(R.id.btnClose);
                        ImageButton btnTelechargerReel = vueLun.findViewById(R.id.btnIslandSave);
                        ImageButton btnPartagerReel = vueLun.findViewById(R.id.btnIslandShare);
                        View groupeWrapperZip = vueLun.findViewById(R.id.wrapperSaveImage);
                        // The index is read from the holder at click time rather than the bound
                        // position. It is kept in a holder shared by the swipe listener and the
                        // share and download listeners, so all of them act on one index.
                        final int[] indexListe = { statusViewHolder.getAdapterPosition() };
                        if (miniature != null) {
                            com.bumptech.glide.Glide.with(statusAdapter2.context)
                                   .load(litres)
                                   .into(miniature);
                        }

                        // Save controls are hidden once the url is saved. Otherwise they are
                        // shown, and for a user with neither an active subscription nor an unlock
                        // the download icon becomes a white lock.
                        boolean dejaAjoute = ViewUtils.isSaved(statusAdapter2.context, this.url);
                        boolean abonneOuVip = AccessManager.isSubscriptionActive(statusAdapter2.context)
                                || CallbackSlot.isUnlocked(statusAdapter2.context);

                        if (groupeWrapperZip != null) {
                            if (dejaAjoute) {
                                groupeWrapperZip.setVisibility(View.GONE);
                            } else {
                                // If the download button is missing, the wrapper is still shown
                                // through the else branch.
                                if (!abonneOuVip && btnTelechargerReel != null) {
                                    groupeWrapperZip.setVisibility(View.VISIBLE);
                                    btnTelechargerReel.setImageResource(R.drawable.ic_limit_lock);
                                    btnTelechargerReel.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                                } else {
                                    groupeWrapperZip.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        GestureDetector gestureDetector = new GestureDetector(statusAdapter2.context,
                                new SwipeGestureListener(statusAdapter2, indexListe, vueLun, immersiveDialog, 0));

                        if (miniature != null) {
                            miniature.setOnTouchListener(new GestureTouchListener(gestureDetector, 1));
                        }

                        // The view starts invisible at 85 percent scale; the animation starts only
                        // after show, growing to full size with a slight overshoot over 300 ms.
                        vueLun.setAlpha(0f);
                        vueLun.setScaleX(0.85f);
                        vueLun.setScaleY(0.85f);

                        immersiveDialog.show();

                        vueLun.animate()
                                .alpha(1f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(300)
                                .setInterpolator(new OvershootInterpolator(1.1f))
                                .start();

                        StatusAdapter2.styleButton(btnQuitter);
                        StatusAdapter2.styleButton(btnTelechargerReel);
                        StatusAdapter2.styleButton(btnPartagerReel);

                        // Each listener is attached only if the inflated layout actually contains
                        // that button.
                        if (btnQuitter != null) {
                            btnQuitter.setOnClickListener(new DismissClickListener(vueLun, immersiveDialog, 1));
                        }

                        if (btnPartagerReel != null) {
                            btnPartagerReel.setOnClickListener(new ActionClickListener(statusAdapter2, 3, indexListe));
                        }

                        if (btnTelechargerReel != null) {
                            // Download gets the save wrapper as well as the shared index, with
                            // mode 1.
                            btnTelechargerReel.setOnClickListener(new MultiClickListener(statusAdapter2, indexListe, groupeWrapperZip, 1));
                        }
                    } catch (Exception bug) {
                        bug.printStackTrace();
                        ToastHelper.show("Cette image ne peut pas être affichée pour le moment.",
                                statusAdapter2.context, Toast.LENGTH_SHORT);
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds a kind 1 listener for StatusAdapter: the activity goes into extra and the view holder
     * into media, the reverse of what the other constructor stores in those slots.
     */
    public StatusClickListener2(StatusAdapter adapter, String key, int position, MainActivity activity, Status status, String url, StatusViewHolder holder) {
        this.kind = 1;
        this.target = adapter;
        this.key = key;
        this.position = position;
        this.extra = activity;
        this.status = status;
        this.url = url;
        this.media = holder;
    }
}
