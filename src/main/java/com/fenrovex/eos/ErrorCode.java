package com.fenrovex.eos;

/**
 * <p>Result of an operation: an error category and an error code.</p>
 */
public final class ErrorCode {
	/**
	 * Every predefined code uses category 1, the same as NO_ERROR. Success is tested with code ==
	 * 0.
	 */
	public final int category;
	/**
	 * The error code as reported by the SDK. This value will be 0 for a success operation.
	 */
	public final int code;
	
	/**
	 * <p>ErrorCode instance intended to be returned by operations that have been carried out without any errors.</p>
	 */
	public static final ErrorCode NO_ERROR         = new ErrorCode();
	/**
	 * Codes above 0x10000000 are set here and by callers. Equal codes from separate instances are
	 * compared by field, not by reference.
	 */
	public static final ErrorCode ERROR_GENERIC    = new ErrorCode(1, 0x10000001);
	public static final ErrorCode ERROR_COMM       = new ErrorCode(1, 0x10000010);
	public static final ErrorCode ERROR_CANCEL     = new ErrorCode(1, 0x10000011);
	public static final ErrorCode ERROR_BUSY       = new ErrorCode(1, 0x10000201);
	public static final ErrorCode ERROR_FAILED     = new ErrorCode(1, 0x100000FF);
	
	/**
	 * <p>Main constructor performing setup of all the instance fields. Note that neither of the parameters is validated.</p>
	 * 
	 * @param category 		The error category.
	 * @param code			The error code as reported by the SDK. This value will be 0 for a success operation.
	 */
	public ErrorCode(int category, int code) {
		this.category = category;
		this.code = code;
	}
	
	/**
	 * <p>Creates the success result: category 1, code 0.</p>
	 */
	public ErrorCode() {
		this.category = 1;
		this.code = 0;
	}
}
