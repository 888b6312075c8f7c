/*
 * Holds Wi-Fi connection state shared as one lazily created instance: the system WifiManager, the
 * registered receiver and listener, the previous STA and AP readings, and the pending-connect
 * flag, deadline and callback. finalize unregisters the receiver and resets the state, and
 * getConnectedSsid reads the joined network's name.
 */
package app.camera.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Objects;

import jp.co.fenrovex.ic.mft.R;

public final class WifiConnector {

    /**
     * EOSCoreコールバックリスナー
     */
    public CameraStateListener cameraListener;

    /**
     * WiFi状態受信レシーバー
     */
    public BroadcastReceiver receiver;

    /**
     * Set by CameraConnector.start; WifiStateReceiver requires it to be a WifiChangeListener.
     */
    public ConnectionListener listener;

    public static WifiConnector instance;

    public WifiManager wifiManager;

    /**
     * WiFi接続状態を表す列挙型クラス
     */
    public enum ConnectionState {
        /**
         * 未接続
         */
        DISCONNECTED,
        /**
         * 接続中(WiFi接続認証中)
         */
        CONNECTING,
        /**
         * 接続済
         */
        CONNECTED,
        /**
         * 切断中
         */
        DISCONNECTING,
        /**
         * 接続処理中にキャンセルされた状態を表す定数
         */
        CANCEL
    }

    /**
     * Set to DISCONNECTED by finalize, and by WifiStateReceiver when a disconnect or cancel
     * completes.
     */
    public ConnectionState state = ConnectionState.DISCONNECTED;
    public Context context;
    /**
     * Previous readings kept by WifiStateReceiver, so each broadcast can tell whether STA
     * connectivity or AP mode changed.
     */
    public boolean wifiWasEnabled = false;
    public boolean apEnabled = false; // APモード接続状態

    /**
     * リスナークラス
     */
    public interface ConnectionListener {
    }

    /**
     * 接続結果コールバッククラス
     */
    public interface ConnectCallback {
        void onConnectResult(int result);
    }

    /**
     * While true, CameraStateListener forwards results to callback and retries on timeouts.
     * deadline is in System.currentTimeMillis terms.
     */
    public boolean pendingConnect = false;
    public long deadline = 0;
    public ConnectCallback callback = null;

    /**
     * インスタンス取得
     *
     * @return WifiConnectorインスタンス
     */
    public static WifiConnector getInstance() {
        if (instance == null) {
            instance = new WifiConnector();
        }
        return instance;
    }

    /**
     * リソースを解放するメソッド
     * インスタンス破棄の際に実行する
     */
    @Override
    public final void finalize() {
        // Unregisters only when a Context is held, so a second call does not unregister again.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
        receiver = null;
        ConnectionState newState = ConnectionState.DISCONNECTED;
        Objects.toString(newState);
        state = newState;
    }

    /**
     * 接続されているWiFiのSSIDを取得する
     */
    public static String getConnectedSsid (Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        String serialPtn = "\"";
        String btnChar = "";

        String stBSSID = wifiManager.getConnectionInfo().getBSSID();
        // A null or all-zero BSSID means no access point is joined, and the localized disconnected
        // message is returned instead of an SSID.
        if(stBSSID == null || "00:00:00:00:00:00".equals(stBSSID)) {
            return context.getString(R.string.str_connect_state_wifi_disconnected);
        }

        // SSIDを取得
        ssid = wifiManager.getConnectionInfo().getSSID();

        // WifiInfo reports a UTF-8 SSID wrapped in double quotes. Only such a surrounding pair is
        // stripped, so a quoted Cam01 becomes Cam01, an unquoted value is returned unchanged, and
        // a null or one-character SSID becomes empty.
        if(ssid != null && ssid.length() >= 2) {
            // SSID先頭/末尾の1文字を退避
            btnChar = ssid.substring(0, 1);
            btnChar   += ssid.substring(ssid.length()-1, ssid.length());
            // SSIDの先頭および末尾が"の場合
            if(btnChar.equals(serialPtn + serialPtn) == true) {
                // 先頭および末尾1文字を取り除く
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            // SSID未取得時、空文字とする
            ssid = "";
        }
        return ssid;
    }

}
