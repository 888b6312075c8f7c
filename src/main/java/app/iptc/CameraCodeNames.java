/*
 * Converts small 1-based ordinal integers into the names, codes and flag values they stand for,
 * and adds a few string-building and file-check helpers. Every member is static and the class
 * holds no fields, so calls may come in any order. Each lookup is a chain of ifs or a switch that
 * returns one fixed constant per ordinal. For an ordinal out of range, some lookups throw
 * NullPointerException while others return the four-letter string "null". fromValue works the
 * other way round: it scans the ordinals supplied by ErrorCodes.ordinals and matches them through
 * getFlagValue.
 */
package app.iptc;

import androidx.recyclerview.widget.RecyclerView;

import app.lookup.ErrorCodes;

import java.io.File;

/**
 * Holds only static methods and no fields, so nothing here carries state between calls.
 */
public final class CameraCodeNames {
    /**
     * The argument 33 equals the number of cases that getCommandCode and getPackedValue handle,
     * which is 1 through 33.
     */
    public static int[] values() {
        return ErrorCodes.ordinals(33);
    }

    // Maps a flag value back to its ordinal; -1 falls back to 1, anything else unmatched to 7.
    public static int fromValue(int value) {
        // Candidates come from ErrorCodes.ordinals(7), and each one is passed to getFlagValue.
        // getFlagValue throws NullPointerException outside 1..7, so the array must hold only
        // ordinals in that range.
        int[] values = ErrorCodes.ordinals(7);
        int length = values.length;
        for (int i = 0; i < length; i++) {
            int current = values[i];
            // The first match wins. Example: value 3 meets getFlagValue(4) == 3, so 4 is returned.
            // Value 268435456 returns 7 when 7 is among the candidates.
            if (getFlagValue(current) == value) {
                return current;
            }
        }
        // Reached only when no candidate matched. getFlagValue returns only 0..5 or 268435456, so
        // -1 can never match and always reaches this branch, giving 1.
        if (value == -1) {
            return 1;
        }
        // Any other unmatched value, such as 6 or 99, yields 7. That is the same ordinal a real
        // 268435456 produces, so the result alone cannot show whether a match happened.
        return 7;
    }

