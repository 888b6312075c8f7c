/*
 * Animates a CCCircleProgressView's progress from its value when the animation is created to a
 * fixed target, in proportion to the animation's interpolated time.
 */
package app.dialog2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import jp.co.fenrovex.ic.cameraconnect.common.CCCircleProgressView;

/**
 * Moves a circle progress view from its current progress to a target value.
 */
public final class ProgressAnimation extends Animation {

    public final CCCircleProgressView view;
    public final float from;
    public final float to;

    public ProgressAnimation( CCCircleProgressView view, int target ) {
        this.view = view;
        // Read once here, so later changes to the view's progress before the animation starts are
        // not picked up.
        this.from = view.getProgress();
        this.to = target;
    }

    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t ) {
        // For example, going from 20 to 80, an interpolatedTime of 0.5 sets the progress to 50.
        view.setProgress( from + (to - from) * interpolatedTime );
    }
}
