/*
 * Passes a click, together with the held ImageHeaderView, to the static
 * ImageHeaderView.dispatchHeaderAction. The choice of action for the tapped view is made there.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageHeaderView;

public final class ListItemClickListener implements View.OnClickListener {
    public final ImageHeaderView listItemHeaderView;

    public ListItemClickListener(ImageHeaderView listItemHeaderView) {
        this.listItemHeaderView = listItemHeaderView;
    }

    @Override
    public final void onClick(View view) {
        ImageHeaderView.dispatchHeaderAction(this.listItemHeaderView, view);
    }
}
