/*
 * Click listener that sets the given ImageFilterView to the show-all filter mode by calling the
 * static updateFilterMode, the same action FilterAllButtonListener performs.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class FilterAllClickListener implements View.OnClickListener {    // フィルター：all/prot/なし
    public final ImageFilterView selector;

    public FilterAllClickListener(ImageFilterView selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        // すべて選択する
        ImageFilterView.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_ALL);
    }
}
