/*
 * An unchecked exception that carries a ResultCode, with static guards that throw it for a nonzero
 * SDK code, a null value or a condition the caller passes in. Callers such as DispInfoTask catch
 * this one type and read error.
 */
package com.fenrovex.eos;

public final class SdkException
        extends RuntimeException
{
    public static final int DEFAULT_CODE = 0;
    public ResultCode error;

    public SdkException(ResultCode error)
    {
        // The exception message is the error's toString(), so error must not be null.
        super(error.toString());
        this.error = error;
    }

    public static void checkResult(int code)
    {
        if (code != 0) {
            // A nonzero code is wrapped as ResultCode(3, code); for example, checkResult(5) throws
            // with ResultCode(3, 5).
            throw new SdkException(new ResultCode(3, code));
        }
    }

    public static void requireNonNull(Object value)
    {
        if (value == null) {
            // Every null fails with the same fixed ResultCode, whatever the value was meant to be.
            throw new SdkException(new ResultCode(1, 268435472));
        }
    }

    public static void throwIf(boolean condition, ResultCode error)
    {
        if (condition) {
            throw new SdkException(error);
        }
    }

    public static void throwIfNull(ResultCode error, Object value)
    {
        if (value == null) {
            throw new SdkException(error);
        }
    }
}
