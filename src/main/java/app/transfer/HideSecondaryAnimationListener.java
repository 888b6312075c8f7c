/*
 * Applies the same end-of-animation cleanup to lockToastText as is done for toastText: its
 * attached animation, if any, loses its listener and is detached from the view.
 */
package app.transfer;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides lockToastText when its animation ends.
 */
public final class HideSecondaryAnimationListener implements Animation.AnimationListener {
    public final DownloadSendStateView view;

    public HideSecondaryAnimationListener(DownloadSendStateView view) {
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
        view.lockToastText.setVisibility(View.GONE);
        Animation anim = view.lockToastText.getAnimation();
        if (anim != null) {
            anim.setAnimationListener(null);
            view.lockToastText.setAnimation(null);
        }
    }
}
