/*
 * Hides the no-image text when the shared image manager's count is above zero; GONE also frees its
 * layout space. Otherwise the text is shown. It changes views, so Android requires it to run on
 * the UI thread.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class NoImageTextUpdater implements Runnable {
    public final CCImageActivity callerRef;

    public NoImageTextUpdater(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void run() {
        if (ImageManager.instance.imageCount > 0) {
            this.callerRef.findViewById(R.id.image_no_image_text).setVisibility(View.GONE);
        } else {
            this.callerRef.findViewById(R.id.image_no_image_text).setVisibility(View.VISIBLE);
        }
    }
}
