/*
 * Forwards a row's checkbox change to the listener of the item adapter's owner list, if one is
 * set. It then refreshes the list adapter so rows redraw with the new state; the two adapters may
 * be different objects.
 */
package app.dialog2;

import android.widget.CompoundButton;

public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingListView.SettingAdapter itemAdapter;
    public final ListEntry item;
    public final SettingListView.SettingAdapter listAdapter;

    public ItemCheckListener(SettingListView.SettingAdapter itemAdapter, ListEntry item, SettingListView.SettingAdapter listAdapter) {
        this.itemAdapter = itemAdapter;
        this.item = item;
        this.listAdapter = listAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingListView.SettingListener listener = this.itemAdapter.owner.listener;
        if (listener != null) {
            listener.setItemChecked(this.item, isChecked);
        }
        this.listAdapter.notifyDataSetChanged();
    }
}
