/*
 * Maps the result of the SDK's GPS-info deletion to a ResultCode; its buffer constructor steps
 * past four little-endian ints without keeping them.
 */
package com.fenrovex.eos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GpsInfoHelper {
    public GpsInfoHelper() {
    }

    /**
     * Returns NO_ERROR for 0. Results 34 and 40 both map to ResultCode(3, 268435973). Any other
     * nonzero result is wrapped as-is with 3.
     */
    public static ResultCode deleteGpsInfo(String str) {
        ResultCode errorCode = ResultCode.NO_ERROR;
        int result = SDK.DeleteGpsInfo(str);
        if (result == 0) {
            return errorCode;
        }
        // The result is widened to long before both comparisons, which does not change which
        // values match.
        if (((long) result) == 34 || ((long) result) == 40) {
            return new ResultCode(3, 268435973);
        }
        return new ResultCode(3, result);
    }

    public synchronized void suspend() {
    }

    public synchronized void resume() {
    }

    /**
     * The buffer needs at least 16 bytes; a shorter one makes getInt throw
     * BufferUnderflowException.
     */
    public GpsInfoHelper(byte[] buffer) {
        ByteBuffer packet = ByteBuffer.wrap(buffer);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        packet.getInt();
        packet.getInt();
        packet.getInt();
        packet.getInt();
    }
}
