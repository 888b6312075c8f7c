/*
 * Runs the full-screen photo editor. It loads the preview image at full and half resolution, lets
 * the user crop or tilt it, and saves the result as a new JPEG in the select tray. Mode changes
 * run through changeState and EditStateTask: doInBackground commits the mode being left, then
 * onPostExecute swaps the visible panel. originalBitmap holds the full-size working image and
 * sampledBitmap, at half size, feeds the on-screen views, so crop rects are kept in half-size
 * coordinates and doubled before they touch originalBitmap. Dialog handlers for save, revert,
 * close and save-result feed back into changeState and closeEditor.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.dialog2.CameraTask;
import app.dialog2.CommonDialog;
import app.dialog2.PreviewImageLoader;
import common.ViewRemoveCallback;
import app.exif.ImageFiles;
import app.image.listeners.ApplyEditClickListener;
import app.image.listeners.UndoClickListener;
import app.image.listeners.CropModeClickListener;
import app.image.listeners.CropOverlayView;
import app.image.listeners.ResetEditClickListener;
import app.image.listeners.ResizeClickListener;
import app.image.listeners.RotateClickListener;
import ui.RotateScrollListener;
import app.image.listeners.ScaleSettingView;
import app.image.listeners.ScrollToBottomTask;
import app.image.listeners.WeakRefCallback;
import melvador.MelvaDorManager;
import melvador.ItemTransferCallback;

/**
 * Fields are public; FinishCallback reads isResized, rotationAngle, accumulatedRotation and
 * isCropped from here.
 */
public final class ImageEditView extends RelativeLayout implements RotateScrollListener {

    public ConstraintLayout topView;
    public ConstraintLayout cropView;
    public ConstraintLayout rotateView;
    public ImageView topImageView;
    public CropImageView cropImageView;
    public ImageView rotateImageView;
    public RelativeLayout rotateController;
    public ImageButton cropButton;
    public ImageButton rotateButton;
    public ImageButton undoButton;
    public ImageButton resetButton;
    public Button saveButton;
    public Button closeButton;

    public CropOverlayView overlayView;
    public CCScaleHorizontalScrollView scaleScrollView;

    /**
     * Spacing in pixels between adjacent angle ticks on the rotate scale, set in showRotateView.
     */
    public float scaleStep;
    /**
     * Parallel lists built by showRotateView: rotateAngles[i] is i-45 and rotatePositions[i] is
     * i*scaleStep.
     */
    public ArrayList<Integer> rotateAngles;
    public ArrayList<Float> rotatePositions;

    /**
     * Full-resolution working image; crop and rotate commits replace it, and saveTo scales and
     * writes it.
     */
    public Bitmap originalBitmap;
    /**
     * Same image decoded with inSampleSize 2, so each side is halved; this is what the crop and
     * rotate views display.
     */
    public Bitmap sampledBitmap;

    /**
     * Cleared by the cancel paths of the save and close dialogs, and when the close dialog can't
     * be registered.
     */
    public boolean isBusy = false;
    /**
     * True from the start of EditStateTask.doInBackground until its onPostExecute ends;
     * refreshEditState does nothing while it is set.
     */
    public boolean isTaskRunning = false;

    public CameraItem image;
    /**
     * Crop baseline in sampled-bitmap coordinates; a crop counts as made when currentCropRect or
     * the crop view's rect differs from it.
     */
    public Rect originalCropRect = new Rect();
    /**
     * Last crop rect read from the crop view, also in sampled coordinates; doubleRect scales it up
     * to originalBitmap.
     */
    public Rect currentCropRect = new Rect();

    /**
     * Uncommitted tilt in degrees picked on the rotate scale, within -45 to 45; commitRotation
     * folds it into accumulatedRotation.
     */
    public int rotationAngle = 0;
    /**
     * Sum of tilts already committed to the bitmaps; a non-zero value makes saveTo re-encode and
     * requestFinish ask for confirmation.
     */
    public int accumulatedRotation = 0;
    /**
     * Zoom currently applied to rotateImageView by setRotate; it is the start value of the next
     * scale animation.
     */
    public float scale = 1;

    /**
     * Set by saveListener on OK; saveTo then scales originalBitmap to resizeSize before writing.
     */
    public boolean isResized = false;
    public Size resizeSize;

    public enum EditState {
        TOP, CROP, ROTATE, SAVE, NONE
    }

    /**
     * Starts at TOP, but the first task switches it to CROP once loading has finished.
     */
    public EditState editState = EditState.TOP;

    public Dialog progressDialog = null;
    public ViewRemoveCallback viewRemoveCallback = null;
    public Context context;
    public Activity activity;

