/*
 * Wraps an AppCompat AlertDialog in a reusable holder. showList or showMessage stores the content
 * and builds the dialog only when none is already showing, and attachListeners hooks its show and
 * dismiss events; show, showWithCallback or showWithConfirm must then be called to display it. The
 * two wrapped show methods take over the buttons' click handling, so a callback decides whether a
 * click closes the dialog, and busy blocks repeated clicks while that decision runs. The chosen
 * button is kept in result and passed to the callbacks again when the dialog is dismissed.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.fenrovex.ic.mft.R;

/**
 * 共通ダイアログクラス
 */
public final class CommonDialog {

    /** ボタン結果列挙 */
    public enum ButtonResult {
        /**
         * CANCEL and OK are set by the wrapped button handlers. UNKNOWN is restored whenever the
         * dialog is rebuilt or attachListeners sees it shown, and it stays when the neutral button
         * is clicked.
         */
        CANCEL,
        OK,
        UNKNOWN
    }

    /**
     * コールバックリスナー
     */
    public interface ResultCallback {
        /**
         * 表示された時のコールバック
         */
        void onDismiss();

        /**
         * 非表示となった時、またはボタンが押された時のコールバック
         *
         * @param button 押されたボタン
         */
        boolean onResult( ButtonResult button );
    }

    /**
     * Used by showWithConfirm: onShow2 runs once the dialog is displayed, the boolean from
     * onButtonClicked decides whether a click closes the dialog, and onDismiss2 receives the final
     * result.
     */
    public interface ConfirmCallback {
        /**
         * 表示された時のコールバック
         */
        void onShow2();

        /**
         * 非表示となった時のコールバック
         *
         * @param button 押されたボタン
         */
        boolean onDismiss2( ButtonResult button );

        /**
         * ボタンが押された時のコールバック
         *
         * @param button 押されたボタン
         */
        boolean onButtonClicked( ButtonResult button );
    }

    /**
     * ShowListenerAdapter forwards the show event of a dialog to onShown.
     */
    public interface ActionCallback {
        /**
         * 表示された時のコールバック
         */
        void onShown();

        /**
         * ボタンが押された時のコールバック
         *
         * @param button 押されたボタン
         * @param index  選択された項目
         */
        void onSelected( ButtonResult button, int index );
    }

    // -----------------------------------------------------------------------------------
    // インスタンス
    public Context context;
    /**
     * Stays null until showList or showMessage builds it; while it is null, show, dismiss and the
     * wrapped show methods do nothing, and isShowing returns false.
     */
    public AlertDialog dialog = null;
    public int busyFlags = 0;
    public int dialogId;
    /**
     * Set while a wrapped click handler is waiting on its callback, so a second tap is ignored;
     * cleared again when the callback keeps the dialog open.
     */
    public boolean busy = false;
    /**
     * Called by the listeners from attachListeners, and consulted by the showWithCallback click
     * handler to decide whether to close; a null callback means every click closes.
     */
    public ResultCallback  callback;
    /**
     * Reset to -1 each time a list dialog is built.
     */
    public int selectedIndex   = -1;
    /**
     * The button that closed the dialog, as later reported by the dismiss listeners.
     */
    public ButtonResult result = ButtonResult.UNKNOWN;

    public CharSequence message;
    public CharSequence title;
    public View view;

    /**
     * A resource id of 0 means the matching button is not added.
     */
    public int positiveTextRes;
    public int negativeTextRes;
    /**
     * The sense is inverted: true makes attachListeners turn off cancel-on-outside-touch.
     */
    public boolean cancelableOnTouchOutside;
    /**
     * True makes attachListeners turn off cancelling, so the back key cannot close the dialog.
     */
    public boolean nonCancelable;


