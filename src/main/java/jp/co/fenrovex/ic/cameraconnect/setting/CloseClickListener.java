/*
 * Handles the server list's close button: clears the list's activity field, then calls the list's
 * close callback, or, when none is set, removes the list from its parent view.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.view.View;
import android.view.ViewGroup;

public final class CloseClickListener implements View.OnClickListener {
    public final ServerListView view;

    public CloseClickListener(ServerListView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        this.view.activity = null;
        ServerListView.CloseCallback closeCallback = this.view.closeCallback;
        if (closeCallback == null) {
            ViewGroup rootView = (ViewGroup)this.view.getParent();
            rootView.removeView(this.view);
        }
        else {
            closeCallback.serverCloseClicked();
        }
    }
}
