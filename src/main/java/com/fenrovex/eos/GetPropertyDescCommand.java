/*
 * Reads a camera property together with its description through the SDK and hands both to
 * EOSCamera.updatePropertyDesc. IDs in a fixed list are read from the camera handle. Any other ID
 * with bit 0x2000 set is read from the flash-setting reference. IDs matching neither are not read,
 * and the result stays NO_ERROR. ID 65535 fails with ERROR_FAILED. SDK errors and other exceptions
 * become the command's result code.
 */
package com.fenrovex.eos;

public final class GetPropertyDescCommand extends CameraCommand {

    /**
     * Unlike the data command, no property index is taken; it is not final and can be changed
     * before doWork runs.
     */
    public int propertyId;

    public GetPropertyDescCommand(final EOSCamera camera, final int propertyId) {
        super(camera);
        this.propertyId = propertyId;
    }

    @Override
    public final void doWork() {
        final int id = this.propertyId;
        ResultCode err = ResultCode.NO_ERROR;
        try {
            if (65535 == id) {
                err = ResultCode.ERROR_FAILED;
            } else {
                final SDK.ObjectContainer data = new SDK.ObjectContainer();
                final SDK.ObjectContainer desc = new SDK.ObjectContainer();
                if (1024 == id || 1030 == id || 1029 == id || 1026 == id || 1027 == id ||
                    256 == id || 1028 == id || 1025 == id || 262 == id || 1031 == id ||
                    16777238 == id || 16777240 == id || 16777239 == id || 1296 == id ||
                    1281 == id || 1294 == id || 16778289 == id || 1046 == id || 16778275 == id ||
                    16778291 == id || 16778302 == id || 16778296 == id || 16778274 == id ||
                    1092 == id || 16778277 == id || 16778279 == id || 16778280 == id ||
                    16778281 == id || 16778303 == id || 16778304 == id || 16778324 == id ||
                    16778128 == id || 16778129 == id || 16778130 == id || 16778131 == id ||
                    16778132 == id || 16778133 == id || 16778134 == id || 16778328 == id ||
                    16778329 == id || 16778331 == id || 16777241 == id || 16778339 == id ||
                    16778341 == id || 16778342 == id || 16778343 == id || 16778346 == id ||
                    16778347 == id || 16778272 == id || 16778519 == id || 16778351 == id ||
                    16778357 == id || 16778359 == id || 16778360 == id || 16778361 == id ||
                    16778362 == id || 16778366 == id || 1536 == id || 1537 == id ||
                    16778755 == id || 1541 == id) {
                    // Value and description are fetched in one call; checkResult throws on
                    // failure, so the camera is updated only after a successful read.
                    SdkException.checkResult(SDK.EdsGetPropertyDesc(camera.cameraHandle, id, data, desc));
                    camera.updatePropertyDesc(id, data.get(), desc.get());
                } else if ((id & 0x2000) != 0) {
                    SdkException.checkResult(SDK.EdsGetPropertyDesc(camera.flashSettingRef, id, data, desc));
                    camera.updatePropertyDesc(id, data.get(), desc.get());
                }
            }
        } catch (final SdkException e) {
            err = e.error;
        } catch (final Exception e) {
            err = ResultCode.ERROR_FAILED;
        }
        // The result is assigned once at the end, so a caller reading it sees the final outcome.
        this.result = err;
    }
} // end of class
