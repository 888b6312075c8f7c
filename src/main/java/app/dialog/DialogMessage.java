/*
 * Holds one dialog's settings and result as a map from MessageKey to untyped values, so callers
 * can attach any field without new members. Setters write into the map, and typed getters read
 * entries back with casts. The convenience setters reset, setDialogParams and setTexts each
 * overwrite a fixed group of keys. A nested DialogMessage can be stored as the close option, and
 * copyFrom merges another message's entries into this one.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import app.dialog2.CommonDialog;

import java.util.HashMap;

public final class DialogMessage {
    /**
     * Any key read by a typed getter must hold an object of that getter's cast type, or the getter
     * throws ClassCastException.
     */
    public enum MessageKey {
        MESSAGE_ID,                     // メッセージID
        MESSAGE_PRIORITY,               // プライオリティー
        MESSAGE_LISTENER,               // リスナー
        MESSAGE_CONTEXT,                // コンテキスト
        MESSAGE_PERMISSION_ALERT_ID,    // パーミッションアラート識別ID
        MESSAGE_TITLE_STRING,           // タイトル
        MESSAGE_DETAIL_STRING,          // 説明文章
        MESSAGE_POSITIVE_STRING,        // 肯定ボタン文字列
        MESSAGE_NEGATIVE_STRING,        // 否定ボタン文字列
        MESSAGE_POSITIVE_BTN_RES_ID,    // 肯定ボタン文字列リソースID
        MESSAGE_NEGATIVE_BTN_RES_ID,    // 否定ボタン文字列リソースID
        MESSAGE_RESULT,                 // ダイアログの結果コード
        MESSAGE_HELP_HISTORY,           // ヘルプ履歴
        MESSAGE_DIALOG_IS_MODAL,        // モーダル
        MESSAGE_DIALOG_RETURN_DISABLE,  // ダイアログを戻るで消去させるか
        MESSAGE_DIALOG_CLOSE_OPTION,    // ダイアログを閉じる際のオプション
        MESSAGE_DIALOG_LEFT_BTN_ENABLE,
        MESSAGE_DIALOG_RIGHT_BTN_ENABLE,
        MESSAGE_WIFI_DISCONNECT_COMMENT,// Wifi切断時のコメント
        MESSAGE_VIEW,                   // 表示部分
        MESSAGE_IMAGE_CHECKBOX_ACTION,  // イメージチェックボックス実行
        MESSAGE_IMAGE_CHECKBOX_TITLE,   // イメージチェックボックスタイトル
        MESSAGE_IMAGE_CHECKBOX_DETAIL,  // イメージチェックボックス詳細
        MESSAGE_IMAGE_CHECKBOX_CBR,     // イメージチェックボックスチェック
        MESSAGE_EXTERNAL_APP_INFO,      // 外部アプリ情報
        MESSAGE0_DIALOG_EDIT_RESIZE,    // ダイアログリサイズ処理
        MESSAGE_ERROR                   // エラーコード
    }

    /*******************************************************************************************
     * メンバ
     ******************************************************************************************/
    public HashMap values = null;

    /*******************************************************************************************
     * コンストラクタ
     ******************************************************************************************/
    public DialogMessage() {
        values = new HashMap<MessageKey, Object>();
    }

    /**
     * Starts a message with only its id stored, so getId returns that id at once.
     */
    public DialogMessage(MessageId id) {
        values = new HashMap<MessageKey, Object>();
        values.put(MessageKey.MESSAGE_ID, id);
    }

    /*******************************************************************************************
     * 設定関係
     ******************************************************************************************/
    public final void copyFrom(DialogMessage other) {
        // Entries from other replace entries here under the same key, including null values, while
        // keys present only in this message are kept.
        if (values != null && other != null) {
            values.putAll(other.values);
        }
    }

    public final void setContext(Context context) {
        if (null != values) {
            values.put(MessageKey.MESSAGE_CONTEXT, context);
        }
    }

    /**
     * Nulls the four text entries and clears the modal and back-disable flags without removing any
     * keys, so afterwards the map holds at least six entries and isEmpty returns false.
     */
    public final void reset() {
        if (null != values) {
            values.put(MessageKey.MESSAGE_TITLE_STRING, null);
            values.put(MessageKey.MESSAGE_DETAIL_STRING, null);
            values.put(MessageKey.MESSAGE_POSITIVE_STRING, null);
            values.put(MessageKey.MESSAGE_NEGATIVE_STRING, null);
            values.put(MessageKey.MESSAGE_DIALOG_IS_MODAL, false);
            values.put(MessageKey.MESSAGE_DIALOG_RETURN_DISABLE, false);
        }
    }

    /**
     * Button labels go in as resource ids; the POSITIVE_STRING and NEGATIVE_STRING entries are
     * left as they were.
     */
    public final void setDialogParams(String title, String detail, int pos, int neg, boolean isModal, boolean isReturnDisable) {
        values.put(MessageKey.MESSAGE_TITLE_STRING, title);
        values.put(MessageKey.MESSAGE_DETAIL_STRING, detail);
        values.put(MessageKey.MESSAGE_POSITIVE_BTN_RES_ID, pos);
        values.put(MessageKey.MESSAGE_NEGATIVE_BTN_RES_ID, neg);
        values.put(MessageKey.MESSAGE_DIALOG_IS_MODAL, isModal);
        values.put(MessageKey.MESSAGE_DIALOG_RETURN_DISABLE, isReturnDisable);
    }

    /**
     * Clears the title and sets the body and button strings, leaving the button resource-id
     * entries untouched, so both kinds of label may be present.
     */
    public final void setTexts(String detail, String pos, String neg) {
        if (null != values) {
            values.put(MessageKey.MESSAGE_TITLE_STRING, null);
            values.put(MessageKey.MESSAGE_DETAIL_STRING, detail);
            values.put(MessageKey.MESSAGE_POSITIVE_STRING, pos);
            values.put(MessageKey.MESSAGE_NEGATIVE_STRING, neg);
        }
    }

    /**
     * The option is a separate message, stored by reference and read back with getCloseOption.
     */
    public final void setCloseOption(DialogMessage option) {
        if (null != values) {
            values.put(MessageKey.MESSAGE_DIALOG_CLOSE_OPTION, option);
        }
    }

    /**
     * Works with any key; the value's type is checked only later, when a typed getter casts it.
     */
    public final void setValue(MessageKey key, Object value) {
        if (null != values) {
            values.put(key, value);
        }
    }

    public final void setResult(CommonDialog.ButtonResult result) {
        if (null != values) {
            values.put(MessageKey.MESSAGE_RESULT, result);
        }
    }

    public final void setView(View view) {
        if (null != values) {
            values.put(MessageKey.MESSAGE_VIEW, view);
        }
    }

    /*******************************************************************************************
     * 取得関係
     ******************************************************************************************/
    public final Object getValue(MessageKey key) {
        // Returns null when values is null and also when the key is absent or holds null.
        if (null != values) {
            return values.get(key);
        }
        return null;
    }

    public final String getDetail() {
        if (null != values) {
            return (String) values.get(MessageKey.MESSAGE_DETAIL_STRING);
        }
        return null;
    }

    public final String getTitle() {
        if (null != values) {
            return (String) values.get(MessageKey.MESSAGE_TITLE_STRING);
        }
        return null;
    }

    public final MessageId getId() {
        // The invalid id is returned only when values is null; otherwise the stored entry is
        // returned as it is.
        MessageId id = MessageId.MSG_ID_INVALID_VALUE;
        if (null != values) {
            id = (MessageId) values.get(MessageKey.MESSAGE_ID);
        }
        return id;
    }

    public final DialogMessage getCloseOption() {
        if (null != values) {
            return (DialogMessage) values.get(MessageKey.MESSAGE_DIALOG_CLOSE_OPTION);
        }
        return null;
    }

    public final CommonDialog.ButtonResult getResult() {
        // As with getId, UNKNOWN comes back only when values is null; otherwise whatever
        // MESSAGE_RESULT holds is returned.
        CommonDialog.ButtonResult ret = CommonDialog.ButtonResult.UNKNOWN;
        if (null != values) {
            ret = (CommonDialog.ButtonResult) values.get(MessageKey.MESSAGE_RESULT);
        }
        return ret;
    }

    public final View getView() {
        if (null != values) {
            return (View) values.get(MessageKey.MESSAGE_VIEW);
        }
        return null;
    }

    public final boolean isEmpty() {
        // Counts keys, not non-null values, so a message that has only been reset is not empty.
        if (null == values || 0 == values.size()) {
            return true;
        } else {
            return false;
        }
    }
}
