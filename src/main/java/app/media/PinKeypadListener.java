/*
 * Handles one key press on a PIN keypad: digits append to a shared input buffer capped at four
 * characters, backspace removes the last one, and submit either sets a new PIN or checks an
 * existing one. State lives in the passed-in StringBuilder and one-element array rather than in
 * the listener, so it persists between clicks and across any listeners built with the same
 * objects. Setting a PIN takes two matching entries, the first held in the array slot. Checking a
 * PIN first honours any lockout time, then unlocks the host fragment and loads its files on
 * success.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import app.main.AccessManager;
import app.main.Strings;
import app.main.SubscriptionPrefs;
import app.tasks.UiTask;

/**
 * Un clic sur une touche du clavier PIN (chiffre, effacer ou valider).
 */
public final class PinKeypadListener implements View.OnClickListener {
    public final HiddenFilesFragment host;
    public final boolean backspace;
    public final StringBuilder pinInput;
    public final boolean submit;
    public final boolean settingNewPin;
    public final String[] pinHolder;
    public final TextView statusText;
    public final Dialog dialog;
    public final Context context;
    public final TextView[] shakeViews;
    public final String digit;
    public final Runnable afterInput;

    public PinKeypadListener(HiddenFilesFragment host, boolean backspace, StringBuilder pinInput, boolean submit, boolean settingNewPin, String[] pinHolder, TextView statusText, Dialog dialog,
            Context context, TextView[] shakeViews, String digit, UiTask afterInput) {
        this.host = host;
        this.backspace = backspace;
        this.pinInput = pinInput;
        this.submit = submit;
        this.settingNewPin = settingNewPin;
        this.pinHolder = pinHolder;
        this.statusText = statusText;
        this.dialog = dialog;
        this.context = context;
        this.shakeViews = shakeViews;
        this.digit = digit;
        this.afterInput = afterInput;
    }

    @Override
    public final void onClick(View v) {
        HiddenFilesFragment host = this.host;
        boolean backspace = this.backspace;
        StringBuilder input = this.pinInput;
        if (backspace) {
            if (input.length() > 0)
                input.deleteCharAt(input.length() - 1);
        } else if (submit) {
            // Submitting fewer than four digits does nothing, and the early return also skips the
            // afterInput callback.
            if (input.length() < 4)
                return;
            String pin = input.toString();
            boolean settingNew = settingNewPin;
            TextView status = statusText;
            Dialog dialog = this.dialog;
            Context context = this.context;
            if (settingNew) {
                String[] pinHolder = this.pinHolder;
                String storedPin = pinHolder[0];
                // An empty slot means this is the first entry, so it is stored and the buffer
                // cleared for the confirmation entry.
                if (storedPin == null) {
                    // Première saisie : on attend la confirmation
                    pinHolder[0] = pin;
                    input.setLength(0);
                    status.setText(Strings.localize("Confirmez votre code PIN"));
                    status.setTextColor(Color.parseColor("#14B8A6"));
                } else if (pin.equals(storedPin)) {
                    if (host.getContext() != null) {
                        AccessManager.savePin(host.getContext(), pin);
                    }
                    dialog.dismiss();
                    Toast.makeText(context, Strings.localize("\u2705 Code PIN défini !"), 0).show();
                    // The old lock layout is detached from its parent before a new one is built
                    // and added to the fragment's root view, so only one lock layout is attached.
                    View oldLayout = host.lockLayout;
                    if (oldLayout != null && oldLayout.getParent() instanceof ViewGroup) {
                        ((ViewGroup) host.lockLayout.getParent()).removeView(host.lockLayout);
                    }
                    host.lockLayout = host.createLockLayout(context);
                    if (host.requireView() instanceof ViewGroup) {
                        ((ViewGroup) host.requireView()).addView(host.lockLayout);
                    }
                    host.setLockedState(true);
                } else {
                    // On a mismatch the slot is cleared as well as the buffer, so the user
                    // restarts from the first entry rather than retrying only the confirmation.
                    pinHolder[0] = null;
                    input.setLength(0);
                    status.setText(Strings.localize("Codes différents — réessayez"));
                    status.setTextColor(Color.parseColor("#EF4444"));
                }
            } else {
                long remaining = AccessManager.getPinLockRemaining(context);
                if (remaining > 0L) {
                    input.setLength(0);
                    // Arrondi à la seconde supérieure
                    long secondsLeft = (remaining + 999L) / 1000L;
                    StringBuilder message = new StringBuilder().append(Strings.localize("Pour votre sécurité, réessayez dans "));
                    StringBuilder unit;
                    String unitSuffix;
                    if (secondsLeft >= 60L) {
                        unit = new StringBuilder();
                        unit.append(secondsLeft / 60L);
                        unitSuffix = " min";
                    } else {
                        unit = new StringBuilder();
                        unit.append(secondsLeft);
                        unitSuffix = " s";
                    }
                    status.setText(message.append(unit.append(unitSuffix).toString()).toString());
                    status.setTextColor(Color.parseColor("#EF4444"));
                } else if ((host.getContext() != null && AccessManager.checkPin(host.getContext(), pin) ? 1 : 0) != 0) {
                    host.needsAuth = true;
                    dialog.dismiss();
                    host.setLockedState(false);
                    host.loadFiles();
                } else {
                    input.setLength(0);
                    // Lock time is read again after the failed check, so a lock in effect now
                    // shows the wait message instead of a count. Otherwise the count is 5 minus
                    // the stored fail count modulo 5; for example, 7 fails gives 5 - 2 = 3.
                    status.setText(AccessManager.getPinLockRemaining(context) > 0L
                            ? Strings.localize("Trop d'essais : patientez un instant")
                            : Strings.localize("Code incorrect — ") + (5 - (SubscriptionPrefs.getPrefs(context).getInt("hidden_pin_fails", 0) % 5)) + Strings.localize(" essai(s) restant(s)"));
                    status.setTextColor(Color.parseColor("#EF4444"));
                    for (TextView shakeView : shakeViews) {
                        // Each view is moved 8 px over 50 ms, and a ShakeAnimation given that view
                        // and 0 runs when that move ends.
                        shakeView.animate().translationX(8.0F).setDuration(50L).withEndAction(new ShakeAnimation(shakeView, 0)).start();
                    }
                }
            }
        } else if (input.length() < 4) {
            input.append(digit);
        }
        // This runs after every path except a too-short submit, so the caller can refresh its
        // display of the buffer.
        afterInput.run();
    }
}
