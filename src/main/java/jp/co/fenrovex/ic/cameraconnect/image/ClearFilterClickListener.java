/*
 * Click handler that clears every image filter. It resets the filter mode and date range in
 * ImageManager, reloads the groups, stores the cleared values in four preference keys, then
 * refreshes the activity UI and its showing view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.SharedPreferences;
import android.view.View;

import app.dialog2.AppSettings;

public final class ClearFilterClickListener implements View.OnClickListener
{
    public final CCImageActivity activity;

    public ClearFilterClickListener(CCImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageManager manager = ImageManager.instance;
        // The in-memory state is reset and the groups reloaded before the preferences are written,
        // so the reload uses the cleared filter.
        manager.filterMode = ImageManager.FilterMode.FILTER_MODE_NONE;
        manager.filterFromDate = null;
        manager.filterToDate = null;
        manager.reloadGroups(true);

        // The shared editor is read again and null-checked before each write. A null editor skips
        // that key but leaves the in-memory reset in place.
        AppSettings settings = AppSettings.INSTANCE;
        SharedPreferences.Editor editor = settings.editor;
        if (editor != null) {
            editor.putBoolean("SELECT_VIEW_IMAGE_FILTER_NOT_TRANSFER", false);
            settings.editor.commit();
        }
        editor = settings.editor;
        if (editor != null) {
            editor.putString("SELECT_VIEW_IMAGE_FILTER_TRANSFER_TYPE", "FILTER_MODE_ALL");
            settings.editor.commit();
        }
        editor = settings.editor;
        if (editor != null) {
            // In SharedPreferences, putString with a null value removes the key rather than
            // storing an empty date.
            editor.putString("SELECT_VIEW_IMAGE_FILTER_START_DATE", null);
            settings.editor.commit();
        }
        editor = settings.editor;
        if (editor != null) {
            editor.putString("SELECT_VIEW_IMAGE_FILTER_END_DATE", null);
            settings.editor.commit();
        }

        activity.refreshUi();
        activity.refreshShowingView(false);
    }
}
