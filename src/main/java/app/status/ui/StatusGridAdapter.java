/*
 * RecyclerView adapter for Status items shown as rounded grid cards. Each bind hides the save
 * controls, loads a center-cropped thumbnail from either a DocumentFile URI or a File, and shows a
 * video icon and a hide button. The hide button appears only when a subscription is active and the
 * show_hide_btn preference allows it. Selection is kept in selectedItems. Long press goes to
 * LongPressListener, and toggleSelection adds or removes items under the CallbackSlot limit,
 * updating or finishing the ActionMode stored in listener.
 */
package app.status.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ModeCallback;
import app.main.CallbackSlot;
import app.main.Strings;
import app.player.ui.CleanClick;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.List;

public final class StatusGridAdapter extends RecyclerView.Adapter {

    /**
     * Elements are cast to Status on bind.
     */
    public final List items;
    public boolean selectionMode = false;
    /**
     * Membership uses List.contains and remove, so selection depends on Status equality.
     */
    public final ArrayList selectedItems = new ArrayList();
    public final ModeCallback actionModeCallback = new ModeCallback(16, this);

    /**
     * Assigned in onCreateViewHolder, so bind and toggleSelection rely on at least one view holder
     * having been created first.
     */
    public Context context;

    /**
     * The ActionMode whose title tracks the selection count. It is finished when the selection
     * becomes empty.
     */
    public ActionMode listener;

    public StatusGridAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        StatusViewHolder3 vh = (StatusViewHolder3) holder;

        Status status = (Status) items.get(position);
        // Read on every bind, so a subscription change shows up on the next rebind without
        // rebuilding the adapter.
        boolean isSubscribed = app.main.AccessManager.isSubscriptionActive(context);




        // 🔒 Gestion PREMIUM visibilité du bouton masquer
        boolean showHideBtn = context
                .getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE)
                .getBoolean("show_hide_btn", true);

        // Status decides this flag itself, unlike FolderMediaAdapter, which guesses from the path.
        boolean isVideo = status.isVideo();

        if (vh.save != null) {
            vh.save.setVisibility(View.GONE);
        }
        if (vh.separator1 != null) {
            vh.separator1.setVisibility(View.GONE);
        }

        // Looks for the video save wrapper first and falls back to the image one. Whichever is
        // found is hidden, so save controls never show in this grid.
        View wrapperVideo = vh.itemView.findViewById(R.id.wrapperSaveVideo);
        if (wrapperVideo == null) {
            wrapperVideo = vh.itemView.findViewById(R.id.wrapperSaveImage);
        }
        if (wrapperVideo != null) {
            wrapperVideo.setVisibility(View.GONE);
        }

        if (vh.videoIcon != null) {
            vh.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }

        Comparable previewData;

        // Both choices implement Comparable (Uri and File), which is why previewData is typed that
        // way. The same value is also passed to the fullscreen click listener.
        if (status.isApi30()) {
            previewData = status.getDocumentFile().getUri();
        } else {
            previewData = status.getFile();
        }

        String filePath;

        // Despite its name, filePath holds only the file or document name, not a full path.
        if (status.isApi30()) {
            filePath = status.getDocumentFile().getName();
        } else {
            filePath = status.getFile().getName();
        }


        // Chargement de la miniature avec Glide
        com.bumptech.glide.Glide.with(context)
                .load(previewData)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                .into(vh.ivThumbnail);
        if (vh.btnRemove != null) {
            vh.btnRemove.setOnClickListener(new MultiClickListener(this, vh, status, 0));
        }
        if (vh.share != null) {
            vh.share.setOnClickListener(new ActionClickListener(this, 0, status));
        }

        TextView hideButton = vh.btnMonkeyHide;
        if (hideButton != null) {

            // 🔒 Visibilité dépend abonnement
            hideButton.setVisibility(isSubscribed && showHideBtn ? View.VISIBLE : View.GONE);

            // 🎨 texte simple
            hideButton.setText("🙈");


            // The click listener is attached only in the visible case. A recycled holder may keep
            // an earlier listener, but the button is GONE then.
            if (isSubscribed && showHideBtn) {
                hideButton.setOnClickListener(new CleanClick(this, status, filePath, vh, 1));
            }
        }
        // SELECTION / CROCHET
        boolean isSelected = selectedItems.contains(status);

// 👉 Effet selon état
        vh.ivThumbnail.setAlpha(isSelected ? 0.5f : 1f);

// 🎨 On applique une vraie teinte uniquement si sélectionné
        if (isSelected) {
            vh.ivThumbnail.setColorFilter(android.graphics.Color.parseColor("#8814B8A6"));
        } else {
            vh.ivThumbnail.clearColorFilter();
        }

// 🔥 Appui long → sélection
        vh.ivThumbnail.setOnLongClickListener(new LongPressListener(this, status, 0));
        vh.ivThumbnail.setOnClickListener(new FullscreenPreviewClickListener(this, status, isVideo, previewData, vh));



    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // Captures the parent's context for later binds and for toggleSelection.
        context = parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_status, parent, false);

        // 🔥 Arrondi des coins
        float radius = context.getResources().getDisplayMetrics().density * 22;

        v.setOutlineProvider(new RoundOutlineProvider(this, radius, 0));

        // Clipping to the outline is what makes the rounded outline actually cut the card's
        // content.
        v.setClipToOutline(true);

        return new StatusViewHolder3(v);
    }

    /**
     * Removing an item always succeeds. Adding one first asks CallbackSlot.canSelectMore with the
     * current count. If refused while nothing is selected, the action mode is finished; if refused
     * otherwise, the method returns with no change. After a change, an empty selection finishes
     * the mode. A non-empty one retitles it, for example 3 followed by the localized suffix, and
     * rebinds all rows.
     */
    public void toggleSelection(Status status) {
        if (selectedItems.contains(status)) {
            selectedItems.remove(status);
        } else {
            if (!CallbackSlot.canSelectMore(context, selectedItems.size())) {
                if (selectedItems.isEmpty()) {

                    if (listener != null) listener.finish();
                }
                return;
            }
            selectedItems.add(status);
        }

        if (selectedItems.isEmpty()) {

            if (listener != null) listener.finish();
        } else {
            if (listener != null)
                listener.setTitle(selectedItems.size() + Strings.localize(" sélectionné(s)"));

            notifyDataSetChanged();
        }
    }

}
