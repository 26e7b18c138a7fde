/*
 * Feeds a RecyclerView in one of two fixed modes. onCreateViewHolder builds a holder that matches
 * the mode and view type. onBindViewHolder styles the holder and attaches the click, long-click,
 * text and repeat listeners for the item at that position. In folder mode, each bind starts or
 * stops the card's countdown from the folder's expiry time, and onViewRecycled cancels it, so a
 * countdown runs only while a holder shows its folder. The list passed in is kept as is, not
 * copied, so changes made to it elsewhere show up only after the adapter is notified.
 */
package app.status.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.main.Strings;
import app.media.VideoViewHolder;
import app.player.ui.ActionListener;

/**
 * RecyclerView adapter with two modes: mode 0 shows studio folder cards followed by an "add" card,
 * any other mode shows thumbnails of media files.
 */
public final class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, dp conversion, Glide loads, and by RepeatClickListener for its toast.
     */
    public final Context context;
    /**
     * Holds StudioFolder objects in mode 0 and File objects otherwise. The casts in
     * onBindViewHolder rely on that.
     */
    public final List items;
    // Receives folder events in mode 0.
    public final Object callback;
    // 0 = folder cards, otherwise media thumbnails.
    public final int mode;

    /**
     * The mode is final, so an adapter never switches between folders and media.
     */
    public StudioAdapter(Context context, ArrayList folders, Object callback, int mode) {
        this.mode = mode;
        this.context = context;
        this.items = folders;
        this.callback = callback;
    }

    /**
     * Truncates toward zero. For example, 22 dp at density 2.625 gives 57.75, which becomes 57 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Static twin used in onCreateViewHolder; it gives the same result as the instance method for
     * the same context.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    // Item count; mode 0 adds the trailing "add" card.
    @Override
    public final int getItemCount() {
        int mode = this.mode;
        List items = this.items;
        switch (mode) {
            case 0: {
                // With 3 folders there are 4 items, and an empty folder list still shows the add
                // card.
                return items.size() + 1;
            }
            default: {
                return items.size();
            }
        }
    }

    // View type: 1 for the "add" card, 0 otherwise.
    @Override
    public final int getItemViewType(int position) {
        int mode = this.mode;
        List items = this.items;
        switch (mode) {
            case 0: {
                int i = 0;
                // With 3 folders, positions 0 to 2 are folders and position 3 (== size) is the add
                // card. onCreateViewHolder and the bind cast both depend on this.
                if (position == items.size()) {
                    i = 1;
                }
                return i;
            }
            default: {
                return 0;
            }
        }
    }

    // Binds a holder to the item at the given position.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int mode = this.mode;
        Context context = this.context;
        List items = this.items;
        switch (mode) {
            case 0: {
                // These colors are parsed again on every bind; the repeat listener receives the
                // warning and secondary values.
                int textSecondary = Color.parseColor("#94A3B8");
                int cardBg = Color.parseColor("#1E293B");
                int primary = Color.parseColor("#14B8A6");
                int error = Color.parseColor("#EF4444");
                int warning = Color.parseColor("#F59E0B");
                if (getItemViewType(position) == 1) {
                    AddCardViewHolder aCH = (AddCardViewHolder) holder;
                    View view = aCH.itemView;
                    view.setOnClickListener(new ActionListener(8, this));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(cardBg);
                    // Only the add card gets a primary-colored 2 dp border, which sets it apart
                    // from the folder cards.
                    gradientDrawable.setStroke(dpToPx(2), primary);
                    gradientDrawable.setCornerRadius(dpToPx(22));
                    view.setBackground(gradientDrawable);
                } else {
                    FolderViewHolder fVH = (FolderViewHolder) holder;
                    StudioFolder folder = (StudioFolder) items.get(position);
                    GradientDrawable gradientDrawable2 = new GradientDrawable();
                    gradientDrawable2.setColor(cardBg);
                    gradientDrawable2.setCornerRadius(dpToPx(22));
                    View view2 = fVH.itemView;
                    view2.setBackground(gradientDrawable2);
                    // A recycled holder may still run a timer for the folder it showed before. If
                    // that timer were left running, it would keep writing this card's text and
                    // later expire the other folder. startCountdown also cancels it, but only on
                    // the path where the countdown is still running.
                    CountDownTimer countdownTimer = fVH.countdownTimer;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        fVH.countdownTimer = null;
                    }
                    // The position is captured as of this bind, so it can be out of date if items
                    // move without the card being rebound.
                    ClickActionListener androidConstantState2 = new ClickActionListener(this, folder, position, 0);

                    view2.setOnClickListener(androidConstantState2);
                    MultiActionLongClickListener folderLongClickListener = new MultiActionLongClickListener(this, folder, fVH, 0);

                    view2.setOnLongClickListener(folderLongClickListener);
                    EditText etFolderName = fVH.nameInput;
                    if (etFolderName != null) {
                        etFolderName.setTextColor(-1);
                        etFolderName.setHintTextColor(textSecondary);
                        // The tag holds the watcher from the previous bind. Removing it stops
                        // edits in this field from renaming the folder this card showed before.
                        if (etFolderName.getTag() instanceof TextWatcher) {
                            etFolderName.removeTextChangedListener((TextWatcher) etFolderName.getTag());
                        }
                        // The text is set while no watcher is attached, so filling the field does
                        // not write the name back into any folder.
                        etFolderName.setText(folder.getName());
                        FolderNameWatcher fEW = new FolderNameWatcher(folder);
                        etFolderName.addTextChangedListener(fEW);
                        // The watcher is saved in the tag so the next bind can find and remove it.
                        etFolderName.setTag(fEW);
                    }
                    TextView tvFolderMeta = fVH.metaText;
                    if (tvFolderMeta != null) {
                        tvFolderMeta.setTextColor(textSecondary);
                        // Shows the image count followed by the localized suffix, for example 3
                        // images gives "3" plus " Média(s)".
                        tvFolderMeta.setText(folder.getImages().size() + Strings.localize(" Média(s)"));
                    }
                    TextView tvCountdown = fVH.countdownText;
                    if (tvCountdown != null) {
                        tvCountdown.setTextColor(warning);
                    }
                    View imageZone = fVH.imageZone;
                    if (imageZone != null) {
                        float radius = dpToPx(22);
                        // Kind 2 rounds only the image zone's top corners, at the card's 22 dp
                        // radius.
                        imageZone.setOutlineProvider(new RoundOutlineProvider(this, radius, 2));
                        imageZone.setClipToOutline(true);
                    }
                    List<String> allImages = folder.getImages();
                    // Only the first image is previewed. For an empty folder, the pending Glide
                    // load is cleared and the drawable removed, so a recycled card does not keep
                    // showing another folder's picture.
                    if (!allImages.isEmpty()) {
                        ImageView imgPreview = fVH.imagePreview;
                        if (imgPreview != null) {
                            com.bumptech.glide.Glide.with(context).load(allImages.get(0)).into(imgPreview);
                        }
                    } else if (fVH.imagePreview != null) {
                        com.bumptech.glide.Glide.with(context).clear(fVH.imagePreview);
                        fVH.imagePreview.setImageDrawable(null);
                    }
                    // For example, an expiry 90 000 ms ahead gives a 90 s countdown. An expiry of
                    // 0 or one in the past gives zero or less and takes the else branch.
                    long remainingMs = folder.getExpirationTimeMs() - System.currentTimeMillis();
                    if (remainingMs > 0L) {
                        // The callback must implement OnFolderActionListener here, and
                        // FolderCountdownTimer later casts the same object to StudioFragment.
                        fVH.startCountdown(folder, remainingMs, (OnFolderActionListener) callback);
                    } else {
                        // A past expiry is reset to 0 in memory only; nothing is saved from this
                        // branch.
                        folder.setExpirationTimeMs(0L);
                        if (tvCountdown != null) {
                            tvCountdown.setVisibility(View.GONE);
                        }
                    }
                    View deleteButton = fVH.deleteButton;
                    if (deleteButton instanceof ImageView) {
                        ImageView btn = (ImageView) deleteButton;
                        btn.setImageResource(android.R.drawable.ic_menu_delete);
                        btn.setColorFilter(error);
                    }
                    View sendButton = fVH.sendButton;
                    if (sendButton instanceof ImageView) {
                        ImageView btn2 = (ImageView) sendButton;
                        btn2.setImageResource(android.R.drawable.ic_menu_send);
                        btn2.setColorFilter(primary);
                    }
                    View repeatButton = fVH.repeatButton;
                    if (repeatButton instanceof ImageView) {
                        ImageView btnR = (ImageView) repeatButton;
                        btnR.setImageResource(android.R.drawable.ic_popup_sync);
                        // The repeat icon shows the folder's saved state on bind;
                        // RepeatClickListener recolors it after each toggle.
                        btnR.setColorFilter(folder.isRepeat() ? warning : textSecondary);
                    }
                    if (repeatButton != null) {
                        // The same two colors are passed so that a toggle and a fresh bind tint
                        // the button identically.
                        repeatButton.setOnClickListener(new RepeatClickListener(this, folder, fVH, warning, textSecondary));
                    }
                    if (deleteButton != null) {
                        deleteButton.setOnClickListener(new ActionClickListener(
                                this, 4, folder));
                    }
                    if (sendButton != null) {
                        sendButton.setOnClickListener(new MultiClickListener(this, folder, fVH, 3));
                    }
                }
                break;
            }
            default: {
                // Media mode: each item is a File whose thumbnail Glide loads center-cropped into
                // the holder's image.
                VideoViewHolder videosHolder = (VideoViewHolder) holder;
                File video = (File) items.get(position);
                com.bumptech.glide.Glide.with(context).load(video).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .into(videosHolder.thumbView);
                // The name is lowercased first, so "CLIP.MP4" counts as mp4. The play icon's
                // visibility value depends only on that suffix test.
                int i = !video.getName().toLowerCase().endsWith(".mp4") ? 8 : 0;
                videosHolder.playIcon.setVisibility(i);
                app.player.ui.ActionClickListener acL = new app.player.ui.ActionClickListener(position, 1, this);
                videosHolder.itemView.setOnClickListener(acL);
            }
        }
    }

    // Creates the holder for the given view type.
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0: {
                RecyclerView.ViewHolder aCH;
                // View type 1 comes only from the position equal to the folder count, so exactly
                // one add card is inflated per bind pass.
                if (viewType == 1) {
                    View v2 = LayoutInflater.from(context).inflate(R.layout.item_studio_add_card, parent, false);
                    aCH = new AddCardViewHolder(v2);
                } else {
                    View v = LayoutInflater.from(context).inflate(R.layout.item_studio_folder, parent, false);
                    aCH = new FolderViewHolder(v);
                }
                return aCH;
            }
            default: {
                // Media cells are built in code: a frame 110 dp tall with a 3 dp margin on each
                // side, clipped to 10 dp rounded corners. The frame holds a center-cropped
                // thumbnail that fills it and a 32 dp play icon.
                FrameLayout container = new FrameLayout(context);
                int innerSize = dpToPx(context, 110);
                ViewGroup.MarginLayoutParams margin = new RecyclerView.LayoutParams(-1, innerSize);
                margin.setMargins(dpToPx(context, 3), dpToPx(context, 3),
                        dpToPx(context, 3), dpToPx(context, 3));
                container.setLayoutParams(margin);
                float radius = dpToPx(context, 10);
                container.setOutlineProvider(new RoundOutlineProvider(this, radius, 4));
                container.setClipToOutline(true);
                ImageView thumbView = new ImageView(context);
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                thumbView.setTag("thumb");
                container.addView(thumbView);
                ImageView playIcon = new ImageView(context);
                playIcon.setImageResource(android.R.drawable.ic_media_play);
                playIcon.setColorFilter(-1);
                FrameLayout.LayoutParams playLP = new FrameLayout.LayoutParams(dpToPx(context, 32), dpToPx(context, 32), 17);
                playIcon.setLayoutParams(playLP);
                playIcon.setTag("play_icon");
                container.addView(playIcon);
                return new VideoViewHolder(container);
            }
        }
    }

    // Stops the countdown of a folder holder that is released.
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancelling here keeps a holder waiting in the pool from ticking or firing onFinish,
        // which would save the folders and post a notification. The next bind restarts the
        // countdown if time remains.
        switch (mode) {
            case 0: {
                if (holder instanceof FolderViewHolder) {
                    FolderViewHolder fViewHolder = (FolderViewHolder) holder;
                    CountDownTimer cdTimer = fViewHolder.countdownTimer;
                    if (cdTimer != null) {
                        cdTimer.cancel();
                        fViewHolder.countdownTimer = null;
                    }
                }
            }
        }
    }
}
