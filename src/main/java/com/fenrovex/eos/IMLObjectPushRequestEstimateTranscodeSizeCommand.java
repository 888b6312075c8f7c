/*
 * Waits for the camera to push the approximate transcoded size of one item, then records it on the
 * item and in transcodeSize. doWork polls pushValues every 500 ms and stops once a value appears,
 * shouldAbort reports cancellation, or an SdkException occurs. accepts sets the cancelled flag,
 * which shouldAbort reads.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicBoolean;

class IMLObjectPushRequestEstimateTranscodeSizeCommand extends IMLRequestEstimateTranscodeSizeCommand {

    /**
     * Set by accepts and read once per polling pass, so a cancel takes effect within about one 500
     * ms sleep.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public IMLObjectPushRequestEstimateTranscodeSizeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    @Override
    public final void doWork() {
        boolean aborted = false;
        String img = null;
        Long approxSize = null;

        try {
            // Waits until the camera has pushed the approximate size for this object
            while (true) {
                try {
                    if(shouldAbort()) {
                        aborted = true;
                        break;
                    }
                    img = String.format("Key_ApproxSize_%d", item.objectId);
                    approxSize = (Long) ((ImageLinkCamera) camera).pushValues.get(img);
                    if(approxSize != null) {
                        break;
                    }
                    Thread.sleep(500);
                } catch (SdkException e) {
                    // Ends polling without setting result; approxSize stays null, so no size is
                    // stored and no entry is removed.
                    break;
                }
            }
            if(aborted) {
                SdkException.checkResult(268435974);
            }
            if(approxSize != null) {
                ((CameraFileItem) item).setSize2(approxSize);
                transcodeSize = approxSize;
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        finally {
            // Removes the entry only while it still maps to the value consumed here.
            if(img != null && approxSize != null) {
                ((ImageLinkCamera) camera).pushValues.remove(img, approxSize);
            }
        }
    }

    @Override
    public final synchronized boolean shouldAbort() {
        return cancelled.get();
    }

    /**
     * For a different non-null item it returns false and changes nothing. For null or an equal
     * item it marks this command cancelled and returns true, so a matching request also stops the
     * polling in doWork.
     */
    @Override
    public final boolean accepts(CameraItem item) {
        if (item != null && !this.item.equals(item)) {
            return false;
        }
        synchronized (this) {
            cancelled.set(true);
        }
        return true;
    }
}
