/*
 * Finds, pairs with and opens a session on one camera by one of three paths: direct PTP/IP when
 * directConnect is set, UPnP discovery matched by MAC address when the connection string lacks
 * "USBID", and USB otherwise. On success, camera holds the opened EOSCamera, built from a map of
 * EOS_DETECT_CAMERA_* details. Failures are not thrown to the caller; result gets an
 * SdkException's own code, or ERROR_FAILED for anything else.
 */
package com.fenrovex.eos;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;

public class DetectCameraCommand2 extends AsyncCommand2{
	public String connectionString;
	public String pairingName;
	public String passcode;
	public int skipCheck;
	public boolean directConnect;
	public EOSCamera camera;
	/**
	 * When 1, a UPnP device reporting USB id 0 skips the supported-camera check.
	 */
	public int deviceMode = 0;
	
	public DetectCameraCommand2(String connectionString, String pairingName, String passcode) {
		super(EnumSet.of(AsyncCommand2.CommandType.Command));
		this.connectionString = connectionString;
		this.pairingName = pairingName;
		this.passcode = passcode;
		this.camera = null;
		
		this.deviceMode = 0;
		this.skipCheck = 0;
		this.directConnect = false;
	}
	
	/**
	 * Builds the detection map for a UPnP device handle, and returns it empty if the SDK cannot
	 * read the device info. The model id entry is -2 when the SDK returns no model id.
	 */
	public final HashMap buildDeviceInfo(long device) {
		HashMap info = new HashMap();
		SDK.ObjectContainer container = new SDK.ObjectContainer();
		int err = SDK.EdsGetUPnPDeviceInfo(device, container);
		if( err == 0 ) {
			SDK.UPnPDeviceInfo deviceInfo = (SDK.UPnPDeviceInfo)container.get();
			info.put("EOS_DETECT_CAMERA_NAME", deviceInfo.mFriendlyName);
			info.put("EOS_DETECT_CAMERA_MAC_ADDRESS", deviceInfo.mMacAddress);
			info.put("EOS_DETECT_CAMERA_IP_ADDRESS", deviceInfo.mIPAddress);
			info.put("EOS_DETECT_CAMERA_NICK_NAME", deviceInfo.mNickName);
			// b stays true when the passcode matches the initiator UUID directly, or when all 16
			// of its converted bytes equal the UUID's. The pairing entry is the inverse of b, so a
			// mismatch reports true.
			boolean b = true;
			if (!EOSCore.matchesUuid(this.passcode, deviceInfo.mInitiatorUUID)) {
				byte[] uuidBytes = EOSCore.uuidToBytes(this.passcode);
				for (int idx = 0; b && idx < 16; idx++) {
					if (uuidBytes[idx] != deviceInfo.mInitiatorUUID[idx]) {
						b = false;
					}
				}
			}
			SDK.ObjectContainer modelIDContainer = new SDK.ObjectContainer();
			SDK.EdsGetDeviceModelID(deviceInfo.mUsbId, modelIDContainer);
			if(modelIDContainer.get() != null) {
				info.put("EOS_DETECT_CAMERA_MODEL_ID" , modelIDContainer.getInt());
			}else {
				info.put("EOS_DETECT_CAMERA_MODEL_ID" , -2);
			}				
			info.put("EOS_DETECT_CAMERA_PAREING", b == false ? true : false);
		}
		return info;
	}

