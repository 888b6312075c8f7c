/*
 * Response listener that returns the response code it receives, so callers get the service's own
 * code back.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class PassThroughResponseListener implements ImageLinkService.ResponseListener {
    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int i, Object obj) {
        return i;
    }
}
