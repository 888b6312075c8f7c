/*
 * Saves the switch state in the shared AppSettings under FILTER_VIEW_IMAGE_FILTER_NOT_TRANSFER,
 * then reinitializes the host's database with the new state.
 */
package app.ralmeza;

import android.widget.CompoundButton;

import app.dialog2.AppSettings;

/** 「送信済みは送らない」スイッチ: 設定を保存して件数を数え直す。 */
public final class NotTransferSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RalmeZaView host;

    public NotTransferSwitchListener(RalmeZaView host) {
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings settings = AppSettings.INSTANCE;
        // With no editor the value is not persisted, but the host still reinitializes with the new
        // state.
        if (null != settings.editor) {
            settings.editor.putBoolean("FILTER_VIEW_IMAGE_FILTER_NOT_TRANSFER", checked);
            settings.editor.commit();
        }
        host.initializeDatabase(checked);
    }
}
