/*
 * Builds a finished-transfer record (action 2) for the given token and removes that id from the
 * session's pending files. It then writes the record to the transfer log, tagged with the current
 * protocol code, and passes it to the session listener if one is set.
 */
package app.transfer;

import app.dialog2.AppSettings;
import transfer.TransferManager.TransferRequest;

public final class ReportCompleteTask implements Runnable {
    public final ImageTransferManager session;
    public final String token;
    public final String localPath;
    public final String localName;
    public final int code;
    public final int size;

    public ReportCompleteTask(ImageTransferManager session, String token, String localPath, String localName, int code, int size) {
        this.session = session;
        this.token = token;
        this.localPath = localPath;
        this.localName = localName;
        this.code = code;
        this.size = size;
    }

    @Override
    public final void run() {
        TransferRequest stateItem = new TransferRequest(this.token);
        stateItem.action = 2;
        stateItem.errorInfo = null;
        stateItem.path = this.localPath;
        stateItem.name = this.localName;
        stateItem.result = this.code;
        stateItem.errorCode = this.size;
        // The pending entry is removed before the listener is told, so a listener that reads
        // pendingFiles no longer finds this id.
        this.session.pendingFiles.remove(stateItem.requestId);
        TransferLog.write(stateItem, AppSettings.INSTANCE.getTransferProtocol().code);
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            listener.onTransferFinished(stateItem);
        }
    }
}
