/*
 * Click handler that shows the view's bottom sheet and sets up its ConfirmDialog with open, save
 * and cancel labels. Cancel only dismisses the sheet. The tray choice clears idle and calls
 * finishSaving with false. The overlay choice calls finishSaving with true and leaves idle alone.
 * Both choices then dismiss the sheet.
 */
package app.iptc;

import android.view.View;

import app.dialog2.ConfirmDialog;
import jp.co.fenrovex.ic.mft.R;

public final class PresetClickListener implements View.OnClickListener {

    public final IptcSettingView dialog;

    public PresetClickListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The sheet is shown before setup runs, so the labels and listener are applied to a sheet
        // that is already visible.
        dialog.bottomSheet.show();
        ConfirmDialog confirmDialog = dialog.bottomSheetView;
        String str_open = IptcSettingView.getStringRes(R.string.str_iptc_setting_preset_open_btn);
        String str_save = IptcSettingView.getStringRes(R.string.str_iptc_setting_preset_save_btn);
        confirmDialog.setup(str_open, str_save,
                IptcSettingView.getStringRes(R.string.str_common_cancel),
                new ConfirmDialog.Listener() {
            @Override
            public final void onCancel() {
                dialog.bottomSheet.dismiss();
            }

            @Override
            public final void onTraySelected() {
                dialog.idle = false;
                IptcSettingView.finishSaving(dialog, false);
                dialog.bottomSheet.dismiss();
            }

            @Override
            public final void onCacheOverlay() {
                IptcSettingView.finishSaving(dialog, true);
                dialog.bottomSheet.dismiss();
            }
        });
    }
}
