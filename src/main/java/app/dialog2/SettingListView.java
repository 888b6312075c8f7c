/*
 * Shows settings rows that a SettingListener supplies: setup takes the entry list from the
 * listener, wraps it in SettingAdapter and sends row clicks to ItemClickListener. Each entry's
 * priority picks its layout, 1 for a section header and otherwise a setting item. The inflated
 * layout id is kept as the view tag so getView can tell whether a recycled view fits the entry.
 * For item rows, bindView calls the listener's bind hooks, applies its switch state and shows
 * group 3 entries disabled. refresh redraws the rows from the same list.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;

import jp.co.fenrovex.ic.mft.R;

public class SettingListView extends ListView {

    public SettingListView.SettingListener listener = null;
    /**
     * The same list object the adapter holds; change entries in it and call refresh, since the
     * adapter is only built in setup.
     */
    public List<ListEntry> items;

    public interface SettingListener {
        List<ListEntry> getItems();
        void onBindDetail(ListEntry entry);
        void onBindHeader();
        void onItemClick(ListEntry item);
        void setItemChecked(ListEntry entry, boolean isChecked);
        int getSwitchState(ListEntry item);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * listener must be non-null; getItems is read only here, so later entries must be added to
     * that same list.
     */
    public final void setup( SettingListener listener) {
        this.listener = listener;
        items = listener.getItems();
        SettingAdapter adapter = new SettingAdapter(getContext(), items);
        setAdapter(adapter);
        setOnItemClickListener(new ItemClickListener(this));
    }

    public final void refresh() {
        // The adapter is null before setup, and refresh then does nothing.
        SettingAdapter adapter = (SettingAdapter)getAdapter();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public final class SettingAdapter extends ArrayAdapter<ListEntry>{
        public final SettingListView owner = SettingListView.this;

        public SettingAdapter(Context context, List<ListEntry> objects) {
            super(context, 0, objects);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public final View createView( ListEntry entry, ViewGroup parent) {
            View view;
            int layout;

            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // Priority 1 selects the section layout; any other value, not only 2, gets the item
            // layout.
            int priority =entry.priority;
            if(priority == 1)
            {
                //セクション
                layout = R.layout.setting_list_section;
                view = mInflater.inflate(layout, parent, false);
                // The tag records which layout was inflated; getView reads it back as an Integer
                // when it is offered a recycled view.
                view.setTag(R.layout.setting_list_section);
            }
            else
            {
                layout = R.layout.setting_list_item;
                view = mInflater.inflate(layout, parent, false);
                view.setTag(R.layout.setting_list_item);
            }
            bindView(view, entry);
            return view;
        }


        public final void bindView(View convertView, ListEntry item) {
            int priority = item.priority;

            if(priority == 1)
            {
                //セクション
                TextView sectionLabelText = convertView.findViewById(R.id.setting_list_section_text);
                sectionLabelText.setText(item.label);
            }
            else
            {

                TextView topText = convertView.findViewById(R.id.setting_list_item_text);
                // onBindHeader and onBindDetail run before the label and detail text are set, so a
                // change a listener makes to item.detail in onBindDetail is what gets shown.
                if (listener!=null) {
                    SettingListener listener = SettingListView.this.listener;
                    listener.onBindHeader();
                }

                topText.setText(item.label);

                TextView detailText = convertView.findViewById(R.id.setting_list_item_detail_text);
                if (listener!=null) {
                    SettingListener listener = SettingListView.this.listener;
                    listener.onBindDetail(item);
                }
                detailText.setText(item.detail);

                SwitchMaterial mSw = convertView.findViewById(R.id.setting_list_item_sw);
                if (listener != null) {
                    // 1: no switch, 2: switch off, otherwise: switch on
                    int switchState = listener.getSwitchState(item);
                    if (switchState == 1) {
                        mSw.setVisibility(View.GONE);
                    } else {
                        // The change listener is attached before setChecked, so the setChecked
                        // calls below can fire it for this item when the checked state changes.
                        ItemCheckListener l = new ItemCheckListener(this, item, this);
                        mSw.setOnCheckedChangeListener(l);
                        if (switchState == 2) {
                            mSw.setVisibility(View.VISIBLE);
                            mSw.setChecked(false);
                        } else {
                            mSw.setVisibility(View.VISIBLE);
                            mSw.setChecked(true);
                        }
                    }
                }

                int group = item.group;

                // entries of group 3 are shown disabled
                if((group == 3))
                {
                    convertView.setEnabled(false);
                    mSw.setEnabled(false);
                    topText.setTextColor(Color.GRAY);
                    detailText.setTextColor(Color.GRAY);
                }
                else
                {
                    // Re-enabling and resetting colours is needed because a recycled view may come
                    // from a group 3 row.
                    convertView.setEnabled(true);
                    mSw.setEnabled(true);
                    topText.setTextColor(Color.BLACK);
                    detailText.setTextColor(Color.BLACK);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListEntry item = getItem(position);
            final int priority =item.priority;
            if (convertView == null)
            {
                convertView = createView(item, parent);
            }
            else{
                // A recycled view is kept only when its tag fits the entry: priority 1 needs a
                // section view and priority 2 an item view. A section view offered for a priority
                // 2 entry is dropped and a new item view is inflated; any other priority rebinds
                // whatever view is given.
                int parentViewTag = (Integer)convertView.getTag();
                if((parentViewTag != R.layout.setting_list_section && priority == 1)
                        ||(parentViewTag != R.layout.setting_list_item && priority == 2))
                {
                    convertView = createView(item, parent);
                }
                else{
                    bindView(convertView, item);
                }
            }
            return convertView;
        }
    }
}
