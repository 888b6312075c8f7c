/*
 * Passes a click, together with the held ImageHeaderView, to the static
 * ImageHeaderView.dispatchHeaderAction. That dispatcher, not this class, decides what the tap
 * does.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageHeaderView;

public final class ListFooterClickListener implements View.OnClickListener {
    public final ImageHeaderView listFooterView;

    public ListFooterClickListener(ImageHeaderView listFooterView) {
        this.listFooterView = listFooterView;
    }

    @Override
    public final void onClick(View view) {
        ImageHeaderView.dispatchHeaderAction(this.listFooterView, view);
    }
}
