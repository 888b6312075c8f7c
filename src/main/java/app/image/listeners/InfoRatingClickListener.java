/*
 * Runs when the rating radio is tapped. It selects rating as the sort info type on the sort
 * options view, then re-syncs all three radio checks.
 */
package app.image.listeners;

import android.view.View;

import com.fenrovex.eos.EOSItemDatabase;

public final class InfoRatingClickListener implements View.OnClickListener {
    public final SortOptionsView sortView;

    public InfoRatingClickListener(SortOptionsView sortView) {
        this.sortView = sortView;
    }

    @Override
    public final void onClick(View view) {
        this.sortView.infoType = EOSItemDatabase.InfoType.EOS_DATABASE_INFO_RATING;

        this.sortView.refreshInfoTypeChecks();
    }
}
