/*
 * Makes a tapped server row the current selection by passing the row holder's adapter position to
 * setCurrentIndex on the list view that owns the adapter.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public ItemClickListener(ServerListView.ServerListAdapter adapter,
                              ServerListView.ServerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        adapter.listView.setCurrentIndex(holder.getAdapterPosition());
    }

    public final ServerListView.ServerListAdapter adapter;
    public final ServerListView.ServerViewHolder holder;
}
