/*
 * Holds a shared, mutable static list of three message IDs, filled when the class loads.
 */
package app.dialog;

import java.util.ArrayList;

/**
 * メッセージダイアログ対象のID定義
 */
public final class DialogMessages {
    // ダイアログ一覧
    public static ArrayList<MessageId> messages = new ArrayList<MessageId>() {{
        add(MessageId.MSG_ID_IMAGE_MESSAGE_DIALOG);
        add(MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        add(MessageId.MSG_ID_PURCHASE_STORE_ERROR_DIALOG);
    }};
}
