/*
 * A test screen with seven buttons, two of which do anything. Button 05 registers agentCallback
 * with MessageManager and enqueues a message. If either step fails, it shows the reason in an
 * in-layout text view that showToast fades in and out. Button 07 builds several DialogMessage
 * objects: one empty, one with every key set to null, and one passed null through its setters. It
 * runs them through the two static dump methods, which read back each stored value. toastView is
 * looked up in onCreate and used by showToast, so showToast needs onCreate to have run first.
 */
package jp.co.fenrovex.ic.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.DialogMessage;
import app.dialog.DialogMessage.MessageKey;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.MessageManager.BaseMessageHandler;
import app.dialog.MessageManager.MessageHandler;
import app.dialog.Priority;

import java.util.HashMap;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity.ImageEventListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity.ImageLaunchType;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.CommonDialog;

import help.HelpInfo.HelpHistory;

public class CCTestActivity extends Activity implements View.OnClickListener {

    /**
     * 画面表示部品
     */
    /** Tost表示用TextView */
    public TextView            toastView;
    
    /**
     * 分析用メソッド(メッセージの全ての格納データを文字列化する)
     * @param message 対象のメッセージ
     */
    public static void dumpMessageValues(DialogMessage message)
    {
        // Each key gets its own try, so a key whose read throws prints a stack trace and the loop
        // goes on to the next key instead of ending the dump.
        for( MessageKey key : MessageKey.values()){
            try{
                // With a null result, the text becomes the literal "null" rather than an exception
                // from calling toString on null.
                Object result = message.getValue(key);

                @SuppressWarnings("unused")
                String keyStr = key.toString();
                @SuppressWarnings("unused")
                String valueStr = result == null ? "null" : result.toString();
             }catch(Exception e){
                /* 例外はエラーを出力しておしまい */
                 e.printStackTrace();
            }
        }
    }

