/*
 * Ends the lock toast's display when the animation it listens to finishes: it hides the view and
 * detaches whatever animation the view still holds.
 */
package app.transfer;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides lockToast when its fade-out ends and detaches the animation.
 */
public final class LockToastFadeOutListener implements Animation.AnimationListener {
    public final AutoTransferView view;

    public LockToastFadeOutListener(AutoTransferView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also removes the view from layout, unlike INVISIBLE.
        view.lockToast.setVisibility(View.GONE);
        Animation anim = view.lockToast.getAnimation();
        if (anim != null) {
            // The listener is cleared before the animation is detached, so the detached animation
            // no longer calls back here.
            anim.setAnimationListener(null);
            view.lockToast.setAnimation(null);
        }
    }
}
