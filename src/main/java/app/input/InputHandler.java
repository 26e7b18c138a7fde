package app.input;

/** Marker for a key-event binding. */
public interface InputHandler {
}
