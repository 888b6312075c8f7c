/*
 * Fetches a raw item's image through SDK.DownloadRawDispImage into a .jpg path and skips the
 * download when a file already exists there.
 */
package com.fenrovex.eos;

import java.io.File;

public final class DownloadRawImageCommand extends EOSDownloadImageCommand {

	public DownloadRawImageCommand(EOSCamera camera, CameraItem item) {
		super(camera, item, null);
	}

	@Override public final void doWork() {
		SDK.ObjectContainer oc = new SDK.ObjectContainer();

		try {
			item.setTransferState(3);
			// Either upper-case raw suffix is replaced; for example, A.CR3 becomes A.jpg.
			String path = this.buildPath().replaceAll("\\.CR2$", ".jpg").replaceAll("\\.CR3$", ".jpg");

			File targetFile = new File(path);
			if (!targetFile.exists()) {
                SdkException.checkResult(SDK.DownloadRawDispImage(camera.cameraHandle, item.dataRef, path, oc, this.mObjectContainer));
			}
			// This line runs both after a download and when the file already existed, so savedPath
			// is set in either case.
			savedPath = path;
		} catch (SdkException ce) {
			if (oc.get() != null)
				item.setKind(oc.getInt());

			result = ce.error;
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
