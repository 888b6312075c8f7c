/*
 * Chains two animations on the view's toastText: when the animation this listener is attached to
 * ends, the stored AlphaAnimation is started on the same text. Start and repeat events are
 * ignored.
 */
package app.transfer;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class FadeInAnimationListener implements Animation.AnimationListener {
    public final DownloadSendStateView view;
    public final AlphaAnimation animation;

    public FadeInAnimationListener(DownloadSendStateView view, AlphaAnimation controller) {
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
        view.toastText.startAnimation(this.animation);
    }
}
