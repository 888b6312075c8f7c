package com.fenrovex.eos;

import java.util.HashMap;

public final class MessageTypes {

    /**
     * Always 0.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /** Enumeration for the types of messages to be exchanged. */
    public enum MessageType {

        SUCCESS((byte) 0x01),
        FAILURE((byte) 0x02),
        UUID((byte) 0x03),
        NICK_NAME((byte) 0x04),
        TYPE((byte) 0x05);

        /**
         * One-byte code, distinct per constant, from 0x01 for SUCCESS to 0x05 for TYPE.
         */
        public byte code;

        static {
            new HashMap<Byte, MessageType>() {
                {
                    for (final MessageType type : MessageType.values()) {
                        put(type.code, type);
                    }
                }
            };
        }

        MessageType(byte code) {
            this.code = code;
        }

    } // end of enum

} // end of class
