/*
 * Handles the result of a session launch started from the top screen. It first waits for the
 * processing dialog to be dismissed. On success it opens the image screen for a result, switching
 * the activity into MFT mode first when settings select that connection type. Any other error
 * refreshes the connect state and shows the error to the user.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Intent;

import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import app.ftp.SessionLauncher;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ConnectResultListener implements SessionLauncher.ResultListener {
    public final CCTopActivity activity;

    public ConnectResultListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override // app.ftp.SessionLauncher.ResultListener
    public final void onResult(final CameraError cameraError) {
        activity.dismissProcessingDialog(new CCTopActivity.ReadyCallback() {
            @Override
            public final void onReady() {
                // Success means the code equals CameraError.DEFAULT's code; every other code,
                // whatever its message, takes the error branch.
                if (cameraError.code == CameraError.DEFAULT.code) {
                    // The mode switch and activity start are posted to the UI thread rather than
                    // run directly inside onReady.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (AppSettings.INSTANCE.isMftConnectionType()) {
                                // The mode is set before the intent is built, so it is already in
                                // place when the image activity starts.
                                activity.setMftMode(true);
                            }
                            Intent intent = new Intent(activity, CCImageActivity.class);
                            // The image activity's result comes back to the top activity's
                            // onActivityResult under request code 104.
                            activity.startActivityForResult(intent, 104);
                        }
                    });
                } else {
                    // The connect view is refreshed before the error message is queued.
                    activity.updateConnectState();
                    CCTopActivity.showConnectError(activity, cameraError);
                }
            }
        });
    }
}
