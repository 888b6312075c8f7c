/*
 * Click listener that switches the given ImageFilterView to the show-all filter mode through the
 * static updateFilterMode call.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class FilterAllButtonListener implements View.OnClickListener {
    public final ImageFilterView selector;

    public FilterAllButtonListener(ImageFilterView selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        // フィルター：all/prot/なし
        // すべて選択する
        ImageFilterView.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_ALL);
    }
}
