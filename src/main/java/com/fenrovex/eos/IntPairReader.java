/*
 * Reads two little-endian ints from the start of a byte array and returns them as a two-element
 * list on request.
 */
package com.fenrovex.eos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class IntPairReader {
    public int first;
    public int second;

    /**
     * Needs at least 8 bytes, or getInt throws BufferUnderflowException; bytes {1,0,0,0,2,0,0,0}
     * give first 1 and second 2.
     */
    public IntPairReader(byte[] buffer) {
        this.first = 0;
        this.second = 0;
        ByteBuffer packet = ByteBuffer.wrap(buffer);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        this.first = packet.getInt();
        this.second = packet.getInt();
    }

    /**
     * A new list is built on each call, so later changes to the fields do not alter a list already
     * returned.
     */
    public final ArrayList toList() {
        ArrayList vec = new ArrayList();
        vec.add(Integer.valueOf(this.first));
        vec.add(Integer.valueOf(this.second));
        return vec;
    }

    @Deprecated
    public IntPairReader() {
        this.first = 0;
        this.second = 0;
    }

    public final void clear() {
        this.first = 0;
        this.second = 0;
    }

    public final void reset() {
        clear();
    }
}
