package jp.co.fenrovex.ic.cameraconnect.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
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
    public interface CloseCallback {}

    // 変数.
    public Activity activity;
    public final FtpPresetStore serverStore = new FtpPresetStore();

    public ServerListAdapter adapter;
    /**
     * The adapter keeps its own copy of this list in items. The two are brought in line only
     * through updateList.
     */
    public ArrayList<FtpPresetStore.PresetEntry> servers = new ArrayList<>();
    public CloseCallback closeCallback = null;
    public TextView emptyText;

    // 空状態を監視するObserver.
    public final class EmptyStateObserver extends RecyclerView.AdapterDataObserver
    {
        // コンストラクタ.
        public EmptyStateObserver()
        {
            // Runs once at registration so the empty text is correct before any change event
            // arrives.
            updateEmptyState();
        }

        @Override
        public final void a()
        {
            updateEmptyState();
        }

        @Override
        public final void c(int positionStart, int itemCount)
        {
            updateEmptyState();
        }

        @Override
        public final void e(int positionStart, int itemCount)
        {
            updateEmptyState();
        }

        // 空状態を更新.
        public final void updateEmptyState()
        {
            // Does nothing while either field is still unset.
            if (adapter != null && emptyText != null)
            {
                if (adapter.a() == 0) {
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
        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById calls below rely on.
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
        // Looked up only after servers is loaded. A result of -1 leaves no row checked.
        int currentIndex = getCurrentIndex();

        // RecyclerViewの処理.
        adapter = new ServerListView.ServerListAdapter(servers, currentIndex);
        RecyclerView recyclerView = findViewById(R.id.server_list_view_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).g = false;
        }

        // リストの空状態を監視.
        adapter.a.registerObserver(new ServerListView.EmptyStateObserver());
    }

    // 保存されているプリセット名と一致する位置を戻す. 無い場合は-1.
    public int getCurrentIndex()
    {
        final ArrayList<FtpPresetStore.PresetEntry> innerServers = new ArrayList<>(servers);
        String serverPresetName = AppSettings.INSTANCE.getFtpPresetName();
        if (!serverPresetName.isEmpty())
        {
            for (int i = 0; i < innerServers.size(); i++)
            {
                // compareTo returning 0 means exact, case-sensitive equality. With duplicate
                // names, the first match wins.
                int compare = innerServers.get(i).preset.name.compareTo(serverPresetName);
                if (compare == 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    // 閉じる通知用のコールバックを設定.
    public void setCloseCallback(CloseCallback callback) { closeCallback = callback; }

    // カレント値を変更する.
    public void setCurrentIndex(int index)
    {
        final ArrayList<FtpPresetStore.PresetEntry> innerServers = new ArrayList<>(servers);
        // An index out of range, including -1, is ignored: nothing is saved and the selection
        // stays as it is.
        if (index < 0 || innerServers.size() <= index)
        {
            return;
        }

        // ファイルの保存.
        serverStore.saveCurrentPreset(innerServers.get(index).preset);

        if (adapter != null) {
            // Both the newly selected row and the previously selected row are refreshed, so the
            // check mark moves.
            int oldIndex = adapter.selectedIndex;
            adapter.selectedIndex = index;
            adapter.a.d(index, 1, null);
            // The old row is refreshed only while its position is still below the list size, for
            // example after a delete has shrunk the list.
            if (oldIndex < adapter.listView.servers.size()) {
                adapter.a.d(oldIndex, 1, null);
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
            // A copy is taken, so later changes to servers do not reach the rows until updateList
            // is called.
            items = new ArrayList<>(listItems);
            this.selectedIndex = selectIndex;
        }

        // 行数の数に応じたセルの数をRecyclerViewが取得するために必要.
        @Override
        public final int a() {
            return items.size();
        }

        // データの動的封入.
        @Override
        public final void e(RecyclerView.ViewHolder holder, int position) {
            ServerViewHolder serviceCellHolder = (ServerViewHolder) holder;
            FtpPresetStore.PresetEntry item = (FtpPresetStore.PresetEntry)items.get(position);

            // 各Viewに必要なデータの封入.
            serviceCellHolder.presetName.setText(item.preset.name);
            serviceCellHolder.serverAddress.setText(item.describe());
            serviceCellHolder.folderPath.setText(item.folderLabel());
            // Only the row at selectedIndex shows the check mark. With -1, no row shows it.
            serviceCellHolder.checkIcon.setSelected(selectedIndex == position);

            // セルのクリック時の処理を定義.
            serviceCellHolder.cell.setOnClickListener(new ItemClickListener(this, serviceCellHolder));

            // オプションのクリック処理.
            serviceCellHolder.optionsButton.setOnClickListener(new ServerListItemMenuListener(this, item, serviceCellHolder));
        }

        // xmlからViewを生成する.
        @Override
        public final RecyclerView.ViewHolder f(RecyclerView parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transfer_server_list_cell, parent, false);
            return new ServerViewHolder(view);
        }

        // 一覧を新しいデータに更新し、差分をアダプターへ通知する.
        public final void updateList(ArrayList<FtpPresetStore.PresetEntry> newList)
        {
            // Computes the shortest edit between items and newList by searching from both ends of
            // each range. Row identity is judged by the name comparison in the callback.
            ServerListDiffCallback diffCallback = new ServerListDiffCallback(this, newList);

            // 差分の計算.
            int oldSize = items.size();
            int newSize = newList.size();
            ArrayList snakes = new ArrayList<>();
            ArrayList ranges = new ArrayList<>();
            ranges.add(new DiffUtil.Range(oldSize, newSize));
            // center is the array offset for diagonal 0, so negative diagonals index safely. For
            // example, 3 old and 5 new items give center 10 and arrays of 20.
            int center = Math.abs(oldSize - newSize) + (oldSize + newSize);
            int arraySize = center * 2;
            int[] forward = new int[arraySize];
            int[] backward = new int[arraySize];
            ArrayList rangePool = new ArrayList<>();
            while (!ranges.isEmpty())
            {
                // Ranges are handled last-in first-out. A range that yields no snake is kept in
                // rangePool and reused for later left ranges.
                DiffUtil.Range range = (DiffUtil.Range) ranges.remove(ranges.size() - 1);
                int oldStart = range.a;
                int oldEnd = range.b;
                int newStart = range.c;
                int newEnd = range.d;
                int oldLength = oldEnd - oldStart;
                int newLength = newEnd - newStart;
                DiffUtil.Snake snake;
                findSnake: {
                    // A range that is empty on either side has no common run. snake stays null and
                    // the range goes back to the pool.
                    if (oldLength >= 1 && newLength >= 1)
                    {
                        int delta = oldLength - newLength;
                        // This is the largest edit distance that needs to be tried from each end.
                        // For example, 3 old and 4 new items give 4.
                        int maxDistance = (oldLength + newLength + 1) / 2;
                        int fillStart = center - maxDistance - 1;
                        int fillEnd = center + maxDistance + 1;
                        Arrays.fill(forward, fillStart, fillEnd, 0);
                        // The backward search starts from the end of the range, so its diagonals
                        // are shifted by delta and start at oldLength.
                        Arrays.fill(backward, fillStart + delta, fillEnd + delta, oldLength);
                        int checkInForward;
                        // With an odd length difference, the two searches can only meet during a
                        // forward step; with an even one, only during a backward step.
                        if (delta % 2 != 0) {
                            checkInForward = 1;
                        } else {
                            checkInForward = 0;
                        }
                        for (int distance = 0; distance <= maxDistance; distance++)
                        {
                            int minDiagonal = -distance;
                            // 前方向の探索.
                            for (int diagonal = minDiagonal; diagonal <= distance; diagonal += 2)
                            {
                                int x;
                                boolean removal;
                                if (diagonal != minDiagonal) {
                                    if (diagonal != distance) {
                                        int index = center + diagonal;
                                        if (forward[index - 1] < forward[index + 1]) {
                                            x = forward[center + diagonal + 1];
                                            removal = false;
                                        } else {
                                            x = forward[center + diagonal - 1] + 1;
                                            removal = true;
                                        }
                                    } else {
                                        x = forward[center + diagonal - 1] + 1;
                                        removal = true;
                                    }
                                } else {
                                    x = forward[center + diagonal + 1];
                                    removal = false;
                                }
                                int y = x - diagonal;
                                // Extends along the diagonal while the next old and new items have
                                // equal names.
                                for (; x < oldLength && y < newLength && diffCallback.b(oldStart + x, newStart + y); x++, y++) {}
                                int position = center + diagonal;
                                forward[position] = x;
                                // The forward path has reached or passed the backward path on the
                                // same diagonal, so the middle snake is found.
                                if (checkInForward != 0 && diagonal >= delta - distance + 1 && diagonal <= delta + distance - 1 && x >= backward[position]) {
                                    snake = new DiffUtil.Snake();
                                    int snakeStart = backward[position];
                                    snake.a = snakeStart;
                                    snake.b = snakeStart - diagonal;
                                    snake.c = forward[position] - snakeStart;
                                    snake.d = removal;
                                    snake.e = false;
                                    break findSnake;
                                }
                            }
                            // 後方向の探索.
                            for (int diagonal = minDiagonal; diagonal <= distance; diagonal += 2)
                            {
                                int backDiagonal = diagonal + delta;
                                int x;
                                boolean removal;
                                if (backDiagonal != distance + delta) {
                                    if (backDiagonal != minDiagonal + delta) {
                                        int index = center + backDiagonal;
                                        if (backward[index - 1] < backward[index + 1]) {
                                            x = backward[center + backDiagonal - 1];
                                            removal = false;
                                        } else {
                                            x = backward[center + backDiagonal + 1] - 1;
                                            removal = true;
                                        }
                                    } else {
                                        x = backward[center + backDiagonal + 1] - 1;
                                        removal = true;
                                    }
                                } else {
                                    x = backward[center + backDiagonal - 1];
                                    removal = false;
                                }
                                int y = x - backDiagonal;
                                for (; x > 0 && y > 0 && diffCallback.b(oldStart + x - 1, newStart + y - 1); x--, y--) {}
                                int position = center + backDiagonal;
                                backward[position] = x;
                                // The backward path has reached or passed the forward path on the
                                // same diagonal, so the middle snake is found.
                                if (checkInForward == 0 && backDiagonal >= minDiagonal && backDiagonal <= distance && forward[position] >= x) {
                                    snake = new DiffUtil.Snake();
                                    int snakeStart = backward[position];
                                    snake.a = snakeStart;
                                    snake.b = snakeStart - backDiagonal;
                                    snake.c = forward[position] - snakeStart;
                                    snake.d = removal;
                                    snake.e = true;
                                    break findSnake;
                                }
                            }
                        }
                        // Reached only if no meeting point appears within maxDistance. That
                        // happens only when the callback answers inconsistently, for example if
                        // the lists change during the diff.
                        throw new IllegalStateException("DiffUtil hit an unexpected case while trying to calculate the optimal path. Please make sure your data is not changing during the diff calculation.");
                    }
                    snake = null;
                }
                if (snake != null) {
                    if (snake.c > 0) {
                        snakes.add(snake);
                    }
                    // Snake coordinates were relative to the range. They are shifted to absolute
                    // positions before splitting.
                    snake.a += range.a;
                    snake.b += range.c;
                    DiffUtil.Range leftRange;
                    if (rangePool.isEmpty()) {
                        leftRange = new DiffUtil.Range();
                    } else {
                        leftRange = (DiffUtil.Range) rangePool.remove(rangePool.size() - 1);
                    }
                    // The part before the snake and the part after it are both pushed back for
                    // further splitting. The existing range object is reused for the part after.
                    leftRange.a = range.a;
                    leftRange.c = range.c;
                    if (snake.e) {
                        leftRange.b = snake.a;
                        leftRange.d = snake.b;
                    } else if (snake.d) {
                        leftRange.b = snake.a - 1;
                        leftRange.d = snake.b;
                    } else {
                        leftRange.b = snake.a;
                        leftRange.d = snake.b - 1;
                    }
                    ranges.add(leftRange);
                    if (snake.e) {
                        if (snake.d) {
                            range.a = snake.a + snake.c + 1;
                            range.c = snake.b + snake.c;
                        } else {
                            range.a = snake.a + snake.c;
                            range.c = snake.b + snake.c + 1;
                        }
                    } else {
                        range.a = snake.a + snake.c;
                        range.c = snake.b + snake.c;
                    }
                    ranges.add(range);
                } else {
                    rangePool.add(range);
                }
            }
            Collections.sort(snakes, DiffUtil.a);
            // The callback reads adapter.items as the old list. So items may be replaced only
            // after this result is built, and must be replaced before the notifications so that
            // re-binds see the new data.
            DiffUtil.DiffResult result = new DiffUtil.DiffResult(diffCallback, snakes, forward, backward);

            // 項目データリストを新しいものに更新.
            this.items = new ArrayList<>(newList);

            // 差分をアダプターへ通知.
            AdapterListUpdateCallback adapterCallback = new AdapterListUpdateCallback(this);
            BatchingListUpdateCallback batchingCallback;
            if ((Object) adapterCallback instanceof BatchingListUpdateCallback) {
                batchingCallback = (BatchingListUpdateCallback) (Object) adapterCallback;
            } else {
                batchingCallback = new BatchingListUpdateCallback(adapterCallback);
            }
            ArrayList postponedUpdates = new ArrayList<>();
            int posOld = result.e;
            int posNew = result.f;
            // Snakes are walked from last to first, so notifications for a later gap never shift
            // the positions of an earlier one.
            for (int snakeIndex = snakes.size() - 1; snakeIndex >= 0; snakeIndex--) {
                DiffUtil.Snake snake = result.a.get(snakeIndex);
                int snakeSize = snake.c;
                int endX = snake.a + snakeSize;
                int endY = snake.b + snakeSize;
                // 削除の通知.
                if (endX < posOld) {
                    int count = posOld - endX;
                    if (!result.g) {
                        batchingCallback.a(endX, count);
                    } else {
                        count--;
                        for (; count >= 0; count--) {
                            int[] oldStatuses = result.b;
                            int pos = endX + count;
                            int status = oldStatuses[pos];
                            int flag = status & 0x1f;
                            if (flag != 0) {
                                if (flag != 4 && flag != 8) {
                                    if (flag != 16) {
                                        throw new IllegalStateException("unknown flag for pos " + pos + " "
                                                + Long.toBinaryString(flag));
                                    }
                                    postponedUpdates.add(new DiffUtil.PostponedUpdate(pos, pos, true));
                                } else {
                                    DiffUtil.PostponedUpdate update = DiffUtil.DiffResult.b(status >> 5, postponedUpdates, false);
                                    batchingCallback.b(pos, update.b - 1);
                                    if (flag == 4) {
                                        int changedPos = update.b - 1;
                                        batchingCallback.d(changedPos, 1, null);
                                    }
                                }
                            } else {
                                batchingCallback.a(pos, 1);
                                // Each single-row removal shifts the recorded positions of all
                                // postponed entries down by one.
                                Iterator iterator = postponedUpdates.iterator();
                                while (iterator.hasNext()) {
                                    ((DiffUtil.PostponedUpdate) iterator.next()).b--;
                                }
                            }
                        }
                    }
                }
                // 挿入の通知.
                if (endY < posNew) {
                    int count = posNew - endY;
                    if (!result.g) {
                        batchingCallback.c(endX, count);
                    } else {
                        while (--count >= 0) {
                            int[] newStatuses = result.c;
                            int pos = endY + count;
                            int status = newStatuses[pos];
                            int flag = status & 0x1f;
                            if (flag != 0) {
                                if (flag != 4 && flag != 8) {
                                    if (flag != 16) {
                                        throw new IllegalStateException("unknown flag for pos " + pos + " "
                                                + Long.toBinaryString(flag));
                                    }
                                    postponedUpdates.add(new DiffUtil.PostponedUpdate(pos, endX, false));
                                    continue;
                                }
                                batchingCallback.b(DiffUtil.DiffResult.b(status >> 5, postponedUpdates, true).b, endX);
                                if (flag == 4) {
                                    batchingCallback.d(endX, 1, null);
                                }
                                continue;
                            }
                            batchingCallback.c(endX, 1);
                            // Each single-row insertion shifts the recorded positions of all
                            // postponed entries up by one.
                            Iterator iterator = postponedUpdates.iterator();
                            while (iterator.hasNext()) {
                                ((DiffUtil.PostponedUpdate) iterator.next()).b++;
                            }
                        }
                    }
                }
                // 内容変更の通知.
                while (--snakeSize >= 0) {
                    // Rows inside a matching run keep their positions. Only those whose status
                    // marks them are re-notified one by one.
                    int[] oldStatuses = result.b;
                    int pos = snake.a + snakeSize;
                    if ((oldStatuses[pos] & 0x1f) == 2) {
                        batchingCallback.d(pos, 1, null);
                    }
                }
                // The gap handled in the next iteration ends where this snake starts.
                posOld = snake.a;
                posNew = snake.b;
            }
            batchingCallback.e();
        }
    }

    // セルのViewHolder.
    public static final class ServerViewHolder extends RecyclerView.ViewHolder
    {
        public final View cell;
        public final ImageView checkIcon;
        public final TextView presetName;
        public final TextView serverAddress;
        public final TextView folderPath;
        public final ImageView optionsButton;

        /**
         * The cell's views are looked up once here, so binding does no view searches.
         */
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
