/*
 * Restyles every child of the container as a rounded button and highlights the one whose Integer
 * tag equals the activity's selectedOption. Running it again after the selection changes brings
 * the styles back in line.
 */
package app.callbacks;

public final class SlotButtonStyler implements Runnable {
    public final com.belvifen.mifistatut.SplashActivity activity;
    public final android.widget.LinearLayout container;
    public final float density;

    public SlotButtonStyler(com.belvifen.mifistatut.SplashActivity splashActivity, android.widget.LinearLayout linearLayout, float density) {
        this.activity = splashActivity;
        this.container = linearLayout;
        this.density = density;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int primaryColor = com.belvifen.mifistatut.SplashActivity.SETTINGS_PRIMARY_COLOR;
        com.belvifen.mifistatut.SplashActivity splashActivity = this.activity;
        splashActivity.getClass();
        // Each child must be a TextView tagged with an Integer; the casts below throw for any
        // other child.
        for (int index = 0; index < this.container.getChildCount(); index++) {
            android.widget.TextView textView = (android.widget.TextView) this.container.getChildAt(index);
            android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable();
            // The radius is 16 dp converted with the screen density and truncated to int, so a
            // density of 2.75 gives 44 px.
            gradientDrawable.setCornerRadius((int) (this.density * 16.0f));
            if (((java.lang.Integer) textView.getTag()).intValue() == splashActivity.selectedOption) {
                // The selected button gets a white fill (-1) with dark text; the others get a
                // translucent white fill with white text.
                gradientDrawable.setColor(-1);
                textView.setTextColor(android.graphics.Color.parseColor("#1E293B"));
            } else {
                gradientDrawable.setColor(android.graphics.Color.parseColor("#33FFFFFF"));
                textView.setTextColor(-1);
            }
            textView.setBackground(gradientDrawable);
        }
    }
}
