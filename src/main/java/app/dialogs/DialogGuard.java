package app.dialogs;

/** Set while a one-at-a-time dialog is on screen; DismissAction(0) clears it when it closes. */
public final class DialogGuard {
    public static boolean showing;

    private DialogGuard() {
    }
}
