/*
 * Runs the connect check that opens the RalmeZa screen. It posts a processing dialog, starts a
 * session through SessionLauncher, and on the result dismisses the dialog with a ReadyCallback.
 * When the error code equals CameraError.DEFAULT.code and no RalmeZaView exists yet, it locks
 * image sorting and adds a full-size view with a close callback; any other code shows the
 * connection error.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.dialog2.CameraError;

import app.ralmeza.RalmeZaView;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

import app.ftp.SessionLauncher;

import app.top.RalmeZaCallback;
import app.top.ShowProcessingDialog;

public final class RalmeZaLauncher implements CCTopActivity.ConnectCheckCallback {

    public final CCTopActivity activity;

    public RalmeZaLauncher(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runConnectCheck() {

        // The dialog is only posted to the UI thread, and launch follows without waiting for it.
        activity.runOnUiThread(new ShowProcessingDialog(activity, activity, activity.getString(R.string.str_top_check_connect_server)));

        SessionLauncher.INSTANCE.launch(new SessionLauncher.ResultListener() {
            @Override
            public void onResult(CameraError error) {

                activity.dismissProcessingDialog(new CCTopActivity.ReadyCallback() {
                    @Override
                    public void onReady() {
                        if(error.code == CameraError.DEFAULT.code) {
                            // An existing ralmeZaView skips the setup, so only one is added.
                            if (activity.ralmeZaView == null) {

                                RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.cc_top_layout);
                                View view = mainLayout.getFocusedChild();

                                if (view != activity.ralmeZaView || view == null) {
                                    if (activity.canOpenView()) {
                                        // Sorting is locked only when a new view is about to be
                                        // created, after canOpenView has agreed.
                                        ImageManager.instance.sortLocked = Boolean.TRUE;

                                        activity.ralmeZaView = new RalmeZaView(activity);
                                        activity.ralmeZaView.setActivity(activity);

                                        activity.ralmeZaView.setBackgroundColor(Color.WHITE);
                                        // MATCH_PARENT in both directions makes the view cover the
                                        // whole top layout.
                                        mainLayout.addView(activity.ralmeZaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                                        activity.ralmeZaView.setRalmeZaViewCloseCallback(new RalmeZaCallback(activity));
                                    }
                                }
                            }
                        } else {
                            //  接続エラー発生
                            activity.dismissProcessingDialog(null);
                            // The dialog has already been dismissed once with no continuation
                            // before the error is shown.
                            CCTopActivity.showConnectError(activity, error);
                        }
                    }
                });
            }
        });
    }

}
