/*
 * Lists TaggedValue rows through an inner BaseAdapter and tracks one selected value and its index.
 * The constructor inflates the layout, picks the initial selection from the values' states,
 * attaches the adapter and the row-click listener, and ends in radio mode. In radio mode, tapping
 * a radio button clears every state and sets the tapped one; in check-box mode, each box writes
 * its own state; in plain mode, SelectItemClickListener records the tapped row. The adapter reads
 * values and mode on every call.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.mft.R;
import app.image.listeners.TaggedValue;

/**
 * A list of TaggedValue rows shown as plain rows, check boxes or radio buttons. Each value's state
 * holds its checked state.
 */
public class ImageActionSelectView extends LinearLayout {

    // UI部品
    public ListView listView;
    // 選択キー
    public List<TaggedValue> values;
    // 選択値
    public int selectIndex = 0;
    public TaggedValue selectItem = null;
    // 選択モード（1: 単純選択、2: チェックボックス、3: ラジオボタン）
    public int mode = 1;
    public interface SelectChangeListener {
    }
    public SelectChangeListener listener;

    /**
     * values is a raw List and each element is cast to TaggedValue, so an element of any other
     * type throws ClassCastException.
     */
    public ImageActionSelectView(Context context, List values,
            CCImageActivity.ActionSelectHandler.SelectCallback listener) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.image_action_select_view, this);

        listView = (ListView) findViewById(R.id.image_action_list);

        this.values = values;

        // The first value with its state set becomes the initial selection. If none is set,
        // selectIndex stays 0 and selectItem stays null.
        for(int i = 0; i < values.size(); i ++) {
            TaggedValue value = (TaggedValue)values.get(i);
            if(value.state) {
                selectItem = value;
                selectIndex = i;
                break;
            }
        }

        this.listener = listener;

        // adapter is a field initializer, which runs before this constructor body, so it is
        // already built here.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SelectItemClickListener(this));
        // Set after the adapter is attached; getView reads mode each time a row is drawn, so the
        // rows show radio buttons.
        mode = 3;
    }

    public List<TaggedValue> getItems() {
        return values;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public TaggedValue getSelectItem() {
        return selectItem;
    }

    /**
     * The adapter reads this field on each call, so rows come from the new list the next time the
     * list view redraws.
     */
    public void setItems(List<TaggedValue> values) {
        this.values = values;
    }

    //-------------------------------------------------------------------
    /**
     * マッピング・アダプター
     */
    public final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The row count follows the current list, including one swapped in by setItems.
            return values.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // Row views are recycled, so the check state, listener and visibility below are all
            // set again, and nothing carries over from the row's previous item.
            if (view == null) {
                view = inflater.inflate(R.layout.image_action_select_item, viewGroup, false);
            }

            final TaggedValue item = values.get(position);
            final String taggedTxt = item.name;

            final TextView taggedValue = (TextView)view.findViewById(R.id.image_action_select_item_text);
            final CheckBox taggedCheck = (CheckBox)view.findViewById(R.id.image_action_select_item_check);
            final RadioButton taggedRadio = (RadioButton)view.findViewById(R.id.image_action_select_item_radio);

            /**
             * UI設定
             */
            if(mode == 3) {
                taggedRadio.setChecked( item.state );
                // The listener is replaced on every bind, so it always refers to this row's item.
                taggedRadio.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 全てのチェックをOFFにする
                        for(int i = 0; i < values.size(); i ++) {
                            TaggedValue temp = values.get(i);
                            temp.state = false;
                            // An identity match finds the tapped item's index; e.g. with rows A, B
                            // and C and B selected, tapping C clears A and B, sets selectIndex to
                            // 2 and marks C.
                            if(temp == item) {
                                selectIndex = i;
                            }
                        }
                        item.state = true;
                        selectItem = item;

                        // Redraws the visible rows so the radios of the cleared items show as
                        // unchecked.
                        listView.invalidateViews();
                    }
                } );
            }else if(mode == 2) {
                taggedCheck.setChecked( item.state );
                taggedCheck.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CheckBox checkBox = (CheckBox)view;
                        // selectItem becomes the last toggled row whether it was checked or
                        // unchecked; selectIndex is left as it was.
                        item.state = checkBox.isChecked();
                        selectItem = item;

                        listView.invalidateViews();
                    }
                } );
            }
            // Mode 1, or any value other than 2 or 3, hides both controls and leaves a text-only
            // row.
            if(mode == 2) {
                taggedCheck.setVisibility(View.VISIBLE);
                taggedRadio.setVisibility(View.GONE);
            } else if(mode == 3) {
                taggedCheck.setVisibility(View.GONE);
                taggedRadio.setVisibility(View.VISIBLE);
            } else {
                taggedCheck.setVisibility(View.GONE);
                taggedRadio.setVisibility(View.GONE);
            }

            // カスタム項目設定
            taggedValue.setText( taggedTxt );
            return view;
        }
    };
}
