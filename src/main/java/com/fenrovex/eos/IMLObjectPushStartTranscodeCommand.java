/*
 * Relays transcoding progress that the camera pushes into pushStats.progressValues to the event
 * bus and the camera session. doWork takes at most one queued value every 200 ms. It publishes a
 * value only when it differs from the previous one, and it stops on the end marker or on abort.
 */
package com.fenrovex.eos;

class IMLObjectPushStartTranscodeCommand extends IMLStartTranscodeCommand {

    public IMLObjectPushStartTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    @Override
    public final void doWork() {
        // Starting at the end-marker value means the first real progress value always counts as
        // new.
        Long prevProg = 0xFFFFFFFFl;
        long stats = 0L;
        boolean isAborted = false;
        try {
            // 0xFFFFFFFF in the pushed progress values marks the end of the transcoding
            while (true) {
                if(shouldAbort()) {
                    isAborted = true;
                    break;
                }
                boolean isProgress = false;
                // Reading the end marker clears the whole queue, which drops any values queued
                // after it. Other values are dequeued one at a time.
                if(((ImageLinkCamera) camera).pushStats.progressValues.size() > 0) {
                    Long value = ((ImageLinkCamera) camera).pushStats.progressValues.get(0);
                    if(value.longValue() == 0xFFFFFFFFl) {
                        ((ImageLinkCamera) camera).pushStats.progressValues.clear();
                    } else {  
                        ((ImageLinkCamera) camera).pushStats.progressValues.remove(0);   
                    }
                    // stats keeps the last value across passes with no new data; isProgress stays
                    // false then, so nothing is published again.
                    stats = value;
                    isProgress = true;
                }

                if(isProgress) {
                    // A queue of [10, 10, 25, end] publishes 10, skips the repeated 10, publishes
                    // 25, then clears the queue and leaves the loop.
                    if(stats != 0xFFFFFFFFl && stats != prevProg.longValue()) {
                        final ProgressEntry e = createTranscodeResult(stats);
                        final IMLObjectPushStartTranscodeCommand _this = this;
                        // The event is built and delivered on the handler's thread; e is captured
                        // so the posted task sends the value computed in this pass.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                CoreEvent event = new CoreEvent(65, e);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, _this.camera, event);
                                if (_this.camera.getSession() != null) {
                                    EOSCamera.CameraSession session = _this.camera.getSession();
                                    session.onProgress(e);
                                }
                            }
                        });
                        prevProg = stats;
                    }
                }
                try { Thread.sleep(200); } catch(SdkException e) {}
                // Checked after the sleep, so the loop ends on the pass that consumed the end
                // marker.
                if(stats == 0xFFFFFFFFl) {
                    break;
                }
            }
            if(isAborted) {
                // The catch below turns this abort code into ResultCode(1, 268435974).
                SdkException.checkResult(268435974);
            }
        } catch (SdkException e) {
            result = e.error;
            if(result.code == 268435974) {
                result = new ResultCode(1, 268435974);
            }
        }  catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
