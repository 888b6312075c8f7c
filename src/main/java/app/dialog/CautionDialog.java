/*
 * Shows a full-screen caution dialog with a single OK button and reports the outcome through
 * CautionListener.onResult when it is dismissed. showDialog stores the title and button text
 * resources, and onCreateDialog applies them. OK sets accepted and clears notify before
 * dismissing, and onStart fades the layout in when animate is set.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

/**
 * 注意ダイアログ.
 */
public final class CautionDialog extends DialogFragment {

    /***** インターフェース. *****/
    public interface CautionListener {
        /**
         * Gets (true, false) after OK and (false, true) when the dialog is cancelled without OK.
         */
        void onResult(boolean yes, boolean cancel);
    }

    /***** 変数. *****/
    // 外部リスナー.
    public CautionListener listener;

    // ダイアログ.
    public Dialog dialog;

    // タイトルリソース.
    public int titleResId;
    // Ok/Yesリソース.
    public int okResId;

    // アニメーションするか.
    public boolean animate;
    // アニメーションの開始alpha.
    public float animFromAlpha;
    // アニメーションの終了alpha.
    public float animToAlpha;
    // アニメーションスピード(Millisecond).
    public int animDuration;

    // キャンセル禁止.
    public boolean preventCancel;

    // 操作結果 成功/失敗.
    public boolean accepted;
    // 終了までの間に通知を偽にするか.
    public boolean notify;

    /***** ダイアログのクラス定義始まり *****/

    /*
        コンストラクタ
     */
    public CautionDialog() {
        super();

        animFromAlpha = 0.1f;
        animToAlpha   = 1.0f;
        animDuration  = 1500;

        // notify stays true unless OK is pressed, which is how onDismiss tells a cancel from an
        // OK.
        notify = true;
    }

    /*
        ダイアログ表示.
    */
    public void showDialog(int titleResId, int okResId, boolean animate,
                            boolean preventCancel, FragmentManager manager, String dialogId) {
        // Stored before super.show so that onCreateDialog, which runs later, can read them.
        this.titleResId = titleResId;
        this.okResId    = okResId;

        this.animate       = animate;
        this.preventCancel = preventCancel;

        super.show(manager, dialogId);
    }

    /*
        ダイアログ生成.
    */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.message_caution);

        // レイアウトの透過を解除する.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 背景を押下してキャンセルできるようにする.
        setCancelable(!preventCancel);

        // 0 keeps the layout's own title; okResId below follows the same rule.
        if(titleResId != 0x0) {
            ((TextView) dialog.findViewById(R.id.message_caution_title)).setText(titleResId);
        }

        Button okButton = (Button) dialog.findViewById(R.id.message_caution_ok_btn);
        if(okResId != 0x0) {
            okButton.setText(okResId);
        }

        // Yes応答(Yesしかない).
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notify   = false;
                accepted = true;

                // dismissAllowingStateLoss lets the tap close the dialog even after the activity
                // state has been saved.
                dismissAllowingStateLoss();
            }
        });

        return dialog;
    }

    /*
        ダイアログ終了時.
    */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Nothing is reported when the fragment is not resumed at dismissal.
        if(listener != null && this.isResumed()) {
            listener.onResult(accepted, notify);
        }
    }

    /*
        ダイアログ表示時.
    */
    @Override
    public void onStart() {
        super.onStart();

        if(animate) {
            Animation animation = new AlphaAnimation(animFromAlpha, animToAlpha);
            animation.setDuration(animDuration);

            dialog.findViewById(R.id.message_caution_layout).startAnimation(animation);
        }
    }

    /*
        表示処理.
    */
    @Override
    public void show(FragmentManager manager, String dialogId) {
        // A plain show keeps the layout texts, animates and allows cancelling.
        showDialog(0x0, 0x0, true, false, manager, dialogId);
    }
}
