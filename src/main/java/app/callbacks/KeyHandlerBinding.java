/*
 * Holds a key-event callback with an integer code as an InputHandler and adds no behaviour of its
 * own.
 */
package app.callbacks;

import android.view.KeyEvent;

import app.input.InputHandler;

public final class KeyHandlerBinding implements InputHandler {
    public final int code;
    public final KeyEvent.Callback callback;

    public KeyHandlerBinding(final KeyEvent.Callback keyCallback, final int code) {
        this.code = code;
        this.callback = keyCallback;
    }
}