    public CommonDialog(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Only does something after the dialog has been created, because it looks up the views through
     * dialog0's own dialog; a null dialog or context returns at once, and missing title or message
     * views are skipped.
     */
    public static void applyTextSizes(CommonDialog dialog0, AlertDialog dialog) {
        if (dialog == null || dialog.getContext() == null) {
            return;
        }

        // getDimensionPixelSize already gives pixels, which is why the sizes are applied with
        // COMPLEX_UNIT_PX and are not scaled a second time.
        float large = dialog.getContext().getResources()
                .getDimensionPixelSize(R.dimen.text_large);
        float medium = dialog.getContext().getResources()
                .getDimensionPixelSize(R.dimen.text_medium);

        TextView titleText = dialog0.dialog.findViewById(R.id.alertTitle);
        if (titleText != null) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
        }

        titleText = dialog0.dialog.findViewById( android.R.id.message );
        if (titleText != null) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, medium);
        }
    }

    /**
     * リストダイアログを生成する.
     *
     * @param owner        親
     * @param items        リスト項目
     * @param title        タイトル
     * @param outside      trueの場合アウトサイドタッチでキャンセルしない
     */
    public final void showList(Activity owner, String[] items, String title, boolean outside) {
        // These fields are overwritten on every call, even when a dialog is already showing and no
        // rebuild follows.
        context = owner;

        this.title = title; // タイトル文字列
        // A list dialog always gets the common cancel button.
        negativeTextRes = R.string.str_common_cancel;
        cancelableOnTouchOutside = outside;
        nonCancelable = false;

        // The dialog is rebuilt only when it is not visible, so a call made while it is showing
        // leaves its content unchanged.
        if( ! isShowing() ) {
            busy = false;
            result = ButtonResult.UNKNOWN;

            AlertDialog.Builder builder = new AlertDialog.Builder( context );

            selectedIndex = -1;
            if (title != null) {
                builder.setTitle(title);
            }

            // cancel button
            int cancelTextId = negativeTextRes;
            if (cancelTextId != 0) {
                builder.setNegativeButton(cancelTextId, new ListCancelClickListener(this));
            }

            // The item labels are used in array order.
            builder.setItems( items, new ListItemClickListener( this ) );

            // The dialog is only created here; a show method has to follow.
            dialog = builder.create();

            attachListeners();
        }
    }

    /**
     * メッセージダイアログを生成する.
     *
     * @param owner        親
     * @param layout       有効なViewが指定された場合はそのViewを表示, null指定で共通メッセージレイアウトを表示
     * @param title        タイトル
     * @param msg          メッセージ
     * @param positiveText postitiveボタン表示テキスト
     * @param negativeText negativeボタン表示テキスト
     * @param outside      trueの場合アウトサイドタッチでキャンセルしない
     * @param nonCancel    ダイアログ非キャンセル
     */
    public final void showMessage(
            Context owner, View layout,
            String title,
            String msg,
            int positiveText,
            int negativeText,
            boolean outside,
            boolean nonCancel
    ) {
        // These are stored first so the build below and attachListeners read the new values.
        context = owner;
        view = layout;
        this.title = title; // タイトル文字列
        message = msg;
        positiveTextRes = positiveText;
        negativeTextRes = negativeText;
        cancelableOnTouchOutside = outside;
        nonCancelable = nonCancel;

        // Same rule as showList: a visible dialog is not rebuilt.
        if( ! isShowing() ) {
            busy = false;
            result = ButtonResult.UNKNOWN;


            View v = null;
            AlertDialog.Builder builder = new AlertDialog.Builder( context, R.style.CCAlertDialog );
            // With a caller-supplied view, the title and message go through the builder's standard
            // areas. Otherwise the common message layout is inflated, all of its parts are hidden,
            // and only the parts that have text are shown again. If both the title and the message
            // are null, no layout is inflated.
            if( title != null || message != null ) {
                if( view != null ) {
                    if (title != null) {
                        builder.setTitle(title);
                    }

                    if( message != null ) {
                        builder.setMessage(message);
                    }
                } else {
                    // レイアウトをインフレート
                    v = View.inflate( context, R.layout.message_common, null);

                    // 各View非表示
                    v.findViewById( R.id.image_message_view ).setVisibility( View.GONE );
                    v.findViewById( R.id.message_title ).setVisibility( View.GONE );
                    v.findViewById( R.id.message_text ).setVisibility( View.GONE );
                    // The check box part is hidden here and never shown again in this method.
                    v.findViewById( R.id.message_check ).setVisibility( View.GONE );

                    if( title != null ) {
                        ((TextView)v.findViewById( R.id.message_title )).setText( title );

                        // タイトル用View表示
                        v.findViewById( R.id.image_message_view ).setVisibility( View.VISIBLE );
                        v.findViewById( R.id.message_title ).setVisibility( View.VISIBLE );
                    }
                    if( message != null ) {
                        // メッセージ用View表示
                        v.findViewById( R.id.image_message_view ).setVisibility( View.VISIBLE );
                        v.findViewById( R.id.message_text ).setVisibility( View.VISIBLE );

                        ((TextView)v.findViewById( R.id.message_text )).setText( message );
                    }
                }
            }

            // positive button
            if( positiveTextRes != 0 ) {
                // The button is added only for a non-zero resource id.
                DialogInterface.OnClickListener listener = new PositiveClickListener( this );
                builder.setPositiveButton( positiveTextRes, listener );
            }

            // negative button
            if( negativeTextRes != 0 ) {
                builder.setNegativeButton( negativeTextRes, new CancelClickListener( this ) );
            }

            // カスタマイズ (layout が空ではない等)
            if( this.view != null ) {
                builder.setView(this.view);
            } else {
                // デフォルトの場合は customize view を適用する
                if( v != null ) {
                    builder.setView(v);
                }
            }

            dialog = builder.create();
            attachListeners();
        }
    }

    /**
     * dismiss() on the AlertDialog can throw, for example when its window is gone; the exception
     * is printed and swallowed so callers can dismiss without guarding the call.
     */
    public final void dismiss() {
        if( dialog != null ) {
            try {
                dialog.dismiss();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isShowing() {
        if( dialog != null ) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Must run after the dialog is created and before it is shown. showWithCallback and
     * showWithConfirm later replace the show and dismiss listeners set here.
     */
    public final void attachListeners() {
        if( dialog != null ) {
            // When the dialog appears, busy and result are reset, and then callback.onDismiss() is
            // called; despite its name, that method fires on show here.
            dialog.setOnShowListener(dialogInterface -> {
                busy = false;
                result = ButtonResult.UNKNOWN;

                if (callback != null) {
                    callback.onDismiss();
                }
            } );

            // Every way of closing the dialog (button, back key, outside touch, dismiss()) reports
            // the current result through onResult.
            dialog.setOnDismissListener(dialog -> {
                busy = false;
                if (callback != null) {
                    callback.onResult( result );
                }
            } );

            if (cancelableOnTouchOutside) {
                // ダイアログ表示中のタッチ無効設定
                dialog.setCanceledOnTouchOutside(false);
            }

            if (nonCancelable) {
                // ダイアログ表示中の back キー無効
                dialog.setCancelable(false);
            }
        }
    }

    /**
     * Displays the dialog with the listeners installed by attachListeners and the builder's own
     * button behaviour.
     */
    public final void show() {
        if( dialog != null ) {
            dialog.show();
        }
    }

    /**
     * The show and dismiss events go to the parameter callback, and the show event also applies
     * the text sizes. A click is decided by the field this.callback. If both are the same object,
     * onResult runs once for the click and again when the dialog is dismissed.
     */
    public final void showWithCallback(ResultCallback callback) {
        if( dialog != null ) {
            dialog.setOnShowListener(dialog -> {
                applyTextSizes( CommonDialog.this, (AlertDialog) dialog );

                if (callback != null) {
                    callback.onDismiss();
                }
            } );

            dialog.setOnDismissListener(dialog -> {
                if (callback != null) {
                    callback.onResult( result );
                }
            } );

            // show() must come first, because AlertDialog creates its buttons only when shown and
            // getButton returns null before that.
            dialog.show();

            // ボタンのクリック処理を差し替える
            View.OnClickListener listener = v -> {
                if( busy ) {
                    return;
                }

                busy = true;

                Button button = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
                if( (button != null) && (button == v) ) {
                    result = ButtonResult.OK;
                }

                // For the neutral button neither check matches, so result keeps its earlier value.
                button = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
                if( (button != null) && (button == v) ) {
                    result = ButtonResult.CANCEL;
                }

                // インスタンスのコールバックがtrueを返した場合、またはコールバックがない場合に閉じる
                if( this.callback == null ) {
                    dismiss();
                } else if(this.callback.onResult( result )) {
                    dismiss();
                } else {
                    busy = false;
                }
            };

            //　ボタンイベントの割り込み
            View button;
            // All three buttons share one handler, which tells them apart by comparing v with each
            // button.
            button = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
            button = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
            button = dialog.getButton( AlertDialog.BUTTON_NEUTRAL );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
        }
    }

    /**
     * Works like showWithCallback, except that both the events and the click decision go to the
     * ConfirmCallback parameter; the field callback is not used.
     */
    public final void showWithConfirm(ConfirmCallback callback) {
        if( dialog != null ) {
            dialog.setOnShowListener(dialog -> {
                applyTextSizes( CommonDialog.this, (AlertDialog) dialog );

                if (callback != null) {
                    callback.onShow2();
                }
            } );

            dialog.setOnDismissListener(dialog -> {
                if (callback != null) {
                    callback.onDismiss2( result );
                }
            } );

            dialog.show();

            // ボタンのクリック処理を差し替える
            View.OnClickListener listener = v -> {
                if( busy ) {
                    return;
                }

                busy = true;

                Button button = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
                if( (button != null) && (button == v) ) {
                    result = ButtonResult.OK;
                }

                button = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
                if( (button != null) && (button == v) ) {
                    result = ButtonResult.CANCEL;
                }

                // The callback must be non-null when a button is clicked, because it is
                // dereferenced here without a null check.
                if(callback.onButtonClicked( result )) {
                    dismiss();
                } else {
                    busy = false;
                }
            };

            //　ボタンイベントの割り込み
            View button;
            button = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
            button = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
            button = dialog.getButton( AlertDialog.BUTTON_NEUTRAL );
            if( button != null ) {
                button.setOnClickListener( listener );
            }
        }
    }
}
