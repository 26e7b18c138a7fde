/*
 * Builds a vertical form in code for choosing up to two videos, an output quality, a transition
 * and a logo option, and keeps the picked videos as copies in the app cache. Each of the three
 * buttons gets a VideoMergeClickListener holding this activity and an index: 0 and 1 for the two
 * pickers, 2 for the start button. When a result comes back, onActivityResult copies the returned
 * content into a fixed cache file. It then stores the file's absolute path in videoAPath or
 * videoBPath and updates the matching status line.
 */
package com.belvifen.mifistatut;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.callbacks.VideoMergeClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

import java.io.File;

public class VideoMergeActivity extends AppCompatActivity {
    public static final int DEFAULT_POSITION = 0;

    /**
     * Both paths stay null until a copy succeeds. A later failed copy for the same request code
     * sets the path back to null, while a cancelled pick leaves it unchanged.
     */
    public String videoAPath = null; // Chemin de la vidéo A copiée dans le cache
    public String videoBPath = null; // Chemin de la vidéo B copiée dans le cache

    /**
     * Both status lines are created in onCreate and rewritten in onActivityResult, in red on
     * failure and in green on success.
     */
    public TextView videoAStatus, videoBStatus;
    public android.widget.RadioGroup qualityGroup;
    public android.widget.RadioGroup transitionGroup;
    public CheckBox logoCheckBox; // Case à cocher pour le logo

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(Strings.forDisplay("Fusion & Traitement Vid\u00e9o"));

        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        // --- Vidéo A : début de la story ---
        layout.addView(createSectionLabel(Strings.forDisplay("1\ufe0f\u20e3 Vid\u00e9o A (D\u00e9but de la story)")));

        videoAStatus = new TextView(this);
        videoAStatus.setText(Strings.forDisplay("Aucune vid\u00e9o s\u00e9lectionn\u00e9e"));
        layout.addView(videoAStatus);

        Button btnVideoA = createButton(Strings.forDisplay("Choisir la vid\u00e9o 1"), "#1565C0");
        btnVideoA.setOnClickListener(new VideoMergeClickListener(this, 0));
        layout.addView(btnVideoA);

        // --- Vidéo B : fin de la story ---
        layout.addView(createSectionLabel(Strings.forDisplay("2\ufe0f\u20e3 Vid\u00e9o B (Fin de la story)")));

        videoBStatus = new TextView(this);
        videoBStatus.setText(Strings.forDisplay("Aucune vid\u00e9o s\u00e9lectionn\u00e9e (Optionnel)"));
        layout.addView(videoBStatus);

        Button btnVideoB = createButton(Strings.forDisplay("Choisir la vid\u00e9o 2"), "#1565C0");
        btnVideoB.setOnClickListener(new VideoMergeClickListener(this, 1));
        layout.addView(btnVideoB);

        // --- Qualité de sortie ---
        layout.addView(createSectionLabel(Strings.forDisplay("\u2699\ufe0f Qualit\u00e9 de sortie")));
        qualityGroup = new android.widget.RadioGroup(this);
        qualityGroup.setOrientation(android.widget.RadioGroup.VERTICAL);
        
        android.widget.RadioButton rbLow = new android.widget.RadioButton(this);
        rbLow.setText(Strings.forDisplay("Basse Qualit\u00e9 (Id\u00e9al WhatsApp, Rapide, ~480p)"));
        // The ids 0 to 3 are set by hand, so the checked id of qualityGroup is 0 for low, 1 for
        // medium, 2 for high and 3 for audio only. Low starts checked.
        rbLow.setId(0); rbLow.setChecked(true);
        qualityGroup.addView(rbLow);

        android.widget.RadioButton rbMedium = new android.widget.RadioButton(this);
        rbMedium.setText(Strings.forDisplay("Moyenne Qualit\u00e9 (\u00c9quilibr\u00e9, ~720p)"));
        rbMedium.setId(1);
        qualityGroup.addView(rbMedium);

        android.widget.RadioButton rbHigh = new android.widget.RadioButton(this);
        rbHigh.setText(Strings.forDisplay("Haute Qualit\u00e9 (Lourd, Original)"));
        rbHigh.setId(2);
        qualityGroup.addView(rbHigh);

        android.widget.RadioButton rbAudio = new android.widget.RadioButton(this);
        rbAudio.setText(Strings.forDisplay("Convertir en Audio Seulement (Format M4A/MP3)"));
        rbAudio.setId(3);
        qualityGroup.addView(rbAudio);
        
        layout.addView(qualityGroup);

        // --- Options de Transition ---
        layout.addView(createSectionLabel(Strings.forDisplay("\u2728 Effet de Transition")));
        transitionGroup = new android.widget.RadioGroup(this);
        transitionGroup.setOrientation(android.widget.RadioGroup.VERTICAL);
        
