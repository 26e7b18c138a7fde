/*
 * Shows favorite media in a two-column grid with swipe-to-refresh and an empty-state message, and
 * reloads them whenever the view is created and whenever the fragment resumes. loadFiles shows the
 * progress bar, hides the empty message and hands the load to a UiTask on a background executor.
 * When the host is IsolatedActivity, a floating back row is laid over the top-left corner. The
 * list's top padding is then enlarged so the first cards start below that row.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ProgressTask;
import app.main.Strings;
import app.player.EmptyStateHelper;
import app.player.ui.ActionListener;
import app.tasks.UiTask;

import com.belvifen.mifistatut.IsolatedActivity;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoritesFragment extends androidx.fragment.app.Fragment {

    public static final int INITIAL_COUNT = 0;
    public static final int EDIT_SLEEP_MILLIS = 0;

    public final ArrayList items = new ArrayList();
    public ProgressBar progressBar;
    public SwipeRefreshLayout refreshLayout;
    public MediaListAdapter adapter;
    public EmptyStateHelper emptyState;

    @Override
    public final void onResume() {
        super.onResume();
        loadFiles();
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewFiles);
        progressBar = view.findViewById(R.id.progressBar);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles);

        emptyState = new EmptyStateHelper(12, 0);
        emptyState.bind((ViewGroup) view, view.findViewById(R.id.no_files_found),
                Strings.text("Aucun favori.\nActivez les favoris dans Paramètres et sélectionnez des fichiers avec ⭐."));

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(Color.parseColor("#14B8A6"));
            refreshLayout.setOnRefreshListener(new DelegatingCallback(1, this));
        }

        // The list and the refresh layout are looked up by id and configured only when found;
        // without the list no adapter is created.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setClipToPadding(false);
            // Turning clipToPadding off lets cards draw into the padding while scrolling, and the
            // 90 dp bottom padding lets the last row scroll clear of the bottom edge.
            recyclerView.setPadding(dpToPx(requireContext(), 8), dpToPx(requireContext(), 8), dpToPx(requireContext(), 8), dpToPx(requireContext(), 90));
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new MediaListAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        // Floating "back" button when shown inside IsolatedActivity
        if (view instanceof ViewGroup
                && getActivity() instanceof IsolatedActivity
                && getContext() != null) {
            // Density truncated to an int, passed to ProgressTask below.
            int density = (int) getResources().getDisplayMetrics().density;
            // Becomes the list's top padding further down, so the first row of cards starts below
            // the back row.
            int topSpacer = dpToPx(requireContext(), 56);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int verticalPadding = dpToPx(requireContext(), 8);
            int endPadding = dpToPx(requireContext(), 14);
            row.setPadding(dpToPx(requireContext(), 10), verticalPadding, endPadding, verticalPadding);
            row.setClickable(true);
            row.setFocusable(true);
            row.setOnClickListener(new ActionListener(11, this));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#D00F172A"));
            background.setStroke(dpToPx(requireContext(), 1), Color.parseColor("#6614B8A6"));
            background.setCornerRadius(dpToPx(requireContext(), 20));
            row.setBackground(background);

            TextView arrow = new TextView(getContext());
            arrow.setText("\u2039");
            arrow.setTextSize(22.0F);
            arrow.setTypeface(null, Typeface.BOLD);
            arrow.setTextColor(Color.parseColor("#14B8A6"));
            arrow.setPadding(0, 0, dpToPx(requireContext(), 3), dpToPx(requireContext(), 1));
            row.addView(arrow);

            TextView label = new TextView(getContext());
            label.setText(Strings.text("Retour"));
            label.setTextSize(13.0F);
            label.setTypeface(null, Typeface.BOLD);
            label.setTextColor(Color.parseColor("#14B8A6"));
            row.addView(label);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The top margin reuses endPadding, placing the row 12 dp from the left edge and 14 dp
            // from the top.
            params.setMargins(dpToPx(requireContext(), 12), endPadding, 0, 0);
            row.setLayoutParams(params);
            // The 40 dp elevation keeps the row drawn above the list and its cards.
            row.setElevation(dpToPx(requireContext(), 40));

            ViewGroup rootView = (ViewGroup) view;
            rootView.addView(row);

            // Posting queues the task on the row's UI thread, so it runs later rather than inside
            // onViewCreated, and with the row already added to the root.
            row.post(new ProgressTask(density, 4, row));

            if (recyclerView != null) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), topSpacer, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            }
        }

        loadFiles();
    }

    /**
     * Maps a folder name, compared in lower case, to an emoji, so "Famille" and "famille" give the
     * same family sequence. Null and unknown names both get the plain folder emoji.
     */
    public static String folderEmoji(String folderName) {
        if (folderName == null) return "📁";
        switch (folderName.toLowerCase()) {
            case "général":   return "⭐";
            case "personnel": return "👤";
            case "famille":   return "\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc66";
            case "humour":    return "😄";
            case "apprendre": return "📚";
            default:          return "📁";
        }
    }

    /**
     * Scales dp by the screen density and truncates the result: with density 2.75, 8 dp gives 22
     * px and 1 dp gives 2 px.
     */
    public static int dpToPx(Context context, int i) {
        return (int) (i * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Uses emptyState without a null check, so onViewCreated must have run first. It does nothing
     * while the fragment has no context.
     */
    public final void loadFiles() {
        Context ctx = getContext();
        if (ctx == null) return;

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        emptyState.setEmpty(false);

        // Each load starts a new single-thread executor, shut down once its task is queued.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new UiTask(this, 9, ctx));
        executor.shutdown();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_saved_files, container, false);
    }
}
