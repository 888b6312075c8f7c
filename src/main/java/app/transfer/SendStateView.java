/*
 * Send-mode transfer panel built on DownloadSendStateView. It counts the transfers a batch expects
 * and the transfers that have finished, and it releases camera locks once the finished count
 * reaches the expected count. Items of kind 1 go through the parent's sendFile, optionally with a
 * matching audio item or memo; the order in which these are tried depends on a setting. Items of
 * any other kind are listed and immediately set to state 7. Cancelling also releases locks and
 * logs an analytics event before the parent cancels.
 */
package app.transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import java.util.UUID;

import analytics.Analytics;
import melvador.MelvaDorManager;
import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.mft.R;
import transfer.TransferManager.TransferRequest;

public final class SendStateView extends DownloadSendStateView {
    /**
     * Finished transfers in the current batch; onTransferFinished increments it.
     */
    public int transfer_count = 0;
    /**
     * Transfers the batch expects; sendFile raises it once for each item and each companion file
     * it adds.
     */
    public int transfer_count_sum = 0;
    public Thread worker = null;

    public SendStateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.transfer_base_state_view, this);
    }

    @Override
    public final void onEvent(CoreEvent.EventType type, Object sender, CoreEvent e) {
        super.onEvent(type, sender, e);
    }

    /** Starts a new batch: nothing queued, nothing finished. */
    public final void resetCounts() {
        this.transfer_count = 0;
        this.transfer_count_sum = 0;
    }

    @Override
    public final void onTransferFinished(TransferRequest item) {
        super.onTransferFinished(item);
        this.transfer_count++;
        // Example: one image plus its audio memo sets the expected count to 2, so locks stay until
        // the second finish. With an expected count of 0, the first finish already clears them.
        if (this.transfer_count >= this.transfer_count_sum) {
            clearCameraLocks();
        }
    }

    @Override
    public final Boolean sendFile(CameraItem item, Boolean isDownload) {
        if (item.getKind() == 1) {
            // A refused send returns FALSE at once, so the expected count is not raised and no
            // audio companion is looked up.
            if (!super.sendFile(item, isDownload)) {
                return Boolean.FALSE;
            }
            this.transfer_count_sum++;
            // Setting type 0 tries the camera's own audio item first and falls back to a memo;
            // type 1 checks for a memo first. Any other type adds no companion.
            int type = app.lookup.ErrorCodes.ordinal(AppSettings.INSTANCE.getSendAudioInfoType());
            if (type == 0) {
                CameraItem audioItem = MelvaDorManager.findCameraItem(item);
                if (audioItem != null) {
                    super.sendFile(audioItem, isDownload);
                    this.transfer_count_sum++;
                } else {
                    MelvaDorManager.MelvaDorFile audioFile = MelvaDorManager.INSTANCE.findMemo(item);
                    if (audioFile != null) {
                        // A found memo is added with addDownloadedItem rather than sent, but it
                        // still raises the expected count.
                        addDownloadedItem(audioFile);
                        this.transfer_count_sum++;
                    }
                }
            } else if (type == 1) {
                MelvaDorManager.MelvaDorFile audioFile2 = MelvaDorManager.INSTANCE.findMemo(item);
                if (audioFile2 != null) {
                    addDownloadedItem(audioFile2);
                    this.transfer_count_sum++;
                } else {
                    CameraItem audioItem2 = MelvaDorManager.findCameraItem(item);
                    if (audioItem2 != null) {
                        super.sendFile(audioItem2, isDownload);
                        this.transfer_count_sum++;
                    }
                }
            }
            return Boolean.TRUE;
        }
        // The random id is both the list key and the request id, so the updateItem below finds the
        // row just added.
        String requestId = UUID.randomUUID().toString();
        addItem(item, requestId);
        TransferRequest request = new TransferRequest(requestId);
        request.action = 2;
        request.result = 16777223;
        // State 7 is not 3, 4 or 5, so UpdateItemTask draws this row with progress 0.
        updateItem(7, request, 0);
        return Boolean.TRUE;
    }

    @Override
    public final void cancelTransfer() {
        // Locks are released before the parent cancels, whatever the counts are at that point.
        clearCameraLocks();
        Analytics analytics = Analytics.INSTANCE;
        if (analytics.enabled) {
            Bundle bundle = new Bundle();
            // Records whether this was a retry and how many entries were requested, then resets
            // both so the next batch starts from zero.
            bundle.putString("retry", analytics.retry ? "RETRY" : "NOT_RETRY");
            bundle.putLong("request_num", analytics.entry_count);
            analytics.trackerPub.logEvent(bundle, "mft_transfer_multiview");
            analytics.retry = false;
            analytics.entry_count = 0;
        }
        if (this.worker != null) {
            this.worker = null;
        }
        super.cancelTransfer();
    }

    @Override
    public final void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.download_send_state_view_tile)).setText(getString(R.string.str_top_image_func));
        Analytics analytics = Analytics.INSTANCE;
        // When analytics is on, the current transfer protocol's name is logged each time the views
        // are set up.
        String protocol = AppSettings.INSTANCE.getTransferProtocol().toString();
        if (analytics.enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("protocol", protocol);
            analytics.trackerPub.logEvent(bundle, "mft_setting_server_type");
        }
        // Subscribing here routes core and camera events to onEvent, which only forwards them
        // to the parent.
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void bindViews() {
        super.bindViews();
    }

    public final void clearCameraLocks() {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        // Unlock is only attempted on a connected camera with a positive lock count; with no
        // camera, nothing happens.
        if (camera != null && camera.connected && camera.lockCount > 0) {
            camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_ALL_CLEAR);
        }
    }
}
