/*
 * Maps raw receive results from the camera and raw send results from FTP, FTPS, SFTP or copying
 * into one code space. Each keeps the low 16 bits of the raw value under a side prefix, and 0
 * means success.
 */
package app.transfer;

import app.ftp.FtpSession;

/**
 * 転送の結果コード。0=成功、受信側は 0x01000000 台、送信側は 0x02000000 台。
 */
public final class ErrorCodes {
    /** 送信先フォルダの一覧が取れない(上書き設定で一覧確認を省ける) */
    public static final int SEND_LIST_FAILED = 33554440;

    /** ログインテストの結果コード。SFTP の ls 失敗(4)は SEND_LIST_FAILED。 */
    public static int classify(int raw) {
        // Example: raw 4 gives 33554440, which is 0x02000008, where toResultCode would give
        // 0x02000004.
        if (4 == raw) {
            return SEND_LIST_FAILED;
        }
        return toResultCode(raw);
    }

    /** FTP/FTPS の結果(応答コードを含む)を送信側コードにする。肯定応答と -14(接続済み)は成功。 */
    public static int toErrorCode(int raw) {
        if (!FtpSession.isFailureCode(raw)) {
            return 0;
        }
        // Example: raw 0x1234A550 becomes 0x0200A550. Higher bits are dropped, so different raw
        // values can map to the same code.
        return 0x02000000 | (raw & 0xFFFF);
    }

    /** SFTP/コピーの結果を送信側コードにする。 */
    public static int toResultCode(int raw) {
        if (0 == raw) {
            return 0;
        }
        return 0x02000000 | (raw & 0xFFFF);
    }

    /** カメラからの受信結果を受信側コードにする。 */
    public static int translate(int cameraFlags) {
        if (0 == cameraFlags) {
            return 0;
        }
        return 0x01000000 | (cameraFlags & 0xFFFF);
    }

    /** 結果コードの補足文。無いときは空文字。 */
    public static String getErrorMessage(int phase, int result) {
        // Returns an empty string for every input, so callers show only the code.
        return "";
    }
}
