/*
 * Passes a click, together with the held ImageHeaderView, to the shared static
 * dispatchHeaderAction. What the tap does is decided there, not in this listener.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageHeaderView;

public final class ListHeaderClickListener implements View.OnClickListener {
    public final ImageHeaderView listHeaderView;

    public ListHeaderClickListener(ImageHeaderView listHeaderView) {
        this.listHeaderView = listHeaderView;
    }

    @Override
    public final void onClick(View view) {
        ImageHeaderView.dispatchHeaderAction(this.listHeaderView, view);
    }
}
