/*
 * Turns one camera connection into a JSONObject under fixed CONNECT_HIST keys, converting the
 * numeric and boolean arguments to strings so every stored value is text.
 */
package app.camera.connect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one record of the camera connection history. Every value is stored as a string; a null
 * value leaves its key out.
 */
public final class ConnectRecordBuilder {
    public static JSONObject build(String serial, String nickName, String macAddress, int modelId, boolean useNfc,
                                   boolean useBle, String dateTime, int count, int dbVersion, String ssid) {
        JSONObject record = new JSONObject();
        try {
            record.put("CONNECT_HIST_CAMERA_SERIAL_NUMBER", serial);
            record.put("CONNECT_HIST_CAMERA_NICKNAME", nickName);
            record.put("CONNECT_HIST_CAMERA_WIFI_MACADDRESS", macAddress);
            // Numbers and flags go through String.valueOf, so modelId 3 is stored as "3" and
            // useNfc true as "true".
            record.put("CONNECT_HIST_CAMERA_MODEL_ID", String.valueOf(modelId));
            record.put("CONNECT_HIST_USE_NFC_CONNECTION", String.valueOf(useNfc));
            record.put("CONNECT_HIST_USE_BLE_CONNECTION", String.valueOf(useBle));
            record.put("CONNECT_HIST_CONNECTION_DATE", dateTime);
            record.put("CONNECT_HIST_CONNECTION_COUNT", String.valueOf(count));
            record.put("CONNECT_HIST_CAMERA_DB_VERSION", String.valueOf(dbVersion));
            record.put("CONNECT_HIST_WIFI_SSID", ssid);
        } catch (JSONException e) {
            // The exception is only printed, and the record is still returned, holding just the
            // keys put before the failing call.
            e.printStackTrace();
        }
        return record;
    }
}
