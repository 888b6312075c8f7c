package app.camera.connect;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

/**
 * Receives the end of an IP connect started from the top screen: 0 connected (legacy body),
 * 5 cancelled, 7 body refused, 128 timed out, any other code an SDK error.
 */
public final class ConnectResultHandler implements WifiConnector.ConnectCallback {
    public final CCTopActivity activity;

    public ConnectResultHandler(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectResult(final int result) {
        WifiConnector.getInstance().pendingConnect = false;
        final CCTopActivity activity = this.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Only a connected camera keeps the panel in its connecting (IP shown) state.
                if (result != 0) {
                    activity.connectionView.connecting = false;
                }
                activity.connectionView.setInputButtonText(activity.getString(R.string.str_top_connection_tethering_mode_btn_start));
                activity.updateConnectState();
                if (result == 7) {
                    activity.showMessage(R.string.str_top_connect_error_unsupported_camera);
                } else if (result == 128) {
                    activity.showMessage(R.string.str_top_connect_error_timeout);
                }
            }
        });
    }
}
