/*
 * Runnable that stops an ongoing transfer: if the shared EOSCore camera exists and is connected,
 * it first cancels the camera's downloads, then asks the view from the shutdown callback to cancel
 * the transfer.
 */
package app.transfer;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

public final class CameraShutdownTask implements Runnable
{
    public final DownloadSendStateView.ShutdownListener listener;

    public CameraShutdownTask(DownloadSendStateView.TransferHandler.ShutdownCallback listener)
    {
        super();

        this.listener = listener;
    }

    @Override
    public final void run()
    {
        EOSCamera camera = EOSCore.instance.camera;

        // With a connected camera, cancelDownloads runs first. cancelTransfer is called in both
        // cases.
        if (camera != null && camera.connected) {
            camera.cancelDownloads(1, true, null);

            ((DownloadSendStateView.TransferHandler.ShutdownCallback) this.listener).getView().cancelTransfer();
            return;
        }
        ((DownloadSendStateView.TransferHandler.ShutdownCallback) this.listener).getView().cancelTransfer();
    }
}
