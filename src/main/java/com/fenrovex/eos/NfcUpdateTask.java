/*
 * Sets the camera's NFC data property by sending an UpdateNFCData extension request with the AAR
 * and URI values, then caches a fresh copy of the data and reports the change. For any other
 * property ID, doWork does nothing and leaves the result untouched.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class NfcUpdateTask extends SetPropertyCommand {

    public NfcUpdateTask(EOSCamera eOSCamera, int propertyId, int dataType, Object obj) {
        super(eOSCamera, propertyId, dataType, obj);
    }

    public static final class NfcResponseListener implements ImageLinkService.ResponseListener {
        @Override
        public final int onResponse(int i, Object obj) {
            // Returns the status unchanged and does nothing with the payload.
            return i;
        }
    }

    @Override
    public final void doWork() {
        try {
            if (this.propertyId == 16780931) {
                EOSData.EOSNfcData eOSNfcData = (EOSData.EOSNfcData) this.value;
                // A null value fails with ResultCode(1, 268435457) before any request is sent.
                SdkException.throwIfNull(new ResultCode(1, 268435457), eOSNfcData);
                ImageLinkService.ExtensionalActionNameValue[] extensionalActionNameValueArr = {new ImageLinkService.ExtensionalActionNameValue("AARData", eOSNfcData.getAAR(), 0L, 0L), new ImageLinkService.ExtensionalActionNameValue("URIData", eOSNfcData.getURI(), 0L, 0L)};
                // The argument count 2 matches the two name-value pairs built above.
                ImageLinkService.ExtensionalActionArgument extensionalActionArgument = new ImageLinkService.ExtensionalActionArgument(2, extensionalActionNameValueArr);
                ImageLinkService.ExtensionalActionIn extensionalActionIn = new ImageLinkService.ExtensionalActionIn("UpdateNFCData", 16, null, extensionalActionArgument);
                // A non-zero send status fails with ResultCode(1, 268435473) and skips both the
                // cache update and the notification.
                SdkException.throwIf(ImageLinkController.INSTANCE.sendRequest(255, extensionalActionIn, new NfcResponseListener(), null) != 0, new ResultCode(1, 268435473));
                // The cache is updated before the change notification is posted, so listeners read
                // the new AAR and URI.
                this.camera.updatePropertyValue(16780931, new EOSData.EOSNfcData(eOSNfcData.getVersion(), eOSNfcData.getAAR(), eOSNfcData.getURI()));
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        NfcUpdateTask.this.camera.notifyPropertyChanged(16780931);
                    }
                });
            }
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
