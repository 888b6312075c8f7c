package com.fenrovex.eos;

public final class EosUtils {

    /**
     * Throwing null raises a NullPointerException, so every instantiation fails.
     */
    public EosUtils() {
        throw null;
    }

} // end of class
