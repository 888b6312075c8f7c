/*
 * Turns a directory item handle into a CameraItem. The constructor retains a nonzero handle.
 * doWork reads the item's info and builds directoryItem with the handle as its data ref and the
 * parent as its image ref. finalize releases the handle.
 */
package com.fenrovex.eos;

/**
 *
 * アイテムを開くためのクラス
 *
 */
public final class OpenDirectoryItemCommand extends CameraCommand {

    public long handle;
    public CameraItem directoryItem;

    /**
     *
     * 構築
     *
     */
    public OpenDirectoryItemCommand(EOSCamera camera, /*DirectoryItemリファレンス*/long dirItem) {
        super(camera);
        handle = dirItem;
        if (dirItem != 0)
            SDK.EdsRetain(dirItem);
        directoryItem = null;
    }

    @Override public final void doWork() {
        try {
            SDK.ObjectContainer oc = new SDK.ObjectContainer();
            SdkException.checkResult(SDK.EdsGetDirectoryItemInfo(handle, oc));
            SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) oc.get();
            // directoryItem stays null when the info call above fails.
            directoryItem = new CameraItem(info);
            directoryItem.setDataRef(handle);

            long parent = 0;
            // A missing parent is not an error; imageRef is then left as the CameraItem
            // constructor set it.
            if (SDK.EdsGetParent(handle, oc) == 0) {
                parent = oc.getLong();
                directoryItem.setImageRef(parent);
                SDK.EdsRelease(parent);
            }
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }

    /**
     *
     * ファイナライズ
     *
     */
    @Override public final void finalize() throws Throwable {
        try {
            if (handle != 0) {
                SDK.EdsRelease(handle);
                // Zeroing the handle keeps a repeated finalize from releasing it twice.
                handle = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
