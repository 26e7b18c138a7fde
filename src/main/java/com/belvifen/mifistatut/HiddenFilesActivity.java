/*
 * Lists the vault's files in a two-column grid and offers static helpers that copy a status into
 * the vault, either from a File or from a content Uri. Loading is queued as a SwitchRunnable on
 * the executor MediaFileUtils shares. It starts at creation and again on each swipe-to-refresh,
 * with the progress bar made visible before the work is queued.
 */
package com.belvifen.mifistatut;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.MediaFileUtils;
import app.main.Strings;
import app.media.FileDeleteListener;
import app.media.MediaListAdapter;
import app.status.ui.SwitchRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The vault's file list, opened by PasswordActivity once the PIN or the fingerprint is accepted.
 * Hidden files live in the app's private files/hidden folder.
 */
public class HiddenFilesActivity extends AppCompatActivity {
    public static final int NO_FLAG = 0;

    public final ArrayList<File> files = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediaListAdapter adapter;
    public View emptyView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;

    /** Copies a status file into the vault; false when nothing was copied. */
    public static boolean hideFile(Context context, File file) {
        // Any failure, such as a missing or unreadable file, gives false. Try-with-resources
        // closes the stream on every path.
        try (InputStream in = new FileInputStream(file)) {
            return MediaFileUtils.saveStream(context, in, file.getName());
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies a status document (API 30+) into the vault under its display name. */
    public static boolean hideUri(Context context, ContentResolver resolver, Uri uri, String name) {
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream may give null when the provider cannot open the Uri, and that counts
            // as not copied.
            return in != null && MediaFileUtils.saveStream(context, in, name);
        } catch (Exception e) {
            return false;
        }
    }

    public static void showDeleteConfirmation(HiddenFilesActivity activity, File file) {
        new AlertDialog.Builder(activity)
                .setTitle(Strings.localize("Supprimer définitivement"))
                .setMessage(Strings.localize("Ce fichier sera supprimé pour toujours."))
                .setPositiveButton(Strings.localize("Supprimer"), new FileDeleteListener(activity, file, 1))
                .setNegativeButton(Strings.localize("Annuler"), null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_saved_files);
        setTitle(Strings.localize("Fichiers cachés"));
        emptyView = findViewById(R.id.no_files_found);
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipeRefreshLayoutFiles);
        // Pulling down reruns the same load as the first one.
        swipeRefresh.setOnRefreshListener(this::loadFiles);
        RecyclerView list = findViewById(R.id.recyclerViewFiles);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MediaListAdapter(this);
        list.setAdapter(adapter);
        loadFiles();
    }

    public void loadFiles() {
        // The bar is shown before the work is queued. The null check covers a call made before
        // onCreate has found the views.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // Queued on the executor shared through MediaFileUtils rather than run here.
        MediaFileUtils.executor.execute(new SwitchRunnable(6, this));
    }
}
