/*
 * Wraps a session listener and a progress entry in a Runnable, so onProgress can be called later
 * on whichever thread runs it.
 */
package com.fenrovex.eos;

/**
 *
 * リスナーへ進捗を通知する
 *
 */
public final class CallbackRunnable implements Runnable {

    public final EOSCamera.CameraSession listener;
    public final ProgressEntry callbackArg;

    /**
     * 構築
     */
    public CallbackRunnable(EOSCamera.CameraSession listener, ProgressEntry callbackArg) {
        this.listener = listener;
        this.callbackArg = callbackArg;
    }

    /**
     * 進捗を通知
     */
    @Override public final void run() {
        listener.onProgress(callbackArg);
    }

}
