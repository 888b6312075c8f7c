/*
 * Plain mutable holder for one upload server preset, with no logic; a new instance is FTP on port
 * 21, with empty strings and every flag false except portIsDefault.
 */
package app.ftp;

/**
 * 送信先サーバーのプリセット設定。
 */
public final class FtpSettings {
    public String presetName = "";
    public TransferController.ProtocolType protocol = TransferController.ProtocolType.FTP;
    public String serverName = "";
    public boolean portIsDefault = true;
    /**
     * 21 is the standard FTP control port, which matches the FTP default of protocol.
     */
    public int port = 21;
    public String remotePath = "";
    public boolean createPath = false;
    public String userName = "";
    public boolean anonymous = false;
    public String password = "";
    public boolean passiveMode = false;
    /** リモート側の確認とタイムスタンプ付与を省略する */
    public boolean overwrite = false;
    /** FTPS の暗黙 SSL */
    public boolean implicit = false;
    /** SFTP の秘密鍵ファイル */
    public String certPath = "";
    public boolean certEnabled = false;
}
