/*
 * Builds the image settings list for the SettingListView base class and answers its callbacks.
 * getItems builds the entries, and two of them appear only when a connected camera reports more
 * than one volume. onBindDetail fills each entry's detail text from shared preferences,
 * AppSettings or the camera's active volume. Taps on groups 22, 23 and 24 go to the registered
 * ActionHandler as an ImageAction, and the GPS-removal checkbox is written back to preferences.
 * setType rebuilds the adapter only when the base class's listener is set; onAttachedToWindow
 * passes this view to setup.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.AppSettings;
import app.dialog2.ListEntry;
import app.dialog2.SettingListView;
import app.lookup.ErrorCodes;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

public class CCImageSettingView
        extends SettingListView
        implements SettingListView.SettingListener {
    /**
     * Entries last fetched from the listener in setType and given to the adapter; null until
     * setType runs with a listener present.
     */
    public List<ListEntry> items2;
    /**
     * Receiver for taps on the action rows; while null, taps on those rows do nothing. Set through
     * setImageActionHandler.
     */
    public ActionHandler actionHandler = null;

    public enum SettingType {
        NONE,
        IMAGE_VIEW,
        FILTER_TRANS
    }

    /**
     * One value per action row, as mapped in onItemClick: card select for group 22, send audio
     * memo for 23, clear sent flag for 24.
     */
    public enum ImageAction {
        IMAGE_ACTION_CARD_SELECT,
        IMAGE_ACTION_SEND_AUDIO_MEMO,
        IMAGE_ACTION_CLEAR_SENT_FLAG
    }

    public interface ActionHandler {
        void onAction(ImageAction action);
    }

    public CCImageSettingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Builds a new list on each call. Entries made with first argument 1 use group 0 and a
     * section-title string; rows made with 2 carry the groups 22 to 24 that onItemClick checks.
     */
    private List<ListEntry> getSettingItems() {
        // リスト項目を生成
        List<ListEntry> items = new ArrayList<>();
        // 画像の再生項目
        EOSCamera camera = EOSCore.INSTANCE.camera;
        // The null check comes first so a missing camera stops the test before connected or
        // volumes is read; with one volume the list starts at the receive-settings title.
        if ((null != camera) &&
                camera.connected &&
                (camera.volumes.size() > 1)) {
            items.add(new ListEntry(1, 0,
                    getResources().getString(R.string.str_image_setting_display)));
            items.add(new ListEntry(2, 22,
                    getResources().getString(R.string.str_image_select_media)));
        }
        // 画像の受信項目
        items.add(new ListEntry(1, 0,
                getResources().getString(R.string.str_image_setting_save)));
        // Audio Memo情報
        items.add(new ListEntry(2, 23,
                getResources().getString(R.string.str_image_setting_audio_memo_info)));
        // 送信済みクリア
        items.add(new ListEntry(2, 24,
                getResources().getString(R.string.str_image_setting_clear_sent_flag)));

        return items;
    }

    /**
     * Maps a one-based storage type code to a display name. A code of 0 throws
     * NullPointerException. After subtracting 1, indexes 0 to 3 and 7 to 11 have names, and index
     * 8 uses the localized internal-memory string. Any other value returns "Unknown": type 5 gives
     * index 4, for example.
     */
    public static String getStorageTypeName(int type) {
        // typeは1始まりの値
        if (type == 0) {
            throw new NullPointerException();
        }
        switch (type - 1) {
            case 0:
                return "SD";
            case 1:
                return "SD 1";
            case 2:
                return "SD 2";
            case 3:
                return "CF";
            case 7:
                return "CFast";
            case 8:
                return CCApp.getInstance().getString(R.string.str_common_internal_mem);
            case 9:
                return "CFexpress";
            case 10:
                return "CFexpress 1";
            case 11:
                return "CFexpress 2";
            default:
                return "Unknown";
        }
    }

    /**
     * Pulls a new item list from the base class's listener, wraps it in a new SettingAdapter, then
     * refreshes; without a listener only refresh runs and the previous adapter stays.
     */
    public void setType(SettingType mode)
    {
        if (null != this.listener) {
            items2 = this.listener.getItems();
            setAdapter(new SettingAdapter(getContext(), items2));
        }
        refresh();
    }

    //Additional process in SettingListView
    @Override
    public final void onItemClick(ListEntry entry) {
        // Only groups 22, 23 and 24 trigger an action; title entries and any other group have no
        // effect.
        int id = entry.groupId;
        if (id == 22) {
            final ImageAction action = ImageAction.IMAGE_ACTION_CARD_SELECT;
            // Read into a local so the null check and the call see the same handler.
            ActionHandler handler = actionHandler;
            if (handler != null) {
                handler.onAction(action);
            }
        } else if (id == 23) {
            final ImageAction action = ImageAction.IMAGE_ACTION_SEND_AUDIO_MEMO;
            ActionHandler handler = actionHandler;
            if (handler != null) {
                handler.onAction(action);
            }
        } else if (id == 24) {
            final ImageAction action = ImageAction.IMAGE_ACTION_CLEAR_SENT_FLAG;
            ActionHandler handler = actionHandler;
            if (handler != null) {
                handler.onAction(action);
            }
        }
    }

    //Additional process in SettingListView
    @Override
    public final int getSwitchState(ListEntry entry) {
        // Returns 1 for every entry, whatever the entry is.
        return 1;
    }

    /**
     * 項目ごとの詳細表示を設定する
     *
     * @param entry 対象の項目
     */
    @Override
    public final void onBindDetail(ListEntry entry) {
        // This switch runs on the value mapped through ErrorCodes.ordinal, not on the raw groupId
        // that onItemClick uses.
        int id = ErrorCodes.ordinal(entry.groupId);
        // 詳細情報を設定
        switch (id) {
            case 18:{
                // リサイズの場合

                // 設定されている値を取得
                SharedPreferences pref = AppSettings.INSTANCE.prefs;
                // Fallback used when preferences are absent or when no element of
                // ErrorCodes.ordinals(3) maps to the stored value.
                int tmpType = 3;
                if (null != pref) {
                    // The stored resize setting reads as 2 when it was never saved; the loop keeps
                    // the first candidate whose mapped value equals it.
                    int tmpValue = pref.getInt("IMAGE_SET_RESIZE_TYPE", 2);
                    int tmpArray[] = ErrorCodes.ordinals(3);
                    for (int i : tmpArray)
                    {
                        if (ErrorCodes.ordinal(i) == tmpValue)
                        {
                            tmpType = i;
                            break;
                        }
                    }
                }
                // 値から文字列を取得
                switch (ErrorCodes.ordinal(tmpType)) {
                    case 0:
                        entry.detail = getResources().getString(R.string.str_image_setting_resize_on);
                        break;
                    case 1:
                        entry.detail = getResources().getString(R.string.str_image_setting_resize_off);
                        break;
                    case 2:
                        entry.detail = getResources().getString(R.string.str_image_setting_resize_select);
                        break;
                    default:
                        entry.detail = "";
                        break;
                }
                break;
            }
            case 20:{
                SharedPreferences pref = AppSettings.INSTANCE.prefs;
                // Without a preference store this stays false, so the detail shows the off text.
                boolean tmpValue = false;
                if(null != pref)
                {
                    tmpValue = pref.getBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", false);
                }
                if (tmpValue) {
                    entry.detail = getResources().getString(R.string.str_image_setting_delete_gps_info_on);
                } else {
                    entry.detail = getResources().getString(R.string.str_image_setting_delete_gps_info_off);
                }
                break;
            }
            case 21:{
                // 画像表示
                EOSCamera camera = EOSCore.INSTANCE.camera;
                // The detail is set only while connected; otherwise the entry keeps the detail it
                // already had.
                if (camera != null && camera.connected) {
                    entry.detail = getStorageTypeName(camera.findActiveVolume().volumeType);
                }
                break;
            }
            case 22:{
                // Audio Memo情報
                int value = AppSettings.INSTANCE.getSendAudioInfoType();
                int tmpType = ErrorCodes.ordinal(value);
                switch (tmpType) {
                    case 0:
                        entry.detail = getResources().getString(R.string.str_image_setting_audio_memo_info_priority_camera);
                        break;
                    case 1:
                        entry.detail = getResources().getString(R.string.str_image_setting_audio_memo_info_priority_device);
                        break;
                    default:
                        entry.detail = "";
                        break;
                }
                break;
            }
            case 23:
                entry.detail = "";
                break;
            default:
                entry.detail = "";
                break;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs after the base class's attach handling and passes this view, which implements
        // SettingListener, to setup.
        setup(this);
    }

    //Additional process in SettingListView
    @Override
    public final void onBindHeader() {

    }

    //Additional process in SettingListView
    @Override
    public final void setItemChecked(ListEntry entry, boolean isChecked) {
        // チェックの状態を保存
        // 識別情報を分解
        int id = ErrorCodes.ordinal(entry.groupId);
        // Only mapped value 20, the GPS-removal toggle, is saved; checkbox changes on any other
        // entry are dropped.
        switch (id) {
            case 20:
            {
                AppSettings settings = AppSettings.INSTANCE;

                // 値を保存
                SharedPreferences.Editor editor = settings.editor;
                // Puts and commits through the shared editor; with no editor nothing is saved, and
                // onBindDetail keeps showing the stored value.
                if (null != editor) {
                    editor.putBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", isChecked);
                    settings.editor.commit();
                }
                break;
            }
        }
    }

    public void setImageActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    @Override
    public final List<ListEntry> getItems() {
        // Returns a newly built list each time, so setType picks up a change in the camera's
        // volume count.
        return getSettingItems();
    }
}
