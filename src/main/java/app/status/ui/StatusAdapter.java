/*
 * Binds a list of Status entries to rounded card rows in a RecyclerView. Each row gets a Glide
 * thumbnail, and a tint and badge that show whether the entry is in the current fusion pick order,
 * the multi-selection or the playlist. Its save, share, remove and hide buttons are chosen by file
 * type and subscription state. The context is captured in onCreateViewHolder, so binding,
 * toggleSelection and removeVideoCache rely on a row having been created first. selectedStatuses
 * and playOrder are shared with the click listeners built here, and toggleSelection keeps the
 * ActionMode title in step with the selection size.
 */
package app.status.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;
import app.prefs.PrefsHelper;
import app.main.AccessManager;
import app.main.CallbackSlot;
import app.main.CountBadgeDrawable;
import app.main.ExpiryBadgeHelper;
import app.main.FavoritesManager;
import app.main.FileFilters;
import app.main.Strings;
import app.player.ui.CleanClick;
import androidx.documentfile.provider.DocumentFile;
import app.ui.PlayerHolder;
import app.util.ViewUtils;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.List;

public final class StatusAdapter extends RecyclerView.Adapter {
    /**
     * Backing items, each cast to Status; null entries are skipped at bind time, and the list size
     * is the item count.
     */
    public final List statuses;
    /**
     * Set from the parent view in onCreateViewHolder and null before the first row is created.
     */
    public Context context;
    public final PlayerHolder dispatcher = new PlayerHolder(18, this);

    public boolean pendingRefresh = false;

    /**
     * Selection ActionMode whose title shows the selected count; toggleSelection finishes it when
     * the selection becomes empty.
     */
    public ActionMode selectionListener;
    /**
     * Selected Status objects, matched by equals through contains and remove; its size is passed
     * to CallbackSlot.canSelectMore as the current count.
     */
    public final ArrayList selectedStatuses = new ArrayList();
    /**
     * When set, rows whose getStatusPath value is in its selectedItems get the amber playlist
     * tint.
     */
    public FavoritesManager playlist = null;
    /**
     * Statuses in the order they were picked for fusion; the order drives the number badge drawn
     * on each row.
     */
    public final ArrayList playOrder = new ArrayList();
    /**
     * Value of MainActivity.fusionSessionCount when playOrder was last cleared; a mismatch at bind
     * time empties playOrder.
     */
    public int lastPlayToken = -1;
    public MediaPlayer mediaPlayer = null;
    /**
     * Set true only when the player was playing and the pause was not the user's own.
     */
    public boolean wasPlaying = false; // état de lecture au moment de la pause

    /**
     * Read by pauseMediaPlayer, so a pause made by the user leaves wasPlaying false.
     */
    public boolean userPaused = false;
    /**
     * When true, hides every row's hide button and turns the expiry badge flag on for non-audio
     * rows.
     */
    public boolean hideSuppressed = false;

    public StatusAdapter(ArrayList statuses) {
        this.statuses = statuses;
    }

