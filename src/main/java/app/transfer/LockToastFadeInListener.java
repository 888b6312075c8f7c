/*
 * Holds the follow-up animation given at construction. When the animation it listens to ends, it
 * starts that follow-up on the view's lockToast; start and repeat events are ignored.
 */
package app.transfer;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Chains animations: when the fade-in ends, the stored fade-out starts on lockToast.
 */
public final class LockToastFadeInListener implements Animation.AnimationListener {
    public final AutoTransferView view;
    public final AlphaAnimation animation;

    public LockToastFadeInListener(AutoTransferView view, AlphaAnimation controller) {
        this.view = view;
        this.animation = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses this.animation, the stored follow-up, not the parameter, which is the animation
        // that just ended.
        view.lockToast.startAnimation(this.animation);
    }
}
