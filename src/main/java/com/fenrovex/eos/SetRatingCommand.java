/*
 * Writes the rating to the item's dataRef through EdsSetRating. The cached rating on the
 * CameraItem is not touched here, and failures become result codes.
 */
package com.fenrovex.eos;

@SuppressWarnings("WeakerAccess")
public final class SetRatingCommand extends CameraCommand {
    public final CameraItem item;
    public final int rating;

    public SetRatingCommand(EOSCamera camera, CameraItem item, int rating) {
        super(camera);
        this.item = item;
        this.rating = rating;
    }

    @Override public final void doWork() {
        try {
            SdkException.checkResult(SDK.EdsSetRating(item.dataRef, rating));
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
