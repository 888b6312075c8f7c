package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.ResultCode;

import melvador.MelvaDorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Completion callback that copies the saved image and updates the select tray cache
 * and the image list.
 */
public final class CopyImageCallback implements MelvaDorManager.MemoListener {

    public final ImageEditView controller;
    public final CameraItem sourceImage;
    public final CameraItem originalImage;
    public final String directory;
    public final CameraItem parentImage;
    public final SelectTrayCache.Entry entry;

    /**
     * Initialises with the supplied controller and save source.
     */
    public CopyImageCallback(
            ImageEditView controller,
            CameraItem sourceImage,
            CameraItem originalImage,
            String directory,
            CameraItem parentImage,
            SelectTrayCache.Entry entry
    ) {
        this.controller = controller;
        this.sourceImage = sourceImage;
        this.originalImage = originalImage;
        this.directory = directory;
        this.parentImage = parentImage;
        this.entry = entry;
    }

    /**
     * Copies the saved image and registers the result in the caches.
     *
     * @param resultCode result of saving the image to the storage
     * @param path path to which the image is saved
     */
    @Override
    public final void onComplete(ResultCode resultCode, String path) {
        // Any non-zero code returns without touching the caches or calling notifySaveResult.
        if (resultCode.code != 0) {
            return;
        }

        SelectTrayCache selectTrayCache = SelectTrayCache.instance;
        CameraItem targetImage = new CameraItem(
                path, directory, originalImage.originalId, sourceImage.fileName,
                parentImage, 4
        );

        // Creates an MelvaDorFile for the target image to be saved
        MelvaDorManager.MelvaDorFile melvaDorFile = MelvaDorManager.createMemo(originalImage, true);
        CameraItem targetMelvaDor = new CameraItem(
                melvaDorFile.path, targetImage.getLabel(), targetImage.originalId,
                melvaDorFile.fileName, originalImage, targetImage.mediaType
        );
        // The saved file is copied to the memo item's primary name. targetImage becomes the memo
        // item only if the copy completes.
        try {
            // Creates two file pointers: one for the saved image to be copied and another
            // for the target file to be copied to.
            File melvaDorFile1 = new File(targetImage.getPrimaryName());
            File melvaDorFile2 = new File(targetMelvaDor.getPrimaryName());

            // Creates two streams for getting file channels of melvaDorFile1
            // and melvaDorFile2 respectively.
            try (FileInputStream fileInputStream = new FileInputStream(melvaDorFile1);
                 FileOutputStream fileOutputStream = new FileOutputStream(melvaDorFile2);
                 FileChannel file1 = fileInputStream.getChannel();
                 FileChannel file2 = fileOutputStream.getChannel()) {

                // Transfers melvaDorFile1 to melvaDorFile2.
                file1.transferTo(0, file1.size(), file2);
            }
            targetImage = targetMelvaDor;
        } catch (IOException e) {
            // On IOException the stack trace is printed and the save continues with the image item
            // as pendingItem.
            e.printStackTrace();
        }

        // Sets the pendingItem to the saved image
        this.entry.pendingItem = targetImage;

        // Deletes the memo of the edited image when the entry has a task.
        if (this.entry.task != null) MelvaDorManager.INSTANCE.deleteMemo(controller.image);

        // Evicts the cached thumbnail of a synthetic image.
        if (controller.image.synthetic)
            ImageManager.instance.evictThumbnail(controller.image);

        // Adds the entry to the cache if it is not already there
        if (!selectTrayCache.entries.contains(this.entry)) {
            synchronized (selectTrayCache.entries) {
                selectTrayCache.entries.add(this.entry);
            }
        }

        // Removes ImageEditView's CameraItem from the SelectTrayCache
        selectTrayCache.removeEntry(controller.image.getEffectiveId());

        // Upserts the image/adds a new image to ImageManager cache
        ImageManager imageManager = ImageManager.instance;
        // The edited image is removed, the entry's item is added and made the preview,
        // and only then is the controller told the save succeeded.
        imageManager.removeImage(controller.image);
        imageManager.addImage(this.entry.item);
        imageManager.previewImage = this.entry.item;
        controller.notifySaveResult(true);
    }
}
