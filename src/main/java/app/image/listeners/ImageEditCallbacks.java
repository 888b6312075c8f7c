/*
 * Reacts to the IPTC setting view's callbacks for the image activity. Dismiss removes the cached
 * setting view on the UI thread. Finish and save each attach an IptcResultHandler to FilePicker,
 * with code 2 to load a picked XMP file or code 3 to export with the original path. Each then
 * broadcasts a storage-permission-result notice with the same code and path. Loaded data goes into
 * the shared IptcFiles cache before the UI-thread callback runs.
 */
package app.image.listeners;

import android.content.Context;

import app.dialog2.BroadcastNotifier;
import app.exif.FilePicker;
import app.iptc.IptcData;
import app.iptc.IptcFiles;
import app.iptc.IptcSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageCallbackSetter;

public final class ImageEditCallbacks implements IptcSettingView.CloseCallback {

    /**
     * 親 Activity
     */
    public final CCImageActivity activity;

    public ImageEditCallbacks(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        CCImageActivity current = this.activity;
        // The remover is posted only while a setting view is cached, because IptcViewRemover
        // dereferences cacheView without checking it.
        if (current.cacheView != null) {
            current.runOnUiThread(new IptcViewRemover(current));
        }
    }

    @Override
    public void onFinish() {
        CCImageActivity current = this.activity;
        // Code 2 has no path: its handler copies the picked content to a file and loads it into
        // the setting view.
        FilePicker.instance.attach(current,
                2,
                new IptcResultHandler(current, 2, null));

        Context ctx = current.getApplicationContext();
        BroadcastNotifier.sendNotify(ctx, "CC_NOTIFY_STORAGE_PERMISSION_RESULT",
                new FilePicker.ResultHolder(2, null));
    }

    @Override
    public void onSave(String orgFilePath) {
        CCImageActivity current = this.activity;
        FilePicker.instance.attach(current,
                3,
                new IptcResultHandler(current, 3, orgFilePath));

        Context ctx = current.getApplicationContext();
        BroadcastNotifier.sendNotify(ctx, "CC_NOTIFY_STORAGE_PERMISSION_RESULT",
                new FilePicker.ResultHolder(3, orgFilePath));
    }

    @Override
    public void onDataLoaded(IptcData data, boolean hasData) {
        // The cache is written before the UI task is posted, so that task sees the new data.
        IptcFiles.instance.cache = data;
        CCImageActivity current = this.activity;
        current.runOnUiThread(new ImageCallbackSetter(this, hasData));
    }
}
