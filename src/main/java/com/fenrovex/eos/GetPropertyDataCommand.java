/*
 * Reads one camera property through the SDK and hands the value to the EOSCamera. doWork picks the
 * source from the property ID. IDs in the first fixed list are read from the camera handle and
 * stored with updatePropertyValue. IDs in the second list are read from the camera handle and
 * passed to applyPropertyValue. Any other ID with bit 0x2000 set, except 260, is read from the
 * flash-setting reference. IDs that match none of these are not read, and the command still ends
 * with NO_ERROR. SDK failures and other exceptions are turned into the command's result code
 * instead of being thrown.
 */
package com.fenrovex.eos;

public final class GetPropertyDataCommand extends CameraCommand {

    public final int propertyId;
    /**
     * Index within a multi-valued property; the two-argument constructor sets it to 0.
     */
    public final int propertyIndex;
    /**
     * When true, doWork also keeps the raw value read in result2 for the caller.
     */
    public boolean keepResult = false;
    public Object result2;

    public GetPropertyDataCommand(final EOSCamera camera, final int propertyId) {
        super(camera);
        this.propertyId = propertyId;
        this.propertyIndex = 0;
    }

    public GetPropertyDataCommand(final EOSCamera camera, final int propertyId, final int propertyIndex) {
        super(camera);
        this.propertyId = propertyId;
        this.propertyIndex = propertyIndex;
    }

    @Override
    public final void doWork() {
        final int id = this.propertyId;
        final int index = this.propertyIndex;
        ResultCode err = ResultCode.NO_ERROR;
        try {
            // ID 65535 is rejected with ERROR_FAILED without any SDK call.
            if (65535 == id) {
                err = ResultCode.ERROR_FAILED;
            } else {
                final SDK.ObjectContainer container = new SDK.ObjectContainer();
                if (1024 == id || 1030 == id || 1029 == id || 1026 == id || 1027 == id ||
                    256 == id || 1028 == id || 1025 == id || 262 == id || 1031 == id ||
                    1034 == id || 8 == id || 1280 == id || 16777238 == id || 16777240 == id ||
                    16777239 == id || 1296 == id || 1281 == id || 1294 == id || 16777282 == id ||
                    9 == id || 16778289 == id || 16778261 == id || 16778511 == id || 1046 == id ||
                    16778275 == id || 16778291 == id || 16778302 == id || 16780931 == id || 16778296 == id ||
                    16778274 == id || 16778311 == id || 1092 == id || 16778317 == id || 12 == id ||
                    16778277 == id || 16778279 == id || 16778280 == id || 16778281 == id || 16778303 == id ||
                    16778304 == id || 16778319 == id || 16777768 == id || 16778305 == id || 16778321 == id ||
                    16778322 == id || 16778324 == id || 16778128 == id || 16778129 == id || 16778130 == id ||
                    16778131 == id || 16778132 == id || 16778133 == id || 16778134 == id || 16778328 == id ||
                    16778329 == id || 16778331 == id || 16777241 == id || 16778339 == id || 16778341 == id ||
                    16778342 == id || 16778343 == id || 16778346 == id || 16778347 == id || 16778272 == id ||
                    16778351 == id || 16778357 == id || 16778519 == id || 16777254 == id || 16778359 == id ||
                    16778360 == id || 16778361 == id || 16778362 == id || 16778363 == id || 16778366 == id ||
                    1536 == id || 1537 == id || 16778755 == id || 16778756 == id || 1541 == id) {
                    // checkResult throws on a non-success SDK code, so the camera is not updated
                    // with a failed read.
                    SdkException.checkResult(SDK.EdsGetPropertyData(camera.cameraHandle, id, index, container));
                    camera.updatePropertyValue(id, container.get());
                } else if (
                    16 == id ||
                    21 == id ||
                    101 == id ||
                    1037 == id ||
                    16777235 == id ||
                    16778313 == id ||
                    16778314 == id ||
                    16778315 == id ||
                    16778320 == id ||
                    1104 == id) {
                    SdkException.checkResult(SDK.EdsGetPropertyData(camera.cameraHandle, id, index, container));
                    // These IDs go through applyPropertyValue rather than updatePropertyValue.
                    camera.applyPropertyValue(id, container.get());
                } else if (260 != id && (id & 0x2000) != 0) {
                    SdkException.checkResult(SDK.EdsGetPropertyData(camera.flashSettingRef, id, index, container));
                    camera.updatePropertyValue(id, container.get());
                }

                // This runs after whichever branch was taken, including when none matched and the
                // container was never filled.
                if (keepResult) {
                    result2 = container.get();
                }
            }
        } catch (final SdkException e) {
            // The SDK error code is kept as the result; any other exception becomes ERROR_FAILED.
            err = e.error;
        } catch (final Exception e) {
            err = ResultCode.ERROR_FAILED;
        }
        // The result is set only after all work, so a caller reading it sees the final outcome.
        this.result = err;
    }
} // end of class
