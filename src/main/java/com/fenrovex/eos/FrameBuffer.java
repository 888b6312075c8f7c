/*
 * Holds a frame's byte array and, on construction, copies it into the static 2 MiB sharedBuffer
 * while holding a lock on that buffer.
 */
package com.fenrovex.eos;

import android.graphics.Rect;

/**
 *
 * 画像のフレームバッファを保持するクラス
 *
 */
public final class FrameBuffer {

    /** 共通のコピー先バッファ */
    public static byte[] sharedBuffer = new byte[1024 * 1024 * 2];

    static {
        new SDK.ObjectContainer();
        new SDK.ObjectContainer();
    }

    /** フレームバッファのデータ */
    public byte[] data;

    public FrameBuffer(FrameBufferParams args) {
        this.data = args.data;

        if (this.data != null) {
            synchronized (sharedBuffer) {
                // data must be no longer than 2,097,152 bytes or arraycopy throws; shorter data
                // overwrites only the front of sharedBuffer.
                System.arraycopy(this.data, 0, sharedBuffer, 0, this.data.length);
            }
        }

    }

    public static final class FrameBufferParams {

        /** フレームバッファのデータ */
        public byte[] data = null;

        public FrameBufferParams() {
            new Rect(0, 0, 0, 0);
            new Rect(0, 0, 0, 0);
            new Rect(0, 0, 0, 0);
            new Rect(0, 0, 0, 0);
        }

    }

}
