/*
 * Keeps one shared manager of BLE cameras: a list of cameras found while scanning, a list of
 * connected cameras, and the camera being connected, and it logs Bluetooth adapter and GATT events
 * against them. A connection state change moves a camera, matched by device address, out of the
 * detected list and into the connected list. Other GATT callbacks look up the camera with
 * findCameraByGatt and pass read and descriptor-write results to BleConnection.completeOperation,
 * which releases that camera's operation queue. setScanning refuses to act while a connection is
 * pending or when the state would not change, and it clears the detected list before switching.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLEカメラに関する処理を担うClass
 */
public final class BleCameraManager {
	/**
	 * The single shared manager, created in the static block.
	 */
	public static final BleCameraManager INSTANCE;

	/**
	 * Set to null on every connection state change; while it is non-null, setScanning returns
	 * without touching the scan state.
	 */
	public BleConnection connectingCamera = null;
	/**
	 * Cameras seen by scanning. clearDetectList empties it on every scan switch and whenever the
	 * adapter turns fully on or off.
	 */
	public ArrayList<BleConnection> detectList = new ArrayList<>();
	/**
	 * Cameras with an active GATT connection. This is the only list that findCameraByGatt
	 * searches.
	 */
	public ArrayList<BleConnection> connectList = new ArrayList<>();
	/**
	 * The last scan state that was applied. setScanning compares against it to skip repeated
	 * requests.
	 */
	public boolean scanning;

	static {
		new Handler();
		INSTANCE = new BleCameraManager();
	}

	public BleCameraManager() {
		new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
					// Adapter states 10, 11, 12 and 13 are BluetoothAdapter's off, turning on, on
					// and turning off. A missing extra yields Integer.MIN_VALUE, which falls to
					// the default case and is ignored.
					switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
						case 10: {
							// When the adapter ends fully off or fully on, both lists are emptied,
							// so no camera detected or connected before the switch carries over.
							log("DeviceState: " + "Bluetooth off" + " [Clear DetectList]");
							clearDetectList();
							if (connectList != null) {
								log(" - reset ConnectBleCamera List -");
								connectList.clear();
							}
							throw null;
						}
						case 11: {
							log("DeviceState: " + "Turning Bluetooth on...");
							break;
						}
						case 12: {
							log("DeviceState: " + "Bluetooth on" + " [Clear DetectList]");
							clearDetectList();
							if (connectList != null) {
								log(" - reset ConnectBleCamera List -");
								connectList.clear();
							}
							throw null;
						}
						case 13: {
							log("DeviceState: " + "Turning Bluetooth off...");
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		};
		new BluetoothGattCallback() {
			@Override
			public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				BleConnection camera = findCameraByGatt(BleCameraManager.this, gatt);
				if (camera != null) {
					// Converts the notified bytes to a hex string for the log only, for example
					// "0a ff ".
					String value = bytesToHex(characteristic.getValue());
					log("onNoify: " + camera.labelUuid(characteristic.getUuid().toString()) + " Val:" + value);
					int uuidInit = BleUuids.INIT;
					// Notifications are dispatched on the UUID of the characteristic's parent
					// service, not on the characteristic's own UUID.
					if ("00010000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
						throw null;
					}
					if ("00020000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
						throw null;
					}
					if ("00030000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
						throw null;
					}
					if ("00040000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
						throw null;
					}
				}
			}

			@Override
			public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
					int status) {
				BleConnection camera = findCameraByGatt(BleCameraManager.this, gatt);
				if (camera != null) {
					// Status 0 is BluetoothGatt.GATT_SUCCESS. Successful reads are dispatched on
					// the characteristic's own UUID.
					if (status == 0) {
						String value = bytesToHex(characteristic.getValue());
						log("> Res Read:" + camera.labelUuid(characteristic.getUuid().toString()) + " Status:" + status
								+ " Val:" + value);
						int uuidInit = BleUuids.INIT;
						if ("00010005-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
							throw null;
						}
						if ("00020001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
							throw null;
						}
						if ("00030001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
							throw null;
						}
						if ("00040001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
							throw null;
						}
						if ("00040003-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
							throw null;
						}
					} else {
						String statusName;
						// Turns a failure status into its BluetoothGatt constant name for the log.
						// Codes not listed give an empty name, so status 133 logs as
						// "Status(133:)".
						switch (status) {
							case 0:
								statusName = "GATT_SUCCESS";
								break;
							case 2:
								statusName = "GATT_READ_NOT_PERMITTED";
								break;
							case 3:
								statusName = "GATT_WRITE_NOT_PERMITTED";
								break;
							case 5:
								statusName = "GATT_INSUFFICIENT_AUTHENTICATION";
								break;
							case 6:
								statusName = "GATT_REQUEST_NOT_SUPPORTED";
								break;
							case 7:
								statusName = "GATT_INVALID_OFFSET";
								break;
							case 15:
								statusName = "GATT_INSUFFICIENT_ENCRYPTION";
								break;
							case 257:
								statusName = "GATT_FAILURE";
								break;
							default:
								statusName = "";
								break;
						}
						log(String.format("> Res Read:%s Status(%d:%s)", camera.labelUuid(characteristic.getUuid().toString()),
								Integer.valueOf(status), statusName));
					}
					if (status == 0) {
						EOSCore core = EOSCore.INSTANCE;
						throw null;
					}
					// Releases the head of the camera's operation queue so that the next queued
					// operation can start.
					camera.completeOperation(characteristic, status);
				}
			}

