/*
 * Builds and fills RecyclerView cards for several screens, choosing layout and binding from the
 * viewType field that each constructor fixes, and casting owner to the screen type that branch
 * expects. The data stays in the owner's own list (audioFiles, items, files or downloads):
 * getItemCount reads its size and onBindViewHolder reads the entry at the given position, so the
 * adapter holds no copy. Views are built in code, or inflated for type 4, and wrapped in one
 * holder class per branch. Binding then sets text, Glide thumbnails and fresh click listeners that
 * receive this adapter and the bound item. Any viewType other than 0 to 4 falls to the downloads
 * grid, whose thumbnails are handed to the owning activity's executor.
 */
package app.media;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import app.callbacks.DispatchTask;
import app.callbacks.HiddenFileClickListener;
import app.callbacks.MediaItem;
import app.callbacks.MediaViewHolder;
import app.callbacks.StatusViewHolder;
import app.status.ui.ActionClickListener;
import app.status.ui.ClickActionListener;
import app.status.ui.LongPressListener;
import app.status.ui.MultiActionLongClickListener;
import app.status.ui.MultiClickListener;
import app.status.ui.RoundOutlineProvider;
import app.util.ViewUtils;

import com.belvifen.mifistatut.HiddenFilesActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.TousTelechargesActivity;

import java.io.File;

/**
 * Adaptateur partagé par plusieurs écrans.
 *
 * Rôle : selon viewType, créer et lier les cartes des audios enregistrés (0), des dossiers favoris (1),
 * des fichiers masqués (2 et 4), des vidéos (3) ou de la grille des téléchargements (autre valeur).
 */
