package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

import app.main.MediaEntry;

/**
 * Check-box listeners chosen by kind: 1 is the "don't show again" box of the empty-folder tips, 2 a
 * row of the clean-up list (the entry is cleaned only while its box is checked).
 */
public final class ListenerAdapter implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 1:
                ((Activity) target).getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
                        .edit().putBoolean("hide_empty_tips", checked).apply();
                break;
            default:
                ((MediaEntry) target).enabled = checked;
                break;
        }
    }
}
