/*
 * Draws the current step of a multi-step survey each time it runs. It reads the step index from
 * stepHolder[0], which click listeners change before running it again. It updates the title and
 * progress bars, hides all three input kinds, and then shows only the one that matches the
 * question type, filled in from answers. It copies the stored answer into answerOut[0] and
 * finishes by adjusting the back button and the label of the next button.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.Strings;
import app.media.DialogClickListener;
import com.belvifen.mifistatut.SettingsActivity;

/**
 * Affiche une question du sondage : titre progression, question,
 * zone de réponse, et boutons Retour/Suivant.
 */
public final class QuestionStepRunnable implements Runnable {
    private final SettingsActivity     activity;
    /**
     * A one-element array, so this runnable and the listeners that move between steps share one
     * mutable index.
     */
    private final int[]         stepHolder;
    private final ComplaintField[] questions;
    private final TextView      titleView;
    private final int           stepCount;
    private final android.view.View[] progressBars;
    private final TextView      questionView;
    private final LinearLayout  choiceContainer;
    private final EditText      textInput;
    private final EditText      textAreaInput;
    private final String[]      answers;
    /**
     * A one-element holder for the answer of the current step, seeded from answers each time a
     * step is drawn.
     */
    private final String[]      answerOut;
    /**
     * A one-element array that lets option listeners redraw or advance the survey after a choice
     * is made.
     */
    private final Runnable[]    onNext;
    private final TextView      backButton;
    private final TextView      nextButton;

    public QuestionStepRunnable(SettingsActivity activity, int[] stepHolder,
                         ComplaintField[] questions, TextView titleView,
                         int stepCount, android.view.View[] progressBars,
                         TextView questionView, LinearLayout choiceContainer,
                         EditText textInput, EditText textAreaInput,
                         String[] answerOut, String[] answers,
                         Runnable[] onNext, TextView backButton, TextView nextButton) {
        this.activity = activity; this.stepHolder = stepHolder;
        this.questions = questions; this.titleView = titleView;
        this.stepCount = stepCount; this.progressBars = progressBars;
        this.questionView = questionView; this.choiceContainer = choiceContainer;
        this.textInput = textInput; this.textAreaInput = textAreaInput;
        this.answers = answers; this.answerOut = answerOut;
        this.onNext = onNext; this.backButton = backButton;
        this.nextButton = nextButton;
    }

    @Override public void run() {
        // The index must be valid for questions and smaller than stepCount; an out-of-range index
        // fails on the next line.
        int idx = stepHolder[0];
        ComplaintField q = questions[idx];

        // For example, idx 2 with a stepCount of 5 shows "Étape 3 / 5".
        titleView.setText(Strings.localize("Étape ") + (idx + 1) + " / " + stepCount);

        // Bars up to and including the current step are teal and the rest are grey; with idx 1,
        // bars 0 and 1 are teal. progressBars needs at least stepCount entries.
        for (int i = 0; i < stepCount; i++) {
            GradientDrawable bar = new GradientDrawable();
            bar.setCornerRadius(activity.dp(2));
            bar.setColor(i <= idx ? Color.parseColor("#14B8A6") : Color.parseColor("#334155"));
            progressBars[i].setBackground(bar);
        }

        questionView.setText(q.label);
        // All three inputs are hidden first, so only the one picked below is visible, whatever the
        // previous step showed.
        choiceContainer.setVisibility(View.GONE);
        textInput.setVisibility(View.GONE);
        textAreaInput.setVisibility(View.GONE);
        answerOut[0] = answers[idx];

        if ("CHOICE".equals(q.type)) {
            choiceContainer.setVisibility(View.VISIBLE);
            // The options are rebuilt on every run so the highlight always matches the answer
            // stored for this step.
            choiceContainer.removeAllViews();
            for (String opt : q.options) {
                TextView optView = new TextView(activity);
                optView.setText(opt);
                optView.setTextSize(13);
                optView.setPadding(activity.dp(14), activity.dp(10), activity.dp(14), activity.dp(10));
                optView.setClickable(true); optView.setFocusable(true);
                // The selected option gets a tinted fill, a 2 dp teal border and accent text; the
                // others get the card fill, a 1 dp border and primary text.
                final boolean sel = opt.equals(answers[idx]);
                GradientDrawable optBg = new GradientDrawable();
                optBg.setCornerRadius(activity.dp(10));
                optBg.setColor(sel ? Color.parseColor("#1A14B8A6") : activity.cardBackground);
                optBg.setStroke(activity.dp(sel ? 2 : 1),
                        sel ? Color.parseColor("#14B8A6") : activity.borderColor);
                optView.setBackground(optBg);
                optView.setTextColor(sel ? SettingsActivity.accentColor : activity.textPrimary);
                LinearLayout.LayoutParams optLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                optLp.bottomMargin = activity.dp(6); optView.setLayoutParams(optLp);
                // Each option's listener receives its own text together with the shared holders,
                // so a tap can record that option for this step.
                optView.setOnClickListener(new DialogClickListener(answerOut, opt, stepHolder, answers,
                        onNext, 2));
                choiceContainer.addView(optView);
            }
        } else if ("TEXT".equals(q.type)) {
            textInput.setVisibility(View.VISIBLE);
            // A stored null answer is shown as an empty field.
            String prev = answers[idx]; textInput.setText(prev != null ? prev : "");
        } else {
            textAreaInput.setVisibility(View.VISIBLE);
            String prev = answers[idx]; textAreaInput.setText(prev != null ? prev : "");
        }

        // INVISIBLE instead of GONE keeps the back button's space on the first step, so the next
        // button does not move.
        backButton.setVisibility(idx == 0 ? View.INVISIBLE : View.VISIBLE);
        boolean isLast = idx == stepCount - 1;
        // On the last step, the next button becomes the send label.
        nextButton.setText(Strings.localize(isLast ? "✓ Envoyer" : "Suivant →"));
    }
}
