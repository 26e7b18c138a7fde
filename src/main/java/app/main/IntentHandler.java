/*
 * Single-method callback for any component that processes an incoming Intent.
 */
package app.main;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
