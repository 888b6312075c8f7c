/*
 * Download-and-send state view for the filter-transfer screen. It sets its title, logs the
 * configured transfer protocol, and counts each file it queues, so the camera lock taken by
 * FilterUpdateTask is released once that many transfers have finished. sendFile adds an image's
 * audio companion, either a camera-side item or a memo, in the order set by the send-audio
 * setting. Cancelling releases the lock at once.
 */
package app.ralmeza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraItem;

import app.transfer.DownloadSendStateView;
import transfer.TransferManager;

import java.util.UUID;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;

import melvador.MelvaDorManager;

import analytics.Analytics;


public final class TransferStateView extends DownloadSendStateView {
    /**
     * doneCount is compared with totalCount in onTransferFinished; totalCount grows in sendFile
     * for each accepted item and each companion.
     */
    public int doneCount = 0;
    /**
     * FilterUpdateTask sets this before sending and reads it back to decide on queue duplicate
     * checks.
     */
    public boolean filtering = false;
    public Thread worker = null;
    public int totalCount = 0;

    @Override
    public final void bindViews() {
        super.bindViews();
    }

    @Override
    public final void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.download_send_state_view_tile)).setText(getString(R.string.str_top_filter_trans_btn));
        Analytics analytics = Analytics.INSTANCE;
        String protocol = AppSettings.INSTANCE.getTransferProtocol().toString();
        // The protocol string is built even when analytics is off, but the event is logged only
        // when it is enabled.
        if (analytics.enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("protocol", protocol);
            analytics.logger.logEvent(bundle, "mft_setting_server_type");
        }
    }

    public TransferStateView(CCTopActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.transfer_base_state_view, this);
    }

    @Override
    public final Boolean sendFile(CameraItem cameraItem, Boolean bool) {
        // Only items of kind 1 go through the base send path; any other item is recorded in the
        // list with a locally built request instead.
        if (cameraItem.getKind() == 1) {
            // When the base class rejects the item, no companion is sent and the total stays the
            // same.
            if (!super.sendFile(cameraItem, bool)) {
                return Boolean.FALSE;
            }
            this.totalCount++;
            // Code 1 looks for a memo first and then a camera companion, while code 0 tries the
            // camera companion first and then the memo; any other code sends no companion. At most
            // one companion is added, so a JPEG with a memo under code 1 raises the total by 2.
            int code = app.lookup.ErrorCodes.ordinal(AppSettings.INSTANCE.getSendAudioInfoType());
            if (code != 0) {
                if (code == 1) {
                    MelvaDorManager instance = MelvaDorManager.INSTANCE;
                    instance.getClass();
                    MelvaDorManager.MelvaDorFile findMemo = instance.findMemo(cameraItem);
                    if (findMemo != null) {
                        addDownloadedItem(findMemo);
                        this.totalCount++;
                    } else {
                        MelvaDorManager instance2 = MelvaDorManager.INSTANCE;
                        instance2.getClass();
                        CameraItem findCameraItem = MelvaDorManager.findCameraItem(cameraItem);
                        if (findCameraItem != null) {
                            // The base result for the companion is not checked, so the companion
                            // is counted either way.
                            super.sendFile(findCameraItem, bool);
                            this.totalCount++;
                        }
                    }
                }
            } else {
                MelvaDorManager instance3 = MelvaDorManager.INSTANCE;
                instance3.getClass();
                CameraItem findCameraItem2 = MelvaDorManager.findCameraItem(cameraItem);
                if (findCameraItem2 != null) {
                    super.sendFile(findCameraItem2, bool);
                    this.totalCount++;
                } else {
                    MelvaDorManager instance4 = MelvaDorManager.INSTANCE;
                    instance4.getClass();
                    MelvaDorManager.MelvaDorFile findMemo2 = instance4.findMemo(cameraItem);
                    if (findMemo2 != null) {
                        addDownloadedItem(findMemo2);
                        this.totalCount++;
                    }
                }
            }
            return Boolean.TRUE;
        }
        TransferManager.INSTANCE.getClass();
        // A fresh UUID ties the added list entry to the request passed to updateItem; totalCount
        // does not change on this path.
        String uuid = UUID.randomUUID().toString();
        addItem(cameraItem, uuid);
        TransferManager.TransferRequest transferRequest = new TransferManager.TransferRequest(uuid);
        transferRequest.action = 2;
        transferRequest.result = 16777223;
        updateItem(7, transferRequest, 0);
        return Boolean.TRUE;
    }

    @Override
    public final void cancelTransfer() {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected && camera.lockCount > 0) {
            camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_ALL_CLEAR);
        }
        // Only the reference is dropped; this method does not stop the thread itself.
        if (this.worker != null) {
            this.worker = null;
        }
        super.cancelTransfer();
    }

    @Override
    public final void onTransferFinished(TransferManager.TransferRequest transferRequest) {
        super.onTransferFinished(transferRequest);
        int i = this.doneCount + 1;
        this.doneCount = i;
        // The >= test still unlocks if finishes outnumber the counted sends; with totalCount 2,
        // the unlock happens on the second finish.
        if (i >= this.totalCount) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected && camera.lockCount > 0) {
                camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_ALL_CLEAR);
            }
        }
    }
}
