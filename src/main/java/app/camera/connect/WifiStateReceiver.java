/*
 * Reacts to the four Wi-Fi broadcasts that CameraConnector.start registers. It re-reads whether
 * the device is joined to a network with an IPv4 address and whether its access point mode is on.
 * Each reading is compared with the previous one stored on WifiConnector, and the new one is
 * stored. A change in either sends one CC_NOTIFY_CONNECTION_INFO notification through the
 * CameraConnector Context. It also completes a pending disconnect or cancel by moving the state to
 * DISCONNECTED once Wi-Fi is enabled.
 */
package app.camera.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import jp.co.fenrovex.ic.mft.R;

import app.lookup.ErrorCodes;
import app.dialog2.BroadcastNotifier;

/**
 * WiFi状態受信レシーバークラス
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    public final WifiConnector wifiConnector;

    /**
     * コンストラクタ
     *
     * @param wifiConnector WiFi接続管理インスタンス
     */
    public WifiStateReceiver(WifiConnector wifiConnector) {
        this.wifiConnector = wifiConnector;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // All four registered actions share one path; any other action is ignored.
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                // WiFi(STAモード)の接続・切断の確認
                boolean last = wifiConnector.wifiWasEnabled;
                wifiConnector.wifiWasEnabled = false;

                // IPアドレスが無いときは未接続として処理
                WifiInfo wifiInfo = null; // 実際に接続しているアクセスポイント情報を保持するクラス
                // STA counts as connected only when Wi-Fi is on and the connection info carries a
                // non-zero IP address; a network joined without an address counts as disconnected.
                boolean isWifiStaConnected = false;

                if (wifiConnector.wifiManager.isWifiEnabled()) {
                    wifiInfo = wifiConnector.wifiManager.getConnectionInfo();

                    if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                        isWifiStaConnected = true;
                    }
                }

                wifiConnector.wifiWasEnabled = isWifiStaConnected;
                // 1.STA接続状態変化の有無
                boolean changed = wifiConnector.wifiWasEnabled != last;

                // APモードの接続・切断の確認
                last = wifiConnector.apEnabled;

                boolean isWifiApEnabledVal = false; // APモード接続状態を保持

                // isWifiApEnabled is not part of the public WifiManager API, so it is looked up by
                // name through reflection. If it is absent or the call throws, AP mode reads as
                // false.
                for (Method method : wifiConnector.wifiManager.getClass().getMethods()) {
                    if (method.getName().equals("isWifiApEnabled")) {
                        try {
                            isWifiApEnabledVal = (Boolean)method.invoke(wifiConnector.wifiManager);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }

                wifiConnector.apEnabled = isWifiApEnabledVal;

                // 2.APモード接続状態変化の有無
                if (isWifiApEnabledVal != last) {
                    changed = true;
                }
                // One broadcast covers a change in either state. Its message is set only when
                // ErrorCodes.ordinal(3) returns 2; otherwise null is sent.
                if (changed) {
                    WifiChangeListener changeListener = (WifiChangeListener) wifiConnector.listener;
                    WifiConnector connector = changeListener.connector.wifiConnector;
                    String message = ErrorCodes.ordinal(3) != 2 ? null
                            : connector.context.getResources().getString(R.string.str_connect_wifi_changed);
                    BroadcastNotifier.sendNotify(changeListener.connector.context, "CC_NOTIFY_CONNECTION_INFO", message);
                }
                // Only DISCONNECTING and CANCEL are resolved here, and only once Wi-Fi is on
                // again; other states are not touched.
                if ((wifiConnector.state.equals(WifiConnector.ConnectionState.DISCONNECTING)
                        || wifiConnector.state.equals(WifiConnector.ConnectionState.CANCEL))
                        && wifiConnector.wifiManager.isWifiEnabled()) {
                    WifiConnector.ConnectionState newState = WifiConnector.ConnectionState.DISCONNECTED;
                    Objects.toString(newState);
                    wifiConnector.state = newState;
                }
                break;
            default:
        }
    }
}
