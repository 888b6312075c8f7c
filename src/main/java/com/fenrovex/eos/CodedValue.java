/*
 * Pairs a fixed integer code with a mutable string value. clone gives the copy a new String built
 * under each object's monitor, and a null value stays null.
 */
package com.fenrovex.eos;

public final class CodedValue implements Cloneable {

    public final int code;
    public String value;

    public CodedValue(int code) {
        this.value = null;
        this.code = code;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        CodedValue result = (CodedValue) super.clone();
        String copy = null;
        synchronized (this) {
            if (this.value != null) {
                copy = new String(this.value);
            }
        }
        synchronized (result) {
            result.value = copy;
        }
        return result;
    }
}
