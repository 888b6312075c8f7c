/*
 * Response listener that returns the result code unchanged and ignores the data.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkResponseAdapter implements ImageLinkService.ResponseListener {

	@Override
	public final int onResponse(int resultCode, Object resultData) {
		return resultCode;
	}
}
