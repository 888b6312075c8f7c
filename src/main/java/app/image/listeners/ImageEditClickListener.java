/*
 * Opens the image edit screen for the current preview image. While any message is queued it does
 * nothing. Otherwise it removes the overlay and takes the primary name for synthetic images or the
 * secondary name for others. Only if that file exists does it lock the screen orientation, stack
 * an ImageEditView with the thumbnail and a progress indicator on the top view, and register an
 * edit-state message. The activity's busy flag is held across that setup. An analytics event is
 * logged on every click that passes the queue check, even when no edit view opens.
 */
package app.image.listeners;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import analytics.Analytics;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.iptc.CameraCodeNames;
import app.system.AppSystemHelper;
import com.fenrovex.eos.CameraItem;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class ImageEditClickListener implements View.OnClickListener {

    public final CCImageActivity activity;

    public ImageEditClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MessageManager msgManager = MessageManager.getInstance();
        // A queued message stops the click completely, so not even the analytics event is logged.
        if (msgManager.isQueueNotEmpty()) {
            return;
        }

        CCImageActivity currentActivity = this.activity;
        currentActivity.removeOverlay();

        ImageManager imageManager = ImageManager.instance;
        CameraItem currentImage = imageManager.previewImage;

        String mFileName = currentImage.fileName;
        String imageFileName;
        if (currentImage.synthetic) {
            imageFileName = currentImage.getPrimaryName();
        } else {
            imageFileName = currentImage.getSecondaryName();
        }

        // A null name or a missing file skips the edit view, but execution still reaches the
        // analytics log below.
        if (imageFileName != null && CameraCodeNames.fileExists(imageFileName)) {
            // This same weak reference is later handed to the view-removal callback.
            WeakReference activityRef = new WeakReference<>(currentActivity);

            currentActivity = (CCImageActivity) activityRef.get();
            if (currentActivity != null) {
                // 現在の向きで画面を固定する
                int rotation = AppSystemHelper.getInstance().getRotation(currentActivity);
                int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // Each display rotation locks the orientation that matches it. For example,
                // ROTATION_90 locks landscape and ROTATION_270 locks reverse landscape. An unknown
                // value falls back to portrait.
                switch (rotation) {
                    case Surface.ROTATION_0:
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;

                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;

                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;

                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                }
                currentActivity.setRequestedOrientation(orientation);

                ViewGroup topView = currentActivity.findViewById(R.id.image_top_view);
                this.activity.busy = true;
                Bitmap thumb = imageManager.getThumbnail(currentImage);
                ImageEditView editView = new ImageEditView(currentActivity, currentActivity);
                editView.setOnTouchListener(new ConsumeTouchListener());

                // The edit view is appended as the last child, so it sits above the existing
                // content of the top view.
                topView.addView(editView);

                // ここでコンテンツを設定する
                editView.showProgress();
                editView.setThumbnail(thumb);
                editView.setViewRemoveCallback(new WeakRefCallback(activityRef));

                // imageEditView now points at the edit view, replacing its previous value.
                currentActivity.imageEditView = editView;

                MessageId msgId = MessageId.MSG_ID_IMAGE_EDIT_STATE;
                // The dialog is enqueued only when registerEntry accepts the id. Otherwise no
                // edit-state message appears, but the edit view stays open.
                if (msgManager.registerEntry(msgId, Priority.PRIORITY_MID, this.activity.infoProvider)) {
                    DialogMessage dlg = new DialogMessage(msgId);
                    MessageManager.getInstance().enqueue(dlg, false, false);
                }

                // busy is set and cleared only on this path. A failed file check never touches it.
                this.activity.busy = false;
            }
        }
        Analytics.instance.logEvent("mft_image_edit_view");
    }
}
