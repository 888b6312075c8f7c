package app.dialog;

/**
 * メッセージID定義
  */
public enum MessageId {
     /**
      * Each constant is only a key; its trailing comment names the screen or dialog it stands for.
      * Constants take ordinals in declaration order, so MSG_ID_INVALID_VALUE is 0 and
      * MSG_ID_SETTING_DEVICE_NAME is 1. Adding a constant anywhere but the end shifts the ordinal
      * of every later one, and renaming one changes what name and valueOf use, so any stored
      * ordinal or name would no longer match. The leading commas let a new constant be appended
      * with a single added line. DialogMessages lists the ids treated as plain message dialogs; an
      * id added here is not in that list unless added there too.
      */
     MSG_ID_INVALID_VALUE                           // 無効な値
    ,MSG_ID_SETTING_DEVICE_NAME                     // カメラ名設定画面
    ,MSG_ID_SETTING_CONNECTION_TYPE                 // 接続先設定画面
    ,MSG_ID_SETTING_TRANSFER_SERVICE_TYPE           // ファイル転送設定画面
    ,MSG_ID_SETTING_MESSAGE_RESET                   // 設定初期化
    ,MSG_ID_SETTING_LOG_OUTPUT                      // ログ収集
    ,MSG_ID_SETTING_LOG_DUMP                        // ログダンプ有効化
    ,MSG_ID_DOWNLOAD_CANCEL_SAVING                  // ダウンロード中保存ダイアログ
    ,MSG_ID_DOWNLOAD_CANCEL_SHARE                   // ダウンロード中共有ダイアログ
    ,MSG_ID_DOWNLOAD_MESSAGE_DIALOG                 // ダウンロードAP開始時メッセージ
    ,MSG_ID_DOWNLOAD_DISCONNECT_JUDGEMENT           // 切断要求ダイアログ
    ,MSG_ID_IMAGE_DELETE_ERROR                      // 削除エラー
    ,MSG_ID_IMAGE_DELETE_CERTIFICATION              // 削除確認
    ,MSG_ID_IMAGE_CARD_SELECT                       // カード選択
    ,MSG_ID_IMAGE_DELETE_GPS_INFO                   // GPS情報削除
    ,MSG_ID_IMAGE_FILTER_SELECT                     // フィルター設定
    ,MSG_ID_IMAGE_JUMP_SELECT                       // ジャンプ先設定
    ,MSG_ID_IMAGE_RESIZE_SELECT                     // リサイズ設定
    ,MSG_ID_IMAGE_SORT_SELECT                       // ソート設定
    ,MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING           // 保存時リサイズ設定
    ,MSG_ID_IMAGE_CHECKBOX_ITEM                     // チェックボックス設定
    ,MSG_ID_IMAGE_MESSAGE_DIALOG                    // メッセージ表示
    ,MSG_ID_IMAGE_DOWNLOAD_STATE                    // ダウンロード状態設定
    ,MSG_ID_IMAGE_EDIT_STATE                        // 編集済状態設定
    ,MSG_ID_IMAGE_EDIT_RESET                        // 編集初期化
    ,MSG_ID_IMAGE_AUDIO_MEMO_STATE                  // 音声メモ状態設定
    ,MSG_ID_IMAGE_SEND_AUDIO_MEMO                   // 音声メモ送信
    ,MSG_ID_IMAGE_CLEAR_SENT_FLAG                   // 送信済みフラグクリア
    ,MSG_ID_MESSAGE_GPS_CERTIFICATION               // GPS情報記録通知
    ,MSG_ID_MESSAGE_RECORD_CERTIFICATION            // データ記録通知
    ,MSG_ID_TOP_STORAGE_ERROR                       // ストレージエラー
    ,MSG_ID_TOP_GUIDE_CONNECTION                    // 接続確認
    ,MSG_ID_TOP_LIVE_LENS_CAUTION                   // レンズ注意
    ,MSG_ID_TOP_DISCONNECT_JUDGEMENT                // 切断判定
    ,MSG_ID_TOP_MESSAGE_DIALOG                      // 汎用
    ,MSG_ID_TOP_WIFI_PAIRING                        // Wi-Fiペアリング
    ,MSG_ID_TOP_WIFI_SERVICE_ENABLE                 // Wi-Fiサービス有効化
    ,MSG_ID_TOP_DOWNLOAD_STATE                      // ダウンロード状態ダイアログ
    ,MSG_ID_TOP_EULA_VIEW                           // EULA同意画面
    ,MSG_ID_TOP_MESSAGE_VIEW                        // メッセージダイアログ
    ,MSG_ID_TOP_CAUTION_VIEW                        // 注意ダイアログ
    ,MSG_ID_TOP_IP_ADDR_INPUT                       // IPアドレス入力
    ,MSG_ID_TOP_APP_OVERVIEW_VIEW                   // アプリ概要
    ,MSG_ID_TOP_RECORDING_MOVIE                     // 動画記録中メッセージ
    ,MSG_ID_IMAGE_EDIT_SAVING                       // 編集済み画像保存中
    ,MSG_ID_IMAGE_EDIT_SAVE_RESULT                  // 編集済み画像保存結果
    ,MSG_ID_IMAGE_EDIT_FINISH                       // 編集画面完了
    ,MSG_ID_IMAGE_EDIT_RESIZE                       // 編集画面リサイズ
    ,MSG_ID_IMAGE_CACHE_CLEAR                       // キャッシュ削除
    ,MSG_ID_ANALYTICS_AGREEMENT_VIEW                // データ送信同意ダイアログ
    ,MSG_ID_PRIVACY_POLICY_AGREEMENT_VIEW           // プライバシーポリシー同意ダイアログ
    ,MSG_ID_IPTC_SETTING_FILE_NAME_VIEW             // IPTC設定/ファイル命名ダイアログ
    ,MSG_ID_IMAGE_LOW_STORAGE                       // ストレージ残量低下ダイアログ
    ,MSG_ID_PURCHASE_VIEW                           // 購入ダイアログ
    ,MSG_ID_PURCHASE_STORE_ERROR_DIALOG             // Store Error Dialog
    ,MSG_ID_PURCHASE_CANON_ID_LOGOUT_DIALOG         // Account ID logout Dialog
    ,MSG_ID_TOP_ANOTHER_INSTALLED_APP_DIALOG        // 他アプリがインストールされている場合のダイアログ
    ,MSG_ID_FREE_TRIAL_VIEW                         // Free trial available
    ,MSG_ID_FREE_TRIAL_END_VIEW                     // Trial period is over.
    ,MSG_ID_SAS_NO_NETWORK_DIALOG                   // network unavailable error
    ,MSG_ID_SAS_ACTIVATION_ERROR_DIALOG             // activation error
    ,MSG_ID_BROWSER_ERROR_DIALOG                    // browser error
    ,MSG_ID_SEVER_LIST_NEXT_OPTIONS                 // サーバリスト次回以降のオプションダイアログ
    ,MSG_ID_SEVER_LIST_CONFIRM_DELETE               // サーバリスト削除確認ダイアログ
}
