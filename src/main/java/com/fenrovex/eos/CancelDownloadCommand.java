/*
 * Camera command that asks the SDK to cancel a download for one item's data reference. It stores
 * the SDK error in result, or a generic failure for any other exception.
 */
package com.fenrovex.eos;

/* Internal command to cancel the download of a camera item */
public final class CancelDownloadCommand extends CameraCommand {
	public final CameraItem handle;
	
	public CancelDownloadCommand(EOSCamera camera, CameraItem handle) {
		super(camera);
		this.handle = handle;
	}

	@Override
	public final void doWork() {
		try {
			int result = SDK.EdsDownloadCancel(this.handle.dataRef);
			SdkException.checkResult(result);
		} catch (SdkException e) {
			this.result = e.error;
		} catch (Exception e) {
			this.result = ResultCode.ERROR_FAILED;
		}
	}
}
