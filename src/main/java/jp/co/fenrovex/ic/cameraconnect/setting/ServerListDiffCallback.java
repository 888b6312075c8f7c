/*
 * Supplies DiffUtil with the rules for comparing the adapter's current server presets against a
 * replacement list. Two rows count as the same entry when their preset names are equal. They count
 * as unchanged when the name, describe() and folderLabel() all match, so a renamed preset appears
 * as one removal plus one insertion.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import app.ftp.FtpPresetStore;

public final class ServerListDiffCallback extends DiffUtil.Callback
{
    // 変数.
    public final ServerListView.ServerListAdapter adapter;
    /**
     * Raw list read through casts to PresetEntry; the adapter swaps it in itself after the diff is
     * computed.
     */
    public final List newList;

    public ServerListDiffCallback(ServerListView.ServerListAdapter adapter, ArrayList<FtpPresetStore.PresetEntry> newList)
    {
        this.adapter = adapter;
        this.newList = newList;
    }

    @Override
    public final int getOldListSize() {
        return adapter.items.size();
    }

    @Override
    public final int getNewListSize() {
        return newList.size();
    }

    // 同じデータか確認.
    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests on the preset name alone, so entries with equal names are paired as one.
        return ((FtpPresetStore.PresetEntry) adapter.items.get(oldItemPosition)).preset.presetName.equals(((FtpPresetStore.PresetEntry) newList.get(newItemPosition)).preset.presetName);
    }

    // 行の内容が同じか確認.
    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        boolean isPresetSame = ((FtpPresetStore.PresetEntry) adapter.items.get(oldItemPosition)).preset.presetName.equals(((FtpPresetStore.PresetEntry) newList.get(newItemPosition)).preset.presetName);
        boolean isDescribeSame = ((FtpPresetStore.PresetEntry) adapter.items.get(oldItemPosition)).describe().equals(((FtpPresetStore.PresetEntry) newList.get(newItemPosition)).describe());
        boolean isFolderSame = ((FtpPresetStore.PresetEntry) adapter.items.get(oldItemPosition)).folderLabel().equals(((FtpPresetStore.PresetEntry) newList.get(newItemPosition)).folderLabel());
        // All three texts shown in a row must match; any difference makes DiffUtil report that row
        // as changed.
        return isPresetSame && isDescribeSame && isFolderSame;
    }
}
