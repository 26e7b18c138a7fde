/*
 * Lists saved statuses in a two-column grid and reloads them on view creation, on resume and on
 * swipe. Two static helpers fill a list from the Tous status download folder: one by listing
 * files, one by querying MediaStore downloads. Both keep only images and videos, judged by
 * extension. reloadFiles hands this fragment to a UiTask on a background thread. needsReload is
 * cleared by onResume and by the swipe callback, and it decides whether onViewCreated starts a
 * load.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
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

import app.main.Strings;
import app.player.EmptyStateHelper;
import app.sorting.FileComparator;
import app.status.ui.StatusGridAdapter;
import androidx.documentfile.provider.DocumentFile;
import app.tasks.UiTask;
import androidx.core.content.ContextCompat;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Galerie des statuts sauvegardés dans Téléchargements/Tous status
 * (fichiers directs ou requête MediaStore).
 */
public class SavedFilesFragment2 extends Fragment {

    public static final int NO_FLAGS = 0;

    /**
     * Appends to the given list rather than replacing it. A missing folder or a failed listing
     * leaves the list untouched. Files are sorted by FileComparator before filtering, so the
     * appended order follows that sort.
     */
    public static void listDownloadFiles(ArrayList<Status> newStatusFiles) {
        File savedDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tous status");
        if (!savedDir.exists()) return;
        File[] files = savedDir.listFiles();
        if (files == null) return;
        Arrays.sort(files, new FileComparator(12));
        for (File file : files) {
            if (file.isFile()) {
                // Names are lowercased before matching, so "IMG.JPG" passes. Directories and other
                // file types are skipped.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".3gp")) {
                    newStatusFiles.add(new Status(file, file.getName(), file.getAbsolutePath()));
                }
            }
        }
    }

    public static void queryMediaStore(Context appContext, ArrayList<Status> newStatusFiles) {
        ContentResolver resolver = appContext.getContentResolver();
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // Environment.DIRECTORY_DOWNLOADS is "Download", so the pattern matches any relative path
        // under Download/Tous status/, subfolders included. Rows come newest first by
        // date_modified.
        String selection = "relative_path LIKE ?";
        String[] selectionArgs = new String[]{Environment.DIRECTORY_DOWNLOADS + "/Tous status/%"};
        String[] projection = {"_id", "_display_name", "date_modified", "mime_type"};
        String sortOrder = "date_modified DESC";
        // try-with-resources closes the cursor. A null cursor from the resolver leaves the list as
        // it was.
        try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor == null) return;
            int idCol = cursor.getColumnIndexOrThrow("_id");
            int nameCol = cursor.getColumnIndexOrThrow("_display_name");
            int typeCol = cursor.getColumnIndexOrThrow("mime_type");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(nameCol);
                String mime = cursor.getString(typeCol);
                if (name == null) continue;

                String lower = name.toLowerCase();
                boolean isMedia = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                        || lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
                if (!isMedia) continue;

                // Each row becomes a content URI built from the collection and its _id, wrapped as
                // a single-document DocumentFile. MediaStore.Downloads exists only from Android
                // 10.
                Uri fileUri = ContentUris.withAppendedId(collection, id);
                DocumentFile docFile = DocumentFile.fromSingleUri(appContext, fileUri);
                newStatusFiles.add(new Status(docFile));
            }
        }
    }
    public ProgressBar progressBar;
    public StatusGridAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    public EmptyStateHelper emptyStateHelper;
    public final ArrayList<Status> statusFiles  = new ArrayList<>();
    public final Handler           mainHandler  = new Handler(Looper.getMainLooper());
    // Si true, la création de la vue ne relance pas le chargement
    public boolean needsReload = false;

    // ── Cycle de vie

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {

        // reloadFiles calls emptyStateHelper.setEmpty without a null check, so it relies on these
        // views being set here first.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewFiles);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayoutFiles);
        progressBar  = view.findViewById(R.id.progressBar);

        // Conteneur + TextView "aucun fichier"
        RelativeLayout videosContainer = view.findViewById(R.id.videos_container);
        TextView noFilesFound = view.findViewById(R.id.no_files_found);
        emptyStateHelper = new EmptyStateHelper(12, 0);
        emptyStateHelper.bind(videosContainer, noFilesFound, Strings.localize("Aucun fichier sauvegardé."));

        // Politique VM vide : lève les contrôles StrictMode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Context ctx = getContext();
        if (ctx != null) swipeRefresh.setColorSchemeColors(ContextCompat.getColor(ctx, R.color.brand_teal));
        // A swipe goes through DelegatingCallback mode 3, which clears needsReload and then calls
        // reloadFiles.
        swipeRefresh.setOnRefreshListener(new DelegatingCallback(3, this));

        recyclerView.setHasFixedSize(true);
       
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new StatusGridAdapter(statusFiles);
        recyclerView.setAdapter(adapter);
        // With needsReload false, a first display starts one load here and another in onResume.
        if (!needsReload) reloadFiles();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clearing the flag here means that if the view is later recreated, onViewCreated loads
        // again.
        needsReload = false;
        reloadFiles();
    }

    // ── Chargement

    /**
     * Affiche la progression si la liste est vide et relance le chargement en arrière-plan.
     */
    public final void reloadFiles() {
        Context ctx = getContext();
        // Nothing loads when there is no context or isAdded() is false.
        if (ctx == null || !isAdded()) return;

        if (statusFiles.isEmpty() && progressBar != null) progressBar.setVisibility(View.VISIBLE);
        emptyStateHelper.setEmpty(false);

        // Fichiers à scruter en arrière-plan (opération possiblement lente)
        ExecutorService loader = Executors.newSingleThreadExecutor();
        // Each call makes its own single-thread executor. shutdown right after execute still lets
        // the queued task run, after which the thread ends. Calls that overlap therefore run their
        // loads concurrently.
        loader.execute(new UiTask(this, 15, ctx));
        loader.shutdown();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_files, container, false);
    }
}
