/*
 * Single-method callback that hands back a boolean result.
 */
package app.main;

public interface BooleanCallback {
	void onResult(boolean b);
}