    /**
     * context is used for inflation and child views, and activity for display queries in
     * getMinCropSize.
     */
    public ImageEditView(CCImageActivity context, CCImageActivity activity) {
        super(context);
        inflate(context, jp.co.fenrovex.ic.mft.R.layout.image_edit_view, this);
        this.context = context;
        this.activity = activity;

        // One overlay instance, added to and removed from this layout as the rotate panel shows
        // and hides.
        this.overlayView = new CropOverlayView(this.context);

        // Fixed at construction; a save or revert later changes ImageManager's preview, not this
        // field.
        this.image = ImageManager.instance.previewImage;

        this.topImageView = (ImageView) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_top_image_view);
        this.cropImageView = (CropImageView) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_crop_image_view);
        this.rotateImageView = (ImageView) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_rotate_image_view);
        this.rotateController = (RelativeLayout) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_rotate_controller);

        this.topView = (ConstraintLayout) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_top_view);
        this.cropView = (ConstraintLayout) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_crop_view);
        this.rotateView = (ConstraintLayout) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_rotate_view);

        this.cropButton = (ImageButton) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_crop_btn);
        this.rotateButton = (ImageButton) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_rotate_btn);
        this.undoButton = (ImageButton) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_undo_btn);
        this.resetButton = (ImageButton) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_reset_btn);
        this.saveButton = (Button) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_save_btn);
        this.closeButton = (Button) this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_close_btn);

        // Must come after image is assigned, since updateButtons reads image.synthetic.
        this.updateButtons();

        // Returns false so CropImageView still handles the touch itself; this listener only
        // mirrors a changed crop rect into currentCropRect and shows undo.
        this.cropImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hasCropChanged()) {
                    undoButton.setVisibility(View.VISIBLE);
                    Rect current = new Rect();
                    cropImageView.getActualCropRect().round(current);
                    currentCropRect = current;
                }
                return false;
            }
        });
        this.cropButton.setOnClickListener(new CropModeClickListener(this));
        this.rotateButton.setOnClickListener(new RotateClickListener(this));
        this.saveButton.setOnClickListener(new ResizeClickListener(this));
        this.closeButton.setOnClickListener(new ApplyEditClickListener(this));
        this.undoButton.setOnClickListener(new UndoClickListener(this));
        this.resetButton.setOnClickListener(new ResetEditClickListener(this));
        // 回転角度設定用View
        ScaleSettingView settingView = new ScaleSettingView(this.context);
        this.rotateController.addView(settingView);

        // Starts loading: TOP to TOP makes the task decode both bitmaps, set the half-size crop
        // baseline and open the crop panel.
        changeState(editState, EditState.TOP);
    }

    /**
     * Drives the resize-and-save dialog. createView builds a ResizeView sized to the edited image,
     * and isDismissable keeps the dialog open while a requested size is out of range. handleResult
     * starts the save on OK.
     */
    public MessageManager.BaseMessageHandler saveListener = new MessageManager.BaseMessageHandler() {
        public ResizeView resizeView = null;

        @Override
        public final boolean isDismissable(DialogMessage msg) {
            if (msg.getResult() == CommonDialog.ButtonResult.OK) {
                ResizeView view = this.resizeView;
                if (view.resizeMode != ResizeView.ResizeMode.NO_RESIZE) {
                    // Both sides must be at least 1280 and no larger than the image. For a
                    // 6000x4000 image, 1920x1280 passes but 1200x800 and 6400x4000 do not.
                    boolean isLowerSize = 1280 <= view.targetWidth && 1280 <= view.targetHeight;
                    boolean isSizeInImageSize = view.targetWidth <= view.originalWidth && view.targetHeight <= view.originalHeight;
                    if (isLowerSize && isSizeInImageSize) {
                        view.errorText.setVisibility(View.INVISIBLE);
                    } else {
                        String msgText;
                        // Empty input fields take priority over the range messages.
                        if (view.widthInput.getText().toString().isEmpty() || view.heightInput.getText().toString().isEmpty()) {
                            msgText = CCApp.getInstance().getString(jp.co.fenrovex.ic.mft.R.string.str_top_dialog_input_insufficient_err_message);
                        } else if (!isLowerSize) {
                            msgText = CCApp.getInstance().getString(jp.co.fenrovex.ic.mft.R.string.str_image_edit_resize_lower);
                            int calcWidth;
                            int calcHeight;
                            // Suggests the smallest allowed size: the short side becomes 1280 and
                            // the long side is scaled by the aspect ratio, so 6000x4000 gives 1920
                            // × 1280.
                            if (view.originalWidth > view.originalHeight) {
                                calcWidth = Math.round((float) view.originalWidth / view.originalHeight * 1280.0f);
                                calcHeight = 1280;
                            } else {
                                calcHeight = Math.round((float) view.originalHeight / view.originalWidth * 1280.0f);
                                calcWidth = 1280;
                            }
                            msgText += calcWidth + " × " + calcHeight;
                        } else if (!isSizeInImageSize) {
                            msgText = CCApp.getInstance().getString(jp.co.fenrovex.ic.mft.R.string.str_image_edit_resize_upper) + view.originalWidth + " × " + view.originalHeight;
                        } else {
                            msgText = "";
                        }
                        view.errorText.setText(msgText);
                        view.errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.errorText.setVisibility(View.INVISIBLE);
                }
                // Only RESIZE mode blocks dismissal; the range test is repeated on the same view.
                if (this.resizeView != null && this.resizeView.resizeMode.equals(ResizeView.ResizeMode.RESIZE)) {
                    // リサイズ有りの場合
                    ResizeView target = this.resizeView;
                    boolean isEnableSize = (1280 <= target.targetWidth && 1280 <= target.targetHeight)
                            && (target.targetWidth <= target.originalWidth && target.targetHeight <= target.originalHeight);
                    if (!isEnableSize) {
                        // 入力済みエラーもしくはサイズオーバー時は最下部へスクロール
                        target.scrollView.postDelayed(new ScrollToBottomTask(target), 500L);
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public final boolean handleResult(DialogMessage msg) {
            EditState targetState = EditState.SAVE;
            // CANCEL and UNKNOWN only clear isBusy and leave bitmaps and edit state untouched; OK
            // records the resize choice and starts saving.
            switch (msg.getResult()) {
                case UNKNOWN:
                    // fall through
                case CANCEL:
                    isBusy = false;
                    break;
                case OK:
                    if (this.resizeView != null) {
                        // Modes other than NO_RESIZE and RESIZE leave isResized and resizeSize as
                        // they were.
                        if (this.resizeView.getResizeMode() == ResizeView.ResizeMode.NO_RESIZE) {
                            isResized = false;
                        } else if (this.resizeView.getResizeMode() == ResizeView.ResizeMode.RESIZE) {
                            isResized = true;

                            Size size = this.resizeView.getResizeSize();
                            resizeSize = size;
                        }
                    }
                    // Saving takes two tasks. The first commits the current mode, for example a
                    // pending crop. Its onPostExecute then starts SAVE to NONE, which writes the file.
                    // From TOP nothing is pending, so SAVE starts at once.
                    if (editState == EditState.TOP) {
                        editState = targetState;
                        changeState(targetState, EditState.NONE);
                    } else {
                        changeState(editState, targetState);
                    }
                    break;
                default:
                    break;
            }
            // Drops the dialog view so the next createView builds a fresh one.
            this.resizeView = null;
            return false;
        }

        @Override
        public final Object createView(DialogMessage msg) {
            // editedSizeOf reports the size the save would start from, including a pending crop or
            // tilt, so the dialog's limits match it.
            resizeView = new ResizeView(context, ImageEditView.editedSizeOf(ImageEditView.this));

            CommonDialog dlg = new CommonDialog(null);
            dlg.showMessage(ImageEditView.this.getContext(), resizeView, null, null, jp.co.fenrovex.ic.mft.R.string.str_common_save, jp.co.fenrovex.ic.mft.R.string.str_help_tutorial_back, true, false);
            return dlg;
        }
    };

    /**
     * Confirms going back to the unedited original. On OK it finds the tray entry whose item is
     * the image being edited, restores that entry's sourceItem as the preview, carries the memo
     * over and closes the editor. When no entry matches, only closeEditor runs.
     */
    public final MessageManager.BaseMessageHandler applyEditsListener = new MessageManager.BaseMessageHandler() {
        public ImageEditView editView = null;

        @Override
        public final boolean handleResult(DialogMessage msg) {
            if (msg.getResult() == CommonDialog.ButtonResult.OK) {
                for (SelectTrayCache.Entry entry : SelectTrayCache.instance.entries) {
                    // Identity comparison: only the very CameraItem instance held in the tray
                    // matches.
                    if (entry.item == this.editView.image) {
                        CameraItem oldItem = entry.item;
                        CameraItem newItem = entry.sourceItem;

                        // The entry's memo copy is attached to the restored source item before the
                        // entry is removed.
                        if (entry.task != null) {
                            MelvaDorManager.MelvaDorFile source = MelvaDorManager.copyMemo(entry.task, newItem);
                            MelvaDorManager.INSTANCE.addMemo(source, newItem);
                        }

                        // The old item leaves both the tray and ImageManager and its cached
                        // thumbnail is evicted before the source becomes the preview.
                        SelectTrayCache.instance.removeEntry(oldItem.getEffectiveId());
                        ImageManager imageManager = ImageManager.instance;
                        imageManager.removeImage(oldItem);
                        imageManager.addImage(newItem);
                        imageManager.evictThumbnail(oldItem);
                        imageManager.previewImage = newItem;
                        // removeEntry changed the list being walked.
                        break;
                    }
                }
                // Runs whether or not a tray entry matched.
                this.editView.closeEditor();
            }
            this.editView = null;
            return true;
        }

        @Override
        public final Object createView(DialogMessage msg) {
            CommonDialog dlg = new CommonDialog(null);
            View v = msg.getView();
            if (v != null) {
                this.editView = (ImageEditView) v;
                dlg.showMessage(editView.getContext(), null, null, ImageEditView.this.getResources().getString(jp.co.fenrovex.ic.mft.R.string.str_image_edit_cancel_original), jp.co.fenrovex.ic.mft.R.string.str_common_yes, jp.co.fenrovex.ic.mft.R.string.str_common_no, true, false);
            }
            return dlg;
        }
    };

    /**
     * Registered by SaveResultRunnable as the handler of the save-result dialog.
     */
    public FinishCallback finishListener = new FinishCallback(this);

    /**
     * Shows the save result one second later through SaveResultRunnable, which holds this view
     * weakly; the SAVE step of EditStateTask calls this on both success and failure.
     */
    public final void notifySaveResult(boolean result) {
        WeakReference<ImageEditView> viewRef = new WeakReference<>(this);
        viewRef.get().postDelayed(new SaveResultRunnable(viewRef, result), 1000L);
    }

    /**
     * Static bridge used by saveListener's createView.
     */
    public static Size editedSizeOf(ImageEditView view) {
        return view.getEditedImageSize();
    }

    /**
     * Starts from originalBitmap, which already holds committed edits, and adds the edit still
     * pending in the current mode. In CROP the pending rect is doubled to full scale with each
     * side raised to at least 1280, as the crop commit does: a sampled 800x500 rect gives
     * 1600x1280. In ROTATE a non-zero angle goes through getRotatedSize.
     */
    private Size getEditedImageSize() {
        int width = this.originalBitmap.getWidth();
        int height = this.originalBitmap.getHeight();
        switch (this.editState) {
        case CROP:
            if (hasCropChanged()) {
                width = Math.max(doubleRect(this.currentCropRect).width(), 1280);
                height = Math.max(doubleRect(this.currentCropRect).height(), 1280);
            }
            break;
        case ROTATE:
            if (this.rotationAngle != 0) {
                Size s = this.getRotatedSize(this.rotationAngle);
                width = s.getWidth();
                height = s.getHeight();
            }
            break;
        default:
            break;
        }
        return new Size(width, height);
    }

    /**
     * Re-encodes only when cropped, rotated or resized; otherwise the source file is copied byte
     * for byte. Files.copy throws if fileName already exists, and the error is only printed.
     */
    public final void saveTo(String fileName) {
        if (this.isCropped() || this.isResized || this.accumulatedRotation != 0) {
            if (this.isResized) {
                // This replaces originalBitmap itself, so a later save from the same view starts
                // from the resized image; filter false skips bilinear filtering.
                this.originalBitmap = Bitmap.createScaledBitmap(this.originalBitmap, resizeSize.getWidth(), resizeSize.getHeight(), false);
            }
            File file = new File(fileName);
            saveJpeg(file, this.originalBitmap);
        } else {
            // Synthetic items are read from the primary name and others from the secondary one,
            // the same choice loadBitmaps makes.
            String filePath = this.image.synthetic ? this.image.getPrimaryName() : this.image.getSecondaryName();
            File file = new File(filePath);
            try {
                Files.copy(file.toPath(), Paths.get(fileName));
            } catch(IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs one mode change; param is {mode left, mode entered}. doInBackground commits the mode
     * being left. onPostExecute then resets that mode's UI and enters the next one. isTaskRunning stays
     * true in between, so refreshEditState does nothing.
     */
    public final class EditStateTask extends CameraTask {
        /**
         * Creates the progress dialog if none is showing; onPostExecute dismisses it when entering
         * TOP, CROP or ROTATE, and SaveResultRunnable does so after a save.
         */
        @Override
        public final void onStart() {
            ImageEditView.this.showProgress();
        }

        @Override
        public final Object doInBackground(Object param) {
            ImageEditView dialog = ImageEditView.this;
            EditState[] states = null;
            // Set here rather than in onStart, so refreshEditState is blocked from this point on.
            dialog.isTaskRunning = true;
            if (param instanceof EditState[]) {
                states = (EditState[]) param;
                // Only states[0], the mode being left, is committed here; states[1] matters only
                // in onPostExecute.
                switch (states[0]) {
                case CROP:
                    // Commits the crop onto originalBitmap. The sampled rect is doubled, each side
                    // is raised to at least 1280, and the origin is shifted back when the enlarged
                    // box would pass the right or bottom edge. For example, with top 100 and
                    // height 1100 on a 1300-tall image, the height becomes 1280; 100+1280
                    // overshoots by 80, so the crop starts at y 20.
                    if (dialog.isCropped()) {
                        int orgWidth = dialog.originalBitmap.getWidth();
                        int orgHeight = dialog.originalBitmap.getHeight();
                        Rect crop = doubleRect(dialog.currentCropRect);
                        int cropWidth = Math.max(crop.width(), 1280);
                        int cropHeight = Math.max(crop.height(), 1280);
                        int startX = orgWidth < crop.left + cropWidth ? crop.left + cropWidth - orgWidth : 0;
                        int startY = orgHeight < crop.top + cropHeight ? crop.top + cropHeight - orgHeight : 0;
                        try {
                            dialog.originalBitmap = Bitmap.createBitmap(dialog.originalBitmap, crop.left - startX, crop.top - startY, cropWidth, cropHeight);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ROTATE:
                    // rotateBitmap always writes its result into originalBitmap. So the full image
                    // is parked in a local, the sampled copy is rotated and moved to
                    // sampledBitmap, then the full image is restored and rotated. Only
                    // rotationAngle is applied here; accumulatedRotation only widens the
                    // condition.
                    if (!(dialog.rotationAngle == 0 && dialog.accumulatedRotation == 0)) {
                        Bitmap fullBitmap = dialog.originalBitmap;
                        dialog.rotateBitmap(dialog.sampledBitmap, dialog.rotationAngle);
                        dialog.sampledBitmap = dialog.originalBitmap;
                        dialog.originalBitmap = fullBitmap;
                        dialog.rotateBitmap(dialog.originalBitmap, dialog.rotationAngle);
                    }
                    break;
                case TOP:
                    // Decodes both bitmaps from the item's file with its EXIF orientation applied.
                    ImageEditView.loadBitmaps(dialog);
                    break;
                case SAVE:
                    // Writes the edited image as a new file and puts it in the tray and
                    // ImageManager in place of the edited item.
                    final String thumbSuffix = "_temp";

                    SelectTrayCache selectTrayCache = SelectTrayCache.instance;
                    // The counter's value before the increment becomes the new item's number and
                    // the thumbnail file prefix.
                    int selectTrayCounter = selectTrayCache.count;
                    selectTrayCache.count = selectTrayCounter + 1;
                    String targetFilePath = dialog.image.fileName;
                    int splitIndex = targetFilePath.lastIndexOf('.');
                    String targetFileName = targetFilePath.substring(0, splitIndex);
                    // For example, IMG_0001.JPG becomes IMG_0001_E.JPG.
                    String targetName = targetFileName + String.format("_E.JPG");
                    // Bumps a suffix until a full pass over the tray finds no entry with the same
                    // file name: IMG_0001_E.JPG, then IMG_0001_E_1.JPG, _E_2 and so on. The whole
                    // list is rescanned after each bump, so an entry already passed can still
                    // clash with the new name.
                    if (selectTrayCache.entries.size() > 0) {
                        int overlapCounter = 0;
                        boolean overlapped = true;
                        while (overlapped) {
                            overlapped = false;
                            for (SelectTrayCache.Entry cached : selectTrayCache.entries) {
                                if (cached.item.fileName.equals(targetName)) {
                                    overlapCounter++;
                                    targetName = targetFileName + String.format(Locale.US,"_E_%d.JPG", overlapCounter);
                                    overlapped = true;
                                }
                            }
                        }
                    }

                    // The result goes into the EditImage subfolder and its thumbnail into
                    // EditThumbImage.
                    File folder = SelectTrayCache.getSubDir("EditImage");
                    File targetFile = new File(folder, targetName);
                    String resultFileName = targetFile.getAbsolutePath();

                    File savePath = SelectTrayCache.getSubDir("EditThumbImage");
                    // The thumbnail file name is the counter prefixed to the target name, for
                    // example 7IMG_0001_E.JPG.
                    File saveFile = new File(savePath, selectTrayCounter + targetName);
                    String resultThumbPath = saveFile.getAbsolutePath();

                    SelectTrayCache.Entry entry = new SelectTrayCache.Entry();
                    try {
                        // The image is first written beside the result as IMG_0001_E_temp.JPG and
                        // renamed to the final name only at the end.
                        String saveTempFileName = resultFileName.replace(".JPG", thumbSuffix + ".JPG");
                        dialog.saveTo(saveTempFileName);

                        PreviewImageLoader.markLoading();
                        PreviewImageLoader.resizeJpeg(saveTempFileName, 160, resultThumbPath, 120, 0);

                        // Replacing .JPG a second time yields IMG_0001_E_temp_temp.JPG, which
                        // holds the padded thumbnail.
                        String resultThumbTmpPath = saveTempFileName.replace(".JPG", thumbSuffix + ".JPG");

                        Bitmap baseBitmap = BitmapFactory.decodeFile(resultThumbPath);
                        File resultThumbTmp = null;
                        if (baseBitmap != null) {
                            resultThumbTmp = new File(resultThumbTmpPath);

                            Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);

                            int bw = baseBitmap.getWidth();
                            int bh = baseBitmap.getHeight();
                            int tw = 160;
                            int th = 120;
                            int x, y;
                            int color;
                            // These offsets center the decoded thumbnail on the 160x120 canvas. A
                            // 160x107 thumbnail gives bx 0 and by 6, so rows outside 6 to 112 stay
                            // black.
                            int bx = (tw - bw) / 2;
                            int by = (th - bh) / 2;
                            // 縮小画像を中央に配置し、余白を黒で埋める
                            for (x = 0; x < tw; x++) {
                                for (y = 0; y < th; y++) {
                                    if (x >= bx && x < (bx + bw) && y >= by && y < (by + bh)) {
                                        color = baseBitmap.getPixel(x - bx, y - by);
                                    } else {
                                        color = 0xFF000000;
                                    }
                                    bitmap.setPixel(x, y, color);
                                }
                            }
                            try {
                                saveJpeg(resultThumbTmp, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Gets the temp image, padded thumbnail and final path; the padded
                        // thumbnail file is deleted right after.
                        ImageFiles.writeImageMetadata(dialog.image, saveTempFileName, resultThumbTmpPath, resultFileName);
                        if (resultThumbTmp != null) {
                            resultThumbTmp.delete();
                        }

                        // If the temp file is missing, nothing is renamed and the code still goes
                        // on to build the tray entry.
                        File resultFile = new File(resultFileName);
                        File saveTempFile = new File(saveTempFileName);
                        if (saveTempFile.exists()) {
                            // 保存に成功している
                            if (resultFile.exists()) {
                                // 重複によるエラー
                                saveTempFile.delete();
                            } else {
                                // 成功
                                saveTempFile.renameTo(resultFile);
                            }
                        }

                        // For a synthetic item, the source is the sourceItem of the tray entry
                        // whose item carries that originalId, and the last match wins. With no
                        // match, source stays null; source.getRating() below then throws into the
                        // catch, which reports a failed save.
                        CameraItem source = dialog.image;
                        if (source.synthetic) {
                            // 合成済みの場合は元データを探す
                            int effectiveId = source.getEffectiveId();
                            source = null;
                            for (SelectTrayCache.Entry cached : SelectTrayCache.instance.entries) {
                                if (cached.item.originalId == effectiveId) {
                                    source = cached.sourceItem;
                                }
                            }
                        }
                        entry.sourceItem = source;
                        boolean postCaptureTransfer = false;

                        CameraItem newItem = new CameraItem(resultFileName, resultThumbPath, selectTrayCounter, targetName, source, 2);

                        newItem.setRating(source.getRating());
                        entry.item = newItem;

                        // A memo on the edited item is copied to the new item; the old memo is
                        // deleted only on the direct path below.
                        MelvaDorManager.MelvaDorFile task = MelvaDorManager.INSTANCE.findMemo(dialog.image);
                        if (task != null) {
                            task = MelvaDorManager.copyMemo(task, newItem);
                        }
                        entry.task = task;

                        CameraItem pending = null;
                        // When findCameraItem returns a WAV item and a camera is connected,
                        // completion is left to CopyImageCallback. In this branch the entry is
                        // not added to the tray and no result is posted here.
                        if (MelvaDorManager.findCameraItem(source) != null) {
                            pending = MelvaDorManager.findCameraItem(source);
                            postCaptureTransfer = pending.format == CameraItem.ItemFormat.EOS_FORMAT_WAV && EOSCore.INSTANCE.camera != null;
                        }
                        if (postCaptureTransfer) {
                            CopyImageCallback listener = new CopyImageCallback(dialog, pending, newItem, resultThumbPath, source, entry);
                            if (pending != null && pending.format == CameraItem.ItemFormat.EOS_FORMAT_WAV) {
                                EOSCamera camera = EOSCore.INSTANCE.camera;
                                if (camera != null) {
                                    camera.downloadFullImage(pending, false, null, false, false, new ItemTransferCallback(listener, pending), null);
                                }
                            }
                        } else {
                            // Direct path: adds the new entry to the tray once, drops the edited
                            // item's entry and image, makes the new item the preview and reports
                            // success.
                            entry.pendingItem = null;
                            if (entry.task != null) {
                                MelvaDorManager.INSTANCE.deleteMemo(dialog.image);
                            }
                            // A synthetic item's cached thumbnail is evicted before the item
                            // itself is removed.
                            if (dialog.image.synthetic) {
                                ImageManager.instance.evictThumbnail(dialog.image);
                            }

                            SelectTrayCache selectTray = SelectTrayCache.instance;
                            if (!selectTray.entries.contains(entry)) {
                                synchronized (selectTray.entries) {
                                    selectTray.entries.add(entry);
                                }
                            }
                            SelectTrayCache.instance.removeEntry(dialog.image.getEffectiveId());
                            ImageManager imageManager = ImageManager.instance;
                            imageManager.removeImage(dialog.image);
                            imageManager.addImage(entry.item);
                            imageManager.previewImage = entry.item;

                            dialog.notifySaveResult(true);
                        }
                    } catch(Exception e) {
                        // 保存失敗
                        e.printStackTrace();
                        // Failure is reported through the same delayed runnable as success.
                        dialog.notifySaveResult(false);
                    }
                    break;
                default:
                    break;
                }
            }
            // Returns the same array so onPostExecute sees {prev, next}.
            return states;
        }

        @Override
        public final void onPostExecute(Object param) {
            ImageEditView dialog = ImageEditView.this;
            if (param instanceof EditState[]) {
                EditState[] states = (EditState[]) param;
                switch (states[0]) {
                case TOP:
                    // After loading, the crop baseline is half the full size, matching the
                    // inSampleSize 2 bitmap the crop view shows; 6000x4000 gives (0,0,3000,2000).
                    int halfWidth = (int) (dialog.originalBitmap.getWidth()/2f);
                    int halfHeight = (int) (dialog.originalBitmap.getHeight()/2f);
                    dialog.originalCropRect = new Rect(0, 0, halfWidth, halfHeight);
                    dialog.currentCropRect = dialog.originalCropRect;
                    break;
                case CROP:
                    // After a crop commit the baseline becomes the whole sampled bitmap.
                    dialog.originalCropRect = new Rect(0, 0, dialog.sampledBitmap.getWidth(), dialog.sampledBitmap.getHeight());
                    break;
                case ROTATE:
                    dialog.originalCropRect = new Rect(0, 0, dialog.sampledBitmap.getWidth(), dialog.sampledBitmap.getHeight());
                    // Adds the tilt just applied to accumulatedRotation and returns the preview to
                    // upright, then clears the grid overlay.
                    ImageEditView.commitRotation(dialog);
                    CropOverlayView overlay = dialog.overlayView;
                    overlay.overlayEnabled = false;
                    overlay.outerRect = null;
                    overlay.innerRect = null;
                    overlay.points = null;
                    overlay.path.reset();
                    overlay.invalidate();
                    dialog.removeView(dialog.overlayView);
                    break;
                default:
                    break;
                }
                switch (states[1]) {
                case TOP:
                    // Entering TOP actually lands in CROP, so the editor opens straight into the
                    // crop panel.
                    dialog.editState = EditState.CROP;

                    dialog.topImageView.setImageBitmap(dialog.sampledBitmap);
                    dialog.cropImageView.setCropMode(CropImageView.CropMode.FREE);

                    dialog.showCropView();
                    if (dialog.progressDialog != null) {
                        dialog.progressDialog.dismiss();
                        dialog.progressDialog = null;
                    }
                    break;
                case CROP:
                    dialog.editState = EditState.CROP;
                    dialog.showCropView();
                    dialog.cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    if (dialog.progressDialog != null) {
                        dialog.progressDialog.dismiss();
                        dialog.progressDialog = null;
                    }
                    break;
                case ROTATE:
                    dialog.editState = EditState.ROTATE;
                    dialog.showRotateView();
                    if (dialog.progressDialog != null) {
                        dialog.progressDialog.dismiss();
                        dialog.progressDialog = null;
                    }
                    break;
                // SAVE chains another task, SAVE to NONE, which writes the file; the progress
                // dialog stays up until SaveResultRunnable dismisses it.
                case SAVE:
                    dialog.editState = EditState.SAVE;
                    dialog.changeState(dialog.editState, EditState.NONE);
                    break;
                default:
                    break;
                }
                dialog.undoButton.setVisibility(View.INVISIBLE);
                dialog.isTaskRunning = false;
            }
        }
    }

    /**
     * Tears down the editor and refreshes the image screen for the current preview.
     * viewRemoveCallback must be a WeakRefCallback, otherwise the cast throws.
     */
    public final void closeEditor() {
        ImageEditView dialog = this;
        WeakReference<ImageEditView> viewRef = new WeakReference<>(dialog);
        dialog = viewRef.get();
        if (dialog == null) {
            return;
        }

        // Drops the child panels first; the view itself is then detached from the activity below.
        dialog.removeAllViews();

        if (this.viewRemoveCallback != null) {
            CCImageActivity imageActivity = (CCImageActivity) ((WeakRefCallback) this.viewRemoveCallback).ref.get();
            if (imageActivity != null) {
                View editView = imageActivity.imageEditView;
                if (editView != null) {
                    ViewGroup parent = (ViewGroup) editView.getParent();
                    if (parent != null) {
                        parent.removeView(imageActivity.imageEditView);
                    }
                    imageActivity.imageEditView = null;
                    // The editor's state message is removed along with the view.
                    MessageManager.getInstance().removeMessage(MessageId.MSG_ID_IMAGE_EDIT_STATE);
                    ImageManager imageManager = ImageManager.instance;
                    // Rating and info views are refreshed for whatever ImageManager now previews,
                    // which a save or revert may have changed.
                    imageActivity.ratingView.setRatingTo(imageManager.previewImage);
                    imageManager.exitSelectMode(true);
                    imageActivity.updateInfoViews();
                    CameraItem preview = imageManager.previewImage;
                    CCImageShowingView showingView = imageActivity.showingView;
                    if (showingView != null && preview != null) {
                        // refresh puts the pager on the preview image
                        showingView.refresh(false);
                    }
                    imageActivity.setActionBarVisible(true);
                }
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which releases any orientation lock; this
                // runs even when the activity has no edit view.
                imageActivity.setRequestedOrientation(-1);
            }
        }
    }

    /**
     * Confirmation shown by requestFinish when there are crop or rotation edits: OK closes the
     * editor, and CANCEL or UNKNOWN clear isBusy.
     */
    public MessageManager.BaseMessageHandler closeListener = new MessageManager.BaseMessageHandler() {
        public ImageEditView editView = null;

        @Override
        public final boolean handleResult(DialogMessage msg) {
            switch (msg.getResult()) {
            case OK:
                if (this.editView != null) {
                    this.editView.closeEditor();
                }
                break;
            case CANCEL:
            case UNKNOWN:
                isBusy = false;
                break;
            default:
                break;
            }
            return false;
        }

        @Override
        public final Object createView(DialogMessage msg) {
            CommonDialog dlg = new CommonDialog(null);
            View v = msg.getView();
            if (v != null) {
                this.editView = (ImageEditView) v;
                dlg.showMessage(editView.getContext(), null, null, ImageEditView.this.getResources().getString(jp.co.fenrovex.ic.mft.R.string.str_image_edit_finish), jp.co.fenrovex.ic.mft.R.string.str_common_yes, jp.co.fenrovex.ic.mft.R.string.str_common_no, true, false);
            }
            return dlg;
        }
    };

    /**
     * Rotates bitmap by angle and crops the largest centered box with the source aspect ratio that
     * fits inside the tilted image. The result goes into originalBitmap, whichever bitmap was
     * passed in. For 4000x3000 at 10 degrees, the rotated bounds are about 4460x3649 and the box
     * height is 3000/(1.333*0.174+0.985) = 2466. That gives width 3288, cut at offset (586, 591).
     * Errors are printed and leave originalBitmap unchanged.
     */
    public final void rotateBitmap(Bitmap bitmap,int angle) {
        try {
            double rad = Math.abs(angle)*Math.PI/180.0;
            float oX = bitmap.getWidth(); // Get width from bitmap
            float oY = bitmap.getHeight(); // Get height from bitmap
            Matrix m = new Matrix();
            m.setRotate(angle);
            // 回転したBitmapを確保
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)oX, (int)oY, m, true);
            float nX = rotatedBitmap.getWidth(); // Get bitmap width
            float nY = rotatedBitmap.getHeight(); // Get bitmap height
            // For portrait sources the height basis is the width divided by the rotated bounds'
            // aspect; for landscape it is simply the height.
            float newRatio = (oX/oY < 1)? ((oX/(nX/nY))):oY;
            int dHeight = (int) (newRatio/(oX/oY*Math.abs(Math.sin(rad)) + Math.abs(Math.cos(rad))));
            int dWidth = (int)((oX/oY)*dHeight);

            float dX = (nX - dWidth)*0.5f;
            float dY = (nY - dHeight)*0.5f;

            originalBitmap = Bitmap.createBitmap(rotatedBitmap, (int)dX, (int)dY, dWidth, dHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so a back press can't dismiss it while a task runs.
     */
    public final void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new Dialog(this.getContext(), jp.co.fenrovex.ic.mft.R.style.CCStyleNoTitleNoBackDialogStyle);
            this.progressDialog.setContentView(jp.co.fenrovex.ic.mft.R.layout.common_processing_progress_view);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Same crop math as rotateBitmap, computed on originalBitmap's size without making a bitmap;
     * 4000x3000 at 10 or -10 degrees gives 3288x2466. onScrollChanged uses it to reject tilts that
     * would leave a side at 1280 or below, and the resize dialog uses it for the edited size.
     */
    public final Size getRotatedSize(int rotationAngle) {
        float orgWidth = originalBitmap.getWidth();
        float orgHeight = originalBitmap.getHeight();
        Size size = new Size((int)orgWidth, (int)orgHeight);
        if (rotationAngle != 0) {
            double rad = Math.abs(rotationAngle) * Math.PI / 180.0;
            double sinX = Math.abs(Math.sin(rad));
            double cosX = Math.abs(Math.cos(rad));
            float imageAspect = orgWidth / orgHeight;
            // 回転角に合わせて縮小された画像の幅と高さを算出
            double newImageRatio = (imageAspect < 1f) ? (orgWidth / ((float) (orgHeight * sinX + orgWidth * cosX) / (float) (orgWidth * sinX + orgHeight * cosX))) : (orgHeight);
            double dS = (newImageRatio / (imageAspect * sinX + cosX));
            double dWidth = dS * imageAspect;
            double dHeight = dS;
            size = new Size((int) dWidth, (int) dHeight);
        }
        return size;
    }

    /**
     * Asks for confirmation only when a crop or a pending or committed rotation exists; a resize
     * choice alone doesn't count. If the dialog entry can't be registered, isBusy is cleared and
     * the editor stays open.
     */
    public final void requestFinish() {
        if (isCropped() || (rotationAngle != 0 || accumulatedRotation != 0)) {
            MessageManager msgMgr = MessageManager.getInstance();
            MessageId msgId = MessageId.MSG_ID_IMAGE_EDIT_FINISH;
            if (msgMgr.registerEntry(msgId, Priority.PRIORITY_HIGH, closeListener)) {
                DialogMessage msg = new DialogMessage(msgId);
                msg.setView(this);
                msgMgr.enqueue(msg, false, false);
            } else {
                isBusy = false;
            }
        } else {
            closeEditor();
        }
    }

    /**
     * Each call makes a new EditStateTask; prev and next travel as one array from doInBackground
     * to onPostExecute.
     */
    public final void changeState(EditState prev, EditState next) {
        new EditStateTask().execute(new EditState[]{prev, next});
    }

    public final void updateButtons() {
        this.cropButton.setEnabled(true);
        this.cropButton.setSelected(this.editState == EditState.CROP);
        this.rotateButton.setEnabled(true);
        this.rotateButton.setSelected(this.editState == EditState.ROTATE);
        this.undoButton.setVisibility(View.INVISIBLE);
        // Reset is offered for synthetic items only.
        this.resetButton.setVisibility(image.synthetic ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fills the top view only while it is empty, so it never replaces an image already shown.
     */
    public void setThumbnail(Bitmap thumbnail) {
        if (this.topImageView.getDrawable() == null) {
            this.topImageView.setImageBitmap(thumbnail);
        }
    }

    public void setViewRemoveCallback(ViewRemoveCallback callback) {
        this.viewRemoveCallback = callback;
    }

    /**
     * Decodes the file twice, at full size and with inSampleSize 2, and rotates both by the EXIF
     * orientation. A 6000x4000 file tagged 6 becomes 4000x6000 and 2000x3000. If decoding fails,
     * decodeFile returns null and createBitmap throws.
     */
    public static void loadBitmaps(ImageEditView view) {
        Bitmap tempBitmap;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        Matrix matrix = new Matrix();
        switch(view.getOrientation()){
        case 90:
            matrix.postRotate(90);
            break;
        case 180:
            matrix.postRotate(180);
            break;
        case 270:
            matrix.postRotate(270);
            break;
        default:
            break;
        }
        String filePath = view.image.synthetic ? view.image.getPrimaryName() : view.image.getSecondaryName();

        tempBitmap = BitmapFactory.decodeFile(filePath, option);
        view.originalBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);

        option.inSampleSize = 2;
        tempBitmap = BitmapFactory.decodeFile(filePath, option);
        view.sampledBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
    }

    /**
     * Shows the half-size bitmap in the rotate panel, rebuilds the 6x6 guide grid over the image
     * area, and maps the scale's 91 ticks to the angles -45 to 45.
     */
    public final void showRotateView() {

        this.rotateImageView.setImageBitmap(this.sampledBitmap);
        CropOverlayView overlay = this.overlayView;
        overlay.overlayEnabled = false;
        overlay.outerRect = null;
        overlay.innerRect = null;
        overlay.points = null;
        overlay.path.reset();
        overlay.invalidate();
        this.removeView(this.overlayView);

        Rect imgRect = this.getImageRectInsideImageView();
        Rect ctrlRect = this.getRotateViewRect();
        final int gridDiv = 6;
        // Five vertical then five horizontal lines, four coordinates each (x1, y1, x2, y2), give
        // 5*4*2 = 40 entries. A 600-wide image at x 0 gets vertical lines at 100, 200, up to 500.
        Integer[] grids = new Integer[(gridDiv - 1) * 4 * 2];
        int imgW = imgRect.width();
        int imgH = imgRect.height();
        int x = imgRect.left;
        int y = imgRect.top;

        // 縦ライン
        int gW = imgW / gridDiv;
        grids[0] = x + gW * 1;
        grids[1] = y;
        grids[2] = grids[0];
        grids[3] = y + imgH;

        grids[4] = x + gW * 2;
        grids[5] = y;
        grids[6] = grids[4];
        grids[7] = y + imgH;

        grids[8] = x + gW * 3;
        grids[9] = y;
        grids[10] = grids[8];
        grids[11] = y + imgH;

        grids[12] = x + gW * 4;
        grids[13] = y;
        grids[14] = grids[12];
        grids[15] = y + imgH;

        grids[16] = x + gW * 5;
        grids[17] = y;
        grids[18] = grids[16];
        grids[19] = y + imgH;

        // 横ライン
        int gH = imgH / gridDiv;
        grids[20] = x;
        grids[21] = y + gH * 1;
        grids[22] = x + imgW;
        grids[23] = grids[21];

        grids[24] = x;
        grids[25] = y + gH * 2;
        grids[26] = x + imgW;
        grids[27] = grids[25];

        grids[28] = x;
        grids[29] = y + gH * 3;
        grids[30] = x + imgW;
        grids[31] = grids[29];

        grids[32] = x;
        grids[33] = y + gH * 4;
        grids[34] = x + imgW;
        grids[35] = grids[33];

        grids[36] = x;
        grids[37] = y + gH * 5;
        grids[38] = x + imgW;
        grids[39] = grids[37];

        // Turns the overlay back on with the rotate area as its outer rect and the image rect as
        // its inner one, then re-adds it. The removeView above keeps it from gaining a second
        // parent.
        overlay.overlayEnabled = true;
        overlay.outerRect = ctrlRect;
        overlay.innerRect = imgRect;
        overlay.points = Arrays.asList(grids);
        overlay.invalidate();
        this.addView(this.overlayView);

        // Looked up each time the panel opens; this view is registered so scroll changes reach
        // onScrollChanged.
        this.scaleScrollView = (CCScaleHorizontalScrollView) this.findViewById(jp.co.fenrovex.ic.mft.R.id.scale_scroll_view);
        this.scaleScrollView.setRotateScrollViewListener(this);
        this.scaleScrollView.setScrollValue(0);
        this.scaleScrollView.scrollTo(this.scaleScrollView.scaleView.getValuePosition(), 0);

        // Tick i sits at i*scaleStep and stands for angle i-45; the scale length divided by 90
        // gives the spacing between the 91 ticks.
        final int MAX_ANGLE = 45;
        final int DIV_NUM = 90;
        scaleStep = this.scaleScrollView.getScaleAreaLength() / (float) DIV_NUM;
        rotateAngles = new ArrayList<>();
        rotatePositions = new ArrayList<>();
        float pos = 0;
        for (int i = -MAX_ANGLE; i <= MAX_ANGLE; i++) {
            rotateAngles.add(i);
            rotatePositions.add(pos);
            pos += scaleStep;
        }

        // The top panel is GONE here, while the crop and rotate panels swap between VISIBLE and
        // INVISIBLE.
        this.topView.setVisibility(View.GONE);
        this.cropView.setVisibility(View.INVISIBLE);
        this.rotateView.setVisibility(View.VISIBLE);

        this.cropButton.setSelected(false);
        this.rotateButton.setSelected(true);
    }

    /**
     * Snaps scroll offset l to the first tick whose half-step window reaches it, and negates that
     * tick's angle. With step 10 and l 23, tick 2 at 20 covers up to 25 and holds -43, so the
     * image turns 43. An angle is accepted only if the rotated crop stays above 1280 on both
     * sides; otherwise the scale scrolls back to the current angle. Offsets past the last window
     * change nothing.
     */
    @Override
    public final void onScrollChanged(int l) {
        final float halfRange = scaleStep / 2f;
        for (int i = 0; i < rotatePositions.size(); i++) {
            if (l <= rotatePositions.get(i) + halfRange) {
                // 角度検索
                final int sign = -1; // 回転逆順の符号
                int angle = sign * rotateAngles.get(i);
                Size size = this.getRotatedSize(angle);
                int targetSize = 1280;
                boolean result = true;
                // 画像サイズチェック（サイズ未満の場合に回転を行わない）
                if (!((targetSize < size.getWidth()) && (targetSize < size.getHeight()))){
                    result = false;
                }
                if (result) {
                    setRotate(angle);
                    if (angle != 0) {
                        // 編集している場合 編集クリアボタン表示
                        undoButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Negated to match the sign flip applied when reading the angle.
                    scaleScrollView.setScrollValue(-rotationAngle);
                    this.scaleScrollView.scrollTo(this.scaleScrollView.scaleView.getValuePosition(), 0);
                }
                // レンジ内の角度が見つかっので終了
                break;
            }
        }
    }

    /**
     * Applies angle to the preview only, as zero-length animations kept after they end. A rotation
     * runs from the previous rotationAngle, and a zoom hides the corners the tilt would cut. The
     * zoom is maxAspect*|sin|+|cos|, so a 3:2 image at 10 degrees gets 1.5*0.174+0.985, about
     * 1.245. Both pivots are the image center.
     */
    private void setRotate(int rotateAngle) {
        RotateAnimation  rotateAnimation = new RotateAnimation(
                rotationAngle, rotateAngle,
                this.getImageRectInsideImageView().centerX(), this.getImageRectInsideImageView().centerY()
        );
        rotateAnimation.setDuration(0);
        rotationAngle = rotateAngle;

        // 傾いた画像が見切れないようにズーム・イン・アウトするアニメーションを追加
        double angleRad = Math.abs(rotateAngle) * Math.PI / 180.0;
        // Taking the larger of the aspect and its inverse makes portrait and landscape images zoom
        // alike.
        float imageAspect = (float) this.rotateImageView.getDrawable().getIntrinsicWidth() / (float) this.rotateImageView.getDrawable().getIntrinsicHeight();
        double maxAspect = Math.max(imageAspect, 1 / imageAspect);
        double newScaleRatio = maxAspect * Math.abs(Math.sin(angleRad)) + Math.abs(Math.cos(angleRad));
        float scaleRatio = (float) newScaleRatio;
        ScaleAnimation scaleAnimation = new ScaleAnimation(scale, scaleRatio, scale, scaleRatio,
                this.getImageRectInsideImageView().centerX(), this.getImageRectInsideImageView().centerY()
        );
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(0);
        scale = scaleRatio;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        rotateImageView.startAnimation(animationSet);
    }

    /**
     * Loads the half-size bitmap into the crop view; the minimum frame from getMinCropSize keeps
     * the frame from covering less than 1280 full-size pixels.
     */
    public final void showCropView() {

        this.cropImageView.setImageBitmap(this.sampledBitmap);
        this.cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        this.cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        this.cropImageView.setMinFrameSizeInPx(this.getMinCropSize());
        this.cropImageView.setHandleSizeInDp(8);
        this.cropImageView.setOverlayColor(-1442840576);
        this.cropImageView.setTouchPaddingInDp(16);

        this.cropImageView.setRotation(0);

        this.topView.setVisibility(View.GONE);
        this.cropView.setVisibility(View.VISIBLE);
        this.rotateView.setVisibility(View.INVISIBLE);

        this.cropButton.setSelected(true);
        this.rotateButton.setSelected(false);
    }

    /**
     * Maps EXIF orientation tags 3, 6 and 8 to 180, 90 and 270 degrees; every other tag, mirrored
     * ones included, gives 0.
     */
    private int getOrientation() {
        int orientation = 0;
        switch(this.image.getOrientation()){
        case 3:
            orientation = 180;
            break;
        case 6:
            orientation = 90;
            break;
        case 8:
            orientation = 270;
            break;
        }
        return orientation;
    }

    /**
     * Finds the displayed image's rect in rotateView: intrinsic size times the smaller matrix
     * scale, centered, then raised by half the controller bar height. A 2000x1500 drawable at
     * scale 0.5 in a 1080x1600 view with a 200 bar gives 1000x750 at left 40, top 325.
     */
    private Rect getImageRectInsideImageView() {
        float[] values = new float[9];
        this.rotateImageView.getImageMatrix().getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        float scale = (scaleX < scaleY) ? scaleX : scaleY;
        int imageWidth = Math.round(this.rotateImageView.getDrawable().getIntrinsicWidth() * scale);
        int imageHeight = Math.round(this.rotateImageView.getDrawable().getIntrinsicHeight() * scale);
        int barSize = this.rotateController.getHeight();
        int left = (int) ((this.rotateView.getWidth() - imageWidth) * 0.5f);
        int top = (int) ((this.rotateView.getHeight() - imageHeight) * 0.5f) - (barSize / 2);
        return new Rect(left, top, left + imageWidth, top + imageHeight);
    }

    /**
     * rotateView's bounds with the status view height cut from the top and status plus controller
     * heights cut from the bottom; used as the overlay's outer rect.
     */
    private Rect getRotateViewRect() {
        int statusHeight = this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_status_view).getHeight();
        int controllerHeight = this.findViewById(jp.co.fenrovex.ic.mft.R.id.image_edit_rotate_controller).getHeight();
        int left = this.rotateView.getLeft();
        int top = this.rotateView.getTop() + statusHeight;
        int right = this.rotateView.getRight();
        int bottom = this.rotateView.getBottom() - (statusHeight + controllerHeight);
        return new Rect(left, top, right, bottom);
    }

    /**
     * setRotate(0) both resets rotationAngle and returns the preview to upright at scale 1, since
     * the zoom at 0 degrees is exactly 1.
     */
    public static void commitRotation(ImageEditView dialog) {
        dialog.accumulatedRotation += dialog.rotationAngle;
        dialog.setRotate(0);
    }

    /**
     * Undoes the pending edit of the current mode: CROP resets currentCropRect to the baseline,
     * and ROTATE returns the tilt and scale to 0.
     */
    public static void refreshEditState(ImageEditView view) {
        if (!view.isTaskRunning) {
            switch (view.editState) {
            case CROP:
                view.cropImageView.setCropMode(CropImageView.CropMode.FREE);
                view.cropImageView.setEnabled(true);
                view.currentCropRect = view.originalCropRect;
                break;
            case ROTATE:
                view.setRotate(0);
                view.scaleScrollView.setScrollValue(0);
                view.scaleScrollView.scrollTo(view.scaleScrollView.scaleView.getValuePosition(), 0);
                break;
            default:
                break;
            }
            view.undoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the on-screen size of 640 half-size pixels, which is 1280 full-size ones, using the
     * scale at which the crop view fits the half-size bitmap. A 1080-wide view without padding
     * showing a 3000-wide bitmap gives 0.36 and 230. Without a drawable it returns 1280.
     */
    private int getMinCropSize() {
        if (this.cropImageView.getDrawable() == null) {
            return 1280;
        }
        float viewWidth = this.cropImageView.getWidth();
        float viewHeight = this.cropImageView.getHeight();
        // Half of originalBitmap's size stands for the sampled bitmap the crop view shows.
        float bitmapWidth = originalBitmap.getWidth()/2f;
        float bitmapHeight = originalBitmap.getHeight()/2f;
        float viewAspect = viewWidth / viewHeight;
        float bitmapAspect = bitmapWidth / bitmapHeight;
        boolean isPortrait = (bitmapAspect < 1f);
        float paddingV = this.cropImageView.getPaddingTop() * 2;
        float paddingH = this.cropImageView.getPaddingLeft() * 2;
        float scale = 0f;
        Display display = null;
        // From API 30 the activity's own display is used, falling back to the default display when
        // getDisplay is unsupported.
        if (Build.VERSION.SDK_INT >= 30) {
            if (this.activity != null) {
                try {
                    display = this.activity.getDisplay();
                } catch (UnsupportedOperationException e) {
                    // 取得できない場合はWindowManagerの既定の画面を使う
                    display = this.activity.getWindowManager().getDefaultDisplay();
                }
            }
        } else if (this.activity != null) {
            Object systemService = this.activity.getSystemService("window");
            if (systemService instanceof WindowManager) {
                display = ((WindowManager) systemService).getDefaultDisplay();
            }
        }
        // Rotations 1 and 3 are the 90 and 270 degree Surface values, and 0 and 2 the upright
        // ones; each branch picks a width or height fit by comparing aspects.
        switch (display.getRotation()) {
        case 1:
        case 3:
            if (!isPortrait && (bitmapAspect > viewAspect)) {
                scale = (viewWidth - paddingH)/bitmapWidth;
            } else {
                scale = (viewHeight - paddingV)/bitmapHeight;
            }
            break;
        case 0:
        case 2:
            if (!isPortrait || !(bitmapAspect < viewAspect)) {
                scale = (viewWidth - paddingH)/bitmapWidth;
            } else {
                scale = (viewHeight - paddingV)/bitmapHeight;
            }
            break;
        default:
            break;
        }
        return (int) (scale * 640);
    }

    /**
     * Compares the stored currentCropRect, whereas hasCropChanged reads the crop view directly.
     */
    public final boolean isCropped() {
        return !this.currentCropRect.equals(this.originalCropRect);
    }

    /**
     * The view's float rect is rounded before comparing, so sub-pixel differences don't count as a
     * change.
     */
    public final boolean hasCropChanged() {
        Rect cropRect = new Rect();
        this.cropImageView.getActualCropRect().round(cropRect);
        Rect orgRect = this.originalCropRect;
        return !cropRect.equals(orgRect);
    }

    /**
     * Replaces file with a quality-95 JPEG of bitmap; errors are printed and not rethrown.
     */
    public static void saveJpeg(File file, Bitmap bitmap) {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a half-size rect to full-size coordinates: (10,20,110,220) becomes (20,40,220,440).
     */
    public static Rect doubleRect(Rect rect) {
        return new Rect(rect.left*2, rect.top*2, rect.right*2, rect.bottom*2);
    }
}
