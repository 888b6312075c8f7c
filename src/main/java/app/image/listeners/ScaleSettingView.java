/*
 * Inflates the edit scale panel and fills its ruler with the values -45 to 45 in steps of 5, each
 * placed one lineMargin to the right of the previous one. The values and positions are set, then
 * the total scale length, and only then is the scroll view told to update its ruler. The panel
 * registers itself as the scroll view's scale listener and drops pending handler work when it is
 * detached.
 */
package app.image.listeners;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.image.CCScaleHorizontalScrollView;
import jp.co.fenrovex.ic.mft.R;
import ui.ScaleScrollListener;

public final class ScaleSettingView extends FrameLayout implements ScaleScrollListener {
    public CCScaleHorizontalScrollView scaleScrollView;
    public Handler handler = new Handler();

    public ScaleSettingView(Context context) {
        super(context);
        LayoutInflater.from(context)
            .inflate(R.layout.image_edit_scale_setting_view, this);

        CCScaleHorizontalScrollView scrollView = (CCScaleHorizontalScrollView) findViewById(R.id.scale_scroll_view);
        this.scaleScrollView = scrollView;
        // The listener is registered before the ruler is filled in below.
        scrollView.setScaleScrollViewListener(this);

        CCScaleHorizontalScrollView scaleScrollView = this.scaleScrollView;
        ScaleRulerView scaleView = scaleScrollView.scaleView;

        // Clearing both lists together keeps values and positions index-aligned, which the ruler
        // checks before drawing or looking up.
        scaleView.values.clear();
        scaleView.valuePositions.clear();

        // Scale from -45 to 45 in steps of 5
        int position = 0;
        // 19 values in all, at positions 0, lineMargin, 2 × lineMargin and so on.
        for (int value = -45; value <= 45; value += 5) {
            scaleView.values.add(value);
            scaleView.valuePositions.add(position);
            position += scaleView.lineMargin;
        }

        // 19 values leave 18 gaps, for example 18 × 24 = 432 pixels with a 24-pixel margin.
        scaleView.scaleAreaLength = (float) ((scaleView.values.size() - 1) * scaleView.lineMargin);
        scaleScrollView.updateScaleView();
    }

    private void setScrollValue(int value) {
        scaleScrollView.setScrollValue(value);
    }

    @Override
    public final void onDetachedFromWindow() {
        // A null token removes every pending callback and message from this handler, so none of
        // them runs after detachment.
        handler.removeCallbacksAndMessages(null);
        scaleScrollView.getClass();
        super.onDetachedFromWindow();
    }
}
