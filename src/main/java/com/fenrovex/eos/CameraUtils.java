/*
 * Static helpers for the camera link. They map image-link failure reasons to numeric result codes,
 * map format codes to file extensions and object formats, and record the device's local address
 * and an identifier string in the shared addresses array. loadNetworkAddresses must run before
 * addresses is read, because the array is created only there.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class CameraUtils {
    public static final Boolean LOGGING_ENABLED = Boolean.TRUE;
    /**
     * Index 0 holds the local IPv4 address text and index 1 the stored identifier. The identifier
     * is null when neither preference is set.
     */
    public static String[] addresses;

    /**
     * A reason maps to its own code only when both the status number and the exact reason text
     * match. Status 803 with "Not Enough Storage" gives 268437507, but 803 with any other text
     * falls through to 268435711, as does any unlisted status.
     */
    public static int toErrorCode(ImageLinkService.ActionFailReason actionFailReason) {
        return (actionFailReason.getActionStatus() == 801 && actionFailReason.getReason().equals("Write File Error")) ? 268437505 : (actionFailReason.getActionStatus() == 802 && actionFailReason.getReason().equals("No Storage")) ? 268437506 : (actionFailReason.getActionStatus() == 803 && actionFailReason.getReason().equals("Not Enough Storage")) ? 268437507 : (actionFailReason.getActionStatus() == 804 && actionFailReason.getReason().equals("Write Protected")) ? 268437508 : (actionFailReason.getActionStatus() == 805 && actionFailReason.getReason().equals("File Create Error")) ? 268437509 : (actionFailReason.getActionStatus() == 806 && actionFailReason.getReason().equals("Not Supported Usecase")) ? 268437510 : (actionFailReason.getActionStatus() == 807 && actionFailReason.getReason().equals("Not Supported Object Format")) ? 268437511 : (actionFailReason.getActionStatus() == 808 && actionFailReason.getReason().equals("Invalid ObjID")) ? 268437512 : (actionFailReason.getActionStatus() == 809 && actionFailReason.getReason().equals("Resize Failed")) ? 268437513 : (actionFailReason.getActionStatus() == 810 && actionFailReason.getReason().equals("Temporary Unable to Start")) ? 268437520 : (actionFailReason.getActionStatus() == 811 && actionFailReason.getReason().equals("Battery Low")) ? 268437521 : (actionFailReason.getActionStatus() == 812 && actionFailReason.getReason().equals("USB Battery Charging")) ? 268437522 : 268435711;
    }

    public static String getNickName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("NickName", "");
    }

    public static void loadNetworkAddresses(Context context) {
        addresses = new String[2];
        WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        addresses[0] = (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Enumeration<NetworkInterface> enumeration = null;
        // The identifier comes from the default preferences first, then from the initiatorGUID
        // entry of the AESDKSettings preferences.
        String string = defaultSharedPreferences.getString("UUIDkey", null);
        if (string == null) {
            string = context.getSharedPreferences("AESDKSettings", 0).getString("initiatorGUID", null);
        }
        addresses[1] = string;
        // The interface scan below runs only when Wi-Fi reports no SSID or a zero address.
        // Otherwise the Wi-Fi address stays in index 0.
        if (connectionInfo.getSSID() != null && ipAddress != 0) {
            if (connectionInfo.getSSID() == "0x") {
                LOGGING_ENABLED.booleanValue();
            }
        } else {
            String[] target = addresses;
            LOGGING_ENABLED.booleanValue();
            Enumeration<NetworkInterface> networkInterfaces;
            try {
                networkInterfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
                networkInterfaces = null;
            }
            // This stays the result if the interface list cannot be read at all.
            String str = "127.0.0.1";
            search:
            if (networkInterfaces != null) {
                // Prefer an IPv4 address on a wireless ("wl") interface
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        String hostAddress = inetAddresses.nextElement().getHostAddress();
                        if (!"127.0.0.1".equals(hostAddress) && !"0.0.0.0".equals(hostAddress)
                                && hostAddress.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")
                                && networkInterface.getName().indexOf("wl") == 0) {
                            LOGGING_ENABLED.booleanValue();
                            str = hostAddress;
                            break search;
                        }
                    }
                }
                // Otherwise take the first IPv4 address of any interface
                try {
                    enumeration = NetworkInterface.getNetworkInterfaces();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (enumeration != null) {
                    while (enumeration.hasMoreElements()) {
                        Enumeration<InetAddress> inetAddresses = enumeration.nextElement().getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            str = inetAddresses.nextElement().getHostAddress();
                            if (!"127.0.0.1".equals(str) && !"0.0.0.0".equals(str)
                                    && str.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {
                                LOGGING_ENABLED.booleanValue();
                                break search;
                            }
                        }
                    }
                    str = "";
                }
            }
            // The scan replaces only index 0, so index 1 keeps the identifier set above.
            target[0] = str;
        }
    }

    public static String getFileExtension(int i) {
        // Codes 2 and 64 both give "MOV" and 255 gives "ALL". Any code outside the nine listed
        // gives an empty string.
        return i != 1 ? i != 2 ? i != 4 ? i != 5 ? i != 8 ? i != 16 ? i != 64 ? i != 128 ? i != 255 ? "" : "ALL" : "MP4" : "MOV" : "AVI" : "CRW" : "CR2+JPG" : "CR2" : "MOV" : "JPG";
    }

    /**
     * Takes the same input codes as getFileExtension. Codes 1 and 5 share one object format, 255
     * maps to 1 and unlisted codes map to 0.
     */
    public static int getObjectFormat(int i) {
        if (i == 1) {
            return 14337;
        }
        if (i == 2) {
            return 45317;
        }
        if (i == 4) {
            return 45315;
        }
        if (i == 5) {
            return 14337;
        }
        if (i == 8) {
            return 45313;
        }
        if (i == 16) {
            return 12298;
        }
        if (i == 64) {
            return 45316;
        }
        if (i != 128) {
            return i != 255 ? 0 : 1;
        }
        return 47490;
    }
}
