/*
 * Callback for a deferred operation with no arguments or result.
 */
package app.main;

public interface Action {
    void perform();
}
