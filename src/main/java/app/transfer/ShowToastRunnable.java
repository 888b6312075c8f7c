/*
 * Sets the text, makes toastText visible, and starts the fade-in. The fade-in's listener is handed
 * the prepared fade-out to run next, and HideAnimationListener handles the end of the fade-out.
 */
package app.transfer;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows message in toastText: 1 s fade-in kept opaque, then a 1 s fade-out after 3.5 s.
 */
public final class ShowToastRunnable implements Runnable {
    public final DownloadSendStateView view;
    public final String message;

    public ShowToastRunnable(DownloadSendStateView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        view.toastText.setText(message);
        view.toastText.setVisibility(View.VISIBLE);
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(1000);
        // The 3.5 s offset counts from when the fade-out itself is started, not from run.
        fadeOut.setStartOffset(3500);
        fadeOut.setAnimationListener(new HideAnimationListener(view));
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(1000);
        // fillAfter keeps the text fully opaque after the fade-in ends, until the fade-out starts.
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new FadeInAnimationListener(view, fadeOut));
        view.toastText.startAnimation(fadeIn);
    }
}