    /**
     * 分析用メソッド
     * メッセージの各フィールドの情報を文字列化する。
     * @param message 対象のメッセージ
     */
    public static void dumpMessageFields(DialogMessage message)
    {
        // One try covers every read, so the first exception (a bad cast, say) silently ends the
        // whole dump and the later fields are not read.
        try{
            @SuppressWarnings("unused")
            String output;
            
            // メッセージID
            output = String.valueOf(message.getId());
            
            // メッセージ優先度
            Priority priority = Priority.PRIORITY_UNKNOWN;
            // Each direct read of values is guarded because the map may be null; in that case
            // priority stays PRIORITY_UNKNOWN and the object reads below stay null, which
            // String.valueOf turns into "null".
            if( message.values != null ){
                // A stored value of another type throws ClassCastException here, which the outer
                // catch swallows.
                priority = ((Priority)message.values.get(MessageKey.MESSAGE_PRIORITY));
            }
            output = String.valueOf( priority );

            // リスナ
            MessageHandler listener = null;
            if( message.values != null ){
                listener = ((MessageHandler)message.values.get(MessageKey.MESSAGE_LISTENER));
            }
            output = String.valueOf( listener );

            // Context
            Context context = null;
            if( message.values != null ){
                context = ((Context)message.values.get(MessageKey.MESSAGE_CONTEXT));
            }
            output = String.valueOf( context );

            // タイトル文字列
            output = message.getTitle();
            
            // 詳細文字列(未使用の場合もある)
            output = message.getDetail();
            
            // ボタン文字列(未使用の場合もある)
            if( message.values != null ){
                output = (String)message.values.get(MessageKey.MESSAGE_POSITIVE_STRING);
            }
            if( message.values != null ){
                output = (String)message.values.get(MessageKey.MESSAGE_NEGATIVE_STRING);
            }
            
            // ボタンリソースID(未使用の場合もある)
            if( message.values != null ){
                // The cast to Integer makes the call resolve to String.valueOf(Object), so a null
                // entry gives "null" instead of a NullPointerException from unboxing; the Boolean
                // casts below work the same way.
                output = String.valueOf( (Integer)message.values.get(MessageKey.MESSAGE_POSITIVE_BTN_RES_ID) );
            }
            if( message.values != null ){
                output = String.valueOf( (Integer)message.values.get(MessageKey.MESSAGE_NEGATIVE_BTN_RES_ID) );
            }
            
            // モーダルかどうか
            if( message.values != null ){
                output = String.valueOf( (Boolean)message.values.get(MessageKey.MESSAGE_DIALOG_IS_MODAL) );
            }
            
            // ダイアログのバックキーによる終了を抑制する
            if( message.values != null ){
                output = String.valueOf( (Boolean)message.values.get(MessageKey.MESSAGE_DIALOG_RETURN_DISABLE) );
            }
            
            // 画面のView(未使用の場合もある)
            output = String.valueOf( message.getView() );

            // ヘルプ履歴(未使用の場合もある)
            HelpHistory helpHistory = null;
            if( message.values != null ){
                helpHistory = (HelpHistory)message.values.get(MessageKey.MESSAGE_HELP_HISTORY);
            }
            output = String.valueOf( helpHistory );
            
            // WiFi切断理由コメント(未使用の場合もある)
            if( message.values != null ){
                output = (String)message.values.get(MessageKey.MESSAGE_WIFI_DISCONNECT_COMMENT);
            }
            
            // 画像チェックボックス押下時の動作(未使用の場合もある)
            ImageLaunchType imgLaunch = null;
            if( message.values != null ){
                imgLaunch = (ImageLaunchType)message.values.get(MessageKey.MESSAGE_IMAGE_CHECKBOX_ACTION);
            }
            output = String.valueOf( imgLaunch );
            
            // 画像 チェックボックス 表示文字列(未使用の場合もある)
            if( message.values != null ){
                output = (String)message.values.get(MessageKey.MESSAGE_IMAGE_CHECKBOX_TITLE);
            }
            
            // 画像 チェックボックス 補足文字列(未使用の場合もある)
            if( message.values != null ){
                output = (String)message.values.get(MessageKey.MESSAGE_IMAGE_CHECKBOX_DETAIL);
            }
            
            // 画像 チェックボックス リスナ
            ImageEventListener imgEvent = null;
            if( message.values != null ){
                imgEvent = (ImageEventListener)message.values.get(MessageKey.MESSAGE_IMAGE_CHECKBOX_CBR);
            }
            output = String.valueOf( imgEvent );

            // ボタン表示可否(未使用の場合もある)
            if( message.values != null ){
                output = String.valueOf( (Boolean)message.values.get(MessageKey.MESSAGE_DIALOG_LEFT_BTN_ENABLE) );
            }
            if( message.values != null ){
                output = String.valueOf( (Boolean)message.values.get(MessageKey.MESSAGE_DIALOG_RIGHT_BTN_ENABLE) );
            }

            // ダイアログ自動クローズ(未使用の場合もある)
            output = String.valueOf( message.getCloseOption() );

            // ダイアログ結果通知用オブジェクト
            output = String.valueOf( message.getResult() );
        }catch(Exception e){
            /* 例外は無視する */
        }
    }
    
    /**
     * Toastと同じ挙動をするテキストビューの表示
     * @param text 表示する文字列
     */
    public void showToast(String text){
        // 表示
        toastView.setText(text);
        // The text is set and made visible before any animation starts, so it shows even if the
        // animations are cut short.
        toastView.setVisibility(View.VISIBLE);
        // 数秒待ってからフェードアウト
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000); //アニメーション実行中の時間(ms)
        // The fade-out waits 3500 ms and then runs for 1000 ms. Because it only starts when the
        // 1000 ms fade-in ends, the text is on screen for about 1000 + 3500 + 1000 = 5500 ms in
        // all.
        anim.setStartOffset(3500); //アニメーション開始までの時間(ms)
        // This listener is attached to the fade-out, so only the end of the fade-out hides the
        // view.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
    
