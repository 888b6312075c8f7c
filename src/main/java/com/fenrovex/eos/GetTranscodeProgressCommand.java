/*
 * Polls the camera's transcoding progress. When a transcoded item is available, it builds a
 * CameraItem for it. The progress is stored as a ProgressEntry out of 100. The item is attached
 * only when the SDK reports a non-zero data reference. execute runs the work synchronously and
 * then calls finish(false).
 */
package com.fenrovex.eos;

public final class GetTranscodeProgressCommand extends CameraCommand {

    /**
     * Starts at 0 of 0 with no item, and stays that way if the first SDK call fails.
     */
    public ProgressEntry progress = new ProgressEntry(0, 0, null);

    public GetTranscodeProgressCommand(final EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void execute() {
        // Reset before the work because doWork assigns result only on failure.
        this.result = ResultCode.NO_ERROR;
        doWork();
        finish(false);
    }

    @Override
    public final void doWork() {
        final SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.TranscodeProgress progress = new SDK.TranscodeProgress();
        try {
            SdkException.checkResult(SDK.EdsGetTranscodeProgress(camera.cameraHandle, container));
            progress = (SDK.TranscodeProgress) container.get();
            SdkException.requireNonNull(progress);
            // Total is fixed at 100, so the SDK's progress value is read as a percentage, for
            // example 40 of 100.
            this.progress = new ProgressEntry(progress.progress, 100, null);
            final long dataRef = progress.size;
            // Zero means no transcoded item is ready yet, so only the percentage is reported.
            if (0L != dataRef) {
                SdkException.checkResult(SDK.EdsGetDirectoryItemInfo(dataRef, container));
                final SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.get();
                SdkException.requireNonNull(info);
                final CameraItem item = new CameraItem(info);
                item.setDataRef(progress.size);
                SDK.EdsRelease(progress.size);
                SdkException.checkResult(SDK.EdsGetParent(progress.size, container));
                final long imageRef = container.getLong();
                // The image reference is set only when the parent lookup returned a non-zero
                // reference.
                if (0L != imageRef) {
                    item.setImageRef(imageRef);
                    SDK.EdsRelease(imageRef);
                }
                this.progress.item = item;
            }
        } catch (final SdkException e) {
            // A failure after the percentage was stored keeps the new percentage but attaches no
            // item.
            this.result = e.error;
        } catch (final Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }

} // end of class
