/*
 * Shows downloaded media in a three-column grid whose layout is built in code. An empty-state
 * message sits over the grid in the same FrameLayout and starts hidden. A SwitchRunnable is queued
 * on a three-thread pool from onCreate and from each onResume. Because onResume also follows
 * onCreate, the runnable is queued twice at launch. The pool is shut down in onDestroy, and the
 * main-thread handler lets work posted from the pool reach the views.
 */
package com.belvifen.mifistatut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

import app.media.MediaListAdapter;

import app.status.ui.SwitchRunnable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TousTelechargesActivity extends AppCompatActivity {

    public static final int ZERO = 0;
    public static final int FLAG = 0;

    public RecyclerView downloadsList;
    public TextView emptyView;
    public final ArrayList downloads = new ArrayList<>();
    /**
     * The pool must be shut down in onDestroy or its threads outlive the activity.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Strings.translate("Tous téléchargés"));

        android.widget.FrameLayout root = new android.widget.FrameLayout(this);

        downloadsList = new RecyclerView(this, null);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        downloadsList.setLayoutManager(layoutManager);
        root.addView(downloadsList, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(this);
        emptyView.setText(Strings.translate("Aucun téléchargement pour l'instant.\n\n")
                + Strings.translate("Utilise \"Tout télécharger\" dans le menu."));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(16);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // Both children match the parent, and the later one, the empty view, draws on top when
        // shown.
        setContentView(root);

        downloadsList.setAdapter(new MediaListAdapter(this));
        executor.execute(new SwitchRunnable(12, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-runs on every return to the screen so the list can reflect downloads made elsewhere.
        executor.execute(new SwitchRunnable(12, this));
    }
}