            @Override
            public void onAnimationEnd(Animation animation) {
                // 消す
                toastView.setVisibility(TextView.GONE);
                // [重要]後始末
                Animation anim = toastView.getAnimation();
                // The fade-out was the last animation started on the view, so it is the one found
                // here. Clearing its listener and detaching it leaves the view with no finished
                // animation still bound to it.
                if (anim != null) {
                    anim.setAnimationListener(null);
                    toastView.setAnimation(null);
                }
            }
        });
       // フェードイン
       final AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
       anim2.setDuration(1000); //アニメーション実行中の時間(ms)
       // Fill-after keeps the fade-in's end state, full opacity, applied until the fade-out
       // replaces it.
       anim2.setFillAfter(true);
       anim2.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }

                // Chaining from this callback orders the two animations: the fade-out cannot begin
                // until the fade-in has fully run.
                @Override
                public void onAnimationEnd(Animation animation) {
                   //全体表示後フェードアウトを実行
                   toastView.startAnimation(anim);
                }
        });
       // startAnimation replaces any animation already on the view, so a second call during a
       // running toast restarts the sequence with the new text.
       toastView.startAnimation(anim2);
    }
    
    /**
     * Agent callback
     */
    public BaseMessageHandler agentCallback = new BaseMessageHandler() {

        // Builds the dialog for a message this handler is registered for. It inflates
        // message_common with this activity as context and passes the styled view to a new
        // CommonDialog through showMessage, with the common OK and cancel strings. The dialog
        // object becomes the return value of createView.
        @Override
        public Object createView(DialogMessage message) {
            // The custom view gets a blue background and a white title. The dialog is returned to
            // whoever called createView.
            View customView = View.inflate(CCTestActivity.this, R.layout.message_common, null);
            // This lookup and the one at the following findViewById both use message_title in the
            // same inflated view, so they return the same TextView.
            TextView customTextView = (TextView) customView.findViewById(R.id.message_title);
            customTextView.setVisibility(View.VISIBLE);
            customView.setBackgroundColor(Color.BLUE);
            customTextView = (TextView) customView.findViewById(R.id.message_title);
            customTextView.setTextColor(Color.WHITE);
            customTextView.setText("\u30e1\u30c3\u30bb\u30fc\u30b8\u30bf\u30a4\u30c8\u30eb");
            // The constructor argument and the two nulls and two booleans given to showMessage are
            // passed exactly as written; the dialog is shown from inside createView.
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCTestActivity.this, customView, null, null
                    , R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog;
        }
    };
    
    /**
     * The layout must contain all seven button ids and ui_test_toast. A missing id makes
     * findViewById return null and the chained call throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_test_activity);
        
        // ボタン配置
        ((Button)findViewById(R.id.ui_test_case_01_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_02_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_03_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_04_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_05_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_06_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.ui_test_case_07_button)).setOnClickListener(this);
        
        // テキスト表示
        toastView = (TextView)findViewById(R.id.ui_test_toast);
        // クリックリスナ設定(Hide)
        toastView.setClickable(true);
    }
    
    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // ボタン毎の動作
        final int id = v.getId();
        // Only buttons 05 and 07 have cases; buttons 01 to 04 and 06 reach default and do nothing.
        switch(id){
        // Registration must come before enqueue, so that MessageManager has a handler
        // (agentCallback) for this message id when the message is queued.
        case R.id.ui_test_case_05_button:{
            MessageId id1 = MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT;  // ID
            Priority priority = Priority.PRIORITY_MID;                  // 優先度
            BaseMessageHandler callback = agentCallback;                // Callback
            
            // 登録
            boolean result = MessageManager.getInstance().registerEntry(MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT, priority, callback);
            // A failed registration shows the id and priority and breaks out, so no message is
            // created or enqueued.
            if(false == result){
                // 登録失敗呼び出し
                showToast("Failed registerAgent(" + id1 + ") Priority : " + priority);
                break;
            }

            // メッセージ生成
            DialogMessage message = new DialogMessage(id1);
            // Both enqueue flags are passed as false; on success nothing is shown.
            if(MessageManager.getInstance().enqueue(message, false, false) == true){
                // 予約成功呼び出し
            }
            else{
                // 予約失敗呼び出し
                String  addMsg = null;
                MessageId msgId = null;
                try{
                    // If reading the id throws, the stack trace is printed and msgId stays null,
                    // which skips the suffix choice below.
                    msgId = message.getId();
                } catch(Exception e){
                    // 見つからない場合はそのまま
                    e.printStackTrace();
                }
                // メッセージIDの並び順で付加文字列を選ぶ
                if( msgId != null ){
                    // The suffix depends on the constant's position in MessageId, so reordering or
                    // inserting enum constants changes which text is chosen. For example, a
                    // constant at position 21 gives " (id : 5)".
                    switch(msgId.ordinal()){
                    case 21:
                        addMsg = " (id : 5)";
                        break;
                    case 34:
                        addMsg = " (id : 2)";
                        break;
                    default:
                        break;
                    }
                }
                // When no case matched, addMsg is still null and string concatenation appends the
                // literal text "null" to the message.
                showToast("Failed requestShow Priority : " + priority + addMsg );
                break;
            }
            // 登録成功呼び出し
            break;
        }
        case R.id.ui_test_case_07_button:{
            // 空のメッセージの全格納データ
            DialogMessage message = new DialogMessage();

            // First pass: a freshly built message with no values stored.
            dumpMessageValues(message);
            
            // 全てのキーにnullを設定したメッセージの全格納データ
            message = new DialogMessage();
            // Puts an explicit null under every key, so the dumps see present-but-null entries
            // instead of absent ones; the guard skips this when values is null.
            for( MessageKey key : MessageKey.values()){
                if( message.values != null ){
                    message.values.put(key, null);
                }
            }
            dumpMessageValues(message);

            // 空のメッセージの各フィールド
            message = new DialogMessage();
            // The field dump runs on the same two message states: empty, then every key null.
            dumpMessageFields(message);
            
            // 全てのキーにnullを設定したメッセージの各フィールド
            message = new DialogMessage();
            for( MessageKey key : MessageKey.values()){
                if( message.values != null ){
                    message.values.put(key, null);
                }
            }
            dumpMessageFields(message);
            
            // 各設定処理にnullを渡す
            message = new DialogMessage();
            // From here a new message is passed null or false through each setter and direct put.
            // Any exception is swallowed, so the case always reaches its break.
            try{
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_ID, null);
                }
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_PRIORITY, null);
                }
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_LISTENER, null);
                }
                // Setters such as setContext, setTexts and setView are used where DialogMessage
                // offers one; the remaining keys are written straight into values.
                message.setContext( null );
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_DETAIL_STRING, null);
                }
                // メッセージ文字列 
                String string = null;
                // A null String goes first in one position and then in another, so each of the
                // first two text arguments receives null once.
                message.setTexts( string, null, null );
                message.setTexts( null, string, null );
                
                // reset runs between the text setters and the dialog parameters, so the calls
                // after it act on whatever state reset leaves.
                message.reset();
                
                // ダイアログパラメータ
                message.setDialogParams( null, null, 0, 0, false, false );

                // モーダル・バックキー抑止をOFF
                message.values.put(MessageKey.MESSAGE_DIALOG_IS_MODAL, false);
                // Together with the put just above, this write has no null check on values. If
                // values were null, the exception would jump to the catch and every later setter
                // in this block would be skipped.
                message.values.put(MessageKey.MESSAGE_DIALOG_RETURN_DISABLE, false);
                
                // 画面のView(未使用の場合もある)
                message.setView( null );
                
                // ヘルプ履歴
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_HELP_HISTORY, null);
                }
                
                // WiFi切断理由コメント
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_WIFI_DISCONNECT_COMMENT, null);
                }
                
                // 画像チェックボックス押下時の動作
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_IMAGE_CHECKBOX_ACTION, null);
                }
                
                // 画像 チェックボックス 表示文字列
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_IMAGE_CHECKBOX_TITLE, null);
                }
                
                // 画像 チェックボックス 補足文字列
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_IMAGE_CHECKBOX_DETAIL, null);
                }
                
                // 画像 チェックボックス リスナ
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_IMAGE_CHECKBOX_CBR, null);
                }

                // ボタン表示可否
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_DIALOG_LEFT_BTN_ENABLE, null);
                }
                if( message.values != null ){
                    message.values.put(MessageKey.MESSAGE_DIALOG_RIGHT_BTN_ENABLE, null);
                }

                // ダイアログ自動クローズ(未使用の場合もある)
                message.setCloseOption(null);

                // ダイアログ結果通知用オブジェクト
                message.setResult(null);
            }catch(Exception e){
                /* 例外は無視する */
            }
            // Leaving the case discards all the test messages; none of them is enqueued or shown.
            break;
        }
        default:
            break;
        }
    }

}
