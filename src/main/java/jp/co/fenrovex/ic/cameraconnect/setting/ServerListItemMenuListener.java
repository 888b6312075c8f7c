/*
 * Handles the options button on one server-list row by showing a three-entry list dialog and
 * acting on the choice. Entry 0 asks for confirmation. It then deletes the preset's files, removes
 * the entry from the view's list, diffs the adapter and moves the current selection. Entries 1 and
 * 2 open the setting screen for the row's preset, but only when the host activity is a
 * CCAppSettingActivity. The listener keeps the adapter, entry and holder it was bound with, so
 * deletion uses the holder's position at confirmation time.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.dialog2.CommonDialog;
import app.dialog2.DialogDismissListener;
import app.dialog2.ShowListenerAdapter;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.iptc.CameraCodeNames;

import jp.co.fenrovex.ic.mft.R;

final public class ServerListItemMenuListener implements View.OnClickListener
{
    // 変数.
    public final ServerListView.ServerListAdapter adapter;
    /**
     * Entry captured when the row was bound; its name fills the delete prompt and its path is what
     * gets deleted.
     */
    public final FtpPresetStore.PresetEntry item;
    /**
     * Kept so the row's current adapter position can be read when deletion is confirmed, since
     * earlier removals shift positions.
     */
    public final ServerListView.ServerViewHolder holder;

    public ServerListItemMenuListener(ServerListView.ServerListAdapter adapter, FtpPresetStore.PresetEntry item, ServerListView.ServerViewHolder holder)
    {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    // ServerListViewのitemOptionsクリックリスナー.
    @Override
    public final void onClick(View v)
    {
        // Built without a result callback; the choice reaches listCallback through the show and
        // dismiss listeners attached below.
        CommonDialog commonDialog = new CommonDialog(null);

        ArrayList<String> list = new ArrayList<>();
        list.add(adapter.listView.getResources().getString(R.string.str_common_delete));
        list.add(adapter.listView.getResources().getString(R.string.str_transfer_server_list_copy_create));
        list.add(adapter.listView.getResources().getString(R.string.str_transfer_server_list_view_edit));
        // The order of these entries fixes the which values tested in onSelected: 0 delete, 1
        // copy-create, 2 edit.
        commonDialog.showList(adapter.listView.activity, list.toArray(new String[list.size()]), null, false);

        CommonDialog.ActionCallback listCallback = new CommonDialog.ActionCallback() {
            @Override
            public final void onSelected(CommonDialog.ButtonResult result, int which)
            {
                if (which == 0)
                {
                    // 削除ダイアログ表示.
                    String msg1 = adapter.listView.getResources().getString(R.string.str_transfer_server_list_msg_check_delete);
                    String msg2 = item.preset.presetName;
                    // Names longer than 15 code points are cut to their first 15 plus "...".
                    // Counting code points keeps a surrogate pair such as an emoji from being
                    // split. A 20-code-point name becomes 15 code points followed by "...".
                    if (msg2.codePointCount(0, msg2.length()) > 15)
                    {
                        StringBuilder sb = new StringBuilder();
                        // 先頭15文字(コードポイント単位)を切り出す.
                        char[] chars = msg2.toCharArray();
                        int offset = msg2.offsetByCodePoints(0, 0);
                        int endOffset = msg2.offsetByCodePoints(0, 15);
                        StringBuilder head = new StringBuilder();
                        int codePoint;
                        // Steps from the start up to the offset of the 15th code point, advancing
                        // one or two chars per code point.
                        for (; offset < endOffset; offset += Character.charCount(codePoint))
                        {
                            codePoint = Character.codePointAt(chars, offset);
                            head.append(String.valueOf(Character.toChars(codePoint)));
                        }
                        msg2 = sb.append(head.toString()).append("...").toString();
                    }
                    msg2 = CameraCodeNames.concat3("[ ", msg2, " ]");

                    CommonDialog dialog = new CommonDialog(new CommonDialog.ResultCallback() {
                        @Override
                        public final boolean onResult(CommonDialog.ButtonResult sureRet)
                        {
                            if (sureRet == CommonDialog.ButtonResult.OK)
                            {
                                // プリセットの削除.
                                // -1 when the holder is no longer in a RecyclerView.
                                int newIndex = holder.getAbsoluteAdapterPosition();
                                // Read before the removal because getCurrentIndex looks the stored
                                // name up in servers, and a deleted current preset would no longer
                                // be found.
                                int oldIndex = adapter.listView.getCurrentIndex();
                                // Order matters: the files go first, then the entry leaves
                                // servers, then the adapter is diffed against the shortened list.
                                adapter.listView.serverStore.deleteRecursively(new File(item.path));
                                adapter.listView.servers.remove(newIndex);
                                if (adapter.listView.adapter != null) {
                                    adapter.listView.adapter.updateList(adapter.listView.servers);
                                }

                                // カレントの位置の調整.
                                if (oldIndex == newIndex)
                                {
                                    // カレントの削除.
                                    adapter.listView.serverStore.saveCurrentPreset(new FtpSettings());
                                    // The deleted preset was current, so an empty FtpSettings is
                                    // saved as current. The first remaining row is then selected
                                    // if any exist; with no rows left, no preset is selected.
                                    if (!adapter.listView.servers.isEmpty())
                                    {
                                        adapter.listView.setCurrentIndex(0);
                                    }
                                } else {
                                    // Another row was current, so its index is found again by name
                                    // in the shortened list and reapplied. Current 3 becomes 2
                                    // after row 1 is deleted.
                                    adapter.listView.setCurrentIndex(adapter.listView.getCurrentIndex());
                                }
                            }
                            return false;
                        }

                        @Override
                        public final void onDismiss() {}
                    });
                    dialog.showMessage(adapter.listView.activity, null, msg1, msg2, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                    dialog.show();
                }
                else if (which == 1)
                {
                    // Copy and edit differ only in the flag passed to addSettingView; with any
                    // other activity type the choice does nothing.
                    if (adapter.listView.activity instanceof CCAppSettingActivity)
                    {
                        ((CCAppSettingActivity)adapter.listView.activity).addSettingView(item, true, adapter.listView.servers);
                    }
                }
                else if (which == 2)
                {
                    if (adapter.listView.activity instanceof CCAppSettingActivity)
                    {
                        ((CCAppSettingActivity)adapter.listView.activity).addSettingView(item, false, adapter.listView.servers);
                    }
                }
            }

            @Override
            public final void onShown() {}
        };

        // 一覧ダイアログの表示.
        Dialog listDialog = commonDialog.dialog;
        // Without a created list dialog, no listener is attached and nothing is shown.
        if (listDialog != null)
        {
            listDialog.setOnShowListener(new ShowListenerAdapter(listCallback));
            commonDialog.dialog.setOnDismissListener(new DialogDismissListener(commonDialog, listCallback));
            commonDialog.dialog.show();
        }
    }
}
