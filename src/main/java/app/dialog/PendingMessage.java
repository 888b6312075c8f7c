/*
 * Tracks one queued dialog request and delivers its result to a MessageManager.MessageHandler.
 * hooks is handed to a CommonDialog. onShow2 marks the request as started, onButtonClicked asks
 * the handler whether a button may close the dialog, and onDismiss2 removes the request from
 * MessageManager and reports. complete ends the request from outside: it dismisses a CommonDialog
 * target and reports only if the dialog had started. Both report paths clear callback after
 * calling it.
 */
package app.dialog;

import android.view.View;

import java.util.HashMap;

import app.dialog2.CommonDialog;

/**
 * ダイアログ制御コールバック
 */
public final class PendingMessage {
    /***** 変数. *****/
    public MessageId messageId;
    // ダイアログ所有者.
    public Priority owner;
    // 表示対象
    public Object target;
    // 終了コールバック.
    public MessageManager.MessageHandler callback;
    // ダイアログデータ.
    public DialogMessage first;

    // 開始時引継ぎデータ.
    public DialogMessage second;

    // 終了時引継ぎデータ.
    public DialogMessage third;

    // 結果(CommonDialog用)
    public CommonDialog.ButtonResult result = CommonDialog.ButtonResult.UNKNOWN;

    // 開始したかどうか.
    public boolean started;

    // コンストラクタ
    public PendingMessage(MessageId msgId, Priority priority, MessageManager.MessageHandler cb) {
        messageId = msgId;
        owner = priority;
        callback = cb;
    }

    /**
     * third is copied into result first, then a known button result overrides it. The handler
     * receives a new DialogMessage copied from result, not the caller's object. Nothing is
     * reported when the dialog never started.
     */
    public void complete(DialogMessage result) {
        if(target != null) {
            // ダイアログを消去する.
            if(target instanceof CommonDialog) {
                ((CommonDialog)target).dismiss();
            }
            target = null;
        }
        first = null;
        if(started) {
            started = false;
            if((third != null) && !third.isEmpty()) {
                result.copyFrom(third);
            }
            // ダイアログの結果をセット.
            if (this.result != CommonDialog.ButtonResult.UNKNOWN) {
                result.setResult(this.result);
            }

            DialogMessage msg = new DialogMessage();
            msg.copyFrom(result);

            // 閉じられたので処理終了.
            if(callback != null) {
                callback.handleResult(msg);
                callback = null;
            }
            third = null;
        }
    }

    // ダイアログを表示中か
    public boolean isShowing() {
        // A CommonDialog answers for itself and a View counts only when VISIBLE. Any other
        // non-null target counts as showing, and a null target as not showing.
        if(this.target != null) {
            if (this.target instanceof CommonDialog) {
                return ((CommonDialog) this.target).isShowing();
            } else if (this.target instanceof View) {
                View view = (View) this.target;
                if(view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            } else {
                // View以外の表示対象は表示中とみなす.
                return true;
            }
        }
        return false;
    }

    /**
     * コールバック.
     */
    public CommonDialog.ConfirmCallback hooks = new CommonDialog.ConfirmCallback() {
        @Override
        public void onShow2() {
            started = true;

            // MESSAGE_ID goes into second's values when second has content; second is then cleared
            // so its data serves a single show.
            DialogMessage message = (second != null && !second.isEmpty()) ? PendingMessage.this.second : new DialogMessage();
            HashMap values = message.values;
            if (values != null) {
                values.put(DialogMessage.MessageKey.MESSAGE_ID, PendingMessage.this.messageId);
            }
            PendingMessage.this.second = null;
        }

        @Override
        public boolean onDismiss2(CommonDialog.ButtonResult r) {
            boolean result = false;
            started = false;
            DialogMessage message = new DialogMessage(PendingMessage.this.messageId);
            message.setResult(r);
            if((PendingMessage.this.third != null) && !PendingMessage.this.third.isEmpty()) {
                message.copyFrom(PendingMessage.this.third);
            }

            // MsgManagerから削除.
            MessageManager.getInstance().removeMessage(PendingMessage.this.messageId);

            // 閉じられたので処理終了.
            if(PendingMessage.this.callback != null) {
                // The handler's answer becomes this method's return value; callback is cleared so
                // a later complete cannot report again.
                result = PendingMessage.this.callback.handleResult(message);
                callback = null;
            }
            // Resets so a reused request starts from UNKNOWN with no old target or data.
            PendingMessage.this.result = CommonDialog.ButtonResult.UNKNOWN;
            PendingMessage.this.third = null;
            PendingMessage.this.target = null;

            return result;
        }

        @Override
        public boolean onButtonClicked(CommonDialog.ButtonResult r) {
            DialogMessage message = new DialogMessage(PendingMessage.this.messageId);
            message.setResult(r);
            if((PendingMessage.this.third != null) && !PendingMessage.this.third.isEmpty()) {
                message.copyFrom(PendingMessage.this.third);
            }
            // A button closes the dialog only if the handler's isDismissable approves the message
            // built from the button result and third.
            return PendingMessage.this.callback.isDismissable(message);
        }
    };
}
