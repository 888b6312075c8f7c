/*
 * Listens to the toast animation and reacts only when it ends. At that point it sets the toast
 * view to GONE and detaches any animation still set on it. It clears that animation's listener
 * first so the animation cannot call back into this view again.
 */
package app.ralmeza;

import android.view.View;
import android.view.animation.Animation;

public final class HideToastListener implements Animation.AnimationListener {

	public final RalmeZaView view;
	public HideToastListener(RalmeZaView view) {
		this.view = view;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.toastView.setVisibility(View.GONE);
		Animation a = view.toastView.getAnimation();
		if (null != a) {
			a.setAnimationListener(null);
			view.toastView.setAnimation(null);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
