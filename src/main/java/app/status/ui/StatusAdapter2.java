/*
 * Binds status thumbnails into a RecyclerView grid and decides per item which of the save, share,
 * lock, hide and remove controls to show, based on subscription, extended access, saved state and
 * user preferences. Click handlers are separate listener objects that receive this adapter and the
 * item and call back into its fields and methods. Selection comes in two forms that share the
 * tinting code: selectedItems, holding Status objects toggled through toggleSelection under an
 * action mode, and path strings held by a FavoritesManager selection bar. The context used for
 * binding is captured in onCreateViewHolder.
 */
package app.status.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;
import app.main.AccessManager;
import app.main.CallbackSlot;
import app.main.ExpiryBadgeHelper;
import app.main.FavoritesManager;
import app.main.FileFilters;
import app.main.Strings;
import app.prefs.PrefsHelper;
import app.ui.PlayerHolder;
import app.util.ViewUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.List;

public final class StatusAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor is kept by reference, so changes made to it elsewhere
     * show up here once the adapter is notified.
     */
    public final List statuses;
    public boolean selectionEnabled = false;
    /**
     * Holds Status objects, matched with contains and remove, for the action-mode selection.
     */
    public final ArrayList selectedItems = new ArrayList();
    /**
     * Action mode whose title shows the selection count; it is finished when the selection becomes
     * empty.
     */
    public ActionMode selectionCallback;
    /**
     * Set from the parent in onCreateViewHolder; it is null until the first view holder is
     * created, and both binding and toggleSelection read it.
     */
    public Context context;
    public FavoritesManager selectionBar = null;
    /**
     * When true, the hide button is removed and unsaved items show the expiry badge whatever their
     * expiry state.
     */
    public boolean zoneOn = false;
    public final PlayerHolder refreshTask = new PlayerHolder(17, this);

    public StatusAdapter2(ArrayList statuses) {
        this.statuses = statuses;
    }

    @Override
    public final int getItemCount() {
        return statuses.size();
    }

    /**
     * Checks the position, picks the Uri for API30-backed statuses or the File otherwise, then
     * fades to 30% and shrinks to 95% over 100 ms; StepTask (kind 19) runs with that file once the
     * animation ends.
     */
    public static void animateRemove(StatusAdapter2 adapter, View view, int pos) {
        if (pos < 0 || pos >= adapter.statuses.size()) return;
        Status status = (Status) adapter.statuses.get(pos);
        Object file = status.isApi30() ? status.getDocumentFile().getUri() : status.getFile();
        view.animate()
                .alpha(0.3f).scaleX(0.95f).scaleY(0.95f)
                .setDuration(100)
                .withEndAction(new app.tasks.StepTask(adapter, view, file, 19))
                .start();
    }

    public static void styleButton(ImageButton btn) {
        if (btn == null) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#44000000"));
        btn.setBackground(bg);
        btn.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        // 10 dp of padding converted with screen density, e.g. 20 px at density 2.0; the
        // background is an oval of translucent black.
        int pad = (int)(10 * btn.getContext().getResources().getDisplayMetrics().density);
        btn.setPadding(pad, pad, pad, pad);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusViewHolder2 h2 = (StatusViewHolder2)holder;
        ImageView img = h2.thumbnail;
        // Without a thumbnail view there is nothing to bind, so the item keeps its previous
        // listeners and state.
        if (img == null) return;

        Status status = (Status) statuses.get(position);

        boolean isPremium = AccessManager.isSubscriptionActive(context);

        SharedPreferences prefs = context.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
        boolean showHideBtn = prefs.getBoolean("show_hide_btn", true);

        // API30 statuses come from a DocumentFile, so the Uri and name are read from it; others
        // use the plain File. The source feeds Glide and the name feeds the saved check.
        Comparable source = status.isApi30()
                ? status.getDocumentFile().getUri()
                : status.getFile();

        String fName = status.isApi30()
                ? status.getDocumentFile().getName()
                : status.getFile().getName();

        // Chemin utilisé pour la sélection et le masquage
        String reportPath = (status.isApi30() && status.getDocumentFile() != null)
                ? status.getDocumentFile().getUri().toString()
                : (status.getFile() != null ? status.getFile().getAbsolutePath() : "");

        // Chargement miniature
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                .load(source)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .dontAnimate()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                .into(img);

        ColorStateList white = ColorStateList.valueOf(Color.WHITE);
        if (h2.saveButton != null)         h2.saveButton.setImageTintList(white);
        if (h2.shareButton != null)        h2.shareButton.setImageTintList(white);
        if (h2.removeButton != null)       h2.removeButton.setImageTintList(white);

        boolean isSaved = ViewUtils.isSaved(context, fName);

        // Niveau 1 (save + share) : abonné OU accès étendu
        boolean canAccessLevel1 = AccessManager.isSubscriptionActive(context)
                || CallbackSlot.isUnlocked(context);

        boolean isPremiumSubscriber = AccessManager.isSubscriptionActive(context);
        ColorStateList allIcons = ColorStateList.valueOf(Color.WHITE);

        View sep1 = h2.separatorView;

        // Four exclusive cases: a saved item shows only share; without level-1 access a lock takes
        // the share slot; a subscriber and an extended-access user both get save and share,
        // differing only in the boolean passed to PremiumClickListener (true or false).
        if (isSaved) {
            if (h2.saveButton != null) h2.saveButton.setVisibility(View.GONE);
            if (sep1 != null) sep1.setVisibility(View.GONE);
            if (h2.shareButton != null) {
                h2.shareButton.setVisibility(View.VISIBLE);
                h2.shareButton.setImageResource(R.drawable.ic_menu_share);
                h2.shareButton.setImageTintList(allIcons);
                h2.shareButton.setOnClickListener(new StatusClickListener3(this, status, 0));
            }
        } else if (!canAccessLevel1) {
            // Sans accès au niveau 1
            if (h2.saveButton != null) h2.saveButton.setVisibility(View.GONE);
            if (sep1 != null) sep1.setVisibility(View.GONE);
            if (h2.shareButton != null) {
                h2.shareButton.setVisibility(View.VISIBLE);
                // Icône cadenas pour indiquer "abonnement requis"
                h2.shareButton.setImageResource(R.drawable.ic_limit_lock);
                h2.shareButton.setImageTintList(allIcons);
                // The lock listener gets the host activity only when the context is one, otherwise
                // null.
                Activity hostActivity = (context instanceof Activity)
                        ? (Activity) context : null;
                h2.shareButton.setOnClickListener(
                        new MultiClickListener(this, hostActivity, status, 2));
            }
        } else if (isPremiumSubscriber) {
            // Abonné : télécharger et partager
            if (h2.saveButton != null) {
                h2.saveButton.setVisibility(View.VISIBLE);
                h2.saveButton.setImageResource(R.drawable.ic_file_download_black);
                h2.saveButton.setImageTintList(allIcons);
                h2.saveButton.setOnClickListener(new PremiumClickListener(this, status, true, 0));
            }
            if (sep1 != null) sep1.setVisibility(View.VISIBLE);
            if (h2.shareButton != null) {
                h2.shareButton.setVisibility(View.VISIBLE);
                h2.shareButton.setImageResource(R.drawable.ic_menu_share);
                h2.shareButton.setImageTintList(allIcons);
                h2.shareButton.setOnClickListener(new StatusClickListener3(this, status, 1));
            }
        } else {
            // Accès étendu sans abonnement : télécharger et partager
            if (h2.saveButton != null) {
                h2.saveButton.setVisibility(View.VISIBLE);
                h2.saveButton.setImageResource(R.drawable.ic_file_download_black);
                h2.saveButton.setImageTintList(allIcons);
                h2.saveButton.setOnClickListener(new PremiumClickListener(this, status, false, 0));
            }
            if (sep1 != null) sep1.setVisibility(View.VISIBLE);
            if (h2.shareButton != null) {
                h2.shareButton.setVisibility(View.VISIBLE);
                h2.shareButton.setImageResource(R.drawable.ic_menu_share);
                h2.shareButton.setImageTintList(allIcons);
                h2.shareButton.setOnClickListener(
                        new StatusClickListener3(this, status, 1));
            }
        }

        // Effet de sélection
        if (selectedItems.contains(status)) {
            img.setAlpha(0.5f);
            img.setColorFilter(Color.parseColor("#884488FF"));
        } else if (selectionBar != null && reportPath != null
                && selectionBar.selectedItems.contains(reportPath)) {
            img.setAlpha(0.75f);
            img.setColorFilter(Color.parseColor("#99F59E0B"));
        } else {
            img.setAlpha(1.0f);
            img.clearColorFilter();
        }
        // Listeners are set again on every bind because holders are reused and would otherwise
        // keep the previous item's handlers.
        img.setOnLongClickListener(new SelectionLongClickListener(this, reportPath, position, isPremium, status, 0));

        img.setOnClickListener(new StatusClickListener2(this, reportPath, position, status, fName, h2, source));

        // Bouton supprimer
        if (h2.removeButton != null)
            h2.removeButton.setOnClickListener(new HiddenFileActionListener(this, h2, fName, status, 0));

        // Vérifier si statut à masquer
        boolean hideEnabled = PrefsHelper.isExpireOn(context);
        // An item counts as hidden only when the expiry preference is on and its path passes
        // FileFilters.isExpiredPath.
        boolean isHidden = hideEnabled && FileFilters.isExpiredPath(reportPath);
        // Gérer la visibilité du bouton "caché"
        if (h2.hideButton != null) {
            // The hide button needs all three: an active subscription, the show_hide_btn
            // preference (true when unset) and zoneOn off; otherwise it is removed and its
            // listener cleared.
            boolean showHideBtn2 = isPremium && showHideBtn && !zoneOn;
            if (showHideBtn2) {
                h2.hideButton.setVisibility(View.VISIBLE);
                h2.hideButton.setGravity(Gravity.CENTER);
                h2.hideButton.setClickable(true);
                h2.hideButton.setText("🙈");
                h2.hideButton.setTextSize(16);
                h2.hideButton.setTextColor(Color.WHITE);
                h2.hideButton.setOnClickListener(new HiddenFileActionListener(this, h2, fName, status, 1));
            } else {
                h2.hideButton.setVisibility(View.GONE);
                h2.hideButton.setOnClickListener(null);
            }
        }

        // Badges NOUVEAU et expiration
        ExpiryBadgeHelper.updateNewBadge(h2.itemView, context, fName);
        // Saved items never show the expiry badge; unsaved ones show it when hidden or in zone
        // mode.
        boolean showExpiry= (isHidden || zoneOn) && !isSaved;
        ExpiryBadgeHelper.updateExpiryBadge(h2.expiryBadge, context, status, showExpiry);
        // canBandeau only gates a diagnostic log, written when logging is enabled, for a hidden
        // unsaved item outside zone mode.
        boolean canBandeau=isHidden && !zoneOn && !isSaved && PrefsHelper.isLoggingEnabled(context);


        if (canBandeau) {
            Log.e("EXPZ", "[ADAPTER] badge affiché dans le MAIN malgré zoneOn : "
                    + fName + " | liste de " + statuses.size()
                    + " | adapter " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_status, parent, false);
        // A 22 dp corner radius, e.g. 66 px at density 3.0, is applied through a clipping outline
        // so the item's corners are cut.
        float radiusPx = 22 * context.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new RoundOutlineProvider(this, radiusPx, 1));
        view.setClipToOutline(true);
        // Ajouter les badges par-dessus la vue
        return new StatusViewHolder2(ExpiryBadgeHelper.wrapWithBadges(view));
    }

    /**
     * Removes the status if it is selected; otherwise adds it only when CallbackSlot.canSelectMore
     * allows one more beyond the current count, and a refused add on an empty selection finishes
     * the action mode. After a change, an empty selection finishes the mode; otherwise the title
     * becomes the count plus the localized suffix, e.g. 3 after adding a third item, and all rows
     * rebind to show their tints.
     */
    public void toggleSelection(Status status) {
        if (selectedItems.contains(status)) {
            selectedItems.remove(status);
        } else {
            if (!CallbackSlot.canSelectMore(context, selectedItems.size())) {
                if (selectedItems.isEmpty()) {
                    if (selectionCallback != null) selectionCallback.finish();
                }
                return;
            }
            selectedItems.add(status);
        }
        if (selectedItems.isEmpty()) {
            if (selectionCallback != null) selectionCallback.finish();
        } else {
            if (selectionCallback != null) selectionCallback.setTitle(selectedItems.size() + Strings.localize(" sélectionné(s)"));
            notifyDataSetChanged();
        }
    }
}
