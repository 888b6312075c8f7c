/*
 * Handles a click by showing a bottom sheet with three choices. One asks the user to confirm
 * deleting the IPTC settings on the camera. One checks the urgency field and then asks to confirm
 * writing the settings. The third only closes the sheet. The view's saving flag guards the two
 * confirm paths so only one prompt is in progress: it is claimed before a prompt is posted and
 * released here only when the flow stops early. Prompts go to the UI thread through
 * PromptRunnable, with IptcDeleteListener or IptcWriteListener receiving the answer.
 */
package app.iptc;

import android.view.View;
import android.widget.EditText;

import app.dialog2.CommonDialog;
import app.dialog2.ConfirmDialog;

import jp.co.fenrovex.ic.mft.R;

public final class ApplyClickListener implements View.OnClickListener {

    public final IptcSettingView activity;

    public ApplyClickListener(IptcSettingView activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The sheet is shown before it is filled; setup then supplies the three labels from string
        // resources and the callbacks below.
        activity.bottomSheet.show();
        // Each confirm callback dismisses the sheet itself at its end, whether or not a prompt was
        // posted.
        activity.bottomSheetView.setup(IptcSettingView.getStringRes(R.string.str_iptc_setting_delete_camera), IptcSettingView.getStringRes(R.string.str_iptc_setting_apply_camera), IptcSettingView.getStringRes(R.string.str_common_cancel), new ConfirmDialog.Listener() {
            @Override
            public final void onCacheOverlay() {
                IptcSettingView activity = ApplyClickListener.this.activity;
                int defaultValue = IptcSettingView.DEFAULT_VALUE;
                boolean proceed;
                // Claim the saving flag. If it is already set, nothing is prompted and the sheet
                // just closes.
                if (activity.saving) {
                    proceed = false;
                } else {
                    activity.saving = true;
                    proceed = true;
                }
                if (proceed) {
                    String message = IptcSettingView.getStringRes(R.string.str_iptc_delete_camera_question);
                    IptcDeleteListener deleteListener = new IptcDeleteListener(activity);
                    CommonDialog dialog = activity.messageDialog;
                    // If a message dialog is already showing, no prompt is posted and saving
                    // is cleared.
                    if (dialog == null || !dialog.isShowing()) {
                        // The prompt is posted rather than shown directly, so it runs on the
                        // activity's UI thread.
                        activity.activity.runOnUiThread(new PromptRunnable(activity, message, deleteListener));
                    } else {
                        activity.saving = false;
                    }
                }
                ApplyClickListener.this.activity.bottomSheet.dismiss();
            }

            @Override
            public final void onTraySelected() {
                IptcSettingView activity = ApplyClickListener.this.activity;
                int defaultValue = IptcSettingView.DEFAULT_VALUE;
                boolean proceed = false;
                // Same claim as the delete path: a set flag means this press does nothing but
                // close the sheet.
                if (!activity.saving) {
                    activity.saving = true;
                    proceed = true;
                }
                if (proceed) {
                    boolean succeed = true;
                    // Urgency is optional, so an empty field passes. Otherwise it must parse as an
                    // integer from 1 to 8: "5" passes, while "0", "9" or "high" fail and show the
                    // invalid-urgency message.
                    String urgencyText = ((EditText) activity.findViewById(R.id.txt_photoshop_urgency)).getText().toString();
                    if (!urgencyText.isEmpty()) {
                        try {
                            int urgency = Integer.parseInt(urgencyText);
                            if (urgency < 1 || urgency > 8) {
                                succeed = false;
                            }
                        } catch (NumberFormatException e) {
                            succeed = false;
                        }
                        if (!succeed) {
                            activity.showMessage(IptcSettingView.getStringRes(R.string.str_iptc_setting_msg_invalid_urgency));
                        }
                    }
                    // A failed check releases the flag so the user can correct the field and press
                    // again.
                    if (!succeed) {
                        activity.saving = false;
                    } else {
                        String message = IptcSettingView.getStringRes(R.string.str_iptc_register_camera_question);
                        IptcWriteListener writeListener = new IptcWriteListener(activity);
                        CommonDialog dialog = activity.messageDialog;
                        // An open message dialog blocks the prompt; the flag is released so a
                        // later press can retry.
                        if (dialog == null || !dialog.isShowing()) {
                            activity.activity.runOnUiThread(new PromptRunnable(activity, message, writeListener));
                        } else {
                            activity.saving = false;
                        }
                    }
                }
                ApplyClickListener.this.activity.bottomSheet.dismiss();
            }

            @Override
            public final void onCancel() {
                // Cancel leaves the saving flag untouched and only closes the sheet.
                ApplyClickListener.this.activity.bottomSheet.dismiss();
            }
        });
    }
}
