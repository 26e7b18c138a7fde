/*
 * Lists saved voice audio files and plays them with an in-fragment MediaPlayer, in one of two
 * layouts chosen from FileFilters.isCompact when the view is built. In the normal layout a
 * RecyclerView of files gets a floating mini player card (artwork, marquee title, seek bar, times,
 * prev/next buttons, media volume row) laid over its bottom edge. In compact layout the list is
 * hidden and a single button hands the file list to an external player, opened at most once per
 * visit to the tab. onViewCreated builds the views and then calls loadFiles, which fills
 * audioFiles on a background thread. playAt always calls releasePlayer before creating a new
 * player, and releasePlayer stops the progress ticks, frees the player, cancels the artwork
 * rotation and gives up audio focus.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.mifistatut.IsolatedActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.Utils.VocalPlaybackService;

import app.player.EmptyStateHelper;
import app.main.BugReporter;
import app.main.FileFilters;
import app.main.MediaPlayback;
import app.main.Strings;
import app.status.ui.RoundOutlineProvider;
import app.status.ui.ActionClickListener;
import app.status.ui.ClickActionListener;
import app.status.ui.SeekBarListener;
import app.status.ui.SwitchRunnable;
import app.tasks.UiTask;
import app.util.ToastHelper;
import app.progress.ProgressTracker;
import app.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavedFilesFragment extends androidx.fragment.app.Fragment {

    /**
     * Index playAt falls back to when the requested index is past the end of the list.
     */
    public static final int DEFAULT_INDEX = 0;
    public static final int BOOK_FLAG = 0;

    /**
     * Shared by the adapter, playAt and showMiniPlayer; playAt removes files that have vanished or
     * are empty, so its size can shrink during playback.
     */
    public final ArrayList<File> audioFiles = new ArrayList<>();
    public MediaListAdapter adapter;
    /**
     * Null whenever nothing is loaded; releasePlayer resets it to null after releasing it.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Position in audioFiles of the file being played, or -1 when none; releasePlayer and the
     * missing-file path in playAt both reset it to -1.
     */
    public int currentIndex = -1;
    /**
     * Bound to the main looper, so the progress ticks posted here run on the UI thread and can
     * touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public EmptyStateHelper fileListController;

    // Mini lecteur (carte flottante en bas de l'écran)
    public android.widget.LinearLayout miniPlayerLayout = null;
    /**
     * Mini player views stay null in compact layout and when there is no Context at view creation,
     * so code using them must check for null.
     */
    public android.widget.SeekBar seekBar = null;
    public TextView titleView = null;
    public TextView elapsedView = null;
    public TextView remainingView = null;
    public TextView playPauseButton = null;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the tick currently posted on handler, so that scheduleProgressUpdate and releasePlayer
     * can remove it.
     */
    public app.tasks.PeriodicUiTick progressRunnable = null;
    public android.widget.ImageView artworkView = null;
    // Animation de rotation du logo pendant la lecture
    public android.animation.ObjectAnimator rotateAnimator = null;
    /**
     * Layout mode captured at view creation; onResume compares it with the current setting to
     * decide whether to rebuild the view.
     */
    public boolean isCompactLayout = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint; maybeShowMiniPlayer only proceeds while
     * it is true.
     */
    public boolean isVisibleToUser = false;
    // Évite de rouvrir le lecteur tant que l'onglet reste affiché
    public boolean miniPlayerShown = false;
    // Bouton rond de lecture du mini-lecteur
    public TextView fabPlayButton = null;
    /**
     * When true, onStop leaves playback running and onDestroyView calls stopPlayback; it also
     * picks the colour of the round play button.
     */
    public boolean isPlaying = false;
    /**
     * One listener instance is reused, so abandonAudioFocus in releasePlayer refers to the same
     * object that requestAudioFocus registered in playAt.
     */
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this);

    /**
     * Truncates to whole seconds with no hour field, e.g. 125000 ms gives s = 125, m = 2, s = 5
     * and so "2:05", while 3725000 ms gives "62:05".
     */
    public static String formatTime(int ms) {
        int s = ms / 1000;
        int m = s / 60;
        s = s % 60;
        return String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /**
     * Converts density-independent pixels to pixels and truncates, e.g. at density 2.75 dp(220) =
     * 605 px; needs the fragment to be attached, since getResources throws otherwise.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_saved_files, container, false);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFiles);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutFiles);
        // The root view is the parent for every overlay added below; those overlays use
        // FrameLayout.LayoutParams, so their gravity and margins only take effect if the layout
        // root is a FrameLayout.
        ViewGroup decor = (ViewGroup) view;
        fileListController = new EmptyStateHelper(12, 0);
        fileListController.bind(decor, (TextView) view.findViewById(R.id.no_files_found),
                Strings.get("Aucun vocal.\nVos fichiers .opus/.mp3 fusionnés apparaissent ici.\n\nDossier : Music/MifiStatut_Audio/"));
        // Pull-to-refresh teal
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(android.graphics.Color.parseColor("#14B8A6"));
            // Pulling to refresh is routed through DelegatingCallback with code 28 and this
            // fragment.
            swipeRefresh.setOnRefreshListener(new DelegatingCallback(28, this));
        }

        if (recyclerView != null) {
            // Tells RecyclerView that adapter changes never alter its own size, so
            // notifyDataSetChanged calls from playback do not trigger a layout of the parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new MediaListAdapter(this);
            recyclerView.setAdapter(adapter);
            // Laisse la place pour le mini lecteur (220dp en bas)
            recyclerView.setPadding(0, 0, 0, dp(220));
            recyclerView.setClipToPadding(false);
        }

        // Mode compact : la liste est masquée et remplacée par un bouton "Ouvrir le lecteur"
        isCompactLayout = (getContext() != null && FileFilters.isCompact(getContext()));
        if (isCompactLayout) {
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            if (view instanceof ViewGroup) {
                android.widget.LinearLayout panel = new android.widget.LinearLayout(getContext());
                panel.setOrientation(android.widget.LinearLayout.VERTICAL);
                panel.setGravity(android.view.Gravity.CENTER);
                TextView openBtn = new TextView(getContext());
                openBtn.setText(Strings.get("🎧  Ouvrir le lecteur"));
                openBtn.setTextSize(15);
                openBtn.setTypeface(null, android.graphics.Typeface.BOLD);
                openBtn.setTextColor(android.graphics.Color.parseColor("#0F172A"));
                openBtn.setPadding(dp(24), dp(14), dp(24), dp(14));
                android.graphics.drawable.GradientDrawable ob = new android.graphics.drawable.GradientDrawable();
                ob.setColor(android.graphics.Color.parseColor("#14B8A6")); ob.setCornerRadius(dp(24));
                openBtn.setBackground(ob);
                // Code 5 on PlayerControlListener is the only action the compact panel offers.
                openBtn.setOnClickListener(new PlayerControlListener(this, 5));
                panel.addView(openBtn);
                decor.addView(panel, new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else if (view instanceof ViewGroup) {
            Context context = getContext();
            if (context == null) {
                // Without a Context no mini player is built, and every later use of
                // miniPlayerLayout must cope with null.
                miniPlayerLayout = null;
            } else {
                miniPlayerLayout = new android.widget.LinearLayout(context);
                miniPlayerLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
                miniPlayerLayout.setPadding(dp(16), dp(14), dp(16), dp(14));
                // Carte flottante : fond semi-transparent sombre + arrondis + bordure
                android.graphics.drawable.GradientDrawable bgPlayer = new android.graphics.drawable.GradientDrawable();
                bgPlayer.setColor(android.graphics.Color.parseColor("#E50D0D0F"));
                bgPlayer.setCornerRadius(dp(24));
                bgPlayer.setStroke(dp(1), android.graphics.Color.parseColor("#33FFFFFF"));
                miniPlayerLayout.setBackground(bgPlayer);
                miniPlayerLayout.setElevation(dp(16));
                // Starts hidden, and nothing in this method makes it visible.
                miniPlayerLayout.setVisibility(View.GONE);

                // Positionné en bas, légèrement au-dessus du navbar (marge bottom)
                android.widget.FrameLayout.LayoutParams miniParams =
                        new android.widget.FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                miniParams.gravity = android.view.Gravity.BOTTOM;
                // 12dp side margins and a 58dp bottom margin keep the card off the screen edges.
                miniParams.setMargins(dp(12), 0, dp(12), dp(58));
                miniPlayerLayout.setLayoutParams(miniParams);

                // Rangée contenu : logo arrondi à gauche + titre (scroll auto)
                // + bouton de lecture à droite
                android.widget.LinearLayout topRow = new android.widget.LinearLayout(getContext());
                topRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                topRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

                // Conteneur logo avec une bordure teal subtile
                android.widget.FrameLayout artworkContainer = new android.widget.FrameLayout(getContext());
                android.graphics.drawable.GradientDrawable ringBg = new android.graphics.drawable.GradientDrawable();
                ringBg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
                ringBg.setColor(android.graphics.Color.parseColor("#1A1A1A"));
                ringBg.setStroke(dp(2), android.graphics.Color.parseColor("#14B8A6"));
                artworkContainer.setBackground(ringBg);
                // A 64dp ring holds a 52dp image, leaving a 6dp band on each side where the ring
                // background and stroke show.
                android.widget.LinearLayout.LayoutParams aCParams = new android.widget.LinearLayout.LayoutParams(dp(64), dp(64));
                aCParams.setMargins(0, 0, dp(14), 0);
                artworkContainer.setLayoutParams(aCParams);

                artworkView = new android.widget.ImageView(getContext());
                // Logo de l'app
                try {
                    artworkView.setImageResource(R.mipmap.ic_launcher);
                } catch (Exception ignored) {}
                artworkView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                android.widget.FrameLayout.LayoutParams aVParams = new android.widget.FrameLayout.LayoutParams(dp(52), dp(52));
                aVParams.gravity = android.view.Gravity.CENTER;
                artworkView.setLayoutParams(aVParams);
                // The 26dp radius is half the 52dp image size, and setClipToOutline on the next
                // line applies the outline as the clip.
                artworkView.setOutlineProvider(new RoundOutlineProvider(this, dp(26), 1));
                artworkView.setClipToOutline(true);
                artworkContainer.addView(artworkView);

                // Animation de rotation infinie (4s/tour)
                rotateAnimator = android.animation.ObjectAnimator.ofFloat(artworkView, "rotation", 0f, 360f);
                rotateAnimator.setDuration(4000);
                rotateAnimator.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
                rotateAnimator.setInterpolator(new android.view.animation.LinearInterpolator());

                // Colonne texte (titre qui scrolle en cas de débordement)
                android.widget.LinearLayout textCol = new android.widget.LinearLayout(getContext());
                textCol.setOrientation(android.widget.LinearLayout.VERTICAL);
                // Zero width with weight 1 makes the text column take whatever space the artwork
                // and play button leave over.
                textCol.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                ));

                titleView = new TextView(getContext());
                titleView.setText("—");
                titleView.setTextSize(14);
                titleView.setTypeface(null, android.graphics.Typeface.BOLD);
                titleView.setTextColor(android.graphics.Color.WHITE);
                titleView.setSingleLine(true);
                // A marquee only scrolls while the view is selected, hence setSelected(true), and
                // a repeat limit of -1 makes it scroll endlessly.
                titleView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
                titleView.setMarqueeRepeatLimit(-1);
                titleView.setSelected(true); // Active le scroll horizontal
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
                textCol.addView(titleView);

                // Mini temps écoulé sous le titre
                elapsedView = new TextView(getContext());
                elapsedView.setTextSize(11);
                elapsedView.setTextColor(android.graphics.Color.parseColor("#94A3B8"));
                android.widget.LinearLayout.LayoutParams elTp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                elTp.topMargin = dp(3);
                elapsedView.setLayoutParams(elTp);
                textCol.addView(elapsedView);

                topRow.addView(artworkContainer);
                topRow.addView(textCol);

                // Bouton rond de lecture
                fabPlayButton = new TextView(getContext());
                fabPlayButton.setText("🎧");
                fabPlayButton.setTextSize(18);
                fabPlayButton.setGravity(android.view.Gravity.CENTER);
                fabPlayButton.setClickable(true);
                fabPlayButton.setFocusable(true);
                android.widget.LinearLayout.LayoutParams fabP = new android.widget.LinearLayout.LayoutParams(dp(44), dp(44));
                fabPlayButton.setLayoutParams(fabP);
                // Colours the button from isPlaying; it must run after fabPlayButton is assigned,
                // because updateFabBackground returns early while the field is null.
                updateFabBackground();
                fabPlayButton.setOnClickListener(new PlayerControlListener(this, 1));
                topRow.addView(fabPlayButton);

                miniPlayerLayout.addView(topRow);

                // Seekbar
                seekBar = new android.widget.SeekBar(getContext());
                // The seek range is fixed at 0 to 1000 whatever the track duration.
                seekBar.setMax(1000);
                seekBar.setProgressTintList(android.content.res.ColorStateList.valueOf(
                        android.graphics.Color.parseColor("#14B8A6")));
                seekBar.setThumbTintList(android.content.res.ColorStateList.valueOf(
                        android.graphics.Color.parseColor("#14B8A6")));
                android.widget.LinearLayout.LayoutParams sbParams = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                );
                sbParams.topMargin = dp(10);
                seekBar.setLayoutParams(sbParams);
                seekBar.setOnSeekBarChangeListener(new VoiceSeekListener(this));
                miniPlayerLayout.addView(seekBar);

                // Temps écoulé / temps restant (sous la seekbar)
                android.widget.LinearLayout timeRow = new android.widget.LinearLayout(getContext());
                timeRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                timeRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
                android.widget.LinearLayout.LayoutParams tLp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                tLp.topMargin = dp(2);
                timeRow.setLayoutParams(tLp);

                elapsedView = new TextView(getContext());
                elapsedView.setTextSize(10);
                elapsedView.setTextColor(android.graphics.Color.parseColor("#94A3B8"));
                elapsedView.setText("0:00");
                elapsedView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                remainingView = new TextView(getContext());
                remainingView.setTextSize(10);
                remainingView.setTextColor(android.graphics.Color.parseColor("#94A3B8"));
                // Starts with the Unicode minus sign rather than an ASCII hyphen.
                remainingView.setText("\u22120:00");
                remainingView.setGravity(android.view.Gravity.END);
                remainingView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                timeRow.addView(elapsedView);
                timeRow.addView(remainingView);
                miniPlayerLayout.addView(timeRow);

                // Boutons du bas (centrés)
                android.widget.LinearLayout bottomRow = new android.widget.LinearLayout(getContext());
                bottomRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                bottomRow.setGravity(android.view.Gravity.CENTER);
                android.widget.LinearLayout.LayoutParams bottomLp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                );
                bottomLp.topMargin = dp(8);
                bottomRow.setLayoutParams(bottomLp);

                TextView prevButton = createControlButton(getContext(), "◀◀");
                playPauseButton = createControlButton(getContext(), "");
                // Still built and wired to code 3, but hidden because the round button in the top
                // row takes its place.
                ViewUtils.setVisible(playPauseButton, false); // remplacé par le bouton rond
                playPauseButton.setTextColor(android.graphics.Color.parseColor("#14B8A6"));
                playPauseButton.setTextSize(26);
                TextView nextButton = createControlButton(getContext(), "▶▶");

                prevButton.setOnClickListener(new PlayerControlListener(this, 2));
                playPauseButton.setOnClickListener(new PlayerControlListener(this, 3));
                nextButton.setOnClickListener(new PlayerControlListener(this, 4));

                // Play/Stop plus grand
                android.widget.LinearLayout.LayoutParams pPParams =
                        new android.widget.LinearLayout.LayoutParams(dp(56), dp(56));
                pPParams.setMargins(dp(24), 0, dp(24), 0);
                // Replaces the 48dp params set by createControlButton with a 56dp square and wider
                // 24dp side margins.
                playPauseButton.setLayoutParams(pPParams);

                bottomRow.addView(prevButton);
                bottomRow.addView(playPauseButton);
                bottomRow.addView(nextButton);
                miniPlayerLayout.addView(bottomRow);

                // Ligne de volume média (bas du mini-lecteur, sous les boutons de lecture)
                android.widget.LinearLayout volRow = new android.widget.LinearLayout(getContext());
                volRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                volRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
                android.widget.LinearLayout.LayoutParams volRowLp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                );
                volRowLp.topMargin = dp(10);
                volRow.setLayoutParams(volRowLp);

                TextView volIconLeft = new TextView(getContext());
                volIconLeft.setText("🔇");
                volIconLeft.setTextSize(14);

                android.widget.SeekBar volSeek = new android.widget.SeekBar(getContext());
                // The bar tracks STREAM_MUSIC directly; without an AudioManager it falls back to a
                // range of 15 and a starting position of 10.
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int maxVol = (am != null) ? am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
                int curVol = (am != null) ? am.getStreamVolume(AudioManager.STREAM_MUSIC) : 10;
                volSeek.setMax(maxVol);
                volSeek.setProgress(curVol);
                volSeek.setProgressTintList(android.content.res.ColorStateList.valueOf(
                        android.graphics.Color.parseColor("#94A3B8")));
                volSeek.setThumbTintList(android.content.res.ColorStateList.valueOf(
                        android.graphics.Color.WHITE));
                volSeek.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                // The same AudioManager, possibly null, is handed to the listener that applies
                // volume changes.
                volSeek.setOnSeekBarChangeListener(new SeekBarListener(this, 2, am));

                TextView volIconRight = new TextView(getContext());
                volIconRight.setText("🔊");
                volIconRight.setTextSize(14);

                // Padding pour plus de surface tap (accessibilité)
                volIconLeft.setPadding(dp(6), dp(6), dp(6), dp(6));
                volIconRight.setPadding(dp(6), dp(6), dp(6), dp(6));

                // The mute-side icon and the max-side icon each get the AudioManager and the
                // volume bar, so they can change the volume and move the bar together.
                volIconLeft.setOnClickListener(new ActionClickListener(am, 5, volSeek));
                volIconRight.setOnClickListener(new ClickActionListener(am, maxVol, volSeek, 1));

                volRow.addView(volIconLeft);
                android.widget.LinearLayout.LayoutParams vsLp = new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                vsLp.setMargins(dp(8), 0, dp(8), 0);
                // Replaces the params set a few lines earlier so that the 8dp side margins apply
                // around the bar.
                volSeek.setLayoutParams(vsLp);
                volRow.addView(volSeek);
                volRow.addView(volIconRight);
                miniPlayerLayout.addView(volRow);

                decor.addView(miniPlayerLayout);
            }
        }

        // Bouton "‹ Retour" flottant en haut à gauche (écran isolé uniquement)
        if (view instanceof ViewGroup
                && getActivity() instanceof IsolatedActivity
                && getContext() != null) {
            Context ctx = getContext();
            android.widget.LinearLayout backBtn = new android.widget.LinearLayout(ctx);
            backBtn.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            backBtn.setGravity(android.view.Gravity.CENTER_VERTICAL);
            backBtn.setPadding(dp(10), dp(8), dp(14), dp(8));
            backBtn.setClickable(true);
            backBtn.setFocusable(true);
            // Code 0 on PlayerControlListener handles the back tap.
            backBtn.setOnClickListener(new PlayerControlListener(this, 0));

            android.graphics.drawable.GradientDrawable bgPill = new android.graphics.drawable.GradientDrawable();
            bgPill.setColor(android.graphics.Color.parseColor("#D00F172A"));
            bgPill.setStroke(dp(1), android.graphics.Color.parseColor("#6614B8A6"));
            bgPill.setCornerRadius(dp(20));
            backBtn.setBackground(bgPill);

            // Chevron ‹ (Unicode simple, pas de dépendance à un asset drawable)
            TextView chev = new TextView(ctx);
            chev.setText("‹");
            chev.setTextSize(22);
            chev.setTypeface(null, android.graphics.Typeface.BOLD);
            chev.setTextColor(android.graphics.Color.parseColor("#14B8A6"));
            chev.setPadding(0, 0, dp(3), dp(1));
            backBtn.addView(chev);

            TextView btnTxt = new TextView(ctx);
            btnTxt.setText(Strings.get("Retour"));
            btnTxt.setTextSize(13);
            btnTxt.setTypeface(null, android.graphics.Typeface.BOLD);
            btnTxt.setTextColor(android.graphics.Color.parseColor("#14B8A6"));
            backBtn.addView(btnTxt);

            android.widget.FrameLayout.LayoutParams bp =
                    new android.widget.FrameLayout.LayoutParams(
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                    );
            bp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            bp.setMargins(dp(12), dp(14), 0, 0);
            backBtn.setLayoutParams(bp);
            // An elevation of 40dp, above the mini player's 16dp, keeps the back button drawn over
            // the other overlays.
            backBtn.setElevation(dp(40));
            decor.addView(backBtn);

            // Ajuster le padding haut de la liste pour que le premier item ne
            // soit pas masqué sous le bouton flottant
            backBtn.post(new UiTask(this, 5, backBtn));
            if (recyclerView != null) {
                recyclerView.setPadding(
                        recyclerView.getPaddingLeft(),
                        dp(56),
                        recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom()
                );
            }
        }

        // Chargement de la liste
        loadFiles();
    }

    /**
     * Returns at once when the fragment is detached; otherwise it shows the spinner, hides the
     * empty-state text and hands the actual load to SwitchRunnable with code 3.
     */
    public final void loadFiles() {
        if (getContext() == null) return;

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // On masque l'état vide pendant le chargement
        fileListController.setEmpty(false);

        // A new single-thread executor is created on each call, so a refresh started while a load
        // is still running runs in parallel with it; shutdown lets the queued task finish and then
        // ends the thread.
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(new SwitchRunnable(3, this));
        loader.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Context ctx2 = getContext();
        // Compares the mode the view was built with against the current setting.
        if (ctx2 != null && isCompactLayout != FileFilters.isCompact(ctx2)) {
            if (getView() != null) {
                // Le mode compact a changé : on reconstruit la vue du fragment
                androidx.fragment.app.FragmentManager fm = getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.detach(this);
                ft.attach(this);
                ft.commitAllowingStateLoss();
                // Returning skips the mini player check for this pass, while the view is being
                // replaced.
                return;
            }
        }
        maybeShowMiniPlayer();
    }

    @Override
    public final void onStop() {
        // When isPlaying is true, playback is left running through onStop.
        super.onStop();
        // Ne pas arrêter la lecture si elle a été lancée via le service
        if (isPlaying) return;
        try {
            // Only pauses; the player is kept so playback can resume, and any exception from
            // calling isPlaying on a player in a bad state is swallowed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (playPauseButton != null) ViewUtils.setVisible(playPauseButton, false);
                // Refreshes every row so the adapter can redraw the playing state.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisibleToUser = visible;
        // Hiding the tab clears miniPlayerShown, so the next time it becomes visible the external
        // player can open again.
        if (!visible) {
            // L'utilisateur quitte l'onglet : le lecteur pourra être rouvert au prochain retour.
            miniPlayerShown = false;
        } else {
            maybeShowMiniPlayer();
        }
    }

    /**
     * Opens the external player only when every check passes: compact layout, visible tab, not
     * already opened this visit, attached, resumed, and no player or player page already held in
     * MediaPlayback.
     */
    public final void maybeShowMiniPlayer() {
        if (!isCompactLayout || !isVisibleToUser) return;
        if (miniPlayerShown) return;
        if (!isAdded()) return;
        if (!isResumed()) return;
        if (!getUserVisibleHint()) return;
        // If MediaPlayback already holds a player or a player page, no second player is opened.
        boolean playerAlive = (MediaPlayback.player != null
                || MediaPlayback.dialog != null);
        if (playerAlive) return; // un lecteur est déjà actif
        showMiniPlayer();
    }

    /**
     * Sets miniPlayerShown before launching, so further calls from onResume or setUserVisibleHint
     * return early.
     */
    public final void showMiniPlayer() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        miniPlayerShown = true;
        androidx.fragment.app.FragmentActivity act = getActivity();
        // progressTracker is only replaced inside IsolatedActivity; elsewhere MediaPlayback keeps
        // whatever value it already had.
        if (act instanceof IsolatedActivity) {
            // Only IsolatedActivity gets a fresh ProgressTracker; in other activities
            // MediaPlayback keeps the tracker it already had.
            MediaPlayback.progressTracker = new ProgressTracker(act, 1);
        }
        // Passes a copy of audioFiles, so later changes to the list do not reach the running task,
        // and runs it on the calling thread.
        new app.callbacks.VoiceTask(act, 5, new ArrayList<>(audioFiles)).run();
    }

    /**
     * Wraps only one step past either end: with 3 files, -1 and -5 both become 2, while 3 and 7
     * both become DEFAULT_INDEX, i.e. 0.
     */
    public final void playAt(int index) {
        if (audioFiles.isEmpty()) return;

        int i = index;
        if (i < 0) i = audioFiles.size() - 1;
        if (i >= audioFiles.size()) i = DEFAULT_INDEX;

        // Releasing first frees the previous player, its ticks and its audio focus before the new
        // one is created; releasePlayer also resets currentIndex, so the index is assigned only
        // after it.
        releasePlayer();
        currentIndex = i;
        if (adapter != null) adapter.notifyDataSetChanged();
        File file = audioFiles.get(i);

        // Fichier absent ou vide : on le retire de la liste sans crash
        if (!file.isFile() || file.length() == 0) {
            audioFiles.remove(file);
            currentIndex = -1;
            if (adapter != null) adapter.notifyDataSetChanged();
            fileListController.setEmpty(audioFiles.isEmpty());
            if (getContext() != null) {
                ToastHelper.show("Ce vocal n'est plus disponible.", getContext(), 0);
            }
            return;
        }

        final Context ctx = getContext();

        // Focus audio
        if (ctx != null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Requests lasting focus on STREAM_MUSIC with the shared listener; releasePlayer
                // abandons the same listener.
                am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // Preparation is asynchronous, so playback starts in VoicePreparedListener, which
            // receives the player, the file and the resolved index.
            mediaPlayer.setOnPreparedListener(new VoicePreparedListener(this, mediaPlayer, file, i));
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0, mediaPlayer));
            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this, mediaPlayer));
            // Any failure in setDataSource or prepareAsync lands in the catch below.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            // MediaPlayer init fail (DataSource invalide, IO erreur) : log rapport + toast
            BugReporter.report("audio.play", e);
            // Releasing here also gives back the audio focus requested above, so a failed start
            // does not keep it.
            releasePlayer();
            if (getContext() != null) {
                ToastHelper.show(
                        "Ce vocal ne peut pas être lu pour le moment. Essayez-en un autre.",
                        getContext(), 0);
            }
        }
    }

    /**
     * Removes any tick already posted before posting a new one at once, so only one PeriodicUiTick
     * loop runs at a time.
     */
    public final void scheduleProgressUpdate() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        progressRunnable = new app.tasks.PeriodicUiTick(16, this);
        handler.post(progressRunnable);
    }

    public final void releasePlayer() {
        // Ticks are removed first, so no pending tick runs after the player below is released.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            try {
                // Errors from release are ignored and the field is still set to null.
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        if (rotateAnimator != null) {
            // Cancelling stops the artwork rotation wherever it currently is.
            rotateAnimator.cancel();
        }
        Context ctx = getContext();
        if (ctx != null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }
        }
        // Always ends with no current track, even when there was no player.
        currentIndex = -1;
    }

    /**
     * Crée un bouton circulaire de contrôle média avec fond cliquable.
     */
    public final TextView createControlButton(Context ctx, String text) {
        TextView btn = new TextView(ctx);
        btn.setText(text);
        btn.setTextSize(20);
        btn.setTextColor(android.graphics.Color.WHITE);
        btn.setGravity(android.view.Gravity.CENTER);
        btn.setClickable(true);
        btn.setFocusable(true);

        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        bg.setColor(android.graphics.Color.parseColor("#22FFFFFF"));
        btn.setBackground(bg);

        // 48dp square with 8dp side margins; callers may replace these params, as the play button
        // does.
        android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(dp(48), dp(48));
        p.setMargins(dp(8), 0, dp(8), 0);
        btn.setLayoutParams(p);
        return btn;
    }

    /**
     * Must be called again whenever isPlaying changes, because the colour is read only at call
     * time; stopPlayback does so.
     */
    public final void updateFabBackground() {
        if (fabPlayButton == null) return;
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        bg.setColor(android.graphics.Color.parseColor(isPlaying ? "#14B8A6" : "#22FFFFFF"));
        fabPlayButton.setBackground(bg);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags lets a rebuilt view show the mini player again.
        isVisibleToUser = false;
        miniPlayerShown = false;
        // Si la lecture a été lancée par l'utilisateur, on la stoppe à la fermeture de la vue.
        if (isPlaying) {
            // Playback is stopped only if isPlaying was set; releasePlayer then runs in every
            // case.
            stopPlayback(true);
        }
        releasePlayer();
    }

    /**
     * Clears isPlaying and VocalPlaybackService.activeSession every time, while stopping the
     * service only when refreshList is true and a Context exists.
     */
    public final void stopPlayback(boolean refreshList) {
        isPlaying = false;
        updateFabBackground();
        VocalPlaybackService.activeSession = null;
        Context ctx = getContext();
        if (refreshList && ctx != null) {
            // Arrête aussi le service de lecture vocale
            Context app = ctx.getApplicationContext();
            try { app.stopService(new Intent(app, VocalPlaybackService.class)); } catch (Exception ignored) {}
        }
    }
}
