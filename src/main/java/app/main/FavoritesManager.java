/*
 * Manages a floating favourites bar pinned to the bottom-start of a RelativeLayout: a star button
 * that expands into a stack of category rows. It also provides a static helper that copies a media
 * file into a folder. Categories are read from the app's private preferences: three favourite
 * slots, then a comma-separated custom list, with duplicate keys dropped. addBar has to run first,
 * because the toggle and reset methods work on the container and toggle button it creates. refresh
 * clears the expanded and selecting state, then calls the callback. Rows are inserted at index 0,
 * so the toggle button, added first, stays as the last child.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.status.ui.ActionClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FavoritesManager {

    // ── Couleurs ──
    public static final int TEAL_COLOR = Color.parseColor("#14B8A6");
    public static final int AMBER_COLOR = Color.parseColor("#F59E0B");
    public static final int RED_COLOR = Color.parseColor("#EF4444");
    public static final int GREEN_COLOR = Color.parseColor("#22C55E");
    public static final int CARD_COLOR = Color.parseColor("#1E293B");

    // ── Executor partagé ──
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    // ── Vues ──
    public final ViewGroup parent;
    public final Activity activity;
    /**
     * May be null, in which case refresh only resets the state.
     */
    public Action callback; // appelé après rafraîchissement

    // ── État interne ──
    public boolean expanded = false;
    public boolean selecting = false;
    public String activeCategory = null;
    /**
     * Holds keys toggled while selecting is true. The first toggle of a key adds it and the second
     * removes it.
     */
    public final HashSet<String> selectedItems = new HashSet<>();
    public TextView selectionCountView;
    public TextView infoView;
    public TextView hintView;
    public TextView toggleButton;
    public LinearLayout container;

    public FavoritesManager(FragmentActivity activity, RelativeLayout parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public final void addBar() {
        // Nothing is added when favourites are off or no category resolves, which leaves container
        // and toggleButton null.
        if (!isFavoritesEnabled(activity)) return;
        ArrayList<FavoriteCategory> categories = loadCategories();
        if (categories.isEmpty()) return;

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.START);
        container.setPadding(dp(14), 0, 0, dp(24));

        toggleButton = createCircleButton(TEAL_COLOR, "⭐");
        toggleButton.setOnClickListener(new RefreshClickListener(this, categories, 0));
        container.addView(toggleButton);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Any exception from addView is swallowed, and container and toggleButton stay set even
        // then.
        try {
            parent.addView(container, lp);
        } catch (Exception ignored) {
        }
    }

    public final void refresh() {
        resetState();
        if (callback != null) {
            callback.perform();
        }
    }

    /**
     * Removes the bar from its parent and nulls every view reference, so a later addBar builds a
     * fresh one. Unlike resetState, it neither reloads categories nor sets a listener.
     */
    public final void reset() {
        try {
            if (container != null) parent.removeView(container);
        } catch (Exception ignored) {
        }
        container = null;
        toggleButton = null;
        selectionCountView = null;
        infoView = null;
        hintView = null;
        selectedItems.clear();
        expanded = false;
        selecting = false;
        activeCategory = null;
    }

    public final int dp(int value) {
        // Truncates rather than rounds: at density 2.75, dp(14) is 38.5 and becomes 38.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    public final ArrayList<FavoriteCategory> loadCategories() {
        SharedPreferences prefs = activity.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
        ArrayList<FavoriteCategory> result = new ArrayList<>();

        // A missing slot defaults to the empty string and is skipped.
        String p1 = prefs.getString("favori_1", "");
        String p2 = prefs.getString("favori_2", "");
        String p3 = prefs.getString("favori_3", "");
        for (String value : new String[]{p1, p2, p3}) {
            FavoriteCategory category = null;
            if (!value.isEmpty()) {
                // The four built-in keys map to fixed icons and labels. Any other value must be
                // icon|label, and the whole stored string becomes the key. A value with no pipe,
                // such as "sport", yields no category.
                switch (value) {
                    case "apprendre":
                        category = new FavoriteCategory("apprendre", "📚", "Apprendre");
                        break;
                    case "humour":
                        category = new FavoriteCategory("humour", "😄", "Humour");
                        break;
                    case "famille":
                        category = new FavoriteCategory("famille", "👨‍👩‍👦", "Famille");
                        break;
                    case "personnel":
                        category = new FavoriteCategory("personnel", "👤", "Personnel");
                        break;
                    default:
                        // A limit of 2 splits at the first pipe only, so "X|a|b" gives the icon
                        // "X" and the label "a|b".
                        String[] parts = value.split("\\|", 2);
                        if (parts.length == 2) {
                            category = new FavoriteCategory(value, parts[0], parts[1]);
                        }
                        break;
                }
            }
            if (category != null) {
                // A linear scan by key keeps the first occurrence of a key at its original
                // position.
                boolean duplicate = false;
                Iterator<FavoriteCategory> iterator = result.iterator();
                while (iterator.hasNext()) {
                    FavoriteCategory existing = iterator.next();
                    if (existing.key.equals(category.key)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    result.add(category);
                }
            }
        }

        String custom = prefs.getString("custom_categories", "");
        if (!custom.isEmpty()) {
            // Custom entries come after the slots. Their key is rebuilt as icon|label, so a custom
            // "X|a" matches a slot stored as "X|a" and is dropped as a duplicate.
            for (String item : custom.split(",")) {
                String[] parts = item.split("\\|", 2);
                // Entries without a pipe are skipped.
                if (parts.length != 2) continue;
                FavoriteCategory category = new FavoriteCategory(parts[0] + "|" + parts[1], parts[0], parts[1]);
                boolean duplicate = false;
                Iterator<FavoriteCategory> iterator = result.iterator();
                while (iterator.hasNext()) {
                    FavoriteCategory existing = iterator.next();
                    if (existing.key.equals(category.key)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    result.add(category);
                }
            }
        }

        return result;
    }

    /**
     * Builds a bold rounded pill in the given colour, end-aligned inside a LinearLayout with a 6
     * dp gap below it.
     */
    public final TextView createChip(int color, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(12);
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(Color.WHITE);
        view.setPadding(dp(14), dp(8), dp(14), dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(20));
        view.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.bottomMargin = dp(6);
        lp.gravity = Gravity.END;
        view.setLayoutParams(lp);
        view.setClickable(true);
        view.setFocusable(true);
        return view;
    }

    /**
     * The circle's background comes from styleCircle as a GradientDrawable, which toggleExpanded
     * later casts back to change its stroke.
     */
    public final TextView createCircleButton(int color, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        int size = dp(52);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.topMargin = dp(6);
        lp.gravity = Gravity.START;
        view.setLayoutParams(lp);
        styleCircle(view, color);
        view.setElevation(dp(4));
        view.setClickable(true);
        view.setFocusable(true);
        return view;
    }

    /**
     * A null context counts as disabled, and the flag defaults to false when it has never been
     * stored.
     */
    public static boolean isFavoritesEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE).getBoolean("favori_enabled", false);
    }

    public static boolean copyMedia(Context context, File destinationFolder, String source) throws IOException {
        InputStream input;
        String fileName;
        long expected = -1;

        if (source.startsWith("content://")) {
            Uri uri = Uri.parse(source);
            String mimeType = context.getContentResolver().getType(uri);
            // The MIME type picks an extension, used only when the name has no known media
            // extension. "abc" with a video type becomes "abc.mp4", and any other or unknown type
            // gets ".jpg".
            String extension = (mimeType != null && mimeType.contains("video")) ? ".mp4" : ".jpg";
            fileName = uri.getLastPathSegment();
            // Only the part after the last slash is kept.
            if (fileName != null && fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            }
            if (fileName == null) {
                // A URI with no last path segment gets a timestamp name.
                fileName = "fav_" + System.currentTimeMillis();
            }
            String lower = fileName.toLowerCase();
            if (!lower.endsWith(".mp4") && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png")) {
                fileName = fileName + extension;
            }
            input = context.getContentResolver().openInputStream(uri);
        } else {
            File sourceFile = new File(source);
            if (!sourceFile.isFile()) {
                return false;
            }
            fileName = sourceFile.getName();
            // Only file sources have a known length. Content URIs keep -1, which skips the length
            // check below.
            expected = sourceFile.length();
            input = new FileInputStream(sourceFile);
        }

        if (input == null) {
            return false;
        }

        // Copie d'abord dans un fichier .part, renommé seulement si la taille copiée est valide
        File destination = new File(destinationFolder, fileName);
        File temp = new File(destinationFolder, fileName + ".part");
        long copied = 0;

        try {
            // try-with-resources closes both streams even on failure, and the outer catch then
            // deletes the .part file.
            try (InputStream source0 = input; FileOutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = source0.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    copied += read;
                }
                // Syncing before the rename makes the data reach storage before the file appears
                // under its final name.
                output.getFD().sync();
            }
        } catch (Exception e) {
            temp.delete();
            throw e;
        }

        // An empty copy fails. For files, a size mismatch also fails: 5000 bytes expected but 4096
        // copied returns false.
        if (copied == 0 || (expected >= 0 && copied != expected)) {
            temp.delete();
            return false;
        }

        // An existing file of the same name and equal size counts as already copied, so the temp
        // file is dropped and true returned. Otherwise a timestamp suffix keeps both files:
        // "clip.mp4" becomes "clip_" plus the current millis plus ".mp4".
        if (destination.exists()) {
            if (destination.length() == copied) {
                temp.delete();
                return true;
            }
            // A name without a dot gets the suffix and no extension.
            String base = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            destination = new File(destinationFolder, base + "_" + System.currentTimeMillis() + ext);
        }
        if (!temp.renameTo(destination)) {
            temp.delete();
            return false;
        }
        return true;
    }

    // ── Callbacks internes ──
    public final void resetState() {
        expanded = false;
        selecting = false;
        activeCategory = null;
        selectedItems.clear();
        removeExtraViews();
        if (toggleButton != null) {
            toggleButton.setText("⭐");
            styleCircle(toggleButton, TEAL_COLOR);
            ArrayList<FavoriteCategory> cats = loadCategories();
            toggleButton.setOnClickListener(new RefreshClickListener(this, cats, 1));
        }
        selectionCountView = null;
        infoView = null;
        hintView = null;
    }

    public final void removeExtraViews() {
        if (container == null) return;
        // Removes from the front until one child remains, which is the toggle button because rows
        // are always inserted at index 0.
        while (container.getChildCount() > 1) {
            container.removeViewAt(0);
        }
    }

    public final void toggleExpanded(List<FavoriteCategory> cats) {
        // While selecting, a tap on the toggle ends selection through refresh instead of expanding
        // or collapsing.
        if (selecting) {
            refresh();
            return;
        }
        expanded = !expanded;
        removeExtraViews();
        if (expanded) {
            toggleButton.setText("✖");
            // Any tint is cleared so the new circle colour is not tinted over.
            toggleButton.setBackgroundTintList(null);
            styleCircle(toggleButton, RED_COLOR);
            // The loop walks backwards and inserts each row at index 0, so the rows end up in list
            // order from top to bottom above the toggle.
            for (int i = cats.size() - 1; i >= 0; i--) {
                FavoriteCategory cat = cats.get(i);
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                row.setClickable(true);
                row.setFocusable(true);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-2, -2);
                rowLp.bottomMargin = dp(8);
                row.setLayoutParams(rowLp);

                TextView label = new TextView(activity);
                label.setText(cat.label);
                label.setTextSize(12);
                label.setTypeface(null, Typeface.BOLD);
                label.setTextColor(Color.parseColor("#F4F4F5"));
                label.setPadding(dp(10), dp(6), dp(10), dp(6));
                GradientDrawable lb = new GradientDrawable();
                lb.setColor(CARD_COLOR);
                lb.setCornerRadius(dp(20));
                lb.setStroke(dp(1), Color.parseColor("#27272A"));
                label.setBackground(lb);
                LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(-2, -2);
                lLp.rightMargin = dp(8);
                label.setLayoutParams(lLp);
                row.addView(label);

                TextView circle = createCircleButton(CARD_COLOR, cat.icon);
                // The cast holds because createCircleButton sets a GradientDrawable through
                // styleCircle. The stroke set there is replaced here.
                GradientDrawable cb = (GradientDrawable) circle.getBackground();
                if (cb != null) cb.setStroke(dp(1), Color.parseColor("#27272A"));
                row.addView(circle);

                // One listener instance serves the row, label and circle, so tapping any of them
                // selects the category.
                View.OnClickListener selectCat = new ActionClickListener(this, 18, cat);
                row.setOnClickListener(selectCat);
                label.setOnClickListener(selectCat);
                circle.setOnClickListener(selectCat);

                row.setAlpha(0f);
                row.setScaleY(0.5f);
                container.addView(row, 0);
                // The delay grows by 50 ms per row in insertion order. With 3 categories the
                // bottom row (i=2) starts at 0 ms, the middle at 50 ms and the top row at 100 ms.
                row.animate().alpha(1f).scaleY(1f).setDuration(200).setStartDelay((long) (cats.size() - 1 - i) * 50).setInterpolator(new OvershootInterpolator(1.2f)).start();
            }
        } else {
            toggleButton.setText("⭐");
            styleCircle(toggleButton, TEAL_COLOR);
        }
    }

    public final void toggleSelection(String key) {
        // Ignored unless selection mode is on or when the key is null. The count label is updated
        // only if it exists.
        if (!selecting || key == null) return;
        if (selectedItems.contains(key)) {
            selectedItems.remove(key);
        } else {
            selectedItems.add(key);
        }
        if (selectionCountView != null) {
            selectionCountView.setText(selectedItems.size() + Strings.text(" sélectionné(s)"));
        }
    }

    /**
     * Replaces the background with a new oval each time, dropping any earlier stroke.
     */
    public final void styleCircle(TextView v, int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        bg.setStroke(dp(1), Color.parseColor("#1AFFFFFF"));
        v.setBackground(bg);
    }

}
