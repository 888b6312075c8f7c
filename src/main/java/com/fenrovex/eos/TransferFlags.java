/*
 * Reduces an Integer image format property to a single flag and keeps an AtomicInteger counter
 * that starts at 0.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicInteger;

public final class TransferFlags {

    public final int flags;
    public AtomicInteger counter;

    public TransferFlags(Object uiImageFormat) {
        // For example, 12 has bits 4 and 8 set and gives flags 4, while 1 has none of them and
        // gives 0.
        int porpertyData = ((Integer) uiImageFormat).intValue();
        // 2, 4, 8 の順で最初に立っているビットを採用する
        this.flags = (porpertyData & 2) == 2 ? 2
                        : ((porpertyData & 4) == 4 ? 4
                        : ((porpertyData & 8) == 8 ? 8
                        : 0));
        counter = new AtomicInteger(0);
    }

}
