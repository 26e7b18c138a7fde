package app.anim;

import android.animation.ValueAnimator;

import com.belvifen.mifistatut.SplashActivity;

/**
 * Animator update listeners chosen by kind. Kind 4 paints the splash frame with the animated
 * colour.
 */
public final class ColorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ColorAnimationListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 4:
                ((SplashActivity) target).contentFrame.setBackgroundColor((int) animator.getAnimatedValue());
                break;
            default:
                break;
        }
    }
}
