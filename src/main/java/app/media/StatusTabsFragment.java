/*
 * Builds the expired-items screen entirely in code. A vertical root holds a header with a back
 * pill and a title, then a fixed tab bar, then a ViewPager filling the remaining height. The
 * pager's adapter uses the child fragment manager and holds an images page and a videos page. The
 * tab bar is linked to the pager so tabs and pages stay in step.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.main.Strings;
import app.player.ui.ActionListener;
import app.status.ui.TabPagerAdapter;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.belvifen.mifistatut.R;

/**
 * Hôte de la zone des expirés : barre avec bouton retour + onglets Images / Vidéos.
 */
public class StatusTabsFragment extends Fragment {

    public static final int NO_FLAGS = 0;

    /**
     * Converts dp to pixels by truncating. Example: 7 dp at density 1.5 is 10.5, which becomes 10
     * px.
     */
    public final int dpToPx(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when no context is attached.
        Context ctx = requireContext();

        // Conteneur racine
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int teal    = ContextCompat.getColor(ctx, R.color.brand_teal);
        int muted   = ContextCompat.getColor(ctx, R.color.text_muted);

        // ── Barre de titre avec bouton retour ────────────────────────────────
        {
            LinearLayout header = new LinearLayout(ctx);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(android.view.Gravity.CENTER_VERTICAL);
            header.setPadding(dpToPx(14), dpToPx(12), dpToPx(16), dpToPx(8));

            // ── Bouton retour : pill teal avec chevron + label ───────────────
            LinearLayout btnBack = new LinearLayout(ctx);
            btnBack.setOrientation(LinearLayout.HORIZONTAL);
            btnBack.setGravity(android.view.Gravity.CENTER_VERTICAL);
            btnBack.setPadding(dpToPx(10), dpToPx(7), dpToPx(14), dpToPx(7));

            // Fond pill teal semi-transparent
            android.graphics.drawable.GradientDrawable pill = new android.graphics.drawable.GradientDrawable();
            pill.setColor(android.graphics.Color.parseColor("#2214B8A6"));
            pill.setStroke(dpToPx(1), android.graphics.Color.parseColor("#6614B8A6"));
            pill.setCornerRadius(dpToPx(18));
            btnBack.setBackground(pill);

            btnBack.setClickable(true);
            btnBack.setFocusable(true);
            // The chevron and label are plain TextViews, so a tap anywhere on the pill reaches
            // this one listener.
            btnBack.setOnClickListener(new ActionListener(10, this));

            // ‹ Chevron
            TextView btnChevron = new TextView(ctx);
            btnChevron.setText("‹");
            btnChevron.setTextSize(22);
            btnChevron.setTypeface(null, android.graphics.Typeface.BOLD);
            btnChevron.setTextColor(teal);
            btnChevron.setPadding(0, 0, dpToPx(2), dpToPx(2));
            btnBack.addView(btnChevron);

            // Label "Retour"
            TextView btnLabel = new TextView(ctx);
            btnLabel.setText(Strings.localize("Retour"));
            btnLabel.setTextSize(13);
            btnLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            btnLabel.setTextColor(teal);
            btnBack.addView(btnLabel);

            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.addView(btnBack, backParams);

            View sp1 = new View(ctx);
            // The two weight-1 spacers split evenly whatever width is left after the back pill,
            // the title and the 80 dp right spacer.
            header.addView(sp1, new LinearLayout.LayoutParams(0, 0, 1f));

            TextView tvTitle = new TextView(ctx);
            tvTitle.setText(Strings.localize("⏱  ZONE DES EXPIRÉS"));
            tvTitle.setTextSize(12);
            tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
            tvTitle.setTextColor(muted);
            tvTitle.setLetterSpacing(0.08f);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.addView(tvTitle, titleParams);

            View sp2 = new View(ctx);
            header.addView(sp2, new LinearLayout.LayoutParams(0, 0, 1f));

            // Spacer symétrique pour centrer le titre
            View spRight = new View(ctx);
            header.addView(spRight, new LinearLayout.LayoutParams(dpToPx(80), 0));

            root.addView(header);
        }

        // ── TabLayout ────────────────────────────────────────────────────────
        int bgColor = android.graphics.Color.TRANSPARENT;
        int teal2   = ContextCompat.getColor(ctx, R.color.brand_teal);
        int muted2  = ContextCompat.getColor(ctx, R.color.text_muted);

        TabLayout tabLayout = new TabLayout(ctx, null);
        tabLayout.setBackgroundColor(bgColor);
        // Fixed mode with fill gravity gives the two tabs equal widths across the bar.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(teal2);
        tabLayout.setSelectedTabIndicatorHeight(dpToPx(3));
        // Unselected tab text is muted and the selected tab is teal. Passing null removes the tab
        // ripple.
        tabLayout.setTabTextColors(muted2, teal2);
        tabLayout.setTabRippleColor(null);
        root.addView(tabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // ── ViewPager ────────────────────────────────────────────────────────
        ViewPager viewPager = new ViewPager(ctx);
        // Because the pager is built in code, it has no id from a layout, so one is generated.
        // View.generateViewId does not clash with other generated ids.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the pager take all the height the header and tabs
        // leave.
        root.addView(viewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // ── Adapter avec les deux onglets ─────────────────────────────────────
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // Page order sets tab order: images first, then videos. Titles come from string resources.
        adapter.addFragment(new ImagesFragment2(), getString(R.string.tab_images));
        adapter.addFragment(new VideosFragment3(), getString(R.string.tab_videos));

        // With a limit of 1 and only two pages, the page not on screen stays instantiated while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs are created from the two pages and their titles at
        // once.
        tabLayout.setupWithViewPager(viewPager);

        return root;
    }
}