public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * General constructor, and viewType and owner must agree. Each branch casts owner to one
     * screen type, so viewType 1 with anything but a FavoritesFragment throws ClassCastException
     * on the first create, bind or count call. Any viewType outside 0 to 4 needs a
     * TousTelechargesActivity.
     */
    public MediaListAdapter(int viewType, Object owner) { super(); this.viewType = viewType; this.owner = owner; }

    /**
     * Fixes viewType 3, the video cards with a centred play icon and share and delete buttons.
     */
    public MediaListAdapter(VideosFragment2 fragment) { super(); this.viewType = 3; this.owner = fragment; }

    /**
     * Fixes viewType 1, the 160-unit folder cards with a thumbnail, a title and a file-count
     * badge.
     */
    public MediaListAdapter(FavoritesFragment fragment) { super(); this.viewType = 1; this.owner = fragment; }

    /**
     * Fixes viewType 0, the audio rows whose seek bar and pause state follow the fragment's
     * currentIndex.
     */
    public MediaListAdapter(SavedFilesFragment fragment) { super(); this.viewType = 0; this.owner = fragment; }

    /**
     * Fixes viewType 2, the hidden-file thumbnail cells built in code.
     */
    public MediaListAdapter(HiddenFilesFragment fragment) { super(); this.viewType = 2; this.owner = fragment; }

    /** Mise en page et liaison à utiliser pour toutes les cartes. */
    public int viewType;

    /**
     * The vt argument is not read, because the layout depends only on the viewType field, so every
     * holder made by one adapter has the same class. Each branch returns a new, unattached view
     * tree, and RecyclerView adds it to parent itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        // Java matches case labels by value, not by their order. Case 4, written after default, is
        // still taken for viewType 4, and only values with no case of their own reach default.
        switch (viewType) {
            case 0: {
                SavedFilesFragment fragment = (SavedFilesFragment) owner;
                android.content.Context ctx = parent.getContext();
                LinearLayout card = new LinearLayout(ctx);
                card.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable cardBg = new GradientDrawable();
                cardBg.setColor(Color.parseColor("#1E293B"));
                cardBg.setCornerRadius(fragment.dp(12));
                card.setBackground(cardBg);
                card.setPadding(fragment.dp(14), fragment.dp(12), fragment.dp(14), fragment.dp(10));
                // An item's root view needs RecyclerView.LayoutParams. The side and vertical
                // margins space the cards apart inside the list.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(fragment.dp(12), fragment.dp(4), fragment.dp(12), fragment.dp(4));
                card.setLayoutParams(lp);
                // ---- Partie haute : icône + infos ----
                LinearLayout top = new LinearLayout(ctx);
                top.setOrientation(LinearLayout.HORIZONTAL);
                top.setGravity(Gravity.CENTER_VERTICAL);
                TextView icon = new TextView(ctx);
                icon.setText("🎵");
                icon.setTextSize(22);
                icon.setGravity(Gravity.CENTER);
                icon.setLayoutParams(new LinearLayout.LayoutParams(fragment.dp(40), fragment.dp(40)));
                LinearLayout info = new LinearLayout(ctx);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setPadding(fragment.dp(10), 0, 0, 0);
                // Zero width with weight 1 makes the info column take whatever width the icon and
                // the play button leave. A long name is then cut with an ellipsis on one line
                // instead of pushing the play button out of the row.
                info.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
                TextView tvName = new TextView(ctx);
                tvName.setTextSize(13);
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setTextColor(Color.parseColor("#F4F4F5"));
                tvName.setMaxLines(1);
                tvName.setEllipsize(TextUtils.TruncateAt.END);
                tvName.setTag("au_name");
                info.addView(tvName);
                TextView tvInfo = new TextView(ctx);
                tvInfo.setTextSize(11);
                tvInfo.setTextColor(Color.parseColor("#94A3B8"));
                LinearLayout.LayoutParams sub = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                sub.topMargin = fragment.dp(2);
                tvInfo.setLayoutParams(sub);
                tvInfo.setTag("au_sub");
                info.addView(tvInfo);
                TextView playBtn = new TextView(ctx);
                // The play button starts as ▶. Binding shows ⏸ only on the row currently
                // playing.
                ViewUtils.setPlayingState(playBtn, false);
                playBtn.setTextSize(18);
                playBtn.setGravity(Gravity.CENTER);
                playBtn.setTextColor(Color.parseColor("#14B8A6"));
                GradientDrawable playBg = new GradientDrawable();
                playBg.setShape(GradientDrawable.OVAL);
                // In ARGB, the alpha 0x1A (26 of 255, about 10 percent) gives the button's teal as
                // a faint oval behind the symbol.
                playBg.setColor(Color.parseColor("#1A14B8A6"));
                playBtn.setBackground(playBg);
                playBtn.setLayoutParams(new LinearLayout.LayoutParams(fragment.dp(44), fragment.dp(44)));
                // Clickable and focusable at creation, so the button takes taps and focus. Its
                // click listener is attached again on every bind.
                playBtn.setClickable(true);
                playBtn.setFocusable(true);
                playBtn.setTag("au_play");
                top.addView(icon);
                top.addView(info);
                top.addView(playBtn);
                // ---- Partie basse : seekbar ----
                SeekBar sb = new SeekBar(ctx);
                sb.setProgressTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                sb.setThumbTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                LinearLayout.LayoutParams sbLp = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                sbLp.topMargin = fragment.dp(6);
                sb.setLayoutParams(sbLp);
                // Hidden at creation. Binding makes it visible only on the row whose position
                // equals fragment.currentIndex.
                sb.setVisibility(android.view.View.GONE);
                sb.setTag("au_seek");
                // Vertical order matters: the icon, name and button row sits above the seek bar.
                card.addView(top);
                card.addView(sb);
                return new AudioViewHolder(card);
            }
            case 1: {
                android.content.Context ctx = parent.getContext();
                // ---- Conteneur + fond + coins arrondis ----
                FrameLayout container = new FrameLayout(ctx);
                RecyclerView.LayoutParams cardLp = new RecyclerView.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FavoritesFragment.dpToPx(ctx, 160));
                cardLp.setMargins(FavoritesFragment.dpToPx(ctx, 8), FavoritesFragment.dpToPx(ctx, 8), FavoritesFragment.dpToPx(ctx, 8), FavoritesFragment.dpToPx(ctx, 8));
                container.setLayoutParams(cardLp);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.parseColor("#1E293B"));
                bg.setCornerRadius(FavoritesFragment.dpToPx(ctx, 18));
                container.setBackground(bg);
                float radius = FavoritesFragment.dpToPx(ctx, 18);
                container.setOutlineProvider(new RoundOutlineProvider(this, radius, 5));
                // The background's corner radius rounds only the background. Clipping to the
                // outline also rounds the thumbnail and the overlay drawn over it.
                container.setClipToOutline(true);
                // ---- Image de fond (miniature du dossier) ----
                ImageView img = new ImageView(ctx);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setLayoutParams(new ViewGroup.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                img.setTag("fav_thumb");
                container.addView(img);
                // ---- Overlay dégradé ----
                android.view.View grad = new android.view.View(ctx);
                // Runs top to bottom from fully transparent to 0xCC0F172A (alpha 0xCC, about 80
                // percent). This darkens the lower part of the card, where the white title sits.
                GradientDrawable gradBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{ 0x00000000, 0xCC0F172A });
                grad.setBackground(gradBg);
                grad.setLayoutParams(new ViewGroup.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // FrameLayout draws children in the order they are added. Image, gradient, title,
                // then badge keeps the overlay above the picture and below the text.
                container.addView(grad);
                // ---- Titre du dossier ----
                TextView title = new TextView(ctx);
                title.setTextSize(14);
                title.setTypeface(null, Typeface.BOLD);
                title.setTextColor(Color.WHITE);
                title.setPadding(FavoritesFragment.dpToPx(ctx, 12), 0, FavoritesFragment.dpToPx(ctx, 12), FavoritesFragment.dpToPx(ctx, 8));
                title.setTag("fav_label");
                FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Bottom gravity pins the title over the darkest part of the gradient.
                titleLp.gravity = Gravity.BOTTOM;
                title.setLayoutParams(titleLp);
                container.addView(title);
                // ---- Nombre de fichiers (badge haut droit) ----
                TextView count = new TextView(ctx);
                count.setTextSize(11);
                count.setTextColor(Color.parseColor("#94A3B8"));
                count.setPadding(FavoritesFragment.dpToPx(ctx, 6), FavoritesFragment.dpToPx(ctx, 4), FavoritesFragment.dpToPx(ctx, 6), FavoritesFragment.dpToPx(ctx, 4));
                count.setTag("fav_count");
                GradientDrawable badgeBg = new GradientDrawable();
                badgeBg.setColor(Color.parseColor("#CC0F172A"));
                badgeBg.setCornerRadius(FavoritesFragment.dpToPx(ctx, 8));
                count.setBackground(badgeBg);
                FrameLayout.LayoutParams countLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The badge sits in the top end corner, above everything else added before it.
                countLp.gravity = Gravity.END | Gravity.TOP;
                countLp.setMargins(0, FavoritesFragment.dpToPx(ctx, 8), FavoritesFragment.dpToPx(ctx, 8), 0);
                count.setLayoutParams(countLp);
                container.addView(count);
                return new FavoriteViewHolder(container);
            }
            case 2: {
                android.content.Context ctx =parent.getContext();
                android.widget.FrameLayout cell = new android.widget.FrameLayout(ctx);
                // Height is 160 scaled by hand through display density, so at density 2.0 it is
                // 320 px. The margins of 4 are raw pixels and do not scale.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        (int)(ctx.getResources().getDisplayMetrics().density * 160));
                lp.setMargins(4, 4, 4, 4);
                cell.setLayoutParams(lp);
                // At density 2.0 this corner radius is 44 px, and the play icon below is 64 px
                // square.
                float r = ctx.getResources().getDisplayMetrics().density * 22;
                cell.setOutlineProvider(new RoundOutlineProvider(this, r, 6));
                cell.setClipToOutline(true);
                ImageView iv = new ImageView(ctx);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setTag("thumb");
                cell.addView(iv);
                ImageView vico = new ImageView(ctx);
                vico.setImageResource(R.drawable.ic_pl_play);
                vico.setColorFilter(Color.WHITE);
                int ipx = (int)(ctx.getResources().getDisplayMetrics().density * 32);
                android.widget.FrameLayout.LayoutParams ilp = new android.widget.FrameLayout.LayoutParams(ipx, ipx);
                ilp.gravity = android.view.Gravity.CENTER;
                vico.setLayoutParams(ilp);
                vico.setTag("vico");
                // Starts hidden, and binding shows it only for .mp4 files.
                vico.setVisibility(android.view.View.GONE);
                cell.addView(vico);
                return new VideoThumbHolder(cell);
            }
            case 3: {
                android.content.Context ctx = parent.getContext();
                FrameLayout cell = new FrameLayout(ctx);
                // Height is 170 times density, so 510 px at density 3.0.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        (int)(ctx.getResources().getDisplayMetrics().density * 170));
                lp.setMargins(VideosFragment2.dpToPx(ctx, 4), VideosFragment2.dpToPx(ctx, 4), VideosFragment2.dpToPx(ctx, 4), VideosFragment2.dpToPx(ctx, 4));
                cell.setLayoutParams(lp);
                float r = VideosFragment2.dpToPx(ctx, 18);
                cell.setOutlineProvider(new RoundOutlineProvider(this, r, 7));
                cell.setClipToOutline(true);
                // ---- Miniature ----
                ImageView iv = new ImageView(ctx);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setTag("thumb");
                cell.addView(iv);
                // ---- Bouton lecture rond au centre ----
                ImageView vico = new ImageView(ctx);
                GradientDrawable vicoBg = new GradientDrawable();
                vicoBg.setShape(GradientDrawable.OVAL);
                vicoBg.setColor(Color.parseColor("#CC14B8A6"));
                vico.setBackground(vicoBg);
                vico.setImageResource(R.drawable.ic_pl_play);
                vico.setPadding(VideosFragment2.dpToPx(ctx, 9), VideosFragment2.dpToPx(ctx, 9), VideosFragment2.dpToPx(ctx, 9), VideosFragment2.dpToPx(ctx, 9));
                int ipx = VideosFragment2.dpToPx(ctx, 38);
                FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(ipx, ipx);
                ilp.gravity = Gravity.CENTER;
                vico.setLayoutParams(ilp);
                vico.setTag("vico");
                // The play icon is added after the thumbnail so it draws above it, centred in a
                // 38-unit circle with 9 units of padding around the drawable.
                cell.addView(vico);
                TextView centerText = new TextView(ctx);
                centerText.setText("");
                centerText.setTextSize(15);
                centerText.setTextColor(Color.WHITE);
                centerText.setGravity(Gravity.CENTER);
                // Reuses the same LayoutParams instance as the play icon, so the text occupies the
                // same centred 38-unit square. It starts empty.
                centerText.setLayoutParams(ilp);
                cell.addView(centerText);
                // ---- Barre d'actions en bas : partager + supprimer ----
                LinearLayout bar = new LinearLayout(ctx);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                bar.setGravity(Gravity.CENTER_VERTICAL);
                bar.setPadding(VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 6), VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 6));
                bar.setBackgroundColor(Color.parseColor("#CC0F172A"));
                FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                barLp.gravity = Gravity.BOTTOM;
                bar.setLayoutParams(barLp);
                View spacer = new View(ctx);
                // Zero width, height 1 and weight 1 let the spacer absorb all free width, which
                // pushes share and delete to the end of the bar.
                spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                bar.addView(spacer);
                ImageButton shareBtn = new ImageButton(ctx);
                shareBtn.setImageResource(R.drawable.ic_share);
                shareBtn.setImageTintList(ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                shareBtn.setBackgroundColor(Color.TRANSPARENT);
                shareBtn.setPadding(VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8));
                shareBtn.setTag("share_btn");
                bar.addView(shareBtn);
                ImageButton deleteBtn = new ImageButton(ctx);
                deleteBtn.setImageResource(R.drawable.ic_baseline_close);
                deleteBtn.setImageTintList(ColorStateList.valueOf(Color.parseColor("#EF4444")));
                deleteBtn.setBackgroundColor(Color.TRANSPARENT);
                deleteBtn.setPadding(VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8), VideosFragment2.dpToPx(ctx, 8));
                deleteBtn.setTag("del_btn");
                bar.addView(deleteBtn);
                // Added last, so the action bar draws over the bottom of the thumbnail.
                cell.addView(bar);
                return new FileViewHolder(cell);
            }

            default: {
                // The cell side is a third of the RecyclerView's width once measured. Before the
                // first layout getWidth() is 0, so it falls back to 120 scaled units. A width of
                // 1080 gives 360 px cells, and at density 3.0 the fallback is also 360 px.
                int cellSize = parent.getWidth() > 0
                        ? parent.getWidth() / 3
                        : (int)(((TousTelechargesActivity) owner).getResources().getDisplayMetrics().density * 120);
                final TousTelechargesActivity activity = (TousTelechargesActivity) owner;
                float d = activity.getResources().getDisplayMetrics().density;
                // A 1-unit margin on every side, so neighbouring cells are two units apart. The
                // int cast truncates, so density 2.5 gives 2 px.
                int GAP = (int)(1 * d);
                FrameLayout cell = new FrameLayout(activity);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(cellSize, cellSize);
                lp.setMargins(GAP, GAP, GAP, GAP);
                cell.setLayoutParams(lp);
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(iv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                TextView videoIcon = new TextView(activity);
                videoIcon.setText("▶");
                videoIcon.setTextSize(24);
                videoIcon.setTextColor(android.graphics.Color.WHITE);
                // The black shadow keeps the white ▶ readable on light thumbnails.
                videoIcon.setShadowLayer(6, 0, 0, android.graphics.Color.BLACK);
                FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                pLp.gravity = android.view.Gravity.CENTER;
                cell.addView(videoIcon, pLp);
                return new MediaViewHolder(cell, iv, videoIcon);
            }

            case 4: {
                HiddenFilesActivity activity = (HiddenFilesActivity) owner;
                // attachToRoot is false because RecyclerView attaches the returned view itself.
                // Passing parent still lets the layout's root layout parameters be read against
                // it.
                android.view.View sv = android.view.LayoutInflater.from(activity)
                        .inflate(R.layout.item_status, parent, false);
                float sr = activity.getResources().getDisplayMetrics().density * 22;
                // Clipping to the outline rounds the inflated card and its thumbnail with a
                // 22-unit radius.
                sv.setOutlineProvider(new RoundOutlineProvider(this, sr, 8));
                sv.setClipToOutline(true);
                return new StatusViewHolder(sv);
            }

        }
    }

    /**
     * Called for new and recycled holders alike, so each branch resets every state it uses (text,
     * visibility, image, listeners) to keep the previous item from showing through. The holder
     * cast expects the class returned by the matching create branch. Changing viewType after
     * holders exist therefore makes this cast fail.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        switch (viewType) {
            case 0: {
                AudioViewHolder au = (AudioViewHolder) holder;
                SavedFilesFragment fragment = (SavedFilesFragment) owner;
                File f = fragment.audioFiles.get(pos);
                // Strips one trailing audio extension from the listed set, case-sensitively:
                // "note.opus" becomes "note", while "song.flac" and "a.MP3" stay as they are.
                String name = f.getName().replaceAll("\\.(opus|mp3|ogg|m4a|wav|aac)$", "");
                if (au.nameView != null) au.nameView.setText(name);
                if (au.subtitleView != null) {
                    long size = f.length();
                    // Integer division for the first two units: 500 gives "500 o" and 2048 gives
                    // "2 Ko". 1572864 reaches the last branch and gives "1.5 Mo".
                    String ss = size < 1024 ? size + " o"
                            : size < 1024*1024 ? (size/1024) + " Ko"
                            : String.format(java.util.Locale.ROOT, "%.1f Mo", size / (1024.0*1024.0));
                    au.subtitleView.setText(ss);
                }
                // Only the current row shows its seek bar, and rebinding every other row hides a
                // bar left over from recycling.
                if (au.seekBar != null) au.seekBar.setVisibility(pos == fragment.currentIndex ? android.view.View.VISIBLE : android.view.View.GONE);
                // If mediaPlayer is null, the button shows ▶ even on the current row.
                if (au.playButton != null) ViewUtils.setPlayingState(au.playButton, pos == fragment.currentIndex && fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying());
                // A new listener is made on each bind. It holds the holder itself rather than a
                // position captured here.
                if (au.playButton != null) au.playButton.setOnClickListener(new ActionClickListener(this, 6, au));
                break;
            }
            case 1: {
                FavoriteViewHolder card = (FavoriteViewHolder) holder;
                FavoritesFragment fragment = (FavoritesFragment) owner;
                // Each entry of the fragment's items list must be a FileRecord, or this cast
                // throws.
                FileRecord it = (FileRecord) fragment.items.get(pos);
                Context ctx = card.itemView.getContext();
                // Image : miniature du dossier via Glide
                if (card.thumbView != null) {
                    // With a target the folder picture is loaded through Glide. Starting a new
                    // load into the same view replaces any request still pending for it.
                    if (it.target != null) {
                        Glide.with(ctx)
                                .load(it.target)
                                .transform(new CenterCrop())
                                .into(card.thumbView);
                    } else {
                        // Cancels any pending load and empties the image, so a recycled card does
                        // not show the previous folder's thumbnail.
                        Glide.with(ctx).clear(card.thumbView);
                        card.thumbView.setImageDrawable(null);
                    }
                }
                // Nom du dossier
                if (card.labelView != null) {
                    // The emoji comes from the folder name and is joined to it with two spaces.
                    String emoji = FavoritesFragment.folderEmoji(it.name);
                    card.labelView.setText(emoji + "  " + it.name);
                }
                // Nombre de fichiers
                if (card.countView != null) {
                    // Only " fichier" passes through translate, and the "s" is added after it. A
                    // hits value of 1 gives "1 fichier", 3 gives "3 fichiers", and 0 gives "0
                    // fichier".
                    card.countView.setText(it.hits + app.main.Strings.translate(" fichier") + (it.hits > 1 ? "s" : ""));
                }
                // Clic et appui long sur la carte
                card.itemView.setOnClickListener(new MultiClickListener(this, ctx, it, 8));
                card.itemView.setOnLongClickListener(new MultiActionLongClickListener(this, ctx, it, 1));
                break;
            }
            case 2: {
                VideoThumbHolder h2 = (VideoThumbHolder) holder;
                File f = ((HiddenFilesFragment) owner).files.get(pos);
                // The name is lowercased first, so "CLIP.MP4" also counts as a video.
                boolean isVid = f.getName().toLowerCase().endsWith(".mp4");
                // Glide is given the File itself, and for a local video it decodes a frame.
                // DiskCacheStrategy.ALL keeps both the source and the cropped result on disk, so
                // rebinding is faster.
                Glide.with(h2.itemView.getContext()).load(f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new CenterCrop()).into(h2.thumbView);
                if (h2.vicoView != null) h2.vicoView.setVisibility(isVid ? android.view.View.VISIBLE : android.view.View.GONE);
                // Both listeners receive the File, so a tap acts on this cell's current file and
                // not on a stored index.
                h2.itemView.setOnClickListener(new ActionClickListener(this, 8, f));
                h2.itemView.setOnLongClickListener(new LongPressListener(this, f, 1));
                break;
            }

            case 3: {
                FileViewHolder card = (FileViewHolder) holder;
                File f = ((VideosFragment2) owner).items.get(pos);
                Context ctx = card.itemView.getContext();
                if (card.thumbnail != null) {
                    Glide.with(ctx).load(f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new CenterCrop()).into(card.thumbnail);
                }
                // The cell's tap listener receives pos as it is at bind time. The delete listener
                // below also gets that same pos together with the file.
                card.itemView.setOnClickListener(new app.player.ui.ActionClickListener(pos, 2, this));
                if (card.shareButton != null) card.shareButton.setOnClickListener(new ActionClickListener(f, 12, ctx));
                if (card.deleteButton != null) card.deleteButton.setOnClickListener(new ClickActionListener(this, f, pos, 2));
                break;
            }
            case 4: {
                StatusViewHolder card = (StatusViewHolder) holder;
                HiddenFilesActivity activity = (HiddenFilesActivity) owner;
                File f = ((HiddenFilesActivity) owner).files.get(pos);
                // Only a lowercase ".mp4" suffix counts here, so "CLIP.MP4" shows no video icon,
                // unlike type 2, which lowercases first.
                boolean isVid = f.getName().endsWith(".mp4");
                card.videoIcon.setVisibility(isVid ? View.VISIBLE : View.GONE);
                // The inflated layout's hide, separator and share views are hidden on every bind,
                // leaving remove and save as the only buttons.
                if (card.hideButton != null) card.hideButton.setVisibility(View.GONE);
                if (card.separator != null) card.separator.setVisibility(View.GONE);
                if (card.shareButton != null) card.shareButton.setVisibility(View.GONE);
                // dontAnimate skips Glide's cross-fade, so a recycled cell switches straight to
                // its new thumbnail.
                Glide.with(activity)
                        .load(f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .transform(new CenterCrop())
                        .into(card.thumbnail);
                // The three HiddenFileClickListener instances share the same file and differ only
                // by the code: 0 on remove, 1 on save, 2 on a thumbnail tap.
                if (card.removeButton != null) card.removeButton.setOnClickListener(new HiddenFileClickListener(this, f, 0));
                if (card.saveButton != null) {
                    // The save button's icon is set again on every bind, replacing whatever the
                    // inflated layout declares.
                    card.saveButton.setImageResource(R.drawable.ic_st_export);
                    card.saveButton.setOnClickListener(new HiddenFileClickListener(this, f, 1));
                }
                card.thumbnail.setOnClickListener(new HiddenFileClickListener(this, f, 2));
                break;
            }

            default: {
                MediaViewHolder h = (MediaViewHolder) holder;
                TousTelechargesActivity activity = (TousTelechargesActivity) owner;
                // Each downloads entry must be a MediaItem, or this cast throws.
                MediaItem item = (MediaItem) activity.downloads.get(pos);
                // Reset vue recyclée
                h.thumbnail.setImageDrawable(null);
                h.thumbnail.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // The ▶ marker made in onCreateViewHolder shows only when the item is a video.
                h.label.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
                // Clic sur la cellule
                final View.OnClickListener onClick = new ActionClickListener(this, 16, item);
                h.itemView.setOnClickListener(onClick);
                // Tags the thumbnail with the item it now stands for, replacing the tag from this
                // holder's previous item.
                h.thumbnail.setTag(item);
                // Miniature en arrière-plan
                activity.executor.execute(new DispatchTask(this, item, h, 4));
                break;
            }
        }
    }

    /**
     * Reads the size of the owner's list on every call. After the screen changes that list,
     * RecyclerView must be told through the notify methods before the next layout.
     */
    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0: return ((SavedFilesFragment) owner).audioFiles.size();
            case 1: return ((FavoritesFragment) owner).items.size();
            case 2: return ((HiddenFilesFragment) owner).files.size();
            case 3: return ((VideosFragment2) owner).items.size();
            case 4: return ((HiddenFilesActivity) owner).files.size();
            default: return ((TousTelechargesActivity) owner).downloads.size();
        }
    }

    /** Écran qui fournit la liste affichée. */
    public final Object owner;

    /**
     * Fixes viewType 4, the hidden-files screen built from the inflated item_status layout.
     */
    public MediaListAdapter(HiddenFilesActivity activity) { super(); this.viewType = 4; this.owner = activity; }

    /**
     * Fixes viewType 5, which has no case of its own and so uses the default branch, the
     * three-column downloads grid.
     */
    public MediaListAdapter(TousTelechargesActivity activity) { super(); this.viewType = 5; this.owner = activity; }
}
