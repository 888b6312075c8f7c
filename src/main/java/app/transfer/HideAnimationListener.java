/*
 * Finishes the toastText fade-out: when the watched animation ends, the text is hidden. Any
 * animation still attached to it has its listener cleared and is then detached, so the view keeps
 * no reference to this callback.
 */
package app.transfer;

import android.view.View;
import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {
    public final DownloadSendStateView view;

    public HideAnimationListener(DownloadSendStateView view) {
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
        // GONE, so the text takes no layout space.
        view.toastText.setVisibility(View.GONE);
        Animation anim = view.toastText.getAnimation();
        if (anim != null) {
            anim.setAnimationListener(null);
            view.toastText.setAnimation(null);
        }
    }
}
