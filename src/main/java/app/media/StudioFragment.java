/*
 * Keeps the Studio screen: a two-column grid of media folders that is saved as JSON in
 * SharedPreferences and loaded back from there. Picked media pass through processMediaItem, which
 * walks the list one index at a time. Images are kept as they are, and videos that are unreadable,
 * too long, AV1 or too large are skipped or handed to a single worker thread, with cutVideoParts
 * exporting each cut part in turn. The shared fields processing, cancelled, progressPercent and
 * progressMessage let the progress dialog, the floating chip and onResume rebuild the same state.
 * At the end, results go to pendingFolder, to a new-folder sheet, or to pendingMedia until the
 * fragment is shown again.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import app.main.CutTask;
import app.main.MediaInfo;
import app.main.MediaPartUtils;
import app.main.Strings;
import app.main.VideoJoiner;
import app.main.VideoUtils;
import app.player.EmptyStateHelper;
import app.status.ui.OnFolderActionListener;
import app.status.ui.StudioAdapter;
import app.theme.ThemeColors;
import app.util.ToastHelper;
import app.ui.SheetDialog;
import app.util.AppUtils;
import app.util.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudioFragment extends Fragment implements OnFolderActionListener {
    /**
     * Set in each onViewCreated; a WeakReference, so holding it does not keep a destroyed fragment
     * from being garbage-collected.
     */
    public static WeakReference<StudioFragment> fragmentRef;

    /**
     * The same list instance is handed to StudioAdapter, so every change here must be followed by
     * notifyDataSetChanged; loadFolders refills it and saveFolders writes it out.
     */
    public final ArrayList<StudioFolder> folders = new ArrayList<>();
    public StudioAdapter folderAdapter;
    public EmptyStateHelper emptyState;
    /**
     * When non-null at the end of processMediaItem, the kept media are appended to this folder
     * instead of opening the creation sheet; it is reset to null right after use.
     */
    public StudioFolder pendingFolder = null;
    /**
     * Used for toasts and metadata reads where getContext() may already be null; most uses check
     * it for null first.
     */
    public Context appContext;

    public final ActivityResultLauncher<String> notificationPermissionLauncher;
    public final ActivityResultLauncher<android.content.Intent> galleryLauncher;

    // -- État du traitement en cours -------------------------------------------
    public TextView floatingProgressView = null;
    /**
     * One thread, so submitted tasks run one after another in submission order; shut down in
     * onDestroy.
     */
    public final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AlertDialog processingDialog;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Once true, processMediaItem and cutVideoParts return at entry without doing anything; the
     * Annuler button sets it.
     */
    public boolean cancelled = false;
    /**
     * True while a batch is running; onResume, showFloatingProgress and the Réduire button read it
     * to decide whether a progress chip is still needed.
     */
    public boolean processing = false;
    /**
     * Last reported progress, kept so that a dialog or chip created later shows the current values
     * rather than starting from zero.
     */
    public int progressPercent = 0;
    public String progressMessage = "";
    /**
     * Thread-safe map from media path to duration in ms, consulted before the costly
     * MediaMetadataRetriever read.
     */
    public final java.util.concurrent.ConcurrentHashMap<String, Long> durationCache =
            new java.util.concurrent.ConcurrentHashMap<>();

    // Médias prêts alors que le fragment n'était pas affiché : la création
    // du dossier est proposée au retour sur le fragment.
    public java.util.List<String> pendingMedia = null;
    // Messages d'erreur regroupés pour afficher une seule alerte finale
    public final java.util.ArrayList<String> skippedMessages = new java.util.ArrayList<>();

    /**
     * Launchers are registered in the constructor because AndroidX requires registration before
     * the fragment is created; the second ResultHandler argument (0 for the permission, 1 for the
     * gallery) tells the two results apart.
     */
    public StudioFragment() {
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        notificationPermissionLauncher = registerForActivityResult(permissionContract, new ResultHandler(this, 0));

        ActivityResultContracts.StartActivityForResult galleryContract = new ActivityResultContracts.StartActivityForResult();
        galleryLauncher = registerForActivityResult(galleryContract, new ResultHandler(this, 1));
    }

    /**
     * Pattern dd-MM-yyyy gives a two-digit day and month and a four-digit year, so every folder
     * created on the same day gets the same default name; folders are told apart by their id.
     */
    public static String defaultFolderName() {
        return "statut_du_" + new java.text.SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE)
                .format(new java.util.Date());
    }

    /**
     * Durée d'une vidéo en millisecondes (0 si elle ne peut pas être lue).
     * Accepte un chemin de fichier ou une URI content://.
     */
    public static long extractVideoDurationMs(Context context, String path) {
        if (context == null) return 0L;
        android.media.MediaMetadataRetriever r = new android.media.MediaMetadataRetriever();
        try {
            if (path.startsWith("content://")) {
                r.setDataSource(context, android.net.Uri.parse(path));
            } else {
                r.setDataSource(path);
            }
            String s = r.extractMetadata(
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives 0, and a non-numeric value throws
            // NumberFormatException, which the catch also turns into 0, so callers only need to
            // test for values at or below 0.
            return s == null ? 0L : Long.parseLong(s);
        } catch (Exception ignored) {
            return 0L;
        } finally {
            // Release runs on both success and failure so the native retriever is always freed; an
            // error while releasing is ignored so the result above is returned unchanged.
            try { r.release(); } catch (Exception ignored) {}
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_status_studio, container, false);
    }

    /** Sauvegarde les dossiers. */
    @Override
    public final void onPause() {
        super.onPause();
        // Saved on every pause so that folder edits survive leaving the screen or the process
        // being killed.
        saveFolders();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Des médias ont été préparés pendant que le fragment n'était pas
        // affiché : on ouvre maintenant la création du dossier.
        if (pendingMedia != null && isAdded() && getView() != null) {
            java.util.List<String> media = pendingMedia;
            // Cleared before the sheet opens so a later onResume() does not offer the same media twice.
            pendingMedia = null;
            showCreateFolderDialog(media);
        }
        // Si un traitement est toujours actif et que la dialog n'est pas
        // affichée, on recrée la pastille flottante.
        if (processing) {
            // A showing dialog already displays progress; otherwise the old chip reference is
            // dropped first, because showFloatingProgress returns early while the field is
            // non-null.
            if (processingDialog == null || !processingDialog.isShowing()) {
                floatingProgressView = null;
                showFloatingProgress();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewStudio);

        // Two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        // État vide du Studio
        emptyState = new EmptyStateHelper(12, 0);
        emptyState.bind((android.view.ViewGroup) view,
                null,
                Strings.localize("Aucun dossier Studio.\nAjoutez des médias pour créer votre premier statut."));

        // L'animation par défaut de l'état vide est masquée.
        LottieAnimationView lv = (LottieAnimationView) emptyState.animationView;
        // Only the Lottie animation is hidden; the message bound above stays visible in the empty
        // state.
        if (lv != null) lv.setVisibility(View.GONE);

        // The adapter receives the folders list itself and this fragment as its
        // OnFolderActionListener.
        folderAdapter = new StudioAdapter(requireContext(), folders, this, 0);
        recyclerView.setAdapter(folderAdapter);

        // Référence statique vers le fragment courant.
        fragmentRef = new WeakReference<>(this);

        // Charger les dossiers sauvegardés
        loadFolders();

        // Android 13+ : permission de notification (ignorée silencieusement sur < 13)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && AppUtils.checkPermission(requireContext(),
                        android.Manifest.permission.POST_NOTIFICATIONS)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(
                    android.Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Crée un dossier Studio avec les médias donnés, l'affiche et le sauvegarde.
     */
    public final void addFolder(String name, List<String> images) {
        // Nom par défaut si aucun nom n'est saisi.
        if (name == null || name.trim().isEmpty()) {
            // Blank or null names fall back to the dated default; other names are stored and shown
            // trimmed, so "  Vacances " becomes "Vacances".
            name = defaultFolderName();
        }
        // The id comes from the current time in ms and repeat starts false; the list passed in is
        // handed to StudioFolder as is.
        folders.add(new StudioFolder(System.currentTimeMillis(), name.trim(), images, false));
        if (folderAdapter != null) folderAdapter.notifyDataSetChanged();
        // Adding a folder always leaves at least one entry, so the empty state is hidden
        // unconditionally.
        if (emptyState != null) emptyState.setEmpty(false);
        // Saved immediately so the new folder survives even if onPause never runs.
        saveFolders();
        if (appContext != null) {
            Toast.makeText(appContext,
                    Strings.localize("Dossier « ") + name.trim() + Strings.localize(" » créé !"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Supprime en arrière-plan, du dossier média du Studio, les médias donnés qu'aucun dossier n'utilise plus. */
    public final void processPickedMedia(ArrayList<String> mediaUris) {
        // Falls back to appContext when getContext() is null. Nothing runs without a context or with an
        // empty list.
        Context app = (getContext() != null) ? requireContext().getApplicationContext() : appContext;
        // Empty input returns before the media directory is resolved or anything is submitted.
        if (app == null || mediaUris.isEmpty()) return;
        String mediaDir = MediaPartUtils.getStudioMediaDir(app).getAbsolutePath();

        // Union of the media paths of every folder currently in memory, passed to the task
        // together with the Studio media directory.
        java.util.Set<String> knownSources = new java.util.HashSet<>();
        for (StudioFolder f : folders) knownSources.addAll(f.getImages());
        // The task gets its own copy, so later changes to the caller's list do not reach the
        // worker thread.
        java.util.ArrayList<String> uris = new java.util.ArrayList<>(mediaUris);
        executor.execute(new app.tasks.StepTask(uris, mediaDir, knownSources, 23));
    }

    /** Conversion dp -> px. */
    public final int dpToPx(int dp) {
        // Fragment.getResources() requires an attached fragment. The cast truncates: with density
        // 2.75, 16 dp gives 44.0, so 44 px, and 3 dp gives 8.25, so 8 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The dialog and view references belong to the destroyed hierarchy and are dropped;
        // processing and the progress values are kept, so onResume can rebuild a chip for a batch
        // that is still running.
        dismissProcessingDialog();
        floatingProgressView = null;
        progressBar = null;
        progressText = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run; the worker thread ends once they are done.
        executor.shutdown();
    }

    /**
     * Retire la pastille flottante de son parent.
     */
    public final void removeFloatingProgress() {
        // The chip is detached only when its parent is a ViewGroup, but the field is always
        // cleared, so showFloatingProgress can add a fresh one later.
        if (floatingProgressView != null && floatingProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingProgressView.getParent()).removeView(floatingProgressView);
        }
        floatingProgressView = null;
    }

    /**
     * Ferme la dialog de traitement si elle est affichée.
     */
    public final void dismissProcessingDialog() {
        // Any exception from isShowing or dismiss is swallowed, and the field is cleared either
        // way, so callers can invoke this repeatedly without checks.
        try {
            if (processingDialog != null && processingDialog.isShowing()) {
                processingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        processingDialog = null;
    }

    /** Charge les dossiers depuis SharedPreferences et rafraîchit la liste. */
    public final void loadFolders() {
        if (getContext() == null) return;
        // Cleared first so that repeated loads replace the list instead of duplicating entries.
        folders.clear();
        try {
            String json = requireContext().getSharedPreferences("StudioPrefs", Context.MODE_PRIVATE)
                    .getString("folders_data", "[]");
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                long id = object.getLong("id");
                String name = object.getString("name");
                boolean repeat = object.getBoolean("repeat");
                // Optional with a default of 0, so entries saved without this key still load; id,
                // name, repeat and images are required.
                long expirationTimeMs = object.optLong("expirationTimeMs", 0L);
                ArrayList<String> images = new ArrayList<>();
                JSONArray imagesArray = object.getJSONArray("images");
                for (int k = 0; k < imagesArray.length(); k++) {
                    images.add(imagesArray.getString(k));
                }
                StudioFolder folder = new StudioFolder(id, name, images, repeat);
                folder.setExpirationTimeMs(expirationTimeMs);
                folders.add(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (folderAdapter != null) folderAdapter.notifyDataSetChanged();
        // Not null-checked, so this method must not run before onViewCreated has created
        // emptyState.
        emptyState.setEmpty(folders.isEmpty());
    }

    /**
     * A text-only bold 14 sp label with 16/10 dp padding, used as a dialog action; the caller adds
     * the click listener.
     */
    public final TextView createActionButton(int color, Context ctx, String label) {
        TextView btn = new TextView(ctx);
        btn.setText(label);
        btn.setTextColor(color);
        btn.setTextSize(14f);
        btn.setTypeface(null, android.graphics.Typeface.BOLD);
        btn.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        btn.setClickable(true);
        btn.setFocusable(true);
        return btn;
    }

    /**
     * Bouton en forme de pilule, de largeur répartie (poids 1) dans une ligne ;
     * withLeftMargin ajoute une marge à gauche.
     */
    public final TextView createPillButton(int textColor, int bgColor, String label, boolean withLeftMargin) {
        TextView btn = new android.widget.TextView(requireContext());
        btn.setText(label);
        btn.setTextSize(13f);
        btn.setTypeface(null, android.graphics.Typeface.BOLD);
        btn.setGravity(android.view.Gravity.CENTER);
        btn.setTextColor(textColor);
        btn.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
        gd.setColor(bgColor);
        gd.setCornerRadius(dpToPx(20));
        btn.setBackground(gd);
        btn.setClickable(true);
        btn.setFocusable(true);
        // Width 0 with weight 1 makes buttons in the same row share the leftover width equally: in
        // a 300 dp row with two buttons, the second with an 8 dp left margin, each gets (300 − 8)
        // / 2 = 146 dp.
        android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(0,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f);
        if (withLeftMargin) {
            lp.leftMargin = dpToPx(8);
        }
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * Traite les médias un par un : les images sont gardées telles quelles, les
     * vidéos de plus de 90 s, en AV1 ou au-delà de 1080p sont traitées en
     * arrière-plan. Une fois la liste terminée, les médias retenus sont ajoutés
     * au dossier en attente ou à un nouveau dossier.
     */
    public final void processMediaItem(List<String> items, int index, List<String> resultPaths) {
        // Also stops the walk part-way; nothing below, including the final summary, runs after a
        // cancel.
        if (cancelled) return;
        if (index >= items.size()) {
            // End of the list: processing stops and every progress UI is removed before the
            // results are handed on.
            processing = false;
            dismissProcessingDialog();
            removeFloatingProgress();
            boolean empty = resultPaths.isEmpty();
            // An alias, not a copy: clearing it below empties skippedMessages itself, so the next
            // batch starts with no old messages.
            ArrayList<String> messages = skippedMessages;
            if (!empty) {
                StudioFolder folder = pendingFolder;
                if (folder != null) {
                    folder.getImages().addAll(resultPaths);
                    pendingFolder = null;
                    // The success toast is shown only when nothing was skipped, so the alert about
                    // skipped videos is not paired with a misleading success message.
                    if (appContext != null && messages.isEmpty()) {
                        ToastHelper.show("Médias ajoutés avec succès", appContext, Toast.LENGTH_SHORT);
                    }
                    if (folderAdapter != null) folderAdapter.notifyDataSetChanged();
                    saveFolders();
                } else if (isAdded() && getView() != null) {
                    showCreateFolderDialog(resultPaths);
                } else {
                    // Neither a pending folder nor a visible view: results are kept until onResume
                    // can open the creation sheet.
                    pendingMedia = resultPaths;
                    Context context = appContext;
                    if (context != null) {
                        ToastHelper.show("Médias prêts : ouvrez le Studio pour créer le dossier.",
                                context, Toast.LENGTH_LONG);
                    }
                }
            } else if (appContext != null && messages.isEmpty()) {
                ToastHelper.show("Aucun média exploitable.", appContext, Toast.LENGTH_SHORT);
            }
            if (!messages.isEmpty()) {
                String text = TextUtils.join("\n\n", messages);
                messages.clear();
                // The alert needs an attached fragment with a view; otherwise the same joined text
                // falls back to a long toast on appContext.
                if (isAdded() && getContext() != null && getView() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                            .setTitle(Strings.localize("Certaines vidéos n'ont pas pu être ajoutées"));
                    builder.setMessage(text);
                    builder.setPositiveButton("Compris", null);
                    builder.create().show();
                } else {
                    Context context = appContext;
                    if (context != null) {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                }
            }
            return;
        }
        String path = items.get(index);
        String lowerPath = path.toLowerCase();
        if (!lowerPath.endsWith(".mp4") && !lowerPath.contains("video")) {
            resultPaths.add(path);
        } else {
            Long cachedDuration = durationCache.get(path);
            // The cache is consulted first; on a miss the duration is read from the file, which
            // returns 0 for unreadable media.
            long durationMs = cachedDuration != null
                    ? cachedDuration.longValue() : extractVideoDurationMs(appContext, path);
            // Zero or a failed read skips this video with a numbered message, and the walk goes on
            // with the next item.
            if (durationMs <= 0L) {
                addSkippedVideoMessage(index, VideoUtils.notFoundMessage);
                processMediaItem(items, index + 1, resultPaths);
                return;
            }
            // Strictly over 90 s: 95000 ms needs a cut, while exactly 90000 ms does not.
            boolean needsCut = durationMs > 90000L;
            boolean needsOptimization = false;
            // Codec and resolution are checked only when no cut is needed.
            if (!needsCut) {
                MediaInfo info = VideoJoiner.readVideoInfo(path);
                String codec = info.label;
                // && binds tighter than ||, so the test is an av01 codec, or valid info whose
                // smaller side exceeds 1080: 1920×1080 passes unchanged (1080 is not > 1080),
                // 2560×1440 needs optimisation.
                needsOptimization = codec != null && codec.contains("av01")
                        || info.isValid() && Math.min(info.width, info.height) > 1080;
            }
            if (needsCut || needsOptimization) {
                // The message uses a 1-based counter: the third of five items shows "3/5".
                updateProgress(0, (needsCut ? Strings.localize("Découpage") : "Optimisation")
                        + " de la vidéo " + (index + 1) + "/" + items.size()
                        + Strings.localize("…\nAnalyse en cours"));
                // This call returns without visiting the rest of the list; the remaining items are
                // handled by whatever continues from the submitted task.
                executor.execute(new StudioExportTask(this, path, durationMs, index, items, resultPaths));
                return;
            }
            resultPaths.add(path);
        }
        // Images and videos kept as they are go straight to the next index by direct recursion.
        processMediaItem(items, index + 1, resultPaths);
    }

    /**
     * Exporte la partie partIndex du plan de découpage dans le dossier média du
     * Studio ; quand toutes les parties sont traitées, transmet les chemins
     * produits au callback.
     */
    public final void cutVideoParts(String sourcePath, StudioCutPlan plan, int partIndex,
                                 long stamp, List<String> outputPaths, int option, ImportStepCallback callback) {
        // Checked before each part, so a cancel stops the export at the next part boundary.
        if (cancelled) return;
        int partCount = ((List) plan.partRanges).size();
        if (partIndex >= partCount) {
            // Every part has been scheduled through this method, so the collected output paths go
            // to the callback.
            callback.accept(outputPaths);
            return;
        }
        // appContext must be set before this runs: it is dereferenced below without a null check.
        Context context = appContext;
        // A single part is named mifi_vid_<stamp>.mp4; with 3 parts, partIndex 1 gives
        // mifi_cut_<stamp>_part2of3.mp4, the part number being 1-based.
        String fileName = partCount == 1
                ? "mifi_vid_" + stamp + ".mp4"
                : "mifi_cut_" + stamp + "_part" + (partIndex + 1) + "of" + partCount + ".mp4";
        String outputPath = new File(MediaPartUtils.getStudioMediaDir(context), fileName).getAbsolutePath();
        // Each element of plan.partRanges is used as the long[] range of one part.
        long[] range = (long[]) ((List) plan.partRanges).get(partIndex);
        boolean inBackground = plan.runOnWorker;
        // The state object carries everything needed to go on after this part: the part count and
        // index, the outputs so far, the plan, stamp, option and final callback.
        ExportState partCallback = new ExportState(this, partCount, partIndex, outputPaths,
                sourcePath, plan, stamp, option, callback);
        String tag = VideoUtils.TAG;
        Context applicationContext = context.getApplicationContext();
        // While VideoUtils.cancelled is set, nothing is scheduled and this call never reaches the
        // callback.
        if (!VideoUtils.cancelled) {
            // plan.runOnWorker picks the thread: true runs the cut on VideoUtils.EXECUTOR, false
            // posts it to the main handler.
            if (inBackground) {
                VideoUtils.worker.execute(
                        new CutTask(applicationContext, partCallback, sourcePath, outputPath, range));
            } else {
                VideoUtils.mainHandler.post(
                        new CutTask(applicationContext, sourcePath, range, outputPath, partCallback, 1));
            }
        }
    }

    /** Persiste les dossiers dans SharedPreferences ("StudioPrefs"). */
    public final void saveFolders() {
        // No context means no SharedPreferences, so a detached fragment saves nothing.
        if (getContext() == null) return;
        try {
            JSONArray array = new JSONArray();
            // The whole list is rewritten each time, with the keys loadFolders reads back;
            // expirationTimeMs is included so a round trip keeps it.
            for (StudioFolder folder : folders) {
                JSONObject object = new JSONObject();
                object.put("id", folder.getId());
                object.put("name", folder.getName());
                object.put("repeat", folder.isRepeat());
                object.put("expirationTimeMs", folder.getExpirationTimeMs());
                JSONArray images = new JSONArray();
                for (String image : folder.getImages()) {
                    images.put(image);
                }
                object.put("images", images);
                array.put(object);
            }
            requireContext().getSharedPreferences("StudioPrefs", Context.MODE_PRIVATE).edit()
                    .putString("folders_data", array.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bottom-sheet de création d'un dossier pour les médias donnés.
    public final void showCreateFolderDialog(java.util.List<String> mediaUris) {
        SheetDialog sheet = new SheetDialog(requireContext());

        android.widget.LinearLayout root = new android.widget.LinearLayout(requireContext());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setPadding(dpToPx(20), dpToPx(24), dpToPx(20), dpToPx(24));
        android.graphics.drawable.GradientDrawable bgDrawable =
                new android.graphics.drawable.GradientDrawable();
        bgDrawable.setColor(ThemeColors.getColor(requireContext(), R.color.bg_card));
        // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the two top corners are rounded by 24 dp.
        bgDrawable.setCornerRadii(new float[]{ dpToPx(24), dpToPx(24),
                dpToPx(24), dpToPx(24), 0, 0, 0, 0 });
        root.setBackground(bgDrawable);

        // Titre
        TextView title = new TextView(requireContext());
        title.setText(Strings.localize("Nouveau Dossier Studio"));
        title.setTextSize(18f);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(requireContext(), R.color.brand_teal));
        title.setPadding(0, 0, 0, dpToPx(16));
        root.addView(title);

        String defaultName = defaultFolderName();
        EditText input = new EditText(requireContext());
        // The default name is shown only as a hint; an input left empty falls back to that same
        // value when the folder is created.
        input.setHint(defaultName);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setTextSize(15f);
        input.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        input.setTextColor(ThemeColors.getColor(requireContext(), R.color.text_main));
        input.setHintTextColor(ThemeColors.getColor(requireContext(), R.color.text_muted));
        android.graphics.drawable.GradientDrawable inBg =
                new android.graphics.drawable.GradientDrawable();
        inBg.setColor(ThemeColors.getColor(requireContext(), R.color.bg_dark));
        inBg.setCornerRadius(dpToPx(12));
        input.setBackground(inBg);
        android.widget.LinearLayout.LayoutParams inLp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        inLp.bottomMargin = dpToPx(12);
        input.setLayoutParams(inLp);
        root.addView(input);

        // Indique si le dossier a déjà été créé via le bouton Créer.
        final boolean[] createClicked = { false };

        // Bouton Créer
        String cancelCreateLabel =  Strings.localize("Créer");
        int limeAccent7 = ThemeColors.getColor(requireContext(), R.color.brand_teal);
        int darkOnLime = android.graphics.Color.parseColor("#111827");
        com.google.android.material.button.MaterialButton btnCreate7 =
                new com.google.android.material.button.MaterialButton(requireContext(), null);
        btnCreate7.setText(cancelCreateLabel);
        btnCreate7.setAllCaps(false);
        btnCreate7.setTextColor(darkOnLime);
        btnCreate7.setBackgroundTintList(android.content.res.ColorStateList.valueOf(limeAccent7));
        btnCreate7.setCornerRadius(dpToPx(12));
        btnCreate7.setTypeface(null, android.graphics.Typeface.BOLD);
        android.widget.LinearLayout.LayoutParams btnLp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
        btnLp.topMargin = dpToPx(4);
        btnLp.bottomMargin = dpToPx(8);
        btnCreate7.setLayoutParams(btnLp);
        btnCreate7.setOnClickListener(v -> {
            // The flag is set before dismiss(), because dismissing fires the listener below, which
            // would otherwise add a second folder.
            createClicked[0] = true;
            String name = input.getText().toString().trim();
            if (name.isEmpty()) name = defaultName;
            sheet.dismiss();
            addFolder(name, mediaUris);
        });
        root.addView(btnCreate7);

        // Any other way of closing still creates the folder with the current input, so each
        // opening of the sheet leads to exactly one addFolder call.
        sheet.setOnDismissListener(dialog -> {
            // Fermeture sans passer par le bouton Créer : le dossier est tout de même créé.
            if (! createClicked[0]) {
                String name = input.getText().toString().trim();
                if (name.isEmpty()) name = defaultName;
                addFolder(name, mediaUris);
            }
        });

        sheet.setContentView(root);
        sheet.show();
    }

    // Pastille flottante affichant la progression pendant le traitement ;
    // un toucher rouvre la dialog de progression.
    public final void showFloatingProgress() {
        // No chip while idle, and never a second one while one is already attached.
        if (! processing || floatingProgressView != null) return;
        android.view.View parentRoot = getView();
        if (parentRoot == null || ! (parentRoot instanceof ViewGroup)) return;
        ViewGroup rootContainer = (ViewGroup) parentRoot;
        if (rootContainer.getChildCount() == 0) return;
        // La pastille est ajoutée au premier enfant de la vue racine s'il s'agit d'un FrameLayout.
        android.view.View fragmentContainer = rootContainer.getChildAt(0);
        // When the first child of the root is not a FrameLayout, no chip is added and
        // floatingProgressView stays null.
        if (! (fragmentContainer instanceof android.widget.FrameLayout)) return;

        TextView chip = new TextView(requireContext());
        // Shows the stored progressPercent; updateProgress rewrites this text while the chip is
        // attached.
        chip.setText(Strings.localize("⏳ Studio ") + progressPercent + Strings.localize("% · toucher pour afficher"));
        chip.setTextColor(android.graphics.Color.parseColor("#0F172A"));
        chip.setTextSize(13f);
        chip.setTypeface(null, android.graphics.Typeface.BOLD);
        chip.setGravity(android.view.Gravity.CENTER);
        chip.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(ThemeColors.getColor(requireContext(), R.color.brand_teal));
        bg.setCornerRadius(dpToPx(22));
        chip.setBackground(bg);
        chip.setElevation(dpToPx(8));
        chip.setOnClickListener(v -> {
            // The chip is removed before the dialog opens, so the two progress displays never show
            // at the same time.
            removeFloatingProgress();
            showProcessingDialog("");
        });

        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centered horizontally at the bottom, 20 dp above the bottom edge.
        lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = dpToPx(20);
        ((android.widget.FrameLayout) fragmentContainer).addView(chip, lp);
        floatingProgressView = chip;
    }

    // Dialog de progression avec les actions "Annuler" et "Réduire".
    public final void showProcessingDialog(String title) {
        // Returns early when detached or when a dialog is already showing, so repeated taps never
        // stack dialogs.
        if (! isAdded() || getContext() == null) return;
        if (processingDialog != null && processingDialog.isShowing()) return;
        // On s'assure que la pastille flottante ne traîne plus.
        removeFloatingProgress();
        android.content.Context ctx = requireContext();
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        android.widget.LinearLayout root = new android.widget.LinearLayout(ctx);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(16));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(ThemeColors.getColor(ctx, R.color.bg_card));
        bg.setCornerRadius(dpToPx(16));
        root.setBackground(bg);

        // Titre interne
        TextView heading = new TextView(ctx);
        heading.setText(Strings.localize("Traitement Studio ⏳"));
        heading.setTextSize(18f);
        heading.setTypeface(null, android.graphics.Typeface.BOLD);
        heading.setTextColor(ThemeColors.getColor(ctx, R.color.brand_teal));
        heading.setPadding(0, 0, 0, dpToPx(16));
        root.addView(heading);

        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Max 100, so the stored percent maps straight onto the bar, and a reopened dialog starts
        // from the latest value.
        progressBar.setProgress(progressPercent);
        progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(
                ThemeColors.getColor(ctx, R.color.brand_teal)));
        root.addView(progressBar);

        progressText = new TextView(ctx);
        // The last progress message wins; the title is shown only before any message has been
        // stored, as when the chip opens the dialog with "".
        progressText.setText(progressMessage.isEmpty() ? title : progressMessage);
        progressText.setTextColor(ThemeColors.getColor(ctx, R.color.text_main));
        progressText.setPadding(0, dpToPx(12), 0, dpToPx(14));
        root.addView(progressText);

        // Ligne des actions Annuler / Réduire
        android.widget.LinearLayout actionsRow = new android.widget.LinearLayout(ctx);
        actionsRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        actionsRow.setGravity(android.view.Gravity.END);
        TextView cancelTx = createActionButton(
                android.graphics.Color.parseColor("#EF4444"), ctx, Strings.localize("Annuler"));
        cancelTx.setOnClickListener(v -> {
            // Only flags are changed: tasks already on the executor are not touched by this
            // handler, and the walk stops at its next cancelled check.
            cancelled = true;
            processing = false;
            dismissProcessingDialog();
            removeFloatingProgress();
        });
        actionsRow.addView(cancelTx);

        // Bouton Réduire : le traitement continue en arrière-plan ; la pastille flottante prend le relais.
        TextView reduceTx = createActionButton(
                ThemeColors.getColor(ctx, R.color.brand_teal), ctx,  Strings.localize("Réduire"));
        reduceTx.setOnClickListener(v -> {
            dismissProcessingDialog();
            if (processing) {
                showFloatingProgress();
            }
        });
        actionsRow.addView(reduceTx);
        root.addView(actionsRow);

        b.setView(root);
        // Non annulable : seuls les boutons Annuler et Réduire ferment la dialog.
        b.setCancelable(false);
        processingDialog = b.create();
        if (processingDialog.getWindow() != null) {
            // Transparent window background, so the rounded bg_card drawable of the content sets
            // the visible shape.
            processingDialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
        }
        processingDialog.show();
    }

    public final void launchGalleryPicker() {
        Intent intent;
        // API 33 and later use the system photo picker, allowing as many items as the platform
        // limit permits; earlier versions fall back to GET_CONTENT with any type, narrowed to
        // images and videos, with multiple selection.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(android.provider.MediaStore.ACTION_PICK_IMAGES);
            intent.putExtra(android.provider.MediaStore.EXTRA_PICK_IMAGES_MAX,
                    android.provider.MediaStore.getPickImagesMaxLimit());
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        try {
            // The result is delivered to the ResultHandler registered with code 1.
            galleryLauncher.launch(intent);
        } catch (Exception e) {
            // Aucune application ne peut traiter l'intent de sélection.
            ToastHelper.show("Impossible d'ouvrir la galerie.", requireContext(), Toast.LENGTH_SHORT);
        }
    }

    public final void addSkippedVideoMessage(int index, String reason) {
        // Numbered from 1 for the user: index 2 gives "Vidéo 3 : " followed by the reason.
        skippedMessages.add("Vidéo " + (index + 1) + " : " + reason);
    }

    // Icône d'action du dossier : fermeture (rouge) si une entrée existe pour ce dossier, édition sinon.
    public final void updateFolderActionIcon(ImageButton button, StudioFolder folder) {
        // The icon depends only on whether ViewUtils.buildCaption returns a non-empty string for
        // the folder's name.
        if (!ViewUtils.buildCaption(requireContext(), folder.getName()).isEmpty()) {
            button.setImageResource(R.drawable.ic_st_close);
            button.setColorFilter(Color.parseColor("#EF4444"));
        } else {
            button.setImageResource(R.drawable.ic_st_edit);
            button.setColorFilter(Color.parseColor("#14B8A6"));
        }
    }

    /** Met à jour la progression affichée (dialog et pastille flottante). */
    public final void updateProgress(int percent, String message) {
        // Values are stored before any view is touched, so a dialog or chip created later picks
        // them up; each view is updated only while it exists.
        progressPercent = percent;
        progressMessage = message;
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        if (progressText != null) {
            progressText.setText(message);
        }
        if (floatingProgressView != null) {
            floatingProgressView.setText(
                    Strings.localize("⏳ Studio ") + percent + Strings.localize("% · toucher pour afficher"));
        }
    }

}
