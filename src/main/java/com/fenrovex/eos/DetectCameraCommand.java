/*
 * Connects to a camera through the image-link service in one of two ways. In direct mode it checks
 * the connection info stored in EOSCore against the connection string and connects through it.
 * Otherwise it looks up a discovered peer, turns it into a detection map and opens a session.
 * Failures are stored in result instead of thrown, and the created camera is left in the camera
 * field.
 */
package com.fenrovex.eos;

import java.util.HashMap;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DetectCameraCommand extends DetectCameraCommand2 {
    public DetectCameraCommand(String connectionString, String subString, String peerType) {
        super(connectionString, subString, peerType);
    }

    /**
     * The camera name is the part of the model name after its first slash, so "Vendor/Model" gives
     * "Model" and "A/B/C" gives "B"; a name with no slash is used whole. The target ID fills both
     * the MAC address and the UUID entries, and the image-link flag is always true.
     */
    public static HashMap toDeviceMap(ImageLinkService.PeerDeviceInformation deviceInformation) {
        HashMap detectCameraMap = new HashMap();
        String[] modelArray = deviceInformation.getModelName().split("/", 0);
        if (modelArray.length > 1) {
            detectCameraMap.put("EOS_DETECT_CAMERA_NAME", modelArray[1]);
        } else {
            detectCameraMap.put("EOS_DETECT_CAMERA_NAME", deviceInformation.getModelName());
        }
        detectCameraMap.put("EOS_DETECT_CAMERA_MAC_ADDRESS", deviceInformation.getTargetID());
        detectCameraMap.put("EOS_DETECT_CAMERA_IP_ADDRESS", deviceInformation.getIPAdress());
        detectCameraMap.put("EOS_DETECT_CAMERA_NICK_NAME", deviceInformation.getHostName());
        Boolean loggingEnabled = CameraUtils.LOGGING_ENABLED;
        detectCameraMap.put("EOS_DETECT_CAMERA_VENDEXTVER", deviceInformation.getVenderExtentionVersion());
        detectCameraMap.put("EOS_DETECT_CAMERA_UUID", deviceInformation.getTargetID());
        detectCameraMap.put("EOS_DETECT_CAMERA_IMAGE_LINK", Boolean.TRUE);
        return detectCameraMap;
    }

    @Override
    public final void doWork() {
        try {
            if (this.directConnect) {
                // Direct mode uses the connection info held statically in EOSCore rather than a
                // lookup.
                ImageLinkService.ConnDevInfo deviceInfo = EOSCore.connDevInfo;
                Boolean debug = ImageLinkController.DEBUG;
                if (debug && deviceInfo != null) {
                    ImageLinkService.DevSrvInfo devSrvInfo = (ImageLinkService.DevSrvInfo) deviceInfo.getDevSrvInfo();
                    ImageLinkService.ServiceInfo srvInfo = (ImageLinkService.ServiceInfo) devSrvInfo.getSrvInfo();
                    ImageLinkService.Version version = (ImageLinkService.Version) devSrvInfo.getExtActVer();
                    deviceInfo.getIpAddr();
                    deviceInfo.getTargetId();
                    deviceInfo.getHostName();
                    deviceInfo.getModelName();
                    deviceInfo.getVenderName();
                    devSrvInfo.getVendExtVer();
                    srvInfo.getPortNum();
                    srvInfo.getServiceType();
                    srvInfo.getServiceVer();
                    version.getMajorVersion();
                    version.getMinorVersion();
                }
                // Missing stored info, a missing connection string and an IP address that differs
                // from the connection string all raise the same result code, so callers cannot
                // tell these cases apart.
                SdkException.throwIfNull(new ResultCode(1, 268435715), deviceInfo);
                SdkException.throwIfNull(new ResultCode(1, 268435715), this.connectionString);
                SdkException.throwIf(!this.connectionString.equals(deviceInfo.getIpAddr()), new ResultCode(1, 268435715));
                this.camera = new ImageLinkCamera(deviceInfo);
                int ret = ((ImageLinkCamera) this.camera).connectDevice().code;
                debug.booleanValue();
                SdkException.throwIf(ret != 0, new ResultCode(1, 268435714));
                // The stored connection info is cleared only after a successful connect; on
                // failure it stays set.
                EOSCore.connDevInfo = null;
                return;
            }
            // Outside direct mode, the connection string serves as the target ID for finding a
            // discovered peer.
            ImageLinkService.PeerDeviceInformation info = ImageLinkController.INSTANCE.findDeviceByTargetId(this.connectionString);
            SdkException.throwIfNull(new ResultCode(1, 268435715), info);
            this.camera = new ImageLinkCamera(toDeviceMap(info));
            SdkException.throwIf(this.camera.openSession().code != 0, new ResultCode(1, 268435714));
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
