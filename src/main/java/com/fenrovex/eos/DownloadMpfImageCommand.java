/*
 * Download command that sets the item's transfer state to 3, downloads its MPF image to the path
 * from buildPath, and records that path in savedPath only once the SDK call succeeds.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

public final class DownloadMpfImageCommand extends EOSDownloadImageCommand {
    public DownloadMpfImageCommand(EOSCamera camera, CameraItem item) {
        super(camera, item, null, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadMpfImageCommand));
    }

    @Override public final void doWork() {
        try {
            item.setTransferState(3);
            String path = this.buildPath();
            SdkException.checkResult(SDK.DownloadMpfImage(item.dataRef, path, this));
            savedPath = path;
        } catch (SdkException ce) {
            result = ce.error;
            // Codes 34 and 40 both collapse into one result, so 40 becomes ResultCode(1,
            // 268435973); SDK codes not listed here stay as returned.
            if ((result.code == 34) || (result.code == 40)) {
                result = new ResultCode(1, 268435973);
            } else if (result.code == 268435974) {
                result = new ResultCode(1, 268435974);
            }
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
