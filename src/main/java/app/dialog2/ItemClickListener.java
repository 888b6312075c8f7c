/*
 * Passes the ListEntry at the clicked position to the owner's listener, which must be non-null by
 * the time a click arrives.
 */
package app.dialog2;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final SettingListView owner;

    public ItemClickListener(SettingListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListEntry item = (ListEntry) parent.getItemAtPosition(position);
        this.owner.listener.onItemClick(item);
    }
}
