/*
 * Handles two kinds of camera-core event. One kind records the connected camera in a JSON history
 * kept in shared preferences and logs an analytics connect event. The other passes an attached USB
 * device to the core, but only when the cable setting and the product id allow it. The singleton
 * must be started with a Context first, because start stores the Context used for the SSID lookup
 * and wires a Wi-Fi receiver into the shared WifiConnector; finalize undoes that wiring. A repeat
 * connection replaces the camera's older record with one whose count is one higher, and the list
 * is capped by dropping its oldest entry.
 */
package app.camera.connect;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import measurement.MeasurementClient;
import measurement.SetValueTask;

import analytics.Analytics;
import app.iptc.CameraCodeNames;
import app.lookup.ErrorCodes;
import app.dialog2.AppSettings;

public final class CameraConnector implements EosEventListener {
    /**
     * Single shared instance. connect reads context and wifiConnector through this field rather
     * than through this, so it must be the object that start was called on.
     */
    public static CameraConnector instance = new CameraConnector();

    /**
     * The process-wide WifiConnector; start fills in its manager, listener and receiver.
     */
    public WifiConnector wifiConnector = WifiConnector.getInstance();
    public Context context;
    public int connectMode = 1;
    public boolean connecting = false;

    /**
     * Returns the detected cameras marked as pairing, keeping each map from getCameraList whose
     * EOS_DETECT_CAMERA_PAREING entry is present and true. When the core already holds a camera,
     * the list is not consulted and an empty list is returned.
     */
    public static ArrayList<Map<String, Object>> getPairingCameras() {
        ArrayList<Map<String, Object>> pairingCameras = new ArrayList<>();

        EOSCore core = EOSCore.instance;

        if (core.camera == null) {
            ArrayList<HashMap<String, Object>> cameras = core.getCameraList();
            for (Map<String, Object> detectCamera : cameras) {
                if (detectCamera.containsKey("EOS_DETECT_CAMERA_PAREING") && ((boolean) detectCamera.get("EOS_DETECT_CAMERA_PAREING"))) {
                    pairingCameras.add(detectCamera);
                }
            }
        }

        return pairingCameras;
    }

