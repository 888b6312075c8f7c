package app.image.listeners;

import android.view.View;

import app.dialog.MessageManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public CloseClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        // Same guard as BackClickListener: while a message is queued, the tap is ignored
        // and back handling is skipped.
        if (MessageManager.getInstance().isQueueNotEmpty()) {
            return;
        }

        this.callerRef.handleBack();
    }
}
