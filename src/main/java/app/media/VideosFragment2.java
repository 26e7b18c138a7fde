/*
 * Fragment showing a two-column grid of video items with pull-to-refresh and an empty-state
 * message. onViewCreated wires the views, the refresh listener and the adapter, then starts a
 * load. onResume starts another, so the first display loads once from each. Each load shows the
 * spinner, hides the empty message and runs UiTask kind 19 with this fragment and its context on a
 * fresh single-thread executor.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import app.main.Strings;
import app.player.EmptyStateHelper;
import app.tasks.UiTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosFragment2 extends Fragment {

    public static final int INITIAL_INDEX = 0;
    public static final int INITIAL_COUNT = 0;

    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;

    public MediaListAdapter adapter;
    public final ArrayList<File> items =
            new ArrayList<>();
    public EmptyStateHelper emptyStateHelper;

    /**
     * Scales dp by screen density and truncates toward zero. For example, 10 dp at density 2.75
     * gives 27 px.
     */
    public static int dpToPx(Context ctx, int dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            android.os.Bundle savedInstanceState
    ) {
        // Passing false leaves attaching to the fragment manager, while container still supplies
        // layout params.
        return inflater.inflate(
                R.layout.fragment_videos,
                container,
                false
        );
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {

        RecyclerView recyclerVideos =
                view.findViewById(R.id.recyclerViewVideo);

        progressBar =
                view.findViewById(
                        R.id.prgressBarVideo
                );

        swipeRefresh =
                view.findViewById(
                        R.id.swipeRefreshLayout
                );

        // The empty-state helper must be bound before loadVideos() runs, because loadVideos()
        // calls setEmpty on it.
        emptyStateHelper = new EmptyStateHelper(12, 0);
        emptyStateHelper.bind(
                view.findViewById(
                        R.id.videos_container
                ),
                view.findViewById(
                        R.id.messageTextVideo
                ),
                Strings.localize(
                        "Aucune vidéo fusionnée.\n"
                        + "Vos vidéos Studio apparaissent ici automatiquement."
                )
        );

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(
                    Color.parseColor("#14B8A6")
            );

            swipeRefresh.setOnRefreshListener(
                    new DelegatingCallback(
                            4,
                            this
                    )
            );
        }

        // Declares that adapter changes do not change the RecyclerView's own size, so updates can
        // skip a full relayout.
        recyclerVideos.setHasFixedSize(true);

        recyclerVideos.setLayoutManager(
                new GridLayoutManager(
                        getContext(),
                        2
                )
        );

        adapter = new MediaListAdapter(this);

        recyclerVideos.setAdapter(adapter);

        // Loading comes last, once the adapter and the empty-state helper exist.
        loadVideos();
    }

    /**
     * Does nothing while getContext() is null. Otherwise it shows the spinner, hides the empty message and
     * runs UiTask kind 19 off the main thread.
     */
    public final void loadVideos() {

        final Context ctx = getContext();

        if (ctx == null) return;

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        emptyStateHelper.setEmpty(false);

        // A new executor per call lets overlapping loads run side by side. shutdown() only refuses
        // new tasks, so the queued task still finishes and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new UiTask(
                        this,
                        19,
                        ctx
                )
        );
        executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads each time the fragment comes back to the foreground, and also right after the
        // load started in onViewCreated.
        loadVideos();
    }
}
