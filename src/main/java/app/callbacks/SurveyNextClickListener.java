/*
 * Handles the next and send button of the survey sheet. Each tap first runs onDone, then checks
 * the answer to the current question. On earlier steps it moves the shared index forward and runs
 * nextSteps[0] to redraw. On the last step it closes the sheet, requires a network connection,
 * builds a text summary and starts a SettingsActionTask in mode 2 on a new thread.
 */
package app.callbacks;

import android.view.View;

import app.main.AccessManager;
import app.main.Strings;
import app.ui.SheetDialog;
import app.util.AppUtils;
import com.belvifen.mifistatut.SettingsActivity;

public final class SurveyNextClickListener implements View.OnClickListener {
    private final SettingsActivity  activity;
    private final Runnable     onDone;
    private final int[]    stepIndex;
    private final ComplaintField[] questions;
    private final String[] answers;
    private final int stepCount;
    private final Runnable[] nextSteps;
    private final SheetDialog dialog;
    private final String surveyId, surveyTitle;

    public SurveyNextClickListener(SettingsActivity activity, SettingsActionTask onDone,
                             int[] stepIndex, ComplaintField[] questions, String[] answers,
                             int stepCount, Runnable[] nextSteps,
                             SheetDialog dialog, String surveyId, String surveyTitle) {
        this.activity = activity; this.onDone = onDone;
        this.stepIndex = stepIndex; this.questions = questions;
        this.answers = answers; this.stepCount = stepCount;
        this.nextSteps = nextSteps; this.dialog = dialog;
        this.surveyId = surveyId; this.surveyTitle = surveyTitle;
    }

    @Override public void onClick(View v) {
        // onDone runs on every tap, before validation, so it runs even when the checks below
        // reject the answer.
        onDone.run();
        int idx = stepIndex[0]; ComplaintField q = questions[idx];

        // CHOICE needs a non-null answer, while TEXT and TEXTAREA need a non-empty one unless the
        // label contains "optionnel". Any other type passes without a check.
        if ("CHOICE".equals(q.type) && answers[idx] == null) { activity.showToast(Strings.localize("Choisissez une option")); return; }
        if ("TEXT".equals(q.type) || "TEXTAREA".equals(q.type)) {
            if ((answers[idx] == null || answers[idx].isEmpty()) && !q.label.contains("optionnel")) { activity.showToast(Strings.localize("Veuillez répondre à cette question")); return; }
        }

        // With a stepCount of 4, index 2 moves to 3 and redraws, while index 3 goes on to submit.
        if (stepIndex[0] < stepCount - 1) {
            stepIndex[0]++;
            nextSteps[0].run();
        } else {
            // The sheet is closed before the network check, so without a connection the user only
            // sees the toast.
            dialog.dismiss();
            if (!app.utils.AppUtils.isNetworkAvailable(activity)) { activity.showToast(Strings.localize("Connexion requise pour envoyer.")); return; }
            String deviceId = AccessManager.getOrCreateAnonId(activity);
            // The summary starts with "=== title ===" and adds each non-empty answer as its label,
            // an arrow line and a blank line. Skipped questions are left out, and trim drops the
            // trailing newlines.
            StringBuilder sb = new StringBuilder("=== ").append(surveyTitle).append(" ===\n");
            for (int i = 0; i < questions.length; i++) {
                if (answers[i] != null && !answers[i].isEmpty()) sb.append(questions[i].label).append("\n→ ").append(answers[i]).append("\n\n");
            }
            final String finalIdSondage = surveyId;
            final String finalAnswers = sb.toString().trim();
            final ComplaintField[] finalQuestions = questions;
            final String[] finalAnswersArray = answers;
            final String finalDeviceId = deviceId;
            // Sending happens on a new thread, off the UI thread, and the task receives both the
            // raw arrays and the built summary.
            new Thread(new SettingsActionTask(activity, finalQuestions, finalAnswersArray, finalDeviceId, finalIdSondage, finalAnswers, 2)).start();
         }
     }
}
