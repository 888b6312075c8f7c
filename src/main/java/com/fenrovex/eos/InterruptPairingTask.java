package com.fenrovex.eos;

/**
 * Task to be executed on the callback thread
 */
public final class InterruptPairingTask implements Runnable {

    @Override
    public final void run() {
        // DetectorTask posts this to the callback looper when the network is not available.
        SDK.EdsInterruptPairingCamera();
    }

} // end of class
