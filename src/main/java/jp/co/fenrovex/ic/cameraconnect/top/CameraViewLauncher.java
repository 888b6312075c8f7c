/*
 * Runs the connect check that opens the auto-transfer screen over the top layout. It posts a
 * processing dialog to the UI thread, then asks SessionLauncher to start a session. In the result
 * callback it dismisses the dialog with a continuation. On success that continuation adds an
 * AutoTransferView once, subscribes it to camera events, may show a JPEG-shooting toast, and marks
 * the service monitor running; on error it shows the connection error.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.PropertyValue;

import app.dialog2.CameraError;
import app.dialog2.ServiceMonitor;

import jp.co.fenrovex.ic.mft.R;

import app.ftp.SessionLauncher;

import app.top.CloseCallbackShowLayer;
import app.top.ShowProcessingDialog;

import app.transfer.AutoTransferView;
import app.transfer.DownloadSendStateView;
import app.transfer.ShowToastRunnable;

final public class CameraViewLauncher implements CCTopActivity.ConnectCheckCallback {

    public final CCTopActivity activity;

    public CameraViewLauncher(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void runConnectCheck() {
        CCTopActivity activity = this.activity;
        // The dialog is only posted here, and launch is called immediately afterwards without
        // waiting for it.
        activity.runOnUiThread(new ShowProcessingDialog(activity, activity, activity.getString(R.string.str_top_check_connect_server)));
        // The error-handling body runs as the continuation of dismissProcessingDialog. An error
        // whose code equals CameraError.DEFAULT.code takes the path that builds the view.
        SessionLauncher.INSTANCE.launch(error -> activity.dismissProcessingDialog(() -> {
            if (error.code == CameraError.DEFAULT.code) {
                // An existing autoTransferView skips the whole setup, so repeated checks never add
                // a second view.
                if (activity.autoTransferView == null) {
                    RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.cc_top_layout);
                    View view = mainLayout.getFocusedChild();
                    if (view != activity.autoTransferView || view == null) {
                        if (activity.canOpenView()) {
                            activity.autoTransferView = new AutoTransferView(activity);
                            activity.autoTransferView.setActivity(activity);
                            activity.autoTransferView.setBackgroundColor(Color.WHITE);
                            // -1 and -1 are MATCH_PARENT, so the view covers the whole top layout.
                            mainLayout.addView(activity.autoTransferView, new FrameLayout.LayoutParams(-1, -1));
                            activity.autoTransferView.setCloseCallback(new CloseCallbackShowLayer(activity));
                            DownloadSendStateView sendStateView = activity.autoTransferView;
                            sendStateView.attachListeners();
                            // Listeners are attached before the view subscribes to camera events.
                            EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, sendStateView);
                            EOSCore core = EOSCore.INSTANCE;
                            EOSCamera camera = core.camera;
                            // True when a connected camera's model ID is none of the listed ones
                            boolean unlistedModel;
                            // With no connected camera unlistedModel stays false, so the toast
                            // below is shown.
                            if (camera != null && camera.connected) {
                                PropertyValue modelId = camera.prop256;
                                if (modelId == null) {
                                    // When property 256 is not cached it is fetched and prop256 is
                                    // read again before being unboxed.
                                    camera.fetchProperty(256);
                                    modelId = camera.prop256;
                                }
                                int id = (Integer) modelId.getValue();
                                switch (id) {
                                    case 6488192:
                                    case 6553359:
                                    case 6553728:
                                    case 6618895:
                                    case 8453903:
                                    case 23396111:
                                    case 40173327:
                                        unlistedModel = false;
                                        break;
                                    default:
                                        // For IDs not in the case list: when the low 16 bits equal
                                        // 65295 (0xFF0F), the ID counts as listed if bits 20–23
                                        // equal 0x8; otherwise it counts as listed if bits 4–7
                                        // equal 0x8.
                                        if ((0xffff & id) == 65295 ? (id & 0xf00000) == 8388608 : (id & 0xf0) == 128) {
                                            unlistedModel = false;
                                            break;
                                        }
                                        unlistedModel = true;
                                        break;
                                }
                            } else {
                                unlistedModel = false;
                            }
                            EOSCamera current = core.camera;
                            // The toast is shown for a listed model, or for any model whose
                            // property 1281 value is 2.
                            if (!unlistedModel || (current != null && current.connected && current.prop1281.getValue() != null && ((Integer) current.prop1281.getValue()) == 2)) {
                                String message = sendStateView.getString(R.string.str_transfer_can_jpeg_shooting);
                                // The toast is posted through the view's activity so it runs on
                                // the UI thread.
                                sendStateView.activity.runOnUiThread(new ShowToastRunnable(sendStateView, message));
                            }
                            // Marked running only on the path that creates a new view.
                            ServiceMonitor.getInstance().serviceRunning = true;
                        }
                    }
                }
            } else {
                // The error path dismisses again with no continuation, then reports the error.
                activity.dismissProcessingDialog(null);
                CCTopActivity.showConnectError(activity, error);
            }
        }));
    }
}
