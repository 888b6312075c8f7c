/*
 * Sets the host's imageSettingShown flag, then asks the host to update the image settings panel's
 * visibility.
 */
package app.ralmeza;

import android.view.View;

/** 設定ボタン: 画像フィルタ設定を表示する。 */
public final class ImageSettingClickListener implements View.OnClickListener {
    public final RalmeZaView host;

    public ImageSettingClickListener(RalmeZaView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.imageSettingShown = true;
        host.updateImageSettingVisibility();
    }
}
