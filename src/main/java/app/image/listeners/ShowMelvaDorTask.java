/*
 * Opens the memo view for the current preview image when its media type is 2 and the stored view
 * is not already the top layout's focused child. It registers the memo-state message at low
 * priority and queues it, then adds a memo view that fills the top layout. For synthetic images
 * the existing memo comes from the select-tray cache; for others it comes from the memo manager.
 * The duration is clamped to 0–600 seconds, and a negative duration deletes the memo. A new memo
 * is created when none is left, and then the time display and buttons refresh.
 */
package app.image.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import melvador.MelvaDorManager;
import melvador.MelvaDorView;
import melvador.UpdateTimeTask;
import com.fenrovex.eos.CameraItem;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.image.SelectTrayCache;
import jp.co.fenrovex.ic.mft.R;

public final class ShowMelvaDorTask implements Runnable {
    public final CCImageActivity activity;

    public ShowMelvaDorTask(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CameraItem currentImage = ImageManager.instance.previewImage;
        if (currentImage == null || currentImage.mediaType != 2) {
            return;
        }

        ViewGroup topView = (FrameLayout) activity.findViewById(R.id.image_top_view);
        View focusedView = topView.getFocusedChild();

        // Returns only when the stored view is non-null and is the focused child; in every other
        // case a new view is built.
        if (activity.settingView == focusedView && focusedView != null) {
            return;
        }

        activity.settingView = new MelvaDorView(activity);

        MessageId messageId = MessageId.MSG_ID_IMAGE_AUDIO_MEMO_STATE;
        if (MessageManager.getInstance().registerEntry(
            messageId,
            Priority.PRIORITY_LOW,
            activity.settingProvider)) {

            DialogMessage dialog = new DialogMessage(messageId);
            MessageManager.getInstance().enqueue(dialog, false, false);
        }

        // -1 is MATCH_PARENT in both dimensions, so the memo view fills the top layout.
        topView.addView(activity.settingView,
            new FrameLayout.LayoutParams(-1, -1));

        MelvaDorView memoView = activity.settingView;
        memoView.listener = new MelvaDorView.MelvaDorViewListener() {
        };

        memoView.item = currentImage;

        // Synthetic images are matched by syntheticId against the select-tray cache entries.
        if (currentImage.synthetic) {
            SelectTrayCache trayCache = SelectTrayCache.instance;
            int itemId = currentImage.syntheticId;
            MelvaDorManager.MelvaDorFile memoFile = null;

            // The loop never breaks, so when several entries share the id the last one wins; with
            // no match the memo stays null.
            for (SelectTrayCache.Entry cacheEntry : trayCache.entries) {
                if (cacheEntry.item.syntheticId == itemId) {
                    memoFile = cacheEntry.task;
                }
            }
            memoView.memo = memoFile;
        } else {
            memoView.memo = MelvaDorManager.INSTANCE.findMemo(currentImage);
        }

        if (memoView.memo != null) {
            MelvaDorManager.INSTANCE.getClass();
            memoView.elapsedSeconds = MelvaDorManager.getDurationSeconds(memoView.memo);

            // A negative duration deletes the stored memo and clears the field, so a new memo is
            // created below.
            if (memoView.elapsedSeconds < 0) {
                memoView.elapsedSeconds = 0;
                MelvaDorManager.INSTANCE.deleteMemo(currentImage);
                memoView.memo = null;
            }

            // For example, a 725-second memo is shown as 600.
            if (memoView.elapsedSeconds > 600) {
                memoView.elapsedSeconds = 600;
            }
        }

        // Covers both a memo that was never found and one deleted above; the time starts again at
        // 0.
        if (memoView.memo == null) {
            MelvaDorManager.INSTANCE.getClass();
            memoView.memo = MelvaDorManager.createMemo(memoView.item, false);
            memoView.elapsedSeconds = 0;
        }

        // The time update is posted to the UI thread through the memo view's activity, and the
        // buttons are then refreshed directly.
        memoView.activity.runOnUiThread(new UpdateTimeTask(memoView));
        memoView.updateButtons();
    }
}
