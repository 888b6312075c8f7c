/*
 * Builds a screen that lists the FTP presets held by FtpPresetStore and checks the row whose name
 * matches the preset name stored in AppSettings. A message text is shown when the list is empty.
 * The view keeps servers as its own list, and the adapter keeps a separate copy in items.
 * updateList reloads from the store and lets DiffUtil, through ServerListDiffCallback, turn the
 * change into row notifications. The current preset is tracked by index: getCurrentIndex finds it
 * by name, and setCurrentIndex saves the chosen preset and redraws the previously and newly
 * checked rows.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.BatchingListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.dialog2.AppSettings;
import app.ftp.FtpPresetStore;
import app.setting.SettingsActionClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import jp.co.fenrovex.ic.mft.R;

// 転送サーバーの一覧を表示するビュー.
@SuppressLint("ViewConstructor")
public final class ServerListView extends ConstraintLayout
{
    // インターフェースの定義.
    public interface CloseCallback {
        void serverCloseClicked();
    }

    // 変数.
    public Activity activity;
    /**
     * Source of the preset list and where the current preset is saved; the row menu also uses it
     * to delete preset files.
     */
    public final FtpPresetStore serverStore = new FtpPresetStore();

    public ServerListAdapter adapter;
    /**
     * Replaced whole on each reload; the row menu also removes entries from it directly.
     */
    public ArrayList<FtpPresetStore.PresetEntry> servers = new ArrayList<>();
    public CloseCallback closeCallback = null;
    /**
     * Made visible only while the adapter has no rows.
     */
    public TextView emptyText;

    // 空状態を監視するObserver.
    public final class EmptyStateObserver extends RecyclerView.AdapterDataObserver
    {
        // コンストラクタ.
        public EmptyStateObserver()
        {
            // Runs once at registration, so the text matches the initial list before any change
            // arrives.
            updateEmptyState();
        }

        /**
         * Only full changes, insertions and removals are observed, since these are the events here
         * that can change the row count.
         */
        @Override
        public final void onChanged()
        {
            updateEmptyState();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount)
        {
            updateEmptyState();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount)
        {
            updateEmptyState();
        }

        // 空状態を更新.
        public final void updateEmptyState()
        {
            // Does nothing if called before the adapter or the text view is set.
            if (adapter != null && emptyText != null)
            {
                if (adapter.getItemCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }

    // コンストラクタ.
    public ServerListView(Activity activity)
    {
        super(activity);
        // xmlをviewのルートとして展開する.
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with this view as root places the layout's views under it, so the findViewById
        // calls below find them.
        layoutInflater.inflate(R.layout.transfer_server_list_view, this);
        this.activity = activity;

        // [戻る]ボタン押下時の処理.
        ImageView backImage = findViewById(R.id.server_list_view_back_image);
        CloseClickListener closeListener = new CloseClickListener(this);
        backImage.setOnClickListener(closeListener);

        // [+]ボタン押下時の処理.
        ImageView AddImage = findViewById(R.id.server_list_view_add_image);
        SettingsActionClickListener actionListener = new SettingsActionClickListener(this);
        AddImage.setOnClickListener(actionListener);

        // リスト内に要素がない場合のテキストをセットするためのViewのreference取得.
        emptyText = findViewById(R.id.server_list_view_empty_txt);

        // リスト更新.
        servers = serverStore.listPresets();
        // Is -1 when the saved name is empty or absent, and then no row starts checked.
        int currentIndex = getCurrentIndex();

        // RecyclerViewの処理.
        adapter = new ServerListView.ServerListAdapter(servers, currentIndex);
        RecyclerView recyclerView = findViewById(R.id.server_list_view_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning change animations off lets the check mark move without the cross-fade played for
        // notifyItemRangeChanged.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // リストの空状態を監視.
        adapter.registerAdapterDataObserver(new ServerListView.EmptyStateObserver());
    }

    // 保存されているプリセット名と一致する位置を戻す. 無い場合は-1.
    public int getCurrentIndex()
    {
        final ArrayList<FtpPresetStore.PresetEntry> innerServers = new ArrayList<>(servers);
        String serverPresetName = AppSettings.INSTANCE.getFtpPresetName();
        // An empty stored name never matches, not even an entry whose own name is empty.
        if (!serverPresetName.isEmpty())
        {
            for (int i = 0; i < innerServers.size(); i++)
            {
                // compareTo returning 0 means the strings are equal, and the first match wins;
                // names [A, B, C] with stored B give 1.
                int compare = innerServers.get(i).preset.presetName.compareTo(serverPresetName);
                if (compare == 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    // 保存されているプリセットを読み直して一覧を更新する.
    public void updateList()
    {
        servers = serverStore.listPresets();
        // Selection is recomputed before the diff so rows rebound by the update draw the check at
        // the new index.
        adapter.selectedIndex = getCurrentIndex();
        adapter.updateList(servers);
    }

    /**
     * Returns the view's own list, not a copy.
     */
    public ArrayList<FtpPresetStore.PresetEntry> getServerList() { return servers; }

    // 閉じる通知用のコールバックを設定.
    public void setCloseCallback(CloseCallback callback) { closeCallback = callback; }

    // カレント値を変更する.
    public void setCurrentIndex(int index)
    {
        final ArrayList<FtpPresetStore.PresetEntry> innerServers = new ArrayList<>(servers);
        // An index outside 0..size-1, including -1, changes nothing and saves nothing.
        if (index < 0 || innerServers.size() <= index)
        {
            return;
        }

        // ファイルの保存.
        serverStore.saveCurrentPreset(innerServers.get(index).preset);

        if (adapter != null) {
            int oldIndex = adapter.selectedIndex;
            adapter.selectedIndex = index;
            // Only the rows whose checked state changes are rebound: the new row first, then the
            // old one.
            adapter.notifyItemRangeChanged(index, 1, null);
            // The old row is refreshed only while its index is below the list size, so a row past
            // the end of a shortened list is skipped.
            if (oldIndex < adapter.listView.servers.size()) {
                adapter.notifyItemRangeChanged(oldIndex, 1, null);
            }
        }

    }

    // Adapterの処理.
    public final class ServerListAdapter extends RecyclerView.Adapter
    {
        // 親ビュー.
        public final ServerListView listView = ServerListView.this;

        // 変数.
        public int selectedIndex;

        // データ用.
        public ArrayList items;

        // コンストラクタ.
        public ServerListAdapter(ArrayList<FtpPresetStore.PresetEntry> listItems, int selectIndex)
        {
            // Copies the list so later changes to servers do not reach items before a diff runs.
            items = new ArrayList<>(listItems);
            this.selectedIndex = selectIndex;
        }

        // 行数の数に応じたセルの数をRecyclerViewが取得するために必要.
        @Override
        public final int getItemCount() {
            return items.size();
        }

        // データの動的封入.
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ServerViewHolder serviceCellHolder = (ServerViewHolder) holder;
            // The entry captured here goes to the menu listener, which keeps it until the row is
            // bound again.
            FtpPresetStore.PresetEntry item = (FtpPresetStore.PresetEntry)items.get(position);

            // 各Viewに必要なデータの封入.
            serviceCellHolder.presetName.setText(item.preset.presetName);
            serviceCellHolder.serverAddress.setText(item.describe());
            serviceCellHolder.folderPath.setText(item.folderLabel());
            // The check follows selectedIndex by position, so changing selectedIndex also needs
            // both affected rows rebound.
            serviceCellHolder.checkIcon.setSelected(selectedIndex == position);

            // セルのクリック時の処理を定義.
            serviceCellHolder.cell.setOnClickListener(new ItemClickListener(this, serviceCellHolder));

            // オプションのクリック処理.
            serviceCellHolder.optionsButton.setOnClickListener(new ServerListItemMenuListener(this, item, serviceCellHolder));
        }

        // xmlからViewを生成する.
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transfer_server_list_cell, parent, false);
            return new ServerViewHolder(view);
        }

        // 一覧を新しいデータに更新し、差分をアダプターへ通知する.
        public final void updateList(ArrayList<FtpPresetStore.PresetEntry> newList)
        {
            ServerListDiffCallback diffCallback = new ServerListDiffCallback(this, newList);
            // calculateDiff reads adapter.items as the old list, so items is replaced only
            // afterwards. The replacement must also come before dispatchUpdatesTo, whose
            // notifications trigger rebinds that read items.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);

            // 項目データリストを新しいものに更新.
            this.items = new ArrayList<>(newList);

            // 差分をアダプターへ通知.
            result.dispatchUpdatesTo(this);
        }
    }

    // セルのViewHolder.
    public static final class ServerViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Row views are looked up once per holder and reused on every bind.
         */
        public final View cell;
        public final ImageView checkIcon;
        public final TextView presetName;
        public final TextView serverAddress;
        public final TextView folderPath;
        public final ImageView optionsButton;

        public ServerViewHolder(View view)
        {
            super(view);
            cell = view.findViewById(R.id.transfer_server_list_cell);
            checkIcon = (ImageView) view.findViewById(R.id.transfer_server_list_check);
            presetName = (TextView) view.findViewById(R.id.transfer_server_list_preset_name);
            serverAddress = (TextView) view.findViewById(R.id.transfer_server_list_server_address);
            folderPath = (TextView) view.findViewById(R.id.transfer_server_list_folder_path);
            optionsButton = (ImageView) view.findViewById(R.id.transfer_server_list_next_options);
        }
    }

}