    /**
     * Mutates the caller's builder and returns its full contents, including any text it held
     * before. The string concatenation tolerates a null view, but view.getAdapter() then throws
     * NullPointerException, so view must be non-null.
     */
    public static String appendViewText(RecyclerView view, StringBuilder string) {
        // The view's exception label, as RecyclerView builds it.
        string.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager()
                + ", context:" + view.getContext());
        return string.toString();
    }

    /**
     * Plain concatenation, so a null argument contributes the text "null" rather than throwing.
     */
    public static String concat2(String m1, String m2) {
        return m1 + m2;
    }

    /**
     * Handles null the same way as concat2. Example: concat3("a", null, "b") gives "anullb".
     */
    public static String concat3(String m1, String m2, String m3) {
        return m1 + m2 + m3;
    }

    /**
     * The four parts are joined into one string first and appended in a single call. The return
     * value is the whole builder. Example: a builder holding "x", given "a", "b", "c", "d",
     * returns "xabcd" and keeps that text.
     */
    public static String appendCombined(String first, String second, String third, String fourth, StringBuilder result) {
        result.append(first + second + third + fourth);
        return result.toString();
    }

    /**
     * Always builds a fresh builder. StringBuilder.append of a null String stores "null", so
     * newStringBuilder(null) holds that text rather than being empty.
     */
    public static StringBuilder newStringBuilder(String string) {
        return new StringBuilder().append(string);
    }

    /**
     * Same as newStringBuilder except that the result is a StringBuffer, whose methods are
     * synchronized, unlike those of StringBuilder.
     */
    public static StringBuffer newStringBuffer(String string) {
        return new StringBuffer().append(string);
    }

    /**
     * Appends first and then second, in that order, mutating result. It returns all of result's
     * text, not just the two new parts. result must not be null.
     */
    public static String appendPair(StringBuilder result, String first, String second) {
        result.append(first);
        result.append(second);
        return result.toString();
    }

    /**
     * A relative path is resolved against the process working directory. new File(null) throws
     * NullPointerException, and exists() reports false when nothing is at the path.
     */
    public static boolean fileExists(String string) {
        return new File(string).exists();
    }

    /**
     * Names run without gaps from 1 (CC_ERROR_OK) to 128 (CC_ERROR_UNKNOWN). Inputs 0, negatives
     * and anything above 128 reach the default and throw.
     */
    public static String getErrorName(int value) {
        switch (value) {
            case 1:
                return "CC_ERROR_OK";
            case 2:
                return "CC_ERROR_PARAMETER";
            case 3:
                return "CC_ERROR_COMM_DISCONNECT";
            case 4:
                return "CC_ERROR_COMM_FUNC_UNSUPPORT";
            case 5:
                return "CC_ERROR_FAIL_FILE_READ";
            case 6:
                return "CC_ERROR_PUBLIC_SETTING";
            case 7:
                return "CC_ERROR_CARD_PROTECT";
            case 8:
                return "CC_ERROR_UNSUPPORTED_IMAGE";
            case 9:
                return "CC_ERROR_UNSUPPORTED_MOVIE";
            case 10:
                return "CC_ERROR_UNSUPPORTED_2G_HDR";
            case 11:
                return "CC_ERROR_UNSUPPORTED_MOVIE_RAW";
            case 12:
                return "CC_ERROR_UNSUPPORTED_MOVIE_CANONLOG";
            case 13:
                return "CC_ERROR_UNSUPPORTED_MOVIE_HDRPQ";
            case 14:
                return "CC_ERROR_UNSUPPORTED_MOVIE_4K";
            case 15:
                return "CC_ERROR_UNSUPPORTED_MOVIE_8K";
            case 16:
                return "CC_ERROR_REQUESTING_CHANGE";
            case 17:
                return "CC_ERROR_OK_NFC_RW_SUCCEEDED";
            case 18:
                return "CC_ERROR_NFC_OS_UNSUPPORT";
            case 19:
                return "CC_ERROR_NFC_IGNORE";
            case 20:
                return "CC_ERROR_NFC_TECH_DISCOVERED";
            case 21:
                return "CC_ERROR_NFC_TAG_DISCOVERED";
            case 22:
                return "CC_ERROR_NFC_UNKNOWN_INTENT_ACTION";
            case 23:
                return "CC_ERROR_NFC_PAUSING_TASK";
            case 24:
                return "CC_ERROR_NFC_ALREADY_CONNECTED";
            case 25:
                return "CC_ERROR_NFC_ALREADY_STARTED_HANDOVER";
            case 26:
                return "CC_ERROR_NFC_READ_OTHER";
            case 27:
                return "CC_ERROR_NFC_READ_NDEF_SCHEME";
            case 28:
                return "CC_ERROR_NFC_READ_NDEF_VSN";
            case 29:
                return "CC_ERROR_NFC_READ_NDEF_PDT";
            case 30:
                return "CC_ERROR_NFC_READ_PASSIVE_CAMERA";
            case 31:
                return "CC_ERROR_NFC_READ_FUTURE_CAMERA";
            case 32:
                return "CC_ERROR_NFC_READ_NG_OTHERS";
            case 33:
                return "CC_ERROR_NFC_READ_NG_NO_CARD";
            case 34:
                return "CC_ERROR_NFC_READ_NG_NO_BATTERY";
            case 35:
                return "CC_ERROR_NFC_READ_NG_DISABLE";
            case 36:
                return "CC_ERROR_NFC_THIS_CAMERA_ALREADY_CONNECTED_BY_BLE";
            case 37:
                return "CC_ERROR_NFC_NOT_DYNAMIC_TAG_CAMERA";
            case 38:
                return "CC_ERROR_NFC_GET_SERV_INFO";
            case 39:
                return "CC_ERROR_NFC_INCORRECT_HO_DATA";
            case 40:
                return "CC_ERROR_NFC_BROKEN_NFC_DATA";
            case 41:
                return "CC_ERROR_NFC_BROKEN_NFC_SYSTEM_AREA";
            case 42:
                return "CC_ERROR_NFC_WRITE_OTHER";
            case 43:
                return "CC_ERROR_NFC_WRITE_NDEF_DATA";
            case 44:
                return "CC_ERROR_NFC_REWRITE_NOT_SUPPORT";
            case 45:
                return "CC_ERROR_NFC_REWRITE_INTERNAL";
            case 46:
                return "CC_ERROR_NFC_REWRITE_IDENTICAL";
            case 47:
                return "CC_ERROR_BLE_CAMERA_SW_OFF";
            case 48:
                return "CC_ERROR_BLE_LE_UNSUPPORT";
            case 49:
                return "CC_ERROR_BLE_OS_UNSUPPORT";
            case 50:
                return "CC_ERROR_BLE_DISABLED";
            case 51:
                return "CC_ERROR_BLE_HO_REJECT";
            case 52:
                return "CC_ERROR_BLE_HO_REJECT_CARD_NONE";
            case 53:
                return "CC_ERROR_BLE_HO_REJECT_WIFI_OFF";
            case 54:
                return "CC_ERROR_BLE_HO_REJECT_WIFI_RUNNING";
            case 55:
                return "CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR";
            case 56:
                return "CC_ERROR_BLE_HO_REJECT_WIFI_NOT_AVAILABLE";
            case 57:
                return "CC_ERROR_BLE_FAIL_REMOCON_START";
            case 58:
                return "CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT";
            case 59:
                return "CC_ERROR_BLE_FAIL_CONNECT_RETRY";
            case 60:
                return "CC_ERROR_WIFI_FAILED_CONNECTION";
            case 61:
                return "CC_ERROR_WIFI_FAILED_REMOVE_CONFIG";
            case 62:
                return "CC_ERROR_WIFI_CHANGE";
            case 63:
                return "CC_ERROR_WIFI_SET_CONFIG";
            case 64:
                return "CC_ERROR_WIFI_VALIDATE_WIFIINFO";
            case 65:
                return "CC_ERROR_TIME_OUT";
            case 66:
                return "CC_ERROR_CAMERA_CONNECTED";
            case 67:
                return "CC_ERROR_INIT_ITEM_DATABASE";
            case 68:
                return "CC_ERROR_DL_STORAGE_NOT_EXIST";
            case 69:
                return "CC_ERROR_DL_STORAGE_LOW";
            case 70:
                return "CC_ERROR_DL_FILE_WRITE";
            case 71:
                return "CC_ERROR_DL_RESIZE_DL";
            case 72:
                return "CC_ERROR_DL_MPF_DL";
            case 73:
                return "CC_ERROR_DL_ORIGINAL_DL";
            case 74:
                return "CC_ERROR_DL_PREVIEW_DL";
            case 75:
                return "CC_ERROR_DL_ALL_CANCELLED";
            case 76:
                return "CC_ERROR_DL_CANCEL_CAMERA";
            case 77:
                return "CC_ERROR_DL_PART_FAILED";
            case 78:
                return "CC_ERROR_DL_TRANSCODE_DOWNLOAD";
            case 79:
                return "CC_ERROR_DL_TRANSCODE_CARD_LOCK";
            case 80:
                return "CC_ERROR_DL_TRANSCODE_CARD_FULL";
            case 81:
                return "CC_ERROR_DL_TRANSCODEDBLOCK_DOWNLOAD";
            case 82:
                return "CC_ERROR_DL_NOT_DELETED_GPS";
            case 83:
                return "CC_ERROR_DL_NOT_ALLOWED_PHOTO_PERMISSION";
            case 84:
                return "CC_ERROR_DL_ALREADY_DOWNLOADED";
            case 85:
                return "CC_ERROR_DL_INTERNAL";
            case 86:
                return "CC_ERROR_CAPT_NO_MEMORY_CARD";
            case 87:
                return "CC_ERROR_CAPT_CLEANING_SENSOR";
            case 88:
                return "CC_ERROR_CAPT_RECORDING_MOVIE";
            case 89:
                return "CC_ERROR_CAPT_CAMERA_CHARGING";
            case 90:
                return "CC_ERROR_CAPT_SET_SHOOTING_MODE";
            case 91:
                return "CC_ERROR_CAPT_DC_LENS_ALERT";
            case 92:
                return "CC_ERROR_CAPT_DISABLE_AE_MODE";
            case 93:
                return "CC_ERROR_EXT_FUNC_UNSUPPORT";
            case 94:
                return "CC_ERROR_EXT_PARSE_FAILED";
            case 95:
                return "CC_ERROR_EXT_ACTION_MISMATCH";
            case 96:
                return "CC_ERROR_EXT_FORMAT_UNSUPPORTED";
            case 97:
                return "CC_ERROR_EXT_UNKNOWN_APP";
            case 98:
                return "CC_ERROR_EXT_INSTALL_SUGESTION";
            case 99:
                return "CC_ERROR_EXT_UNSUPPORT_OS_VERSION";
            case 100:
                return "CC_ERROR_EXT_PROHIBIT_STATE";
            case 101:
                return "CC_ERROR_EXT_LAUNCHED_SAME_APP";
            case 102:
                return "CC_ERROR_EXT_LAUNCHED_OTHER_APP";
            case 103:
                return "CC_ERROR_EXT_CAPABILITY_FORMAT_UNSUPPORTED";
            case 104:
                return "CC_ERROR_CID_CHROME_VERSION_NOT_SUPPORT";
            case 105:
                return "CC_ERROR_CID_CHROME_NOT_FOUND";
            case 106:
                return "CC_ERROR_CID_NOT_VALIDATE_ERROR";
            case 107:
                return "CC_ERROR_CID_VALIDATE_ERROR";
            case 108:
                return "CC_ERROR_CID_EXPIRY_ERROR";
            case 109:
                return "CC_ERROR_CID_KEYID_MISMATCH";
            case 110:
                return "CC_ERROR_CID_PUBLIC_KEY_CANNOT_GET";
            case 111:
                return "CC_ERROR_FTP_LOGIN_TEST_LOGIN_ERROR";
            case 112:
                return "CC_ERROR_FTP_LOGIN_TEST_NETWORK_ERROR";
            case 113:
                return "CC_ERROR_APP_PURCHASE_NO_NETWORK";
            case 114:
                return "CC_ERROR_APP_PURCHASE_USER_CANCEL";
            case 115:
                return "CC_ERROR_APP_PURCHASE_PRODUCT_ITEM_ERROR";
            case 116:
                return "CC_ERROR_APP_PURCHASE_RECEIPT_VERIFICATION_ERROR";
            case 117:
                return "CC_ERROR_APP_PURCHASE_ITUNES_ACCESS_ERROR";
            case 118:
                return "CC_ERROR_IPTC_WRITE_JPEG";
            case 119:
                return "CC_ERROR_IPTC_READ_JPEG";
            case 120:
                return "CC_ERROR_IPTC_INVALID_FILE_NAME";
            case 121:
                return "CC_ERROR_IPTC_NO_FILE_NAME";
            case 122:
                return "CC_ERROR_IPTC_DATA_LIMIT_XMP_WRITE";
            case 123:
                return "CC_ERROR_IPTC_DATA_LIMIT_IIM_WRITE";
            case 124:
                return "CC_ERROR_VOICE_ANALYSYS_FAILED";
            case 125:
                return "CC_ERROR_VOICE_SAVE_FAILED";
            case 126:
                return "CC_ERROR_VOICE_BEFORE_CONVERSION";
            case 127:
                return "CC_ERROR_INVALID_USECASE";
            case 128:
                return "CC_ERROR_UNKNOWN";
            default:
                // throw null raises a NullPointerException, because the thrown expression is a
                // null reference; the other lookups that throw behave the same way.
                throw null;
        }
    }

    /**
     * Accepts 1..5 only. The final check lets 5 through and throws for every other value.
     */
    public static String getStatusName(int value) {
        if (value == 1) {
            return "READY";
        }
        if (value == 2) {
            return "PREPARING";
        }
        if (value == 3) {
            return "PROCESSING";
        }
        if (value == 4) {
            return "COMPLETED";
        }
        if (value != 5) {
            throw null;
        }
        return "FINISHING";
    }

    /**
     * Unlike getStatusName, an unknown value does not throw but returns the four-character string
     * "null". Callers must therefore compare against that text, not test for a null reference.
     */
    public static String getAuthStatusName(int value) {
        if (value == 1) {
            return "OK";
        }
        if (value == 2) {
            return "BAD_CONFIG";
        }
        if (value == 3) {
            return "AUTH_ERROR";
        }
        return "null";
    }

    /**
     * Names ordinals 1..8. The default yields the literal text "null" instead of throwing.
     */
    public static String getAlignmentName(int value) {
        switch (value) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "HORIZONTAL_DIMENSION";
            case 3:
                return "VERTICAL_DIMENSION";
            case 4:
                return "LEFT";
            case 5:
                return "RIGHT";
            case 6:
                return "TOP";
            case 7:
                return "BOTTOM";
            case 8:
                return "BASELINE";
            default:
                return "null";
        }
    }

    /**
     * Only ordinal 1 is valid; any other input throws NullPointerException.
     */
    public static String getNotifyName(int value) {
        if (value != 1) {
            throw null;
        }
        return "NOTIFY_SERVICE_TRANFER";
    }

    /**
     * The names carry a "SelectMode:" prefix, unlike the other lookups here. Accepts 1..3 and
     * throws for anything else.
     */
    public static String getSelectModeName(int value) {
        if (value == 1) {
            return "SelectMode:NONE";
        }
        if (value == 2) {
            return "SelectMode:SELECT";
        }
        if (value != 3) {
            throw null;
        }
        return "SelectMode:ADDITIONAL";
    }

    /**
     * Maps 1..8 to transfer phases; the default throws for any other value.
     */
    public static String getTransferStateName(int value) {
        switch (value) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "RECEIVE_WAIT";
            case 3:
                return "RECEIVE_PROGRESS";
            case 4:
                return "SEND_WAIT";
            case 5:
                return "SEND_PROGRESS";
            case 6:
                return "COMPLETE";
            case 7:
                return "RECEIVE_ERROR";
            case 8:
                return "SEND_ERROR";
            default:
                throw null;
        }
    }

    /**
     * Maps ordinals 1..33 to fixed integers that are not in ascending order: 2 gives 12979, 3
     * gives 12978 and 33 gives 12864. Only 1 maps to 0, and other inputs throw. getPackedValue
     * covers the same 33 ordinals, also mapping 1 to 0.
     */
    public static int getCommandCode(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 12979;
            case 3:
                return 12978;
            case 4:
                return 12968;
            case 5:
                return 12966;
            case 6:
                return 12967;
            case 7:
                return 12971;
            case 8:
                return 12959;
            case 9:
                return 12958;
            case 10:
                return 12957;
            case 11:
                return 12954;
            case 12:
                return 12931;
            case 13:
                return 12930;
            case 14:
                return 12933;
            case 15:
                return 12934;
            case 16:
                return 12937;
            case 17:
                return 12916;
            case 18:
                return 12917;
            case 19:
                return 12920;
            case 20:
                return 12919;
            case 21:
                return 12921;
            case 22:
                return 12895;
            case 23:
                return 12899;
            case 24:
                return 12894;
            case 25:
                return 12939;
            case 26:
                return 12904;
            case 27:
                return 12901;
            case 28:
                return 12902;
            case 29:
                return 12897;
            case 30:
                return 12891;
            case 31:
                return 12893;
            case 32:
                return 12870;
            case 33:
                return 12864;
            default:
                throw null;
        }
    }

    /**
     * Returns its argument unchanged for 1, 2 and 3, so its only effect is a range check: any
     * other value throws NullPointerException.
     */
    public static int getModeValue(int value) {
        if (value == 1) {
            return 1;
        }
        if (value == 2) {
            return 2;
        }
        if (value != 3) {
            throw null;
        }
        return 3;
    }

    /**
     * Gives each ordinal 1..33 one fixed constant, with 1 giving 0 and 2 giving 60096512. Values
     * outside 1..33 throw.
     */
    public static int getPackedValue(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 60096512;
            case 3:
                return 59965440;
            case 4:
                return 59047936;
            case 5:
                return 58851328;
            case 6:
                return 58916864;
            case 7:
                return 59244544;
            case 8:
                return 58720256;
            case 9:
                return 58261504;
            case 10:
                return 58195968;
            case 11:
                return 57999360;
            case 12:
                return 56885248;
            case 13:
                return 56688640;
            case 14:
                return 57016320;
            case 15:
                return 57081856;
            case 16:
                return 57671680;
            case 17:
                return 55836672;
            case 18:
                return 55902208;
            case 19:
                return 56164352;
            case 20:
                return 56098816;
            case 21:
                return 56623104;
            case 22:
                return 54525952;
            case 23:
                return 54788096;
            case 24:
                return 54001664;
            case 25:
                return 54042624;
            case 26:
                return 55115776;
            case 27:
                return 54919168;
            case 28:
                return 54984704;
            case 29:
                return 54657024;
            case 30:
                return 53870592;
            case 31:
                return 54067200;
            case 32:
                return 52690944;
            case 33:
                return 51904512;
            default:
                throw null;
        }
    }

    /**
     * Only the two priorities 1 and 2 are named; others throw.
     */
    public static String getPriorityName(int value) {
        if (value == 1) {
            return "PRIORITY_CAMERA";
        }
        if (value != 2) {
            throw null;
        }
        return "PRIORITY_DEVICE";
    }

    /**
     * Accepts 1..5. Ordinals 1 and 2 share the names UNKNOWN and JPEG_ORIGINAL with
     * getImageTypeName, but 3 differs: JPEG_EDIT here, JPEG_RESIZE there.
     */
    public static String getDataTypeName(int value) {
        if (value == 1) {
            return "UNKNOWN";
        }
        if (value == 2) {
            return "JPEG_ORIGINAL";
        }
        if (value == 3) {
            return "JPEG_EDIT";
        }
        if (value == 4) {
            return "WAV_CAMERA";
        }
        if (value != 5) {
            throw null;
        }
        return "WAV_PHONE";
    }

    /**
     * Only 1 and 2 have names, and any other input returns the text "null". So 3 gives "null"
     * here, whereas getAuthStatusName turns it into AUTH_ERROR.
     */
    public static String getConfigStatusName(int value) {
        if (value == 1) {
            return "OK";
        }
        if (value == 2) {
            return "BAD_CONFIG";
        }
        return "null";
    }

    /**
     * Accepts 1..3 and throws for everything else.
     */
    public static String getErrorTypeName(int value) {
        if (value == 1) {
            return "EOS_ERR_TYPE_SDK";
        }
        if (value == 2) {
            return "EOS_ERR_TYPE_CAMERA";
        }
        if (value != 3) {
            throw null;
        }
        return "EOS_ERR_TYPE_INTERNAL";
    }

    /**
     * Accepts 1..6. The last check throws for anything other than 6.
     */
    public static String getCameraModelName(int value) {
        if (value == 1) {
            return "EOS_CAMERA_DSLR";
        }
        if (value == 2) {
            return "EOS_CAMERA_NEW_LEO";
        }
        if (value == 3) {
            return "EOS_CAMERA_DC_IML";
        }
        if (value == 4) {
            return "EOS_CAMERA_DC";
        }
        if (value == 5) {
            return "EOS_CAMERA_DV";
        }
        if (value != 6) {
            throw null;
        }
        return "EOS_CAMERA_LENS_Q";
    }

    /**
     * Names 1..5; other inputs return the text "null" rather than throwing.
     */
    public static String getRegistrationStatusName(int value) {
        if (value == 1) {
            return "ATTEMPT_MIGRATION";
        }
        if (value == 2) {
            return "NOT_GENERATED";
        }
        if (value == 3) {
            return "UNREGISTERED";
        }
        if (value == 4) {
            return "REGISTERED";
        }
        if (value == 5) {
            return "REGISTER_ERROR";
        }
        return "null";
    }

    /**
     * fromValue inverts this mapping. Ordinals 1..6 map to one less than themselves (1 gives 0, 6
     * gives 5), 7 maps to 268435456, and anything else throws. The outputs are all distinct, which
     * keeps the first-match scan in fromValue unambiguous.
     */
    public static int getFlagValue(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 268435456;
            default:
                throw null;
        }
    }

    /**
     * Agrees with getFlagValue for 1..6 (the ordinal minus one) but returns -1 for 7 instead of
     * 268435456; other inputs throw. Example: getCodeIndex(4) is 3, and getCodeIndex(7) is -1.
     */
    public static int getCodeIndex(int value) {
        if (value == 1) {
            return 0;
        }
        if (value == 2) {
            return 1;
        }
        if (value == 3) {
            return 2;
        }
        if (value == 4) {
            return 3;
        }
        if (value == 5) {
            return 4;
        }
        if (value == 6) {
            return 5;
        }
        if (value != 7) {
            throw null;
        }
        return -1;
    }

    /**
     * Names thirteen image and movie kinds for 1..13; any other value throws.
     */
    public static String getImageTypeName(int value) {
        if (value == 1) {
            return "UNKNOWN";
        }
        if (value == 2) {
            return "JPEG_ORIGINAL";
        }
        if (value == 3) {
            return "JPEG_RESIZE";
        }
        if (value == 4) {
            return "RAW_ORIGINAL";
        }
        if (value == 5) {
            return "RAW_JPEG";
        }
        if (value == 6) {
            return "MOV_ORIGINAL";
        }
        if (value == 7) {
            return "MOV_TRANSCODE";
        }
        if (value == 8) {
            return "MP4_ORIGINAL";
        }
        if (value == 9) {
            return "MP4_TRANSCODE";
        }
        if (value == 10) {
            return "HEIF_ORIGINAL";
        }
        if (value == 11) {
            return "HEIF_RESIZE";
        }
        if (value == 12) {
            return "HDRRAW_ORIGINAL";
        }
        if (value != 13) {
            throw null;
        }
        return "HDRRAW_HEIF";
    }

    /**
     * Names four scenes for 1..4; others throw.
     */
    public static String getSceneName(int value) {
        if (value == 1) {
            return "SCENE_INIT";
        }
        if (value == 2) {
            return "SCENE_TOP";
        }
        if (value == 3) {
            return "SCENE_APP_SET";
        }
        if (value != 4) {
            throw null;
        }
        return "SCENE_IMAGE";
    }

    /**
     * Returns silently on null and throws ClassCastException for any non-null object, whatever its
     * type.
     */
    public static void requireNull(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
