package app.transfer;

/**
 * 送信要求。キャッシュファイルを remoteName でサーバーへ送る。
 */
public final class TransferRequest {
    /** 要求ID(キャッシュファイル名) */
    public String fileName;
    /** 送信するローカルファイルのパス */
    public String localPath;
    /** 元のファイル名 */
    public String name;
    /** リモートファイル名(送信時にタイムスタンプ付きの名前に置き換わる) */
    public String remoteName;
    /** 同じ撮影のJPEGとWAVをまとめるID */
    public int groupId;
}
