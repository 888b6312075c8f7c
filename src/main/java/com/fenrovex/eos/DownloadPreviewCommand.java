/*
 * Downloads an item's preview image through SDK.DownloadPreview with the camera handle and sets
 * savedPath only after the call succeeds. On an SDK error, the item's kind is refreshed from the
 * container when the SDK filled it. Error codes are then normalised as in the other download
 * commands.
 */
package com.fenrovex.eos;

public final class DownloadPreviewCommand extends EOSDownloadImageCommand {

    public DownloadPreviewCommand(EOSCamera camera, CameraItem item) {
        super(camera, item, null);
    }

    @Override public final void doWork() {
        SDK.ObjectContainer oc = new SDK.ObjectContainer();

        try {
            item.setTransferState(3);
            // 保存先パスの.CR2を.jpgに置き換え
            String path = this.buildPath().replaceAll("\\.CR2$", ".jpg");
            // プレビュー画像をダウンロード
            SdkException.checkResult(SDK.DownloadPreview(camera.cameraHandle, item.dataRef, path, oc, this.mObjectContainer));
            // 保存先パスを上書き
            savedPath = path;
        } catch (SdkException ce) {
            if (oc.get() != null) {
                item.setKind(oc.getInt());
            }
            // エラーコードを上書き
            result = ce.error;
            if ((result.code == 34) || (result.code == 40)) {
                result = new ResultCode(1, 268435973);
            } else if (result.code == 268435974) {
                result = new ResultCode(1, 268435974);
            }
            // その他のエラーは何もしない
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
