/*
 * Runs one step of camera discovery, starting or stopping UPnP detection depending on network
 * connectivity and the shared busy and deviceSleeping flags in EOSCore. When the device is
 * connected, not busy and asleep, it starts the detector, makes sure the ImageLink controller is
 * initialized, and schedules a ConnectPairingTask. When detection is running and the network drops
 * or the device wakes, it posts a stop to the callback looper. If the network dropped, it also
 * posts a pairing interrupt there.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

public final class DetectorTask implements Runnable {

    public final EOSCore core;

    public DetectorTask(final EOSCore core) {
        this.core = core;
    }

    @Override
    public final void run() {
        // The static optionT flag alone counts as connected; otherwise Wi-Fi must be enabled and a
        // network connected.
        boolean isConnected = EOSCore.optionT;
        if (!isConnected) {
            final EOSCore.NetworkReceiver receiver = core.networkReceiver;
            if (receiver.wifiEnabled && receiver.networkConnected) {
                isConnected = true;
            }
        }

        if (isConnected && !core.busy.get() && core.deviceSleeping.get()) {
            final int err = SDK.EdsStartUPnPCameraDetector(core.initiatorGuid);
            if (err == 0) {
                final ImageLinkController ctrl = ImageLinkController.INSTANCE;
                // A return of -1 means initialization failed, so the controller is disconnected
                // and initialized once more; the retry's result is not checked.
                if (ctrl.initialize(core.context) == -1) {
                    ctrl.disconnect();
                    ctrl.initialize(core.context);
                }
                Looper looper = Looper.getMainLooper();
                Handler handler = new Handler(looper);
                handler.postDelayed(new ConnectPairingTask(), 200L);

                // Busy is set only after the detector started with code 0, so a failed start is
                // simply attempted again on the next run.
                core.busy.set(true);
            }
        }

        if (core.busy.get()) {
            if (!isConnected || !core.deviceSleeping.get()) {
                final Looper looper = EOSCore.getCallbackLooper();
                final Handler handler = new Handler(looper);
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        SDK.EdsStopUPnPCameraDetector();
                        // The ImageLink session is reset only if no camera object was created
                        // during detection.
                        if (null == core.camera) {
                            ImageLinkController.INSTANCE.resetSession();
                        }
                    }
                });

                // Busy is cleared here at once, while the detector stop itself runs later on the
                // callback looper.
                core.busy.set(false);
            }

            // Still inside the block entered while busy, so this runs even though busy was just
            // cleared above.
            if (!isConnected) {
                final Looper looper = EOSCore.getCallbackLooper();
                final Handler handler = new Handler(looper);
                handler.post(new InterruptPairingTask());
            }
        }
    }

} // end of class
