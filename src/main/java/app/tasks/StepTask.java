package app.tasks;

import android.view.View;

import app.callbacks.PaymentActionClickListener;
import app.callbacks.PaymentDownloadCallback;
import app.callbacks.PaymentTask;
import app.main.Strings;

import com.belvifen.mifistatut.PaymentActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * Steps chosen by kind (the last constructor argument):
 *   18 - image viewer save button (gated): saves the status, then hides the button's wrapper.
 *   19 - end of the image viewer's swipe fade: the viewer shows the file swiped to, at full size.
 *   20, 21 - expired zone: the listed expired images / videos replace the tab's list.
 *   22 - Studio import of picked media (worker thread), then the processing chain.
 *   23 - Studio clean-up of media no folder uses any more (worker thread).
 *   25 - the support's answer to the user's last complaint (main screen).
 *   27 - answer to the payment initiate request: keeps the transaction reference and polls its
 *        status (or cancels it if the user cancelled meanwhile), or shows the refusal.
 *   28 - settings: create a custom favourite category (name and emoji) for a slot.
 */
public final class StepTask implements Runnable {
    public final Object receiver;
    public final Object first;
    public final Object second;
    public final int kind;

    public StepTask(Object receiver, Object first, Object second, int kind) {
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18: {
                app.status.ui.StatusAdapter2 adapter = (app.status.ui.StatusAdapter2) receiver;
                com.belvifen.mifistatut.Models.Status status = (com.belvifen.mifistatut.Models.Status) first;
                View wrapper = (View) second;
                helpers.PrefsHelper.loadThumbnail(adapter.context, status, () -> {
                    wrapper.setVisibility(View.GONE);
                    app.util.AppUtils.refreshState(adapter.context);
                    adapter.notifyDataSetChanged();
                });
                return;
            }
            case 19: {
                app.status.ui.StatusAdapter2 adapter = (app.status.ui.StatusAdapter2) receiver;
                View view = (View) first;
                Object file = second;
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
                android.widget.ImageView image = view.findViewById(com.belvifen.mifistatut.R.id.img);
                if (image != null) com.bumptech.glide.Glide.with(adapter.context).load(file).into(image);
                return;
            }
            case 20: {
                app.media.ImagesFragment2 f = (app.media.ImagesFragment2) receiver;
                java.util.List files = (java.util.List) second;
                if (!f.isAdded()) return;
                f.expiredImages.clear();
                f.expiredImages.addAll(files);
                if (f.adapter != null) f.adapter.notifyDataSetChanged();
                if (f.progressBar != null) f.progressBar.setVisibility(View.GONE);
                if (f.swipeRefresh != null) f.swipeRefresh.setRefreshing(false);
                if (f.emptyStateHelper != null) f.emptyStateHelper.setEmpty(f.expiredImages.isEmpty());
                return;
            }
            case 21: {
                app.media.VideosFragment3 f = (app.media.VideosFragment3) receiver;
                java.util.List files = (java.util.List) second;
                if (!f.isAdded()) return;
                f.videos.clear();
                f.videos.addAll(files);
                if (f.adapter != null) f.adapter.notifyDataSetChanged();
                if (f.progressBar != null) f.progressBar.setVisibility(View.GONE);
                if (f.swipeRefreshLayout != null) f.swipeRefreshLayout.setRefreshing(false);
                if (f.emptyState != null) f.emptyState.setEmpty(f.videos.isEmpty());
                return;
            }
            case 22: {
                // Studio import (worker thread): copies each picked media into the Studio media
                // folder, then hands the local paths to the fragment's processing chain. Videos
                // get a "mifi_temp_" name, deleted once cut into parts.
                app.media.StudioFragment f = (app.media.StudioFragment) receiver;
                java.util.List<String> uris = (java.util.List<String>) first;
                android.content.Context ctx = (android.content.Context) second;
                java.io.File dir = app.main.MediaPartUtils.getStudioMediaDir(ctx);
                java.util.ArrayList<String> paths = new java.util.ArrayList<>();
                long stamp = System.currentTimeMillis();
                for (int i = 0; i < uris.size(); i++) {
                    if (f.cancelled) return;
                    String uri = uris.get(i);
                    android.net.Uri u = android.net.Uri.parse(uri);
                    String type = null;
                    try {
                        type = ctx.getContentResolver().getType(u);
                    } catch (Exception ignored) {
                        // No provider answers for this Uri: its name decides below.
                    }
                    boolean video = type != null ? type.startsWith("video/")
                            : uri.toLowerCase().endsWith(".mp4") || uri.toLowerCase().contains("video");
                    String ext = video ? ".mp4" : type != null && type.endsWith("png") ? ".png" : ".jpg";
                    java.io.File out = new java.io.File(dir, (video ? "mifi_temp_" : "mifi_img_") + stamp + "_" + i + ext);
                    try (java.io.InputStream in = ctx.getContentResolver().openInputStream(u);
                         java.io.OutputStream os = new java.io.FileOutputStream(out)) {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                        paths.add(out.getAbsolutePath());
                    } catch (Exception e) {
                        // Unreadable here: the chain gets the URI itself and reports it.
                        out.delete();
                        paths.add(uri);
                    }
                    final int percent = (i + 1) * 100 / uris.size();
                    final String msg = Strings.localize("Import des médias ") + (i + 1) + "/" + uris.size() + "…";
                    f.mainHandler.post(() -> f.updateProgress(percent, msg));
                }
                f.mainHandler.post(() -> f.processMediaItem(paths, 0, new java.util.ArrayList<String>()));
                return;
            }
            case 23: {
                // Studio clean-up (worker thread): deletes the given media of the Studio media
                // folder that no remaining folder uses.
                java.util.List<String> paths = (java.util.List<String>) receiver;
                String mediaDir = (String) first;
                java.util.Set<String> inUse = (java.util.Set<String>) second;
                for (String path : paths) {
                    if (path.startsWith(mediaDir) && !inUse.contains(path)) {
                        new java.io.File(path).delete();
                    }
                }
                return;
            }
            case 25: {
                // The support has answered the user's complaint (title, then the answer).
                android.app.Activity activity = (android.app.Activity) receiver;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle((String) first)
                        .setMessage((String) second)
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }
            case 28: {
                // "➕ Créer une catégorie" of a favourite slot: a name and an emoji, kept by
                // SettingsActionTask 0, which also closes the category sheet.
                com.belvifen.mifistatut.SettingsActivity activity = (com.belvifen.mifistatut.SettingsActivity) receiver;
                app.ui.SheetDialog categorySheet = (app.ui.SheetDialog) first;
                String key = (String) second;
                app.ui.SheetDialog picker = new app.ui.SheetDialog(activity);
                android.widget.LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, Strings.localize("➕ Nouvelle catégorie"));
                android.widget.EditText name = activity.createInput(Strings.localize("Nom de la catégorie"));
                layout.addView(name);
                String[] emoji = {"📁"};
                android.widget.TextView chosen = activity.createText(13, activity.textSecondary, Strings.localize("Émoji sélectionné : ") + emoji[0]);
                layout.addView(chosen);
                android.widget.LinearLayout emojis = new android.widget.LinearLayout(activity);
                for (String e : new String[]{"📁", "🎵", "⚽", "💼", "❤️", "🎉", "🍲", "✈️"}) {
                    android.widget.TextView view = activity.createText(24, activity.textPrimary, e);
                    view.setPadding(activity.dp(6), activity.dp(8), activity.dp(6), activity.dp(8));
                    view.setOnClickListener(new app.status.ui.MultiClickListener(emoji, e, chosen, 15));
                    emojis.addView(view);
                }
                layout.addView(emojis);
                layout.addView(activity.createSpacer(activity.dp(12)));
                layout.addView(activity.createButton(Strings.localize("Créer"), com.belvifen.mifistatut.SettingsActivity.accentColor,
                        android.graphics.Color.parseColor("#0F172A"), new app.callbacks.SettingsActionTask(activity, name, emoji, key, picker, categorySheet, 0)));
                com.belvifen.mifistatut.SettingsActivity.showSheet(picker, layout);
                return;
            }
            case 27: {
                PaymentActivity activity = ((PaymentDownloadCallback) receiver).activity;
                Response response = (Response) first;
                JsonObject json = (JsonObject) second;
                activity.dismissLoading();
                if (!response.isSuccessful() || !json.has("txReference")) {
                    activity.setPayButton(Strings.localize("📲 Payer maintenant"), true);
                    activity.setStatus(json.has("error") ? json.get("error").getAsString()
                            : Strings.localize("Le paiement n'a pas pu démarrer. Réessayez."), false);
                    return;
                }
                // Kept in prefs too, so a restart restores the pending purchase.
                activity.pendingTxRef = json.get("txReference").getAsString();
                // Cancelled while the request ran: the new reference is cancelled at once.
                if (activity.cancelled) {
                    activity.cancelPayment();
                    return;
                }
                activity.prefs.edit().putString("pending_tx_ref", activity.pendingTxRef).apply();
                activity.lastActionTime = System.currentTimeMillis();
                activity.retryCount = 0;
                activity.cancelPurchaseButton.setVisibility(View.VISIBLE);
                activity.setPayButton(Strings.localize("🔄 Vérifier le paiement"), true);
                activity.payButton.setOnClickListener(new PaymentActionClickListener(activity, 8));
                activity.setStatus(Strings.localize("📲 Validez le paiement sur votre téléphone."), true);
                activity.cancelPoll();
                activity.pollFuture = activity.scheduler.scheduleWithFixedDelay(
                        new PaymentTask(activity, 1), 3, 3, TimeUnit.SECONDS);
                return;
            }
        }
    }
}