        android.widget.RadioButton rbNoTrans = new android.widget.RadioButton(this);
        rbNoTrans.setText(Strings.forDisplay("Aucune (Coupure nette)"));
        // These ids 0 and 1 repeat those of qualityGroup and are told apart only by which group is
        // queried. The "none" option starts checked.
        rbNoTrans.setId(0); rbNoTrans.setChecked(true);
        transitionGroup.addView(rbNoTrans);

        android.widget.RadioButton rbGlow = new android.widget.RadioButton(this);
        rbGlow.setText(Strings.forDisplay("Lueur (Flash lumineux cin\u00e9matique)"));
        rbGlow.setId(1);
        transitionGroup.addView(rbGlow);
        
        layout.addView(transitionGroup);

        // --- Options Visuelles ---
        layout.addView(createSectionLabel(Strings.forDisplay("\ud83c\udfa8 Options visuelles")));
        logoCheckBox = new CheckBox(this);
        logoCheckBox.setText(Strings.forDisplay("Incruster le logo MifiStatut par d\u00e9faut"));
        // The logo option starts checked, so the logo is on unless the user unticks it.
        logoCheckBox.setChecked(true);
        layout.addView(logoCheckBox);

        // --- Bouton Lancer ---
        Button btnMerge = createButton(Strings.forDisplay("\ud83d\ude80 Lancer la Cr\u00e9ation"), "#0D47A1");
        // createButton sets no layout params, so only the start button gets full width and a 24dp
        // top margin.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(24);
        btnMerge.setLayoutParams(params);
        btnMerge.setOnClickListener(new VideoMergeClickListener(this, 2));
        layout.addView(btnMerge);

        setContentView(layout);
    }

    /**
     * Section heading in 16sp bold text, with 16dp above and 4dp below, which sets each group
     * apart from the one before it.
     */
    public final TextView createSectionLabel(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);
        tv.setPadding(0, dpToPx(16), 0, dpToPx(4));
        return tv;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; callers here
     * pass #RRGGBB values. 0xFFFFFFFF is opaque white text.
     */
    public final Button createButton(String text, String color) {
        Button btn = new Button(this);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setTextColor(0xFFFFFFFF);
        btn.setBackgroundColor(Color.parseColor(color));
        return btn;
    }

    /**
     * Multiplies by the screen density and truncates toward zero. At density 2.625, 16dp gives
     * 42.0 and so 42 px; at density 0.75, 1dp gives 0.75 and so 0.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, changes nothing, so an earlier selection
        // and its status text stay in place.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            android.net.Uri uri = data.getData();
            // On copie la vidéo dans le cache pour avoir un chemin de fichier direct
            String path = null;
            try {
                // Only 101 maps to video_a.mp4; every other code, 102 included, writes
                // video_b.mp4. Each new pick overwrites the previous copy under the same name.
                String fileName = (requestCode == 101) ? "video_a.mp4" : "video_b.mp4";
                File file = new File(getCacheDir(), fileName);
                // Both streams are closed by try-with-resources even when the copy throws. If
                // openInputStream returns null, is.read throws and the catch below handles it.
                try (java.io.InputStream is = getContentResolver().openInputStream(uri); java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
                    // The content is copied in 1024-byte chunks, and only the count returned by
                    // each read is written, so a short last chunk adds no stray bytes. read
                    // returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) fos.write(buffer, 0, read);
                }
                // Reached only after the whole stream is copied. Any exception skips this line and
                // leaves path null, while a partly written file stays in the cache.
                path = file.getAbsolutePath();
            } catch (Exception ignored) { }

            // A code other than 101 or 102 still writes video_b.mp4 but sets no field and no
            // status.
            if (requestCode == 101) {
                videoAPath = path;
                // A failed copy shows the "no video" text in red, and a success shows the check
                // mark in green (#2E7D32).
                videoAStatus.setText(Strings.forDisplay(path != null ? "\u2705 Vid\u00e9o 1 s\u00e9lectionn\u00e9e" : "Aucune vid\u00e9o s\u00e9lectionn\u00e9e"));
                videoAStatus.setTextColor(path != null ? Color.parseColor("#2E7D32") : Color.RED);
            } else if (requestCode == 102) {
                videoBPath = path;
                videoBStatus.setText(Strings.forDisplay(path != null ? "\u2705 Vid\u00e9o 2 s\u00e9lectionn\u00e9e" : "Aucune vid\u00e9o s\u00e9lectionn\u00e9e (Optionnel)"));
                videoBStatus.setTextColor(path != null ? Color.parseColor("#2E7D32") : Color.RED);
            }
        }
    }
}
