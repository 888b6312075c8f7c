package com.fenrovex.eos;

/**
 * <p>Declares the operation to be performed when a command has completed.</p>
 */
public interface CommandCallback {
	/**
	 * theCom is the finished command. Its result field holds the outcome.
	 */
	void onComplete(AsyncCommand2 theCom);
}