    /**
     * Exceptions from the player, such as an IllegalStateException from isPlaying in an invalid
     * state, are swallowed.
     */
    public final void pauseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                wasPlaying = mediaPlayer.isPlaying() && !userPaused;
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            }
        } catch (Exception ignored) {}
    }
    /**
     * Builds an oval drawable filled with translucent black; each call returns a new instance.
     */
    public static GradientDrawable createOverlayDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#44000000"));
        return drawable;
    }

    @Override
    public final int getItemCount() {
        return this.statuses.size();
    }

    // Retourne le chemin applicable (API 30 = URI, sinon = chemin du fichier)
    public static String getStatusPath(Status status) {
        // A DocumentFile on API 30 takes precedence, then the plain file path, then the empty
        // string, so the result can be compared with playlist.selectedItems without a null check.
        if ((status.isApi30() && status.getDocumentFile() != null)) {
            return status.getDocumentFile().getUri().toString();
        } 
        return status.getFile() != null ? status.getFile().getAbsolutePath() : "";
    }

    /** A status the user removed (✖) leaves the selection and the fusion pick order. */
    public final void onStatusExcluded(Status status) {
        // Each remove drops only the first equal entry, and no redraw is triggered here, so rows
        // keep their tint until they are rebound.
        selectedStatuses.remove(status);
        playOrder.remove(status);
    }

    // Trouve MainActivity dans la hiérarchie de contexte
    public static MainActivity findMainActivity(Context context) {
        // Walks the getBaseContext chain; returns null for a null or non-wrapper context, or when
        // no MainActivity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof MainActivity) {
                return (MainActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // Retire le fichier de la liste "videos_cache"
    public final void removeVideoCache(Status status) {
        try {
            String uri;

            // The key is built like getStatusPath so it matches entries stored under a document
            // URI or a file path; a status with no File throws here and lands in the catch below.
            if((!status.isApi30()) || status.getDocumentFile() == null)
                uri = status.getFile().getAbsolutePath();
            else uri = status.getDocumentFile().getUri().toString();

            SharedPreferences cache = this.context.getSharedPreferences(
                    "WaCache", Context.MODE_PRIVATE);
            // videos_cache holds entries joined by ";;;". Removing b from a;;;b;;;c matches b;;;
            // and leaves a;;;c; removing the last entry c needs the second pattern ;;;c, giving
            // a;;;b.
            String path = cache.getString("videos_cache", "");
            path = path.replace(uri+";;;", "");
            path = path.replace(";;;"+uri, "");
            cache.edit().putString("videos_cache", path).apply();
        } catch (Exception e) {
            // erreur ignorée
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        StatusViewHolder obfViewHolder = (StatusViewHolder) viewHolder;
        final Status status = (Status) this.statuses.get(position);

        // A null entry returns before any view is reset, so the recycled row keeps its previous
        // content.
        if (status == null) return;

        boolean isPremium = AccessManager.isSubscriptionActive(this.context);
        SharedPreferences p = this.context.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
        // show_hide_btn defaults to true, so subscribers see the hide button unless the preference
        // or hideSuppressed turns it off.
        boolean showHide = p.getBoolean("show_hide_btn", true);

        Object uri;
        final String name;

        // uri is a Uri on API 30 and a File otherwise; both go to Glide's load unchanged, and a
        // missing DocumentFile or File ends the bind early.
        if (status.isApi30()) {
            if (status.getDocumentFile() == null) return;
            uri = status.getDocumentFile().getUri();
            name = status.getDocumentFile().getName();
        } else {
            if (status.getFile() == null) return;
            uri = status.getFile();
            name = status.getFile().getName();
        }

        // A null or empty name skips all binding.
        if (name != null && !name.isEmpty()) {
            final String statusPath = getStatusPath(status);
            final View itemView = obfViewHolder.itemView;

            // Reset visibilité à chaque liaison
            itemView.setVisibility(View.VISIBLE);
            if (obfViewHolder.videoIcon != null) {
                obfViewHolder.videoIcon.setVisibility(View.VISIBLE);
            }

            final ColorStateList colorTeal = ColorStateList.valueOf(Color.parseColor("#14B8A6"));
            final ColorStateList colorRed = ColorStateList.valueOf(Color.parseColor("#EF4444"));
            ImageButton saveBtn = obfViewHolder.saveButton;
            if (saveBtn != null) {
                saveBtn.setImageTintList(colorTeal);
            }
            ImageButton shareBtn = obfViewHolder.shareButton;
            if (shareBtn != null) {
                shareBtn.setImageTintList(colorTeal);
            }
            ImageButton removeBtn = obfViewHolder.removeButton;
            if (removeBtn != null) {
                removeBtn.setImageTintList(colorRed);
            }

            // Caches both source and transformed images on disk, skips the crossfade and
            // center-crops into the thumbnail.
            com.bumptech.glide.RequestBuilder glideRequest = (com.bumptech.glide.RequestBuilder)
                ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this.context)
                    .load(uri)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .dontAnimate()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
            ImageView thumbView = obfViewHolder.thumbnail;
            glideRequest.into(thumbView);

            MainActivity activity = findMainActivity(this.context);

            // A new fusion session drops the previous pick order before any row reads it; because
            // the check runs on every bind, the first row bound after the counter changes does the
            // reset.
            if (this.lastPlayToken != MainActivity.fusionSessionCount) {
                playOrder.clear();
                lastPlayToken = MainActivity.fusionSessionCount;
            }

            // Fusion styling needs a MainActivity in the context chain as well as the static mode
            // flag.
            boolean isMagicFusionMode = (activity != null) && MainActivity.isMagicFusionMode;
            // Only non-API 30 files are tested by path, so a document-based status is never
            // treated as audio for the lock check below.
            boolean isAudioFile = !status.isApi30() && status.getFile() != null && FileFilters.isAudioPath(status.getFile().getAbsolutePath());

            // === FUSION MODE ===
            if (isMagicFusionMode && playOrder.contains(status)) {
                // Atténue la miniature et la teinte
                thumbView.setAlpha(0.60f);
                thumbView.setColorFilter(Color.parseColor("#8814B8A6"));
                // Compteur d'ordre sur videoIcon
                if (obfViewHolder.videoIcon != null) {
                    // The tint list is cleared so the badge drawable keeps its own colors; the
                    // other branches restore the play icon with a white tint.
                    obfViewHolder.videoIcon.setImageTintList(null);
                    // playOrder positions are zero-based, so a status at index 2 shows the badge
                    // 3.
                    int index = playOrder.indexOf(status) + 1;
                    obfViewHolder.videoIcon.setImageDrawable(
                            new CountBadgeDrawable(this.context, index));
                }
            } else if (selectedStatuses.contains(status)) {
                // Selection is checked after fusion order, so a status that is both picked and
                // selected shows the fusion badge while fusion mode is on.
                thumbView.setAlpha(0.50f);
                thumbView.setColorFilter(Color.parseColor("#884488FF"));
                if (obfViewHolder.videoIcon != null) {
                    obfViewHolder.videoIcon.setImageResource(R.drawable.ic_pl_play);
                    obfViewHolder.videoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                }
            } else if (this.playlist != null && statusPath != null && 
                     this.playlist.selectedItems.contains(statusPath)) {
                thumbView.setAlpha(0.75f);
                thumbView.setColorFilter(Color.parseColor("#99F59E0B"));
                if (obfViewHolder.videoIcon != null) {
                    obfViewHolder.videoIcon.setImageResource(R.drawable.ic_pl_play);
                    obfViewHolder.videoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                }
            } else {
                // Plain row: full opacity and no filter, undoing any tint a recycled view carried.
                thumbView.setAlpha(1.0f);
                thumbView.clearColorFilter();
                if (obfViewHolder.videoIcon != null) {
                    obfViewHolder.videoIcon.setImageResource(R.drawable.ic_pl_play);
                    obfViewHolder.videoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }

            // Listeners are replaced on every bind and capture position and statusPath as they are
            // at this bind.
            thumbView.setOnLongClickListener(
                new SelectionLongClickListener(this, statusPath, position, isPremium, status, 1));
            thumbView.setOnClickListener(
                new StatusClickListener2(this, statusPath, position, activity, status, name, obfViewHolder));

            if (removeBtn != null) {
                removeBtn.setOnClickListener(
                    new MultiClickListener(this, obfViewHolder, name, 4));
            }

            // Locked only when the app is restricted and the file path is audio.
            boolean isLocked = PrefsHelper.isRestricted(this.context)
                    && isAudioFile;

            if (obfViewHolder.hideButton != null) {
                // When hidden, the listener is also cleared so a recycled row cannot fire a hide
                // for another entry.
                boolean showButton = isPremium && showHide && !hideSuppressed;
                if (showButton) {
                    obfViewHolder.hideButton.setVisibility(View.VISIBLE);
                    // 17 is Gravity.CENTER and -1 is opaque white.
                    obfViewHolder.hideButton.setGravity(17);
                    obfViewHolder.hideButton.setClickable(true);
                    obfViewHolder.hideButton.setText("\uD83D\uDE48");
                    obfViewHolder.hideButton.setTextSize(16.0f);
                    obfViewHolder.hideButton.setTextColor(-1);
                    obfViewHolder.hideButton.setOnClickListener(
                        new CleanClick(this, obfViewHolder, name, status, 2));
                } else {
                    obfViewHolder.hideButton.setVisibility(View.GONE);
                    obfViewHolder.hideButton.setOnClickListener(null);
                }
            }

            boolean isAudioByName = FileFilters.isAudioPath(name);
            // The badge flag is on when the row is locked or hiding is suppressed, but never for
            // an audio name; for example, a video with hideSuppressed true gets true.
            ExpiryBadgeHelper.updateExpiryBadge(
                obfViewHolder.expiryBadge,
                this.context,
                status,
                (isLocked || hideSuppressed) && !isAudioByName
            );

            ExpiryBadgeHelper.updateNewBadge(itemView, this.context, name);

            boolean isAudioByName2 = FileFilters.isAudioPath(name);
            // Unlocked means a subscription or a CallbackSlot unlock; isSubActive is passed to the
            // save listener separately, so it receives whether a subscription is the source.
            boolean isUnlocked = AccessManager.isSubscriptionActive(this.context)
                    || CallbackSlot.isUnlocked(this.context);
            boolean isSubActive = AccessManager.isSubscriptionActive(this.context);
            final ColorStateList tint = ColorStateList.valueOf(Color.parseColor("#14B8A6"));
            final View sep = obfViewHolder.separator;

            // Three layouts: audio gets share only with listener mode 0, users who are not
            // unlocked get a lock icon on share, and the rest get save, separator and share with
            // listener mode 1.
            if (isAudioByName2) {
                if (saveBtn != null) saveBtn.setVisibility(View.GONE);
                if (sep != null) sep.setVisibility(View.GONE);
                // Seulement "Partager", toujours actif
                if (shareBtn != null) {
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.setImageResource(R.drawable.ic_menu_share);
                    shareBtn.setImageTintList(tint);
                    shareBtn.setOnClickListener(new StatusClickListener(this, status, 0));
                }
            } else if (!isUnlocked) {
                if (saveBtn != null) saveBtn.setVisibility(View.GONE);
                if (sep != null) sep.setVisibility(View.GONE);
                // Non abonné : seulement cadenas "Partager"
                if (shareBtn != null) {
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.setImageResource(R.drawable.ic_limit_lock);
                    shareBtn.setImageTintList(tint);
                    // act is null when the context is not an Activity, and the listener receives
                    // it as is.
                    android.app.Activity act = this.context instanceof android.app.Activity
                            ? (android.app.Activity) this.context : null;
                    shareBtn.setOnClickListener(new MultiClickListener(this, act, status, 5));
                }
            } else {
                // Accès normal : enregistrer et partager
                if (saveBtn != null) {
                    saveBtn.setVisibility(View.VISIBLE);
                    saveBtn.setImageResource(R.drawable.ic_file_download_black);
                    saveBtn.setImageTintList(tint);
                    saveBtn.setOnClickListener(
                        new PremiumClickListener(this, status, isSubActive, 1));
                }
                if (sep != null) sep.setVisibility(View.VISIBLE);
                if (shareBtn != null) {
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.setImageResource(R.drawable.ic_menu_share);
                    shareBtn.setImageTintList(tint);
                    shareBtn.setOnClickListener(new StatusClickListener(this, status, 1));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup obfRecyclerView, int position) {
        // The parent's context is kept for later binds and for toggleSelection and
        // removeVideoCache.
        this.context = obfRecyclerView
                .getContext();
        View inflatedView =
                LayoutInflater.from(this.context)
                        .inflate(R.layout.item_status, obfRecyclerView, false);

        float density = this.context.getResources().getDisplayMetrics().density;
        // 18 dp corner radius in pixels; at density 3.0 this is 54 px, and the view is clipped to
        // that outline.
        final float radiusPx = 18.0f * density;
        inflatedView.setOutlineProvider(new RoundOutlineProvider(this, radiusPx, 3));
        inflatedView.setClipToOutline(true);

        // The row is wrapped in a FrameLayout carrying the badges; StatusViewHolder searches that
        // wrapper for its views and for the expiry badge tag.
        FrameLayout wrapper = ExpiryBadgeHelper.wrapWithBadges(inflatedView);
        return new StatusViewHolder(wrapper);
    }

    public final void toggleSelection(Status status) {
        // Deselecting always succeeds; a new pick is refused when canSelectMore returns false for
        // the current count, and then the mode is finished only if nothing is selected, with no
        // redraw.
        if (this.selectedStatuses.contains(status)) {
            this.selectedStatuses.remove(status);
        } else if (!CallbackSlot.canSelectMore(this.context, this.selectedStatuses.size())) {
            if (this.selectedStatuses.isEmpty() && this.selectionListener != null) {
                this.selectionListener.finish();
            }
            return;
        } else {
            this.selectedStatuses.add(status);
        }
        // An emptied selection finishes the ActionMode without notifyDataSetChanged; otherwise the
        // title becomes the count followed by the localized label, and all rows are redrawn.
        if(this.selectedStatuses.isEmpty()) {
            if (this.selectionListener != null) {
                this.selectionListener.finish();
            }
        } else {
            if (this.selectionListener != null) {
                this.selectionListener
                        .setTitle(String.valueOf(this.selectedStatuses.size()) + Strings.localize(" s\u00e9lectionn\u00e9(s)"));
            }
            this.notifyDataSetChanged();
        }
    }
}
