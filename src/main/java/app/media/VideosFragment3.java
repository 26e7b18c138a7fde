/*
 * Shows a two-column grid of video statuses with pull-to-refresh and an empty-state message. Each
 * resume starts a background load through a single-thread executor, posts a timer task one second
 * later, and restarts a player that was paused while playing. Pause stops the timer and pauses the
 * adapter's player. The videos list is handed to the adapter, so pruneUnavailableVideos edits it
 * in place and sends matching notifications.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import app.player.EmptyStateHelper;
import app.main.StatusFileUtils;
import app.main.Strings;
import app.status.ui.StatusAdapter;
import app.status.ui.SwitchRunnable;
import app.tasks.UiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosFragment3 extends Fragment {
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public StatusAdapter adapter;
    public final ArrayList<Status> videos;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SwitchRunnable reloadTask = new SwitchRunnable(5, this);
    /**
     * Created once, so the exact instance posted in onResume can be removed by removeCallbacks in
     * onPause and onResume.
     */
    public final app.tasks.PeriodicUiTick expiryTask;

    public VideosFragment3() {
        expiryTask = new app.tasks.PeriodicUiTick(18, this);
        videos = new ArrayList<>();
        new HashMap();
    }

    /**
     * Static, so every instance shares one worker thread and loads run one at a time in submission
     * order.
     */
    public static final ExecutorService LOADER_EXECUTOR = Executors.newSingleThreadExecutor();

    public final void loadVideos() {
        Context context = getContext();
        // Does nothing when getContext() gives null or isAdded() is false.
        if (context == null || !isAdded()) return;
        Context appContext = context.getApplicationContext();
        
        // Afficher le loader uniquement si la liste est vide
        if (videos.isEmpty() && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Hides the empty message while a load is running, even when the list already has items.
        if (emptyState != null) emptyState.setEmpty(false);
        
        // The task gets the application context rather than the fragment's own context.
        LOADER_EXECUTOR.execute(new UiTask(this, 8, appContext));
    }

    public final void pruneUnavailableVideos() {
        Context context = getContext();
        if (context == null || !isAdded() || adapter == null) return;
        boolean removed = false;
        // Walks backward, so removing index i leaves the lower indexes unchanged and each
        // notifyItemRemoved(i) matches the adapter's current position; with items 0 to 2 and only
        // 1 unrecoverable, 2 is checked, then 1 is removed, then 0 is checked.
        for (int i = videos.size() - 1; i >= 0; i--) {
            Status s = videos.get(i);
            if (!StatusFileUtils.isRecoverable(context, s)) {
                videos.remove(i);
                adapter.notifyItemRemoved(i);
                removed = true;
            }
        }
        if (removed) {
            // Rebinds every remaining row after the removals, then updates the empty message for
            // the new size.
            adapter.notifyItemRangeChanged(0, videos.size());
            if (emptyState != null) emptyState.setEmpty(videos.isEmpty());
        }
    }

    public EmptyStateHelper emptyState;

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        this.progressBar = view.findViewById(R.id.prgressBarVideo);
        RelativeLayout videos_container = view.findViewById(R.id.videos_container);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        emptyState = new EmptyStateHelper(12, 0);
        emptyState.bind(videos_container, (TextView) view.findViewById(R.id.messageTextVideo), Strings.get("Aucune vidéo expirée."));
        Context context = getContext();
        if (context != null) {
            int iResolve = ContextCompat.getColor(context, R.color.surface);
            this.swipeRefreshLayout.setBackgroundColor(iResolve);
            videos_container.setBackgroundColor(iResolve);
            float density = getResources().getDisplayMetrics().density;
            
            // Apply rounded outline to the container
            final float radius = 28f * density;
            videos_container.setOutlineProvider(new RoundOutlineProvider((int)radius, 1));
            videos_container.setClipToOutline(true);

            this.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.brand_teal));
        }
        this.swipeRefreshLayout.setOnRefreshListener(new DelegatingCallback(0, this));
        list.setHasFixedSize(true);
       
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        StatusAdapter statusAdapter = new StatusAdapter(this.videos);
        this.adapter = statusAdapter;
        list.setAdapter(statusAdapter);
        // Set after setAdapter and followed by notifyDataSetChanged, so the first bind already
        // sees the flag.
        statusAdapter.hideSuppressed = true;
        this.adapter.notifyDataSetChanged();
        // The observer is registered after the initial notify, so it reacts only to later changes.
        this.adapter.registerAdapterDataObserver(new ExpiredEmptyStateObserver(2, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the timer while paused; onResume posts it again.
        this.handler.removeCallbacks(this.expiryTask);
        StatusAdapter a = this.adapter;
        if (a != null) a.pauseMediaPlayer();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        StatusAdapter a = this.adapter;
        if (a != null) a.pauseMediaPlayer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadVideos();
        // Removing before posting keeps repeated resumes from queuing the task more than once.
        this.handler.removeCallbacks(this.expiryTask);
        this.handler.postDelayed(this.expiryTask, 1000L);
        StatusAdapter a = this.adapter;
        if (a != null) {
            try {
                MediaPlayer mediaPlayer = a.mediaPlayer;
                // wasPlaying is cleared after start, so the player is restarted only once; any
                // exception from start is swallowed.
                if (mediaPlayer != null && a.wasPlaying) {
                    mediaPlayer.start();
                    a.wasPlaying = false;
                }
            } catch (Exception e) {
            }
        }
    }
}
