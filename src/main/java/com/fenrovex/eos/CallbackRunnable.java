package com.fenrovex.eos;

import app.transfer2.TranscodeProgressListener;

/**
 *
 * リスナーへ進捗を通知する
 *
 */
public final class CallbackRunnable implements Runnable {

    /**
     * listener must also be a TranscodeProgressListener, because run casts it and otherwise throws
     * ClassCastException.
     */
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
        ((TranscodeProgressListener)listener).onProgress(callbackArg);
    }

}
