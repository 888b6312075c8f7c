package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.mft.R;

/**
 * The image screen's grid of the camera's card, its grouping, sort, filter, selection and toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageGridTest extends ImageScreenBase {
    @Before
    public void open() throws Exception {
        // IMG_0001, 0002 and 0005 carry the ratings 2, 4 and 5 (in a segment at the file's start),
        // and IMG_0001 was shot in 2020.
        for (String rated : new String[] {"1=2", "2=4", "5=5"}) {
            java.nio.file.Path path = new File(camera.folder, "IMG_000" + rated.charAt(0) + ".JPG").toPath();
            byte[] jpeg = java.nio.file.Files.readAllBytes(path), xmp = ("<x xmp:Rating=\"" + rated.charAt(2) + "\"/>").getBytes();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write(jpeg, 0, 2);
            out.write(new byte[] {(byte) 0xff, (byte) 0xfe, 0, (byte) (xmp.length + 2)});
            out.write(xmp);
            out.write(jpeg, 2, jpeg.length - 2);
            java.nio.file.Files.write(path, out.toByteArray());
        }
        new File(camera.folder, "IMG_0001.JPG").setLastModified(1577836800000L + 12 * 3600000L);
        // The camera's second slot holds IMG_1001.
        File slot2 = new File(camera.tmp.getRoot(), "card2/DCIM/100TEST");
        slot2.mkdirs();
        java.nio.file.Files.move(camera.jpeg("IMG_1001.JPG", 80, 60, android.graphics.Color.CYAN).toPath(), new File(slot2, "IMG_1001.JPG").toPath());
        System.setProperty("mft.camera.card2", slot2.getParentFile().getParent());
        super.open();
    }

    @org.junit.After
    public void noSecondCard() {
        System.clearProperty("mft.camera.card2");
    }

    /** The grid as the user sees it: each section's label and its file names. */
    String grid() {
        StringBuilder s = new StringBuilder();
        synchronized (im.groups) {
            for (ImageManager.ImageGroup g : im.groups) {
                s.append(g.label).append(':');
                for (Object o : g.images) {
                    s.append(' ').append(((CameraItem) o).fileName);
                }
                s.append(';');
            }
        }
        return s.toString();
    }

    ImageGridView gridView() {
        return a.showingView.groupView;
    }

    ImageHeaderView header() {
        camera.idle();
        for (int i = 0; i < gridView().recyclerView.getChildCount(); i++) {
            if (gridView().recyclerView.getChildAt(i) instanceof ImageHeaderView) {
                return (ImageHeaderView) gridView().recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("no header");
    }

    static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String title() {
        return ((TextView) a.findViewById(R.id.image_toolbar_title)).getText().toString();
    }

    @Test
    public void gridGroupsByFolderCollapsesAndSorts() throws Exception {
        assertEquals(1, im.groups.size());
        // Only the JPEG files are listed, last name first (the stored order, high to low).
        assertEquals(grid(), ": IMG_0005.JPG IMG_0003.JPG IMG_0002.JPG IMG_0001.JPG;", grid().substring(grid().indexOf(':')));
        int rows = gridView().adapter.getItemCount();
        assertEquals(5, rows);
        assertTrue(cells().size() >= 3);

        // The header's open button folds the section to its header row, and opens it again.
        header().openImgView.performClick();
        camera.idle();
        assertEquals(1, gridView().adapter.getItemCount());
        header().openImgView.performClick();
        camera.idle();
        assertEquals(rows, gridView().adapter.getItemCount());

        // Sort dialog: by date, oldest first: 2020's one, then today's four.
        click(R.id.image_sort_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_sort_type_date_radio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_sort_low_to_high).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 2, im.groups.size());
        assertTrue(grid(), grid().startsWith(im.groups.get(0).label + ": IMG_0001.JPG;"));
        assertEquals(com.fenrovex.eos.EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY, AppSettings.INSTANCE.getImageSetSortType());

        // Cancel keeps the grouping.
        click(R.id.image_sort_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_sort_type_folder_radio).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(grid(), 2, im.groups.size());

        // By rating: each image under its stars.
        click(R.id.image_sort_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_sort_type_rating_radio).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Off: IMG_0003.JPG;\u2605\u2605: IMG_0001.JPG;\u2605\u2605\u2605\u2605: IMG_0002.JPG;\u2605\u2605\u2605\u2605\u2605: IMG_0005.JPG;", grid());
    }

    int shown() {
        int n = 0;
        synchronized (im.groups) {
            for (ImageManager.ImageGroup g : im.groups) {
                n += g.images.size();
            }
        }
        return n;
    }

    String filterBar() {
        return a.findViewById(R.id.image_filter_item_message_layout).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.filter_item_message_text)).getText().toString() : null;
    }

    @Test
    public void filterProtectedDateUnsentAndClear() throws Exception {
        // Protected: only the read-only file.
        click(R.id.image_filter_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_check_protect).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 1, shown());
        assertTrue(grid(), grid().contains("IMG_0003.JPG"));
        assertEquals(a.getString(R.string.str_filter_trans_protect_image), filterBar());
        // While a filter is set the filter button opens nothing; the bar's clear button ends it.
        click(R.id.image_filter_cancel_btn);
        assertEquals(grid(), 4, shown());
        assertEquals(null, filterBar());

        // Date range: today only (the dialog's default), which leaves out the 2020 image.
        click(R.id.image_filter_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_check_date).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 3, shown());
        assertTrue(grid(), !grid().contains("IMG_0001.JPG"));
        assertNotNull(filterBar());
        click(R.id.image_filter_cancel_btn);

        // Voice memo: none of the images has one. Only unsent: none was sent.
        click(R.id.image_filter_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_check_audio).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 0, shown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_no_image_text).getVisibility());
        click(R.id.image_filter_cancel_btn);
        click(R.id.image_filter_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_check_all).performClick();
        ((android.widget.CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_not_trans_switch)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 4, shown());
        assertEquals(a.getString(R.string.str_image_filter_unsent),
                ((TextView) a.findViewById(R.id.filter_not_trans_message_text)).getText().toString());
    }

    @Test
    public void anEndBeforeTheStartKeepsTheFilterOpenWithTheRule() throws Exception {
        click(R.id.image_filter_btn);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.image_filter_check_date).performClick();
        View v = filter.findViewById(R.id.image_filter_end_date_btn);
        v.performClick();
        while (!(v instanceof ImageFilterView)) {
            v = (View) v.getParent();
        }
        ((ImageFilterView) v).datePicker.updateDate(2000, 0, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        camera.idle();
        assertTrue(filter.isShowing());
        TextView message = filter.findViewById(R.id.image_filter_message_text);
        assertTrue(message.isShown());
        assertEquals(a.getString(R.string.str_image_filter_date_range_description), message.getText().toString());
    }

    @Test
    public void selectAllRangeAndTransferSheet() throws Exception {
        // The select button enters select mode; the header's select-all checks its section.
        click(R.id.image_toolbar_select_btn);
        assertEquals(2, im.selectMode);
        assertEquals(View.VISIBLE, header().selectAllView.getVisibility());
        header().selectAllView.performClick();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                // (the title is redrawn on the main thread after the selection)
                return im.images.size() == 4 && title().endsWith("4");
            }
        });
        header().selectAllView.performClick();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return im.images.isEmpty();
            }
        });

        // Range: a long press sets the anchor, a tap on another cell checks all between.
        List<ImageThumbnailCell> cells = cells();
        cells.get(0).performLongClick();
        cells().get(2).performClick();
        camera.idle();
        List<String> names = new ArrayList<>();
        for (CameraItem item : im.images) {
            names.add(item.fileName);
        }
        assertEquals(names.toString(), 3, names.size());
        assertTrue(title(), title().endsWith("3"));
        // A plain tap unchecks one.
        cells().get(1).performClick();
        assertEquals(2, im.images.size());

        // The transfer sheet: overwrite IPTC, edit to tray, cancel. Cancel closes it and keeps
        // the selection.
        click(R.id.image_transfer_btn);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(a.getString(R.string.str_image_transfer_overwrite_iptc), a.selectionManager.firstButton.getText().toString());
        assertEquals(a.getString(R.string.str_image_transfer_edit), a.selectionManager.secondButton.getText().toString());
        a.selectionManager.cancelButton.performClick();
        camera.idle();
        assertTrue(!sheet.isShowing());
        assertEquals(2, im.images.size());

        // Overwrite IPTC opens the IPTC overlay (mode 4) over the screen.
        click(R.id.image_transfer_btn);
        a.selectionManager.firstButton.performClick();
        camera.idle();
        assertNotNull(a.cacheView);
        assertTrue(a.cacheView.getParent() != null);

        // Back leaves select mode, which drops the selection.
        a.cacheView = null;
        ((android.view.ViewGroup) a.findViewById(R.id.image_top_view)).removeViewAt(1);
        click(R.id.image_toolbar_back_btn);
        assertEquals(1, im.selectMode);
        assertEquals(0, im.images.size());
    }

    @Test
    public void serverShortcutSettingsListAndCellType() throws Exception {
        // The server area opens the transfer settings.
        click(R.id.image_server_setting_area);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isTransferSettingScene", false));

        // IMG_0002 is in the sent history: only unsent images shown leaves it out.
        CameraItem sent = cells().stream().filter(c -> c.item.fileName.equals("IMG_0002.JPG")).findFirst().get().item;
        transfer.TransferManager.INSTANCE.entries.add(new transfer.TransferManager.QueueEntry(sent.fileName, sent.updatedDate, false));
        click(R.id.image_filter_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_check_all).performClick();
        ((android.widget.CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.image_filter_not_trans_switch)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 3, shown());
        // The settings button opens the image settings list; its back closes it.
        click(R.id.image_toolbar_setting_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_setting_layout).getVisibility());
        CCImageSettingView list = a.findViewById(R.id.image_setting_view);
        assertTrue(list.getChildCount() > 0);
        // Its voice memo row asks which memo is sent; the phone's choice is stored.
        row(list, 23);
        ((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.image_action_select_phone_radio)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppSettings.INSTANCE.prefs.getInt("IMAGE_SET_SEND_AUDIO_INFO_TYPE", 0));
        // Confirmed, the clear-sent-flags row lists IMG_0002 among the unsent again.
        row(list, 24);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid(), 4, shown());
        // The card row offers both slots; the second one's images replace the grid.
        row(list, 22);
        android.widget.ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.image_action_list);
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.image_action_select_item_radio).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        camera.await(() -> grid().contains("IMG_1001"));
        assertEquals(grid(), ": IMG_1001.JPG;", grid().substring(grid().indexOf(':')));
        click(R.id.image_setting_toolbar_home_back);
        assertEquals(View.GONE, a.findViewById(R.id.image_setting_layout).getVisibility());

        // Cell type: the overlay's small choice is stored and labels the button.
        click(R.id.image_cell_type_btn);
        assertNotNull(a.overlayView);
        a.overlayView.findViewById(R.id.image_cell_type_small).performClick();
        camera.idle();
        assertEquals("IMAGE_SET_MULTI_VIEW_TYPE", "small", AppSettings.INSTANCE.getImageSetMultiViewType().name().toLowerCase().replaceAll(".*_", ""));
        assertTrue(((TextView) a.findViewById(R.id.image_cell_type_btn)).getText().toString().toLowerCase().contains("small"));
    }

    /** Clicks the settings list's row of that group. */
    void row(CCImageSettingView list, int groupId) {
        int row = 0;
        while (list.items2.get(row).groupId != groupId) {
            row++;
        }
        list.performItemClick(null, row, row);
        camera.idle();
    }

    /** All the text a view shows. */
    static String text(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                s.append(text(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    @Test
    public void serverCheckReportsTheFailure() throws Exception {
        // No server is set in the current preset: the check ends with the error dialog.
        click(R.id.image_toolbar_test_image_view);
        final String failed = a.getString(R.string.str_top_fail_connect_server);
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && text(d.getWindow().getDecorView()).contains(failed);
            }
        });
        assertTrue(a.progressDialog == null || !a.progressDialog.isShowing());
    }

    @Test
    public void previewCheckAndBack() throws Exception {
        // In select mode, the zoom badge opens the preview of that image.
        click(R.id.image_toolbar_select_btn);
        ImageThumbnailCell cell = cells().get(0);
        CameraItem first = cell.item;
        cell.zoomImage.performClick();
        camera.idle();
        assertEquals(ImageManager.ViewMode.VIEW_MODE_PREVIEW, im.viewMode);
        assertEquals(first, im.previewImage);
        assertEquals(a.getString(R.string.str_image_preview), title());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_rating_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.image_filter_btn).getVisibility());

        assertNotNull(a.showingView.singleView);

        // The preview shows the rating bar: a touch on its fourth cell gives the image 3 stars on
        // the camera, which the app then reads back.
        final CCImageRatingView bar = a.ratingView;
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.image_operation_view).getVisibility());
        float x = bar.ratingBar.getWidth() * 3.5f / 6, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.iptc.CameraCodeNames.getFlagValue(im.previewImage.getRating()) == 3;
            }
        });
        assertTrue(bar.ratingBar.getChildAt(3).isSelected());

        // The viewer's check marks the shown image.
        click(R.id.image_detail_check_btn);
        assertTrue(im.containsImage(im.previewImage));
        assertTrue(a.findViewById(R.id.image_detail_check_btn).isSelected());

        assertEquals(1, im.images.size());
        click(R.id.image_detail_check_btn);
        assertTrue(!a.findViewById(R.id.image_detail_check_btn).isSelected());

        // Back returns to the grid, then leaves select mode.
        a.onBackPressed();
        camera.idle();
        assertEquals(ImageManager.ViewMode.VIEW_MODE_MULTI, im.viewMode);
        assertEquals(2, im.selectMode);
        a.onBackPressed();
        assertEquals(1, im.selectMode);
    }

    @Test
    public void selectionDownloadsToTheTrayAndBack() throws Exception {
        click(R.id.image_toolbar_select_btn);
        header().selectAllView.performClick();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return im.images.size() == 4;
            }
        });
        // The phone has its storage, where the downloads are saved.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // "Edit to tray": the tray view opens and the selection is requested from the camera.
        click(R.id.image_transfer_btn);
        a.selectionManager.secondButton.performClick();
        // (once the downloads under way are cancelled)
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return im.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY && shown() == 4;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_tray_action_btn).getVisibility());
        assertTrue(title(), title().startsWith(a.getString(R.string.str_image_select_image_list)));
        // The tray lists the four requested images, which arrive in the phone as files with the
        // card's bytes; then the tray button is enabled.
        assertEquals(grid(), 4, shown());
        assertTrue(title(), title().endsWith("/4"));
        final List<CameraItem> tray = new ArrayList<>(im.images);
        // The downloads (one of them 2400x1800) take a few awaits.
        awaitLong(() -> tray.stream().allMatch(item -> item.getSecondaryName() != null && new File(item.getSecondaryName()).exists()));
        for (CameraItem item : tray) {
            assertTrue(item.getSecondaryName(), item.getSecondaryName().startsWith(a.getFilesDir().getPath()));
            org.junit.Assert.assertArrayEquals(item.fileName, java.nio.file.Files.readAllBytes(new File(camera.folder, item.fileName).toPath()),
                    java.nio.file.Files.readAllBytes(new File(item.getSecondaryName()).toPath()));
        }
        // The title counts the images in the phone: all four.
        camera.await(() -> title().endsWith(" 4/4") && a.findViewById(R.id.image_tray_action_btn).isEnabled());
        // The tray button goes back to the selection.
        click(R.id.image_tray_action_btn);
        assertEquals(ImageManager.ViewMode.VIEW_MODE_MULTI, im.viewMode);
        assertEquals(4, im.images.size());
    }
}
