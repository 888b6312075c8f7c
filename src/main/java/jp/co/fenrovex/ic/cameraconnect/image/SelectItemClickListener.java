/*
 * Handles row taps for ImageActionSelectView. A tap records the row's value and index only in
 * plain selection mode (1); in check-box and radio modes, selection changes through each row's own
 * control in the adapter.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;
import android.widget.AdapterView;

/**
 * リスト・アイテム選択イベント・リスナー
 */
public final class SelectItemClickListener implements AdapterView.OnItemClickListener {
    public final ImageActionSelectView selectView;

    public SelectItemClickListener(ImageActionSelectView selectView) {
        this.selectView = selectView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ImageActionSelectView target = selectView;
        // 1: 単純選択モード
        if (target.mode == 1) {
            target.selectItem = target.values.get(position);
            selectView.selectIndex = position;
        }
    }
    
}