    /** Whether a USB product id is one of the bodies in the model table. */
    public static boolean isActivationTarget(int productId) {
        // Linear scan: each value from CameraCodeNames is mapped to its command code and compared
        // with the product id. The first match returns true, and an empty table gives false.
        for (int value : CameraCodeNames.values()) {
            if (CameraCodeNames.getCommandCode(value) == productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the core's USB handling off; this class has no matching call to switch it back on.
     */
    public static void disableCameraDetection() {
        EOSCore eos = EOSCore.instance;
        eos.setUsbEnabled(Boolean.FALSE);
    }

    @Override
    public final void onEvent(CoreEvent.EventType type, Object source, CoreEvent arg) {
        // Dispatches on the value ErrorCodes.ordinal gives for the event's type: 1 leads to
        // recording the connection, 3 to USB attach handling, and any other value is ignored.
        switch (ErrorCodes.ordinal(arg.type)) {
            case 1: {
                connect(arg);
                break;
            }
            case 3: {
                // For this event the payload must be the attached UsbDevice, or the cast throws
                // ClassCastException.
                UsbDevice device = (UsbDevice) arg.data;
                device.getProductId();

                AppSettings settings = AppSettings.INSTANCE;
                // メーカー専用ケーブル接続時、かつ対象ボディ接続時処理
                if (settings.isMftConnectionType() == true && isActivationTarget(device.getProductId()) == true) {
                    // USB互換モード設定
                    SharedPreferences prefs = settings.prefs;
                    // Compatible mode defaults to false when preferences are not loaded or the key
                    // was never written. The value is applied as a core option before the device
                    // is handed to onUsbDeviceAttached.
                    boolean bUseCompatibleMode = false;
                    if (prefs != null) {
                        bUseCompatibleMode = prefs.getBoolean("USB_COMPATIBLE_MODE", false);
                    }
                    EOSCore.setOption(268435466, bUseCompatibleMode);
                    // アタッチイベント
                    EOSCore.instance.onUsbDeviceAttached(device);
                }
                break;
            }
            default:
                // nothing
        }
    }

    /**
     * Reads the current camera's identity, logs analytics, builds a history record, merges it into
     * the stored list and writes the list back. The event argument is not read; all data comes
     * from EOSCore.instance.camera.
     */
    private void connect(CoreEvent event) {
        EOSCore eos = EOSCore.instance;
        EOSCamera camera = eos.camera;

        // 情報収集
        String deviceName = camera.serialNumber;
        String nickName = camera.nickName;
        if (nickName == null) {
            nickName = "";
        }
        String macAddress = camera.macAddress;
        int modelID = camera.getFeatureLevel();
        int dbVersion = camera.modelCode;
        // getConnectedSsid is static. It returns the unquoted SSID, an empty string, or the
        // localized disconnected message when no access point is joined.
        String ssid = instance.wifiConnector.getConnectedSsid(instance.context);

        // 接続済みかつシリアル番号取得済みの場合のみ履歴を更新する
        if (!camera.connected || deviceName == null) {
            return;
        }

        // 接続と認識：分析ログ
        Analytics analytics = Analytics.instance;
        if (analytics.enabled && camera.connected) {
            // The product id becomes lowercase hex with a 0x prefix, so 12960 becomes 0x32a0. It
            // is kept on Analytics and queued to the measurement client even when no connect type
            // is found below.
            String productId = analytics.productId = String.format("0x%x", camera.getUsbProductId(camera.modelCode));
            MeasurementClient client = analytics.tracker.client;
            client.enqueue(new SetValueTask(client, productId));

            // Connect type is chosen in priority order: a non-empty usbId means USB, otherwise the
            // wireless connection mode setting means WIFI_AP, otherwise legacyFlag means
            // WIFI_TETHERING. With none of these, no mft_connect_camera event is logged.
            String connectType = null;
            if (camera.usbId != null && !camera.usbId.equals("")) {
                connectType = "USB";
            } else if (AppSettings.INSTANCE.isWirelessConnectionMode()) {
                connectType = "WIFI_AP";
            } else if (camera.legacyFlag) {
                connectType = "WIFI_TETHERING";
            }

            if (connectType != null) {
                Bundle bundle = new Bundle();
                bundle.putString("connect_type", connectType);
                bundle.putString("product_id", analytics.productId);
                analytics.tracker.logEvent(bundle, "mft_connect_camera");
            }
        }

        // Timestamp of this connection as 14 digits: four for the year, then two each for month,
        // day, hour, minute and second. It is stored in the record and reused if the record is
        // rebuilt with a new count.
        Date date = (Date) (new Date()).clone();
        String year = (String) DateFormat.format("yyyyMMddkkmmss", (Date) date.clone());

        // 履歴用レコード
        JSONObject connectRecord = ConnectRecordBuilder.build(
                deviceName,
                nickName,
                macAddress,
                modelID,
                false,
                false,
                year,
                1,
                dbVersion,
                ssid);

        // 履歴更新
        SharedPreferences prefs = AppSettings.INSTANCE.prefs;
        // Stored history is a JSON object whose CONNECT_HISTORY array holds the records. Missing
        // preferences or an absent key give an empty string. An empty or unparsable string leaves
        // history null, so the stored list is then replaced by one holding only the new record.
        String json;
        if (prefs != null) {
            json = prefs.getString("CAMERA_CONNECTION_HISTORY", "");
        } else {
            json = "";
        }
        JSONObject history = null;

        if (!json.equals("")) {
            try {
                history = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A stored record is a duplicate when its MAC address, NFC flag and BLE flag strings all
        // equal the new record's; a missing key counts as not equal. The scan stops at the first
        // entry that cannot be read as a JSON object.
        boolean isDuplicate = false;

        // 重複履歴判定
        if (history != null) {
            JSONArray historyList = null;

            try {
                historyList = history.getJSONArray("CONNECT_HISTORY");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (historyList != null) {
                for (int i=0; i < historyList.length(); i++) {
                    JSONObject record = null;

                    try {
                        record = historyList.getJSONObject(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (record == null) {
                        break;
                    }

                    boolean isEqual = false;

                    try {
                        String targetAddr = record.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS");
                        String addr = connectRecord.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS");
                        isEqual = targetAddr.equals(addr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 重複履歴が存在した場合
                    if (isEqual == true) {
                        boolean useNFCConnect = false;

                        try {
                            String targetNFC = record.getString("CONNECT_HIST_USE_NFC_CONNECTION");
                            String nfc = connectRecord.getString("CONNECT_HIST_USE_NFC_CONNECTION");
                            useNFCConnect = targetNFC.equals(nfc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (useNFCConnect == true) {
                            boolean useBLEConnect = false;

                            try {
                                String targetBLE = record.getString("CONNECT_HIST_USE_BLE_CONNECTION");
                                String ble = connectRecord.getString("CONNECT_HIST_USE_BLE_CONNECTION");
                                useBLEConnect = targetBLE.equals(ble);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (useBLEConnect == true) {
                                isDuplicate = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 重複判定
        if (isDuplicate == true) {
            // 同一カメラの履歴が存在した場合は
            // 接続回数をインクリメントし、以前の履歴を削除する
            int count = 0;

            // 同一カメラの以前の接続回数を取得
            if (history != null) {
                // The earlier count comes from the first record whose MAC address matches, without
                // checking the NFC and BLE fields, and is parsed from a string. A stored 3 yields
                // a new count of 4; if no count can be read, count stays 0 and the new record gets
                // 1.
                JSONArray historyList = null;

                try {
                    historyList = history.getJSONArray("CONNECT_HISTORY");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (historyList != null) {
                    for (int i=0; i < historyList.length(); i++) {
                        try {
                            JSONObject record = historyList.getJSONObject(i);

                            if (record == null) {
                                break;
                            }

                            String targetAddr = record.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS");
                            String addr = connectRecord.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS");
                            boolean isEqual = targetAddr.equals(addr);

                            if (isEqual == true) {
                                count = Integer.valueOf(record.getString("CONNECT_HIST_CONNECTION_COUNT"));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // 以前の接続回数に1を加算
            count++;

            // 以前の同一カメラレコードを除去
            if (history != null) {
                // A matched record is removed by copying every other entry into a new array that
                // replaces historyTmp, so the remaining records keep their stored order.
                JSONArray historyTmp = null;

                try {
                    historyTmp = history.getJSONArray("CONNECT_HISTORY");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (historyTmp != null) {
                    for (int i = 0; i < historyTmp.length(); i++) {
                        try {
                            JSONObject temp = historyTmp.getJSONObject(i);

                            if (temp == null) {
                                historyTmp = null;
                                break;
                            }

                            boolean isEquals = false;

                            try {
                                isEquals = temp.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS")
                                        .equals(connectRecord.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                isEquals = false;
                            }
                            if (isEquals == true) {
                                try {
                                    isEquals = temp.getString("CONNECT_HIST_USE_NFC_CONNECTION")
                                            .equals(connectRecord.getString("CONNECT_HIST_USE_NFC_CONNECTION"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isEquals = false;
                                }

                                if (isEquals == true) {
                                    try {
                                        isEquals = temp.getString("CONNECT_HIST_USE_BLE_CONNECTION")
                                                .equals(connectRecord.getString("CONNECT_HIST_USE_BLE_CONNECTION"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        isEquals = false;
                                    }

                                    if (isEquals == true) {
                                        JSONArray historyList = new JSONArray();
                                        int length = historyTmp.length();

                                        for (int itr = 0; itr < length; itr++) {
                                            if (itr == i) {
                                                continue;
                                            }

                                            Object tempObject = null;

                                            try {
                                                tempObject = historyTmp.get(itr);
                                                historyList.put(tempObject);
                                            } catch (JSONException t) {
                                                throw new RuntimeException(t);
                                            }
                                        }

                                        historyTmp = historyList;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // When the filtered array is available it is wrapped in a fresh history object;
                // otherwise history becomes null and the list restarts empty below.
                if (historyTmp != null) {
                    JSONArray historyList = historyTmp;

                    history = new JSONObject();

                    try {
                        history.put("CONNECT_HISTORY", historyList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    history = null;
                }
            }

            // 重複時の履歴追加
            connectRecord = ConnectRecordBuilder.build(
                    deviceName,
                    nickName,
                    macAddress,
                    modelID,
                    false,
                    false,
                    year,
                    count,
                    dbVersion,
                    ssid
            );
        }

        // The new or rebuilt record is appended at the end, so the array runs from oldest to
        // newest.
        JSONArray historyList = null;

        if (history != null) {
            try {
                historyList = history.getJSONArray("CONNECT_HISTORY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            historyList = new JSONArray();
        }

        historyList.put(connectRecord);

        // Only one entry is dropped from the front: a list holding 20 records before the append
        // goes to 21 and back to 20, losing the oldest.
        if (historyList.length() > 20) {
            historyList.remove(0);
        }

        history = new JSONObject();

        try {
            history.put("CONNECT_HISTORY", historyList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // カメラ接続履歴をSharedPreferenceに書き込み
        AppSettings settings = AppSettings.INSTANCE;
        // commit writes synchronously; when the settings editor is null, the updated history is
        // not saved.
        String historyJson = history.toString();
        SharedPreferences.Editor editor = settings.editor;
        if (editor != null) {
            editor.putString("CAMERA_CONNECTION_HISTORY", historyJson);
            settings.editor.commit();
        }
    }

    /**
     * Starts the connector: core events reach onEvent, and Wi-Fi (STA/AP) changes reach
     * WifiStateReceiver. finalize undoes it.
     */
    public final void start(Context context) {
        // The Context is stored first because WifiStateReceiver reads it back through
        // WifiChangeListener when it sends a change notification, and connect uses it for the SSID
        // lookup.
        this.context = context;
        WifiConnector connector = wifiConnector;
        connector.context = context;
        connector.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The receiver casts this listener back to WifiChangeListener, so it must be set before
        // registration lets broadcasts arrive.
        connector.listener = new WifiChangeListener(this);
        connector.receiver = new WifiStateReceiver(connector);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered as not exported, so only system broadcasts and this app's own reach it; the
        // access point state action is given as a literal string.
        context.registerReceiver(connector.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        EventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
    }

    /**
     * Clears the connecting flag and wakes the device if the core reports it asleep; the camera
     * connection itself is not closed here.
     */
    public final void disconnect() {
        EOSCore eos = EOSCore.instance;
        EOSCamera camera = eos.camera;
        connecting = false;

        if (eos.deviceSleeping.get() == true){
            eos.setDeviceSleep(false);
        }
    }

    @Override
    public final void finalize() {
        EventBus.instance.unsubscribe(this);
        this.context = null;
        wifiConnector.finalize();
    }

}