			@Override
			public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
					int status) {
				if (findCameraByGatt(BleCameraManager.this, gatt) != null) {
					EOSCore core = EOSCore.INSTANCE;
					throw null;
				}
			}

			@Override
			public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				log("onConnectionStateChange Status:" + status + ", newState:" + String.valueOf(newState));
				BleConnection camera = null;
				// Any state change ends a pending connection attempt, which lets setScanning work
				// again.
				connectingCamera = null;
				// 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED.
				if (newState == 2) {
					// The camera is looked up by address, first in detectList and then in
					// connectList, and a match in connectList wins. It is removed from both lists
					// and added back to connectList once, so a reconnect never leaves duplicates.
					if (findByAddress(gatt.getDevice().getAddress(), detectList) != null) {
						camera = findByAddress(gatt.getDevice().getAddress(), detectList);
						BleConnection found = findByAddress(gatt.getDevice().getAddress(), detectList);
						if (found != null) {
							detectList.remove(found);
						}
					}
					if (findByAddress(gatt.getDevice().getAddress(), connectList) != null) {
						camera = findByAddress(gatt.getDevice().getAddress(), connectList);
						BleConnection found = findByAddress(gatt.getDevice().getAddress(), connectList);
						if (found != null) {
							connectList.remove(found);
						}
					}
					if (camera != null) {
						connectList.add(camera);
						// With state 2, handleConnectionState starts service discovery.
						camera.handleConnectionState(gatt, newState);
					}
				} else if (newState == 0) {
					connectingCamera = null;
					// On a disconnect with status 0 or 133, a rescan is requested by switching the
					// scan flag off and then on. setScanning skips either call if the flag already
					// holds that value.
					if (status == 133 || status == 0) {
						for (BleConnection detected : detectList) {
							if (gatt == null) {
								detected.handleConnectionState(gatt, newState);
							}
						}
						log("onConnectionStateChange - rescan!!!");
						setScanning(false);
						setScanning(true);
					}
					// The disconnected camera is notified and then removed from both lists. Its
					// name is matched as the device address.
					if (gatt != null) {
						BleConnection connected = findCameraByGatt(BleCameraManager.this, gatt);
						if (connected != null) {
							connected.handleConnectionState(gatt, newState);
							if (findByAddress(connected.name, connectList) != null) {
								connectList.remove(connected);
							}
							if (findByAddress(connected.name, detectList) != null) {
								detectList.remove(connected);
							}
						}
					}
				}
			}

			@Override
			public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				log("onDescriptorWrite status:" + status + " descriptor:" + descriptor.getUuid().toString());
				BleConnection camera = findCameraByGatt(BleCameraManager.this, gatt);
				if (camera != null) {
					// Status 5 is the one the read table names GATT_INSUFFICIENT_AUTHENTICATION;
					// only in that case is the device's bond state queried.
					if (status != 0 && status == 5) {
						gatt.getDevice().getBondState();
					}
					// Descriptor writes carry no characteristic, so null is passed on and only the
					// status is used.
					camera.completeOperation(null, status);
				}
			}

			@Override
			public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
				log("onServicesDiscovered status: " + status);
				BleConnection camera = findCameraByGatt(BleCameraManager.this, gatt);
				if (camera != null) {
					for (BluetoothGattService service : gatt.getServices()) {
						if (service != null) {
							UUID uuid = service.getUuid();
							int uuidInit = BleUuids.INIT;
							// compareTo returning 0 means the UUIDs are equal, so each known
							// service is matched exactly.
							if (uuid.compareTo(UUID.fromString("00010000-0000-1000-0000-d8492fffa821")) == 0) {
								throw null;
							}
							if (service.getUuid().compareTo(UUID.fromString("00020000-0000-1000-0000-d8492fffa821")) == 0) {
								throw null;
							}
							if (service.getUuid().compareTo(UUID.fromString("00030000-0000-1000-0000-d8492fffa821")) == 0) {
								throw null;
							}
							if (service.getUuid().compareTo(UUID.fromString("00040000-0000-1000-0000-d8492fffa821")) == 0) {
								throw null;
							}
						}
					}
					// Runs under the same camera lock that completeOperation uses. Once discovery
					// completes, any queued operations are dropped and busy is cleared, so the
					// queue starts empty and idle.
					synchronized (camera) {
						camera.operationQueue.clear();
						camera.busy = false;
					}
					throw null;
				}
			}

			@Override
			public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			}
		};
	}

	/**
	 * Formats each byte as two lowercase hex digits followed by a space, so {0x0A, (byte) 0xFF}
	 * gives "0a ff ". An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		String str = "";
		for(byte b : bytes) {
			str = str + String.format("%02x ", b);
		}
		return str;
	}

	/**
	 * Applies String.format only when arguments are given, so a message containing '%' with no
	 * arguments passes through unchanged. Every line is tagged "(-BLE-) " and ends with a newline.
	 */
	public static void log(String format, Object... args) {
		EOSCore.outputUserLog("(-BLE-) " + (args.length == 0 ? format : String.format(format, args)) + "\n");
	}

	/**
	 * Walks the whole connectList. A camera is chosen only when gatt is null, and then the last
	 * one in the list wins; otherwise the result is null.
	 */
	public static BleConnection findCameraByGatt(BleCameraManager manager, BluetoothGatt gatt) {
		BleConnection connection = null;
		for (BleConnection camera : manager.connectList) {
			if (gatt == null) {
				connection = camera;
			}
		}
		return connection;
	}

	/**
	 * Returns the first entry whose name equals address, or null. The raw list is cast unchecked,
	 * so every element must be a BleConnection.
	 */
	public static BleConnection findByAddress(String address, ArrayList list) {
		for (BleConnection bleConnection : (ArrayList<BleConnection>) list) {
			if (bleConnection.name.equals(address)) {
				return bleConnection;
			}
		}
		return null;
	}

	/**
	 * Logs and empties detectList. Both clearDetectList and setScanning call it.
	 */
	public final void clearDetectList() {
		ArrayList<BleConnection> cameras = this.detectList;
		if(cameras != null) {
			log(" - reset DetectBleCamera List -");
			cameras.clear();
		}
	}

	/**
	 * A pending connection is checked before the repeat check, so a request during a connection is
	 * cancelled even if it would change the state. For example, setScanning(true) while scanning
	 * is already true only logs "Already Scan :ON".
	 */
	public final void setScanning(boolean enable) {
		String ENABLE = enable ? "ON" : "OFF";
		if(this.connectingCamera != null) {
			log("Error:  Now Ble Device Connecting..., Scan " + ENABLE + " canceled.");
			return;
		}
		if(this.scanning == enable) {
			log("Error: Already Scan :" + ENABLE);
			return;
		}
		this.scanning = enable;
		log("StartBleCamera Scan:" + ENABLE);
		// Detected cameras are cleared on every switch, so results from an earlier scan do not mix
		// with the new one.
		clearDetectList();
		log("scan using BluetoothLeScanner. (API Level 21 later)");
		throw null;
	}
}
