/*
 * Runs one of three UI actions, chosen by the kind passed in. Kind 0 swaps the full player dialog
 * for a rounded bar docked at the bottom of the activity's content view, keeping the bar, its
 * title and its play button in PlayerOverlay's static fields. Kind 1 evaluates onPlayError() in
 * the bridge's WebView, and any other kind evaluates onTrackComplete().
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvifen.mifistatut.R;

public final class MiniPlayerTask implements Runnable {
    public final int kind;
    public final MediaJsBridge host;

    public MiniPlayerTask(MediaJsBridge mediaJsBridge, int kind) {
        this.kind = kind;
        this.host = mediaJsBridge;
    }

    @Override
    public final void run() {
        MediaJsBridge mediaJsBridge = this.host;
        int kind = this.kind;
        if (kind == 0) {
            // Hides the full player dialog and docks a compact bar at the bottom of the screen
            Dialog dialog = PlayerOverlay.playerDialog;
            // Nothing happens unless the dialog is showing. When a bar already exists, the dialog
            // is only hidden and no second bar is built.
            if (dialog != null && dialog.isShowing()) {
                PlayerOverlay.playerDialog.hide();
                if (PlayerOverlay.miniBar == null) {
                    Activity activity = mediaJsBridge.activity;
                    if (activity != null) {
                        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                        if (content != null) {
                            float density = activity.getResources().getDisplayMetrics().density;
                            LinearLayout bar = new LinearLayout(activity);
                            bar.setOrientation(LinearLayout.HORIZONTAL);
                            bar.setGravity(Gravity.CENTER_VERTICAL);
                            // Padding is 8 dp on three sides and 14 dp on the left; at density 3
                            // that is 24 px and 42 px.
                            int padding = (int) (8.0F * density);
                            bar.setPadding((int) (14.0F * density), padding, padding, padding);
                            GradientDrawable background = new GradientDrawable();
                            background.setColor(Color.parseColor("#F20F172A"));
                            background.setCornerRadius(28.0F * density);
                            // The outline is at least one pixel wide, even when density is below
                            // 1.
                            background.setStroke((int) Math.max(1.0F, density), Color.parseColor("#9914B8A6"));
                            bar.setBackground(background);
                            bar.setElevation(24.0F * density);
                            TextView note = new TextView(activity);
                            note.setText("\u266a");
                            note.setTextColor(Color.parseColor("#14B8A6"));
                            note.setTextSize(18.0F);
                            bar.addView(note);
                            PlayerOverlay.miniTitle = new TextView(activity);
                            PlayerOverlay.miniTitle.setTextColor(Color.WHITE);
                            PlayerOverlay.miniTitle.setTextSize(13.0F);
                            PlayerOverlay.miniTitle.setSingleLine(true);
                            PlayerOverlay.miniTitle.setEllipsize(TextUtils.TruncateAt.END);
                            PlayerOverlay.miniTitle.setPadding((int) (10.0F * density), 0, padding, 0);
                            // Zero width with weight 1 lets the title take all the space left by
                            // the fixed-size buttons, and the single line with an end ellipsis
                            // truncates long titles.
                            bar.addView(PlayerOverlay.miniTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                            PlayerOverlay.miniPlayButton = new TextView(activity);
                            PlayerOverlay.miniPlayButton.setGravity(Gravity.CENTER);
                            PlayerOverlay.miniPlayButton.setClickable(true);
                            // Action 0 posts a main-thread play task. The expand button uses
                            // action 1, which removes the bar and shows the dialog again, and the
                            // close button uses action 2.
                            PlayerOverlay.miniPlayButton.setOnClickListener(new PlayerClickListener(0));
                            int buttonSize = (int) (40.0F * density);
                            bar.addView(PlayerOverlay.miniPlayButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
                            bar.addView(PlayerOverlay.createIconButton(activity, R.drawable.ic_pl_expand, density, new PlayerClickListener(1)));
                            bar.addView(PlayerOverlay.createIconButton(activity, R.drawable.ic_st_close, density, new PlayerClickListener(2)));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.BOTTOM;
                            int margin = (int) (12.0F * density);
                            // Side margins are 12 dp and the bottom margin is 88 dp, so at density
                            // 2 the bar floats 176 px above the bottom of the content view.
                            params.setMargins(margin, 0, margin, (int) (density * 88.0F));
                            content.addView(bar, params);
                            // The static reference is set only after the bar is attached, and
                            // refreshMiniBar runs last, after every bar view has been assigned.
                            PlayerOverlay.miniBar = bar;
                            PlayerOverlay.refreshMiniBar();
                        }
                    }
                }
            }
        } else if (kind == 1) {
            WebView playerHide = mediaJsBridge.webView;
            playerHide.evaluateJavascript("onPlayError()", null);
        } else {
            WebView playerExpand = mediaJsBridge.webView;
            playerExpand.evaluateJavascript("onTrackComplete()", null);
        }
    }
}