	@SuppressLint("NewApi")
	@Override
	public void doWork() {
		try {
			if (this.directConnect) {
				SdkException.checkResult(SDK.EdsDirectConnectPtpipCamera(this.connectionString, this.pairingName, EOSCore.uuidToBytes(this.passcode)));
				this.camera = new EOSCamera(null);
				SdkException.throwIf(this.camera.openSession().code != 0, new ResultCode(1, 268435714));
			} else if (!this.connectionString.matches(".*USBID.*")) {
				SDK.ObjectContainer container = new SDK.ObjectContainer();
				
				SdkException.checkResult(SDK.EdsGetUPnPCameraList(container));
				long cameraList = container.getLong();
				SdkException.checkResult(SDK.EdsGetChildCount(cameraList, container));
				long deviceHandle = 0L;
				HashMap backup = null;
				int count = container.getInt();
				// Each non-matching device is released and its handle reset to 0, so after the
				// loop deviceHandle is nonzero only for the matched device, and backup holds that
				// device's map. With three devices and a match at index 1, device 0 is released
				// and device 1 is kept. With no match, the throw below fails with 268435715.
				for (int i = 0; i < count; i++) {
					SdkException.checkResult(SDK.EdsGetChildAtIndex(cameraList, i, container));
					deviceHandle = container.getLong();
					backup = buildDeviceInfo(deviceHandle);
					if (this.connectionString.equals(backup.get("EOS_DETECT_CAMERA_MAC_ADDRESS"))) {
						break;
					}
					SDK.EdsRelease(deviceHandle);
					deviceHandle = 0L;
				}
				SDK.EdsRelease(cameraList);
				SdkException.throwIf(deviceHandle == 0L, new ResultCode(1, 268435715));
				try {
				SDK.ObjectContainer containerDeviceInfo = new SDK.ObjectContainer();
				SdkException.checkResult(SDK.EdsGetUPnPDeviceInfo(deviceHandle, containerDeviceInfo));
				SDK.UPnPDeviceInfo untypedDeviceInfo = (SDK.UPnPDeviceInfo)containerDeviceInfo.get();
				SDK.ObjectContainer c = new SDK.ObjectContainer();
				// The support check is skipped only when the USB id is 0 and deviceMode is 1; an
				// empty result container also lets the check pass, and a nonzero skipCheck forces
				// it to pass.
				if (untypedDeviceInfo.mUsbId != 0 || this.deviceMode != 1) {
					SdkException.checkResult(SDK.EdsIsSupportCamera(untypedDeviceInfo.mUsbId, c));
					if (c.get() != null) {
						int supported = c.getInt();
						SdkException.throwIf((this.skipCheck != 0 ? 1 : supported) != 1, new ResultCode(1, 268435716));
					}
				}
				byte[] uuidBytes = null;
				// When the passcode matches the initiator UUID, its raw string bytes are sent
				// instead of the converted UUID bytes.
				if (!EOSCore.matchesUuid(this.passcode, untypedDeviceInfo.mInitiatorUUID)) {
					uuidBytes = EOSCore.uuidToBytes(this.passcode);
				} else {
					uuidBytes = this.passcode.getBytes();
				}
				SdkException.throwIf(SDK.EdsPairingUPnPCamera(deviceHandle, this.pairingName, uuidBytes) != 0, new ResultCode(1, 268435715));
				} finally {
				SDK.EdsRelease(deviceHandle);
				}
				this.camera = new EOSCamera(backup);
				SdkException.throwIf(this.camera.openSession().code != 0, new ResultCode(1, 268435714));
			} else {
				// The USB id is the second colon-separated field read as hex, so "USBID:32d1"
				// gives 0x32d1; with fewer than two fields nothing is done and camera stays null.
				String[] strs1 = this.connectionString.split(":");
				if (2 <= strs1.length) {
					String usbId = strs1[1];
					SDK.ObjectContainer c = new SDK.ObjectContainer();
					SdkException.checkResult(SDK.EdsIsSupportCamera(Integer.parseInt(usbId, 16), c));
					if (c.get() != null) {
						int supported = c.getInt();
						SdkException.throwIf((this.skipCheck != 0 ? 1 : supported) != 1, new ResultCode(1, 268435716));
					}
					HashMap info = new HashMap();
					SDK.USBDeviceInfo deviceInfo = EOSUSBAdapter.toDeviceInfo(EOSUSBAdapter.INSTANCE.getSession());
					SdkException.throwIf(deviceInfo == null, new ResultCode(1, 268435714));
					if (deviceInfo != null) {
						info.put("EOS_DETECT_CAMERA_NAME", deviceInfo.mDeviceName);
						info.put("EOS_DETECT_CAMERA_USB_ID", String.format("%x", deviceInfo.mProductId));
						info.put("EOS_DETECT_CAMERA_MAC_ADDRESS", "");
						info.put("EOS_DETECT_CAMERA_IP_ADDRESS", "");
						info.put("EOS_DETECT_CAMERA_NICK_NAME", "");
					}
					this.camera = new EOSCamera(info);
					// Unlike the other paths, a failed open here reports the session's own code.
					SdkException.checkResult(this.camera.openSession().code);
				}
			}
		}catch(SdkException e) {
			this.result = e.error;
		}catch(Exception e) {
			this.result = ResultCode.ERROR_FAILED;
		}
	}

}
