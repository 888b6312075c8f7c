/*
 * Command tagged with the CameraCommand and RequestObjectTransferMaCommand types that asks the SDK
 * for directory item info on the stored handle. Only the call's status reaches result, either as
 * an SDK code or as ERROR_FAILED.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

public final class GetDirectoryItemInfoCommand extends CameraCommand {

    public long handle;

    public GetDirectoryItemInfoCommand(EOSCamera camera, /*DirectoryItemリファレンス*/long dirItem) {
        super(camera, EnumSet.of(CommandType.CameraCommand, CommandType.RequestObjectTransferMaCommand));
        handle = dirItem;
    }

    @Override public final void doWork() {
        try {
            // ファイルINFOを取得
            SDK.ObjectContainer oc = new SDK.ObjectContainer();
            SdkException.checkResult(SDK.EdsGetDirectoryItemInfo(handle, oc));
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }

}
