/*
 * Destroy-end listener whose only action when the service reports destruction finished is reading
 * the logging flag.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DestroyEndCallback implements ImageLinkService.DestroyEndListener {
    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.DestroyEndListener
    public final void onDestroyEnd() {
        boolean logging = CameraUtils.LOGGING_ENABLED.booleanValue();
    }
}
