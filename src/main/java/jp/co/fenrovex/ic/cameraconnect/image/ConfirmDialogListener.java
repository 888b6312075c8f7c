/*
 * Handles the three choices of a bottom-sheet confirm dialog on the image screen, and dismisses
 * the dialog in every case. The cache overlay choice opens overlay mode 4. The tray choice cancels
 * all downloads before it switches to the select-tray view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.app.Dialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import analytics.Analytics;
import app.dialog2.ConfirmDialog;
import app.transfer2.DownloadManager;

/**
 * Receives the dialog's choices; the dialog is kept so that each callback can close it.
 */
public final class ConfirmDialogListener implements ConfirmDialog.Listener {
    public final CCImageActivity activity;
    public final Dialog dialog;


    public ConfirmDialogListener(CCImageActivity activity, BottomSheetDialog dialog2) {
        this.activity = activity;
        this.dialog = dialog2;
    }

    @Override
    public final void onCacheOverlay() {
        // Opens the overlay first, then closes the sheet.
        CCImageActivity.showCacheOverlay(activity, 4);
        this.dialog.dismiss();
    }

    @Override
    public final void onTraySelected() {
        // With no loaded images, nothing is cancelled or switched, and the dialog is only
        // dismissed.
        if (ImageManager.instance.images.size() > 0) {
            // The view switch, group reload and transfer start wait until the downloads are
            // cancelled, so the new transfer does not overlap the old downloads.
            DownloadManager.getInstance().cancelDownloadAll(true, false, new DownloadManager.CompletionListener() {
                @Override
                public final void onComplete() {
                    activity.showingView.pushView(ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY);
                    ImageManager.instance.reloadGroups(false);
                    activity.startTransfer();
                    Analytics.instance.logEvent("mft_image_tray_view");
                }
            });
        }
        // Runs straight away, without waiting for the cancellation, so the sheet closes before
        // onComplete fires.
        this.dialog.dismiss();
    }

    @Override
    public final void onCancel() {
        this.dialog.dismiss();
    }
}
