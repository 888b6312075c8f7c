/*
 * Reads three little-endian ints from the start of a byte array and can return them as a
 * three-element list.
 */
package com.fenrovex.eos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class IntTripleReader {
    public int first = 0;
    public int second = 0;
    public int third = 0;

    /**
     * Needs at least 12 bytes, or getInt throws BufferUnderflowException; any bytes after the
     * twelfth are ignored.
     */
    public IntTripleReader(byte[] buffer) {
        ByteBuffer packet = ByteBuffer.wrap(buffer);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        this.first = packet.getInt();
        this.second = packet.getInt();
        this.third = packet.getInt();
    }

    public final ArrayList toList() {
        ArrayList vec = new ArrayList();
        vec.add(Integer.valueOf(this.first));
        vec.add(Integer.valueOf(this.second));
        vec.add(Integer.valueOf(this.third));
        return vec;
    }

    /**
     * Leaves all three fields at their initial value 0.
     */
    @Deprecated
    public IntTripleReader() {
    }
}
