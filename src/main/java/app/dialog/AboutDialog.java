/*
 * Shows a full-screen app overview dialog. It holds the manual link, two buttons that open store
 * pages in a browser, an embedded MigrateView and a confirm button. Callers set listener and call
 * showDialog, or show for the defaults; showDialog stores the settings that onCreateDialog later
 * reads to build the window, and onStart fades the layout in when animate is set. The original
 * flag picks which of two layout sections is visible. Confirm and dismissal each call onConfirm
 * only while listener is set, and both clear it afterwards, so it fires at most once.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

///
/// 概要説明用のダイアログクラス.
///
@SuppressLint("ValidFragment")
public final class AboutDialog extends DialogFragment {

    /// リスナークラス.
    public interface AboutListener {
        /**
         * Called from the confirm button or from onDismiss, whichever runs first while listener is
         * still set.
         */
        void onConfirm();
        /**
         * Called when no installed app can handle the VIEW intent for a store page; the dialog
         * stays open.
         */
        void onFailed();
    }


    // 画面遷移なしのオリジナルversion：true.
    public boolean original;
    // 変数.
    public Activity             activity;
    /**
     * Built in onCreateDialog and read in onStart to find the layout to animate; the fragment
     * lifecycle runs onCreateDialog first.
     */
    public Dialog               dialog;

    public AboutListener listener;
    /**
     * Text resource for the confirm button, where 0 keeps the layout's text. It also decides
     * whether confirm closes the dialog, which happens only when it equals str_common_ok.
     */
    public int                  titleResId;

    public boolean              animate;
    /**
     * Fade used by onStart; the constructor sets alpha to go from 0.1 to 1.0 over 1500 ms.
     */
    public float                animFromAlpha;
    public float                animToAlpha;
    public int                  animDuration;

    /**
     * When true, back and outside touches cannot close the dialog; onCreateDialog applies it as
     * setCancelable(!preventCancel).
     */
    public boolean              preventCancel;

    /// 移行ダイアログ用.
    public MigrateView migrateView  = null;

    ///
    /// コンストラクタ.
    ///
    public AboutDialog() {
        // The system rebuilds the fragment through this constructor, so activity and original
        // start as null and false until onCreateDialog restores them.
        this(null, false);
    }

    public AboutDialog(Activity act, boolean _original) {
        super();
        animFromAlpha   = 0.1f;
        animToAlpha     = 1.0f;
        animDuration    = 1500;

        activity        = act;

        original = _original;

    }// public AboutDialog(Activity act, boolean _original) END.

    ///
    /// ダイアログ表示.
    ///
    public void showDialog(int titleResId, boolean animate, boolean preventCancel, FragmentManager manager, String dialogId) {
        // These are stored before super.show because onCreateDialog runs later and reads them from
        // the fields.
        this.titleResId     = titleResId;

        this.animate        = animate;
        this.preventCancel  = preventCancel;

        super.show(manager, dialogId);

    }   // public void showDialog(int titleResId, boolean animate, boolean preventCancel, FragmentManager manager, String dialogId) END.

    ///
    /// ダイアログ生成.
    ///
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog rebuilt after its activity was recreated takes the new activity and the saved
        // settings.
        activity = getActivity();
        // Only original, titleResId and preventCancel are restored. animate falls back to false
        // and listener to null, so a recreated dialog neither fades in nor reports to anyone.
        if (savedInstanceState != null) {
            original = savedInstanceState.getBoolean("original");
            titleResId = savedInstanceState.getInt("titleResId");
            preventCancel = savedInstanceState.getBoolean("preventCancel");
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hides the status bar so the dialog covers the whole screen together with the
        // MATCH_PARENT layout below.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.message_app_overview);
        // Color.alpha(255) takes the top byte of 0x000000FF, which is 0, so the window background
        // is the color value 0, fully transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setCancelable(!preventCancel);

        //概要文章初期化
        String overviewText = this.getResources().getString(R.string.str_about_overview)
                + "\n\n"+this.getResources().getString(R.string.str_about_manual_info)
                + "\nhttps://manual.example/S001/";
        TextView overviewTextView = (TextView) dialog.findViewById(R.id.message_about_overview_text);
        // The mask must be set before setText because links are created when the text is set; this
        // makes the manual URL tappable.
        overviewTextView.setAutoLinkMask(Linkify.WEB_URLS);
        overviewTextView.setText(overviewText);

        // 有料機能購入画面遷移.
        Button purchase = (Button) dialog.findViewById(R.id.message_about_purchase_plan_button);
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is read from SasSettings on every tap, so a changed host is used
                // without rebuilding the dialog.
                String url = String.format("https://%s/store/plan?serviceId=%s", activation.SasSettings.instance.getServerHost(), "YOUR_SERVICE_ID");

                Uri         uri     = Uri.parse(url);
                Intent      intent  = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });

        // 移行ビュー追加.
        FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.message_app_overview_migrate_base_view);
        // The view is built with the application context, while activity is kept for posting to
        // the UI thread and as the context of the error dialog.
        migrateView = new MigrateView(activity.getApplicationContext(), new MigrateView.OpenFailedListener() {
            @Override
            public void onOpenFailed() {
                //エラーダイヤログ表示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through runOnUiThread, so the error dialog is
                        // created on the main thread even if onOpenFailed is called from another
                        // thread.
                        CommonDialog dialog = new CommonDialog(null);
                        String message = getResources().getString(R.string.str_browser_setting_error_message);
                        dialog.showMessage(activity, null, null, message, R.string.str_common_ok, 0, true, false);
                        dialog.show();
                    }
                });
            }
        });
        layout.addView(migrateView);

        // ステイタス確認購入画面遷移.
        Button check = (Button) dialog.findViewById(R.id.message_about_check_plan_button);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ホスト取得(結果は未使用).
                activation.SasSettings.instance.getServerHost();
                // This button opens a fixed purchase page; unlike the plan button, its URL does
                // not use the server host.
                String url = String.format("https://store.example/store/purchase");

                Uri         uri     = Uri.parse(url);
                Intent      intent  = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });

        // originalの時遷移なし.
        if (original) {
            // original shows the section without screen transitions and hides the migrate section;
            // otherwise the reverse.
            dialog.findViewById(R.id.message_app_overview_original).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.message_app_overview_migrate).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.message_app_overview_original).setVisibility(View.GONE);
            dialog.findViewById(R.id.message_app_overview_migrate).setVisibility(View.VISIBLE);
        }

        // ボタン準備.
        Button      confirmButton   = (Button) dialog.findViewById(R.id.message_about_yes);
        if (titleResId != 0)      confirmButton.setText(titleResId);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Clearing listener keeps onDismiss from calling onConfirm a second time.
                listener = null;

                // With any other text, including the default 0 from show, the tap only reports and
                // the dialog stays open.
                if (titleResId == R.string.str_common_ok) {
                    dismissAllowingStateLoss();
                }
            }
        });

        return dialog;

    }   // public Dialog onCreateDialog(Bundle savedInstanceState) END.

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones onCreateDialog reads back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("original", original);
        outState.putInt("titleResId", titleResId);
        outState.putBoolean("preventCancel", preventCancel);
    }

    ///
    /// ダイアログ終了時.
    ///
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // isResumed is false when dismissal happens during activity teardown, so no callback fires
        // then; clearing listener keeps it to one call.
        if (listener != null && this.isResumed()) {
            listener.onConfirm();
            listener = null;
        }

    }

    ///
    /// ダイアログ表示時.
    ///
    @Override
    public void onStart() {
        super.onStart();


        if (animate) {
            Animation   animation = new AlphaAnimation(animFromAlpha, animToAlpha);
            animation.setDuration(animDuration);

            // dialog is the instance built in onCreateDialog.
            dialog.findViewById(R.id.message_app_overview_layout).startAnimation(animation);
        }
    }


    ///
    /// 表示処理.
    ///
    @Override
    public void show(FragmentManager manager, String dialogId) {
        // A plain show goes through showDialog with title 0, animation on and cancelling allowed.
        // showDialog calls super.show, so this does not recurse.
        showDialog(0, true, false, manager, dialogId);

    }   // public void show(FragmentManager manager, String dialogId) END.
}
