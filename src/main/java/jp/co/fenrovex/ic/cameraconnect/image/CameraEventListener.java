/*
 * Download-task callback for the image activity. Each result is handled on the UI thread. A
 * DEFAULT result for the item still shown in preview, with a local file present, enables the save
 * button and enables the resize button when the image is large. In tray-select mode, once all
 * items are selected, it also enables the tray action and transfer buttons.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.dialog2.CameraError;
import app.iptc.CameraCodeNames;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;

import com.fenrovex.eos.CameraItem;

public final class CameraEventListener implements DownloadManager.TaskCallback
{
    public final CCImageActivity activity;

    public CameraEventListener(CCImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void call(final CameraError error, final CameraItem item, final ImageTask.ImageVariant param)
    {
        // The callback may arrive on another thread, and the work below touches buttons, so it is
        // posted to the UI thread.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (error == CameraError.DEFAULT)
                {
                    // Synthetic items keep their file under the primary name and other items under
                    // the secondary name.
                    final String path;
                    if (item.synthetic)
                        path = item.getPrimaryName();
                    else
                        path = item.getSecondaryName();
                    // The buttons change only when the file exists and the item is still the
                    // previewed one. A finished download for an image that is no longer previewed
                    // changes nothing.
                    if ((path != null) && CameraCodeNames.fileExists(path) && (ImageManager.instance.previewImage == item))
                    {
                        // Resize is enabled when either side exceeds 1280. For 1920x1080 the width
                        // check passes; for 1024x768 both checks fail and resize stays disabled.
                        // Each dimension is read under the item's lock.
                        boolean isFullImage;
                        synchronized (item)
                        {
                            isFullImage = (item.imageWidth > 1280);
                        }
                        if (!isFullImage)
                        {
                            synchronized (item)
                            {
                                isFullImage = (item.imageHeight > 1280);
                            }
                        }
                        CameraEventListener.this.activity.resizeButton.setEnabled(isFullImage);
                        CameraEventListener.this.activity.saveButton.setEnabled(true);
                    }
                    // In tray select mode the tray button is enabled once all items are selected;
                    // this code never disables it.
                    // The tray's transfer button (updateButtons) is enabled at the same moment.
                    if ((ImageManager.instance.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) && ImageManager.instance.isAllSelected()) {
                        CameraEventListener.this.activity.trayActionButton.setEnabled(true);
                        CameraEventListener.this.activity.updateButtons();
                    }
                }
            }
        });
    }
}
