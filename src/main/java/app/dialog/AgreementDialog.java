/*
 * Shows a full-screen yes/no agreement dialog and reports the choice through
 * AgreementListener.onResult when it is dismissed. Callers set listener, and set message when no
 * text resource is given, then call showDialog; onCreateDialog reads the stored resource IDs.
 * Button taps set accepted and notify before dismissing so that onDismiss can report them. onStart
 * fades the layout in and, at most once per instance, overlays a MigrateDialog; closing it sets
 * AppSystemHelper.debugFlag, which keeps later dialogs from showing it. For the privacy policy
 * tag, No keeps the dialog open and reports at once.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.system.AppSystemHelper;
import jp.co.fenrovex.ic.mft.R;

///
/// 同意用のダイアログクラス.
///
public final class AgreementDialog extends DialogFragment {

    /// リスナークラス.
    public interface AgreementListener {
        /**
         * yes is the accepted flag. cancel is true only when the dialog closed without a button
         * press, giving (false, true) after back or an outside touch.
         */
        void onResult(boolean yes, boolean cancel);
    }

    // 変数.
    public Activity             activity;
    public Dialog               dialog;

    public AgreementListener    listener;
    public int                  titleResId;
    public int                  textResId;
    /**
     * Used when textResId is 0; the constructor sets it to null, so set it before showing.
     */
    public String               message;
    public int                  yesResId;
    /**
     * 0 hides the No button.
     */
    public int                  noResId;

    public boolean              animate;

    public float                animFromAlpha;
    public float                animToAlpha;
    public int                  animDuration;

    public boolean              preventCancel;
    /**
     * accepted and notify are the pair onDismiss passes to the listener; notify starts true and
     * either button clears it.
     */
    public boolean              accepted;
    public boolean              notify;

    /// 移行ダイアログ用.
    public MigrateDialog      migrateView = null;

    ///
    /// コンストラクタ.
    ///
    public AgreementDialog() {
        // The system rebuilds fragments through this constructor, so activity is null afterwards
        // and onStart skips the migrate overlay.
        this(null);
    }

    @SuppressLint("ValidFragment")
    public AgreementDialog(Activity act) {
        super();

        animFromAlpha   = 0.1f;
        animToAlpha     = 1.0f;
        animDuration    = 1500;

        activity        = act;

        // 準備.
        message         = null;
        notify          = true;

    }   // public AgreementDialog(Activity act) END.

    ///
    /// ダイアログ表示.
    ///
    public void showDialog(int titleResId, int messageResId, int yesResId, int noResId, boolean animate, boolean preventCancel, FragmentManager manager, String dialogId) {
        // Stored here because onCreateDialog reads them later, when the fragment creates its
        // dialog.
        this.titleResId     = titleResId;
        this.textResId      = messageResId;
        this.yesResId       = yesResId;
        this.noResId        = noResId;

        this.animate        = animate;
        this.preventCancel  = preventCancel;

        super.show(manager, dialogId);

    }   // public void showDialog(int titleResId, int messageResId, int yesResId, int noResId, boolean animate, boolean preventCancel, FragmentManager manager, String dialogId) END.

    ///
    /// ダイアログ生成.
    ///
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.message_agreement);
        // Color.alpha(255) evaluates to 0, so the background is the fully transparent color 0.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setCancelable(!preventCancel);

        if (titleResId != 0)    ((TextView) dialog.findViewById(R.id.message_agreement_title)).setText(titleResId);
        // A text resource wins over message; only with textResId 0 is the message string shown.
        if (textResId != 0) {
            ((TextView) dialog.findViewById(R.id.message_agreement_text)).setText(textResId);
        }else{
            ((TextView) dialog.findViewById(R.id.message_agreement_text)).setText(message);
        }

        Button      yesButton   = (Button) dialog.findViewById(R.id.message_agreement_yes);
        if (yesResId != 0)      yesButton.setText(yesResId);

        Button      noButton    = (Button) dialog.findViewById(R.id.message_agreement_no);
        if (noResId != 0) {
            noButton.setText(noResId);
        }else{
            noButton.setVisibility(View.GONE);
        }

        // Yes応答.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify false marks a button answer, so onDismiss reports (true, false).
                notify      = false;
                accepted    = true;

                dismissAllowingStateLoss();
            }
        });
        // No応答.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notify      = false;
                accepted    = false;

                // The tag is compared with != against this literal, so the privacy path is taken
                // only when getTag returns that same string object. In that path the dialog stays
                // open and the listener gets (false, false) right away.
                if (AgreementDialog.this.getTag() != "PRIVACY_POLICY_DIALOG_TAG") {
                    dismissAllowingStateLoss();
                } else {
                    // プライバシーポリシー同意確認ダイアログ用.
                    if (listener != null) {
                        // 同意以外が選択されたのでそのまま通知.
                        listener.onResult(false, false);
                    }
                }
            }
        });

        return dialog;

    }   // public Dialog onCreateDialog(Bundle savedInstanceState) END.

    ///
    /// ダイアログ終了時.
    ///
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Nothing is reported when the fragment is not resumed at dismissal, such as during
        // activity teardown.
        if (listener != null && this.isResumed()) {
            listener.onResult(accepted, notify);
        }

    }   // public void onDismiss(DialogInterface dialog) END.

    ///
    /// ダイアログ表示時.
    ///
    @Override
    public void onStart() {
        super.onStart();

        if (animate) {
            Animation   animation = new AlphaAnimation(animFromAlpha, animToAlpha);
            animation.setDuration(animDuration);

            // dialog was built in onCreateDialog, which runs before onStart.
            dialog.findViewById(R.id.message_agreement_layout).startAnimation(animation);
        }

        // 移行ダイアログ表示.
        if ((activity != null) && (migrateView == null) && !AppSystemHelper.getInstance().debugFlag && !activity.getLocalClassName().contains("CCAppSettingActivity")) {
            // Reached only once per instance, not while debugFlag is set, and never from
            // CCAppSettingActivity.
            final LinearLayout migrateContainer = (LinearLayout) dialog.findViewById(R.id.message_agreement_migrate_dialog_view);

            // The migrateView == null check means repeated onStart calls, for example after
            // returning from the background, add only one overlay.
            migrateView = new MigrateDialog(activity);
            migrateView.setCloseCallback(new MigrateDialog.CloseCallback() {
                @Override
                public void onClose() {
                    migrateContainer.removeView(migrateView);
                    // Clearing the field and setting debugFlag keeps this and later dialogs from
                    // adding the view again.
                    migrateView = null;
                    // 再表示させたくない.
                    AppSystemHelper.getInstance().debugFlag = true;
                }
            });
            // TouchBlocker consumes every touch on the overlay, so the agreement buttons
            // underneath cannot be pressed while it is shown.
            migrateView.setOnTouchListener(new TouchBlocker());

            migrateContainer.addView(migrateView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

    }   // public void onStart() END.

    ///
    /// 表示処理.
    ///
    @Override
    public void show(FragmentManager manager, String dialogId) {
        // A plain show keeps the layout texts and hides the No button because noResId is 0; it
        // also animates and allows cancelling.
        showDialog(0, 0, 0, 0, true, false, manager, dialogId);

    }   // public void show(FragmentManager manager, String dialogId) END.

}   // public final class AgreementDialog extends DialogFragment END.
