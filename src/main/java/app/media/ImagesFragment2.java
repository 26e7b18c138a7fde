/*
 * Shows expired status images in a two-column grid and keeps the list current. Loads run as a
 * UiTask on one static single-thread executor shared by every instance, so they queue behind each
 * other. removeExpired prunes items that StatusFileUtils no longer reports as recoverable. A tick
 * is posted on the main handler one second after each resume and removed on pause.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.PendingMessage;
import app.main.StatusFileUtils;
import app.main.Strings;
import app.player.EmptyStateHelper;
import app.status.ui.StatusAdapter2;
import app.status.ui.SwitchRunnable;
import app.tasks.UiTask;
import androidx.core.content.ContextCompat;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagesFragment2 extends Fragment {

    // ── Exécuteur de chargement
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ── Données

    public final ArrayList<Status> expiredImages = new ArrayList<>();

    private final HashMap<String, Boolean> repoHistoryCache = new HashMap<>();

    // ── Vues
    public ProgressBar            progressBar;
    public SwipeRefreshLayout     swipeRefresh;
    public EmptyStateHelper emptyStateHelper;

    public StatusAdapter2 adapter;

    // ── UI Handler

    public final Handler          handler      = new Handler(Looper.getMainLooper());
    public final SwitchRunnable reloadTask = new SwitchRunnable(4, this);

    // Rafraîchissement périodique : posté à la reprise, retiré à la pause.
    public final Runnable         periodicRefresh = new app.tasks.PeriodicUiTick(17, this);

    // ── Cycle de vie

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {

        // These views are only looked up here, so progressBar and emptyStateHelper stay null until
        // onViewCreated runs. loadImages and removeExpired check for that.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewImage);
        progressBar = view.findViewById(R.id.prgressBarImage);

        RelativeLayout   imageContainer = view.findViewById(R.id.image_container);
        TextView noImageMessageTextView = view.findViewById(R.id.messageTextImage);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        emptyStateHelper = new EmptyStateHelper(12, 0);
        emptyStateHelper.bind(imageContainer, noImageMessageTextView, Strings.localize("Aucune image expirée."));

        Context ctx = getContext();
        if (ctx != null) {
            int surfaceColor = ContextCompat.getColor(ctx, R.color.surface);
            swipeRefresh.setBackgroundColor(surfaceColor);
            imageContainer.setBackgroundColor(surfaceColor);
            // Converts 28 dp to pixels with truncation: at density 2.75 this gives 77 px. The
            // outline then rounds only the container's top corners.
            int cornerDp = (int)(28 * getResources().getDisplayMetrics().density);
            imageContainer.setOutlineProvider(new RoundOutlineProvider(cornerDp, 0));
            imageContainer.setClipToOutline(true);
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(ctx, R.color.brand_teal));
        }
        swipeRefresh.setOnRefreshListener(new PendingMessage(29, this));

        recyclerView.setHasFixedSize(true);
       
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new StatusAdapter2(expiredImages);
        recyclerView.setAdapter(adapter);
        this.adapter.zoneOn = true;
        this.adapter.notifyDataSetChanged();
        this.adapter.registerAdapterDataObserver(
                new ExpiredEmptyStateObserver(1, ImagesFragment2.this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume reloads the list, so returning to the tab refreshes it even without a
        // swipe.
        loadImages();
        // Lance le rafraîchissement périodique
        handler.removeCallbacks(periodicRefresh);
        // Removing before posting keeps at most one pending tick, even if onResume runs twice
        // without a pause in between.
        handler.postDelayed(periodicRefresh, 1000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(periodicRefresh);
    }

    // ── Chargement en arrière-plan

    public final void loadImages() {
        Context ctx = getContext();
        if (ctx == null || !isAdded()) return;

        Context appContext = ctx.getApplicationContext();

        // The spinner appears only when the list is empty, so reloading a filled grid keeps its
        // items on screen with no spinner.
        if (expiredImages.isEmpty() && progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (emptyStateHelper != null) emptyStateHelper.setEmpty(false);

        // The task receives the application context rather than the fragment's, and it waits on
        // the shared executor behind any earlier load.
        UiTask task = new UiTask(this, 7, appContext);
        executor.execute(task);
    }

    // ── Suppression des expirés (parcours à l'envers)
    public final void removeExpired() {
        Context ctx = getContext();
        if (ctx == null || !isAdded() || adapter == null) return;
        boolean changed = false;
        // Walking from the end keeps indexes valid, because removing item i shifts only later
        // items, which were already checked. Example: with five items where 1 and 3 fail, i=3 and
        // then i=1 are removed and three remain.
        for (int i = expiredImages.size() - 1; i >= 0; i--) {
            if (!StatusFileUtils.isRecoverable(ctx, expiredImages.get(i))) {
                expiredImages.remove(i);
                adapter.notifyItemRemoved(i);
                changed = true;
            }
        }
        if (changed) {
            RecyclerView.Adapter a = adapter;
            // After any removal, positions 0 to size are rebound so the remaining cells refresh.
            // The empty state is updated only when something was removed.
            a.notifyItemRangeChanged(0, expiredImages.size());
            if (emptyStateHelper != null) emptyStateHelper.setEmpty(expiredImages.isEmpty());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }
}
