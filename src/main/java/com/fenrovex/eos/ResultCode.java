package com.fenrovex.eos;

/**
 * <p>Result of an operation: an error category and an error code.</p>
 */
public final class ResultCode {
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
	 * <p>ResultCode instance intended to be returned by operations that have been carried out without any errors.</p>
	 */
	public static final ResultCode NO_ERROR         = new ResultCode();
	/**
	 * Codes above 0x10000000 are set here and by callers. Equal codes from separate instances are
	 * compared by field, not by reference.
	 */
	public static final ResultCode ERROR_GENERIC    = new ResultCode(1, 0x10000001);
	public static final ResultCode ERROR_COMM       = new ResultCode(1, 0x10000010);
	public static final ResultCode ERROR_CANCEL     = new ResultCode(1, 0x10000011);
	public static final ResultCode ERROR_BUSY       = new ResultCode(1, 0x10000201);
	public static final ResultCode ERROR_FAILED     = new ResultCode(1, 0x100000FF);
	
	/**
	 * <p>Main constructor performing setup of all the instance fields. Note that neither of the parameters is validated.</p>
	 * 
	 * @param category 		The error category.
	 * @param code			The error code as reported by the SDK. This value will be 0 for a success operation.
	 */
	public ResultCode(int category, int code) {
		this.category = category;
		this.code = code;
	}
	
	/**
	 * <p>Creates the success result: category 1, code 0.</p>
	 */
	public ResultCode() {
		this.category = 1;
		this.code = 0;
	}
}
