package com.fenrovex.eos;

@SuppressWarnings("WeakerAccess")
public final class SetRatingCommand extends BaseCameraCommand {
    public final CameraItem item;
    public final int rating;

    public SetRatingCommand(EOSCamera camera, CameraItem item, int rating) {
        super(camera);
        this.item = item;
        this.rating = rating;
    }

    @Override public final void doWork() {
        try {
            // Writes the rating on the camera only. The local item's rating is not changed here.
            CameraException.checkResult(SDK.EdsSetRating(item.dataRef, rating));
        } catch (CameraException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ErrorCode.ERROR_FAILED;
        }
    }
}
