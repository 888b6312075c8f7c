/*
 * Chains two toast animations. When the first animation ends, the toast view starts the fade
 * animation given here; the other two callbacks do nothing.
 */
package app.ralmeza;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class StartAnimationListener implements Animation.AnimationListener {

	public final RalmeZaView view;
	public final AlphaAnimation fadeAnimation;
	public StartAnimationListener(RalmeZaView view, AlphaAnimation fadeAnimation) {
		this.view = view;
		this.fadeAnimation = fadeAnimation;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.toastView.startAnimation(fadeAnimation);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
