/*
 * Chains animations on lockToastText: once the watched animation ends, the stored AlphaAnimation
 * starts on lockToastText. Start and repeat events are ignored.
 */
package app.transfer;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class ShowAnimationListener implements Animation.AnimationListener {
    public final DownloadSendStateView view;
    public final AlphaAnimation animation;

    public ShowAnimationListener(DownloadSendStateView view, AlphaAnimation controller) {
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
        view.lockToastText.startAnimation(this.animation);
    }
}
