/*
 * Runs when the high-to-low toggle is tapped. It sets high-to-low as the chosen order on the sort
 * options view, then re-syncs both order toggles.
 */
package app.image.listeners;

import android.view.View;

import com.fenrovex.eos.EOSItemDatabase;

public final class SortHighToLowClickListener implements View.OnClickListener {
    public final SortOptionsView sortView;

    public SortHighToLowClickListener(SortOptionsView sortView) {
        this.sortView = sortView;
    }

    @Override
    public final void onClick(View view) {
        this.sortView.orderType = EOSItemDatabase.SortOrder.EOS_ORDER_HIGH_TO_LOW;

        this.sortView.refreshOrderChecks();
    }
}
