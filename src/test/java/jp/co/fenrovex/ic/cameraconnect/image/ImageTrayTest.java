package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrovex.ic.mft.R;

/**
 * The phone's tray of the image screen: the selection downloaded into it, then edited there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageTrayTest extends ImageScreenBase {
    @org.junit.Rule public final app.ftp.ServerRule servers = new app.ftp.ServerRule(false);

    /** Opens the screen as ImageGridTest does, selects IMG_0005 (2400x1800) and IMG_0002, and downloads them to the tray. */
    @Before
    public void openTray() throws Exception {
        // IMG_0005 carries the EXIF block (with its Exif IFD) and the XMP packet (rating 0) of a camera's JPEG.
        File big = new File(camera.folder, "IMG_0005.JPG");
        byte[] jpeg = Files.readAllBytes(big.toPath());
        byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\"><xmp:Rating>0</xmp:Rating></rdf:Description></rdf:RDF></x:xmpmeta>").getBytes("UTF-8");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
        out.write(xmp);
        out.write(jpeg, 2, jpeg.length - 2);
        Files.write(big.toPath(), out.toByteArray());
        android.media.ExifInterface exif = new android.media.ExifInterface(big.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_MAKE, "Test");
        exif.setAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, "2026:12:17 10:00:00");
        exif.saveAttributes();
        open();
        click(R.id.image_toolbar_select_btn);
        for (ImageThumbnailCell cell : cells()) {
            if (cell.item.fileName.equals("IMG_0005.JPG") || cell.item.fileName.equals("IMG_0002.JPG")) {
                cell.performClick();
            }
        }
        camera.idle();
        assertEquals(2, im.images.size());
        // The phone has its storage, where the downloads are saved.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(R.id.image_transfer_btn);
        a.selectionManager.secondButton.performClick();
        final List<CameraItem> tray = new ArrayList<>(im.images);
        awaitLong(() -> im.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY
                && tray.stream().allMatch(item -> item.getSecondaryName() != null && new File(item.getSecondaryName()).exists()));
        camera.idle();
    }

    ImageThumbnailCell cell(String name) {
        for (ImageThumbnailCell cell : cells()) {
            if (cell.item.fileName.equals(name)) {
                return cell;
            }
        }
        throw new AssertionError(name);
    }

    /** Shows the tray image and opens the editor on it, once its image is loaded. */
    ImageEditView openEditor(String name) throws Exception {
        if (im.previewImage == null || !name.equals(im.previewImage.fileName)) {
            cell(name).performClick();
            camera.idle();
        }
        assertEquals(name, im.previewImage.fileName);
        click(R.id.image_edit_btn);
        final ImageEditView editor = a.imageEditView;
        assertNotNull(editor);
        camera.await(() -> editor.editState == ImageEditView.EditState.CROP && !editor.isTaskRunning);
        return editor;
    }

    /** The save button's dialog, resized to the width given (or not, for null); returns the new file once it is the shown image. */
    File save(ImageEditView editor, String width, String[] height) throws Exception {
        final CameraItem source = im.previewImage;
        editor.saveButton.performClick();
        camera.idle();
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (width != null) {
            d.findViewById(R.id.image_edit_resize_radio).performClick();
            ((android.widget.EditText) d.findViewById(R.id.image_edit_resize_user_width)).setText(width);
            camera.idle();
            height[0] = ((android.widget.EditText) d.findViewById(R.id.image_edit_resize_user_height)).getText().toString();
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final File saved = new File(SelectTrayCache.getSubDir("EditImage"), source.fileName.replace(".JPG", "_E.JPG"));
        awaitLong(() -> saved.exists() && im.previewImage != source && ShadowDialog.getLatestDialog() != d
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The result dialog's OK closes the editor.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        camera.idle();
        assertEquals(null, a.imageEditView);
        assertEquals(saved.getName(), im.previewImage.fileName);
        assertTrue(im.previewImage.synthetic);
        return saved;
    }

    @Test
    public void editRotateUndoAndSaveResizedAsANewTrayFile() throws Exception {
        ImageEditView editor = openEditor("IMG_0005.JPG");
        // Rotate: the ruler turns the image; undo takes the turn back.
        editor.rotateButton.performClick();
        camera.idle();
        assertEquals(ImageEditView.EditState.ROTATE, editor.editState);
        editor.scaleScrollView.scrollTo(Math.round(editor.rotatePositions.get(40)), 0);
        camera.idle();
        assertEquals(5, editor.rotationAngle);
        assertEquals(View.VISIBLE, editor.undoButton.getVisibility());
        editor.undoButton.performClick();
        assertEquals(0, editor.rotationAngle);
        editor.scaleScrollView.scrollTo(Math.round(editor.rotatePositions.get(40)), 0);
        camera.idle();
        // Save, resized to 1800 wide: the new file IMG_0005_E.JPG comes into the tray.
        String[] height = new String[1];
        File saved = save(editor, "1800", height);
        assertEquals("1800x" + height[0], sizeOf(saved));
        assertTrue(Integer.parseInt(height[0]) >= 1280);
    }

    @Test
    public void aTurnWithItsCropUndoneIsSavedTurned() throws Exception {
        ImageEditView editor = openEditor("IMG_0005.JPG");
        editor.rotateButton.performClick();
        camera.idle();
        editor.scaleScrollView.scrollTo(Math.round(editor.rotatePositions.get(40)), 0);
        camera.idle();
        assertEquals(5, editor.rotationAngle);
        android.util.Size turned = editor.getRotatedSize(5);
        // Back in crop mode, the frame's corner is dragged in, then undone: only the turn is left.
        editor.cropButton.performClick();
        camera.await(() -> editor.editState == ImageEditView.EditState.CROP && !editor.isTaskRunning);
        dragCropCorner(editor);
        editor.undoButton.performClick();
        // Saved with no crop and no resize: the new file is the turned image, not a copy of the 2400x1800 original.
        File saved = save(editor, null, null);
        assertEquals(turned.getWidth() + "x" + turned.getHeight(), sizeOf(saved));
    }

    /** Drags the crop frame's bottom-right corner 50 px in. */
    void dragCropCorner(ImageEditView editor) {
        com.isseiaoki.simplecropview.CropImageView crop = editor.cropImageView;
        float[] p = {crop.getDrawable().getIntrinsicWidth(), crop.getDrawable().getIntrinsicHeight()};
        crop.getImageMatrix().mapPoints(p);
        float x = p[0] + crop.getPaddingLeft(), y = p[1] + crop.getPaddingTop();
        touch(crop, 0, x, y, 0);
        touch(crop, 2, x - 50, y - 50, 20);
        touch(crop, 1, x - 50, y - 50, 40);
        assertEquals(View.VISIBLE, editor.undoButton.getVisibility());
    }

    @Test
    public void aCropKeptThroughTheRotateModeIsSaved() throws Exception {
        ImageEditView editor = openEditor("IMG_0005.JPG");
        dragCropCorner(editor);
        // To the rotate mode and back without turning: the crop stays and is saved.
        editor.rotateButton.performClick();
        camera.await(() -> editor.editState == ImageEditView.EditState.ROTATE && !editor.isTaskRunning);
        String cropped = editor.originalBitmap.getWidth() + "x" + editor.originalBitmap.getHeight();
        assertNotEquals("2400x1800", cropped);
        editor.cropButton.performClick();
        camera.await(() -> editor.editState == ImageEditView.EditState.CROP && !editor.isTaskRunning);
        File saved = save(editor, null, null);
        assertEquals(cropped, sizeOf(saved));
    }

    void touch(View v, int action, float x, float y, long time) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void ratingATrayImageIsWrittenToItsFile() throws Exception {
        // Edited into the tray: IMG_0005_E.JPG, a phone file with the camera's XMP packet.
        final File saved = save(openEditor("IMG_0005.JPG"), null, null);
        // The rating button opens the bar for it; its fourth cell gives three stars, written into the file.
        click(R.id.image_rating_btn);
        CCImageRatingView bar = a.ratingView;
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(bar, 0, bar.ratingBar.getWidth() * 3.5f / 6, bar.getHeight() / 2f, 0);
        touch(bar, 1, bar.ratingBar.getWidth() * 3.5f / 6, bar.getHeight() / 2f, 10);
        // The file is replaced as the rating is written, so it may be missing for a moment.
        awaitLong(() -> {
            try {
                return new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("<xmp:Rating>3</xmp:Rating>");
            } catch (java.nio.file.NoSuchFileException e) {
                return false;
            }
        });
        assertTrue(bar.ratingBar.getChildAt(3).isSelected());
        // The detail info shows the three stars.
        camera.idle();
        String info = ((android.widget.TextView) a.findViewById(R.id.image_detail_info_view)).getText().toString();
        assertTrue(info, info.startsWith(saved.getName()) && info.endsWith("\u2605\u2605\u2605"));
    }

    /** The image's pixel size as "WxH", read from its header. */
    static String sizeOf(File image) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    /** Asserts that the saved file's Exif block gives its pixel size. */
    void assertSavedWithItsSize(File saved) throws Exception {
        android.media.ExifInterface exif = new android.media.ExifInterface(saved.getPath());
        assertEquals(sizeOf(saved), exif.getAttribute(android.media.ExifInterface.TAG_PIXEL_X_DIMENSION)
                + "x" + exif.getAttribute(android.media.ExifInterface.TAG_PIXEL_Y_DIMENSION));
    }

    @Test
    public void anImageWithoutExifIsSavedWithItsSizeInExif() throws Exception {
        // IMG_0002 is a JFIF file without an Exif block.
        assertSavedWithItsSize(save(openEditor("IMG_0002.JPG"), null, null));
    }

    @Test
    public void anExifBlockWithoutAnExifIfdIsSavedWithOne() throws Exception {
        // The tray's IMG_0002 gets an Exif block whose IFD 0 holds only the maker "Test" (its value after the IFD) and no Exif IFD pointer.
        File tray = new File(cell("IMG_0002.JPG").item.getSecondaryName());
        byte[] jpeg = Files.readAllBytes(tray.toPath());
        byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 15, 0, 2, 0, 0, 0, 5, 0, 0, 0, 26, 0, 0, 0, 0, 'T', 'e', 's', 't', 0};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, 0, (byte) (8 + tiff.length), 'E', 'x', 'i', 'f', 0, 0});
        out.write(tiff);
        out.write(jpeg, 2, jpeg.length - 2);
        Files.write(tray.toPath(), out.toByteArray());
        assertSavedWithItsSize(save(openEditor("IMG_0002.JPG"), null, null));
    }

    @Test
    public void anExifBlockAfterAJfifBlockIsReplacedWhole() throws Exception {
        // The tray's IMG_0002 gets an Exif block, which saveAttributes puts first; it is moved after the JFIF block.
        File tray = new File(cell("IMG_0002.JPG").item.getSecondaryName());
        android.media.ExifInterface exif = new android.media.ExifInterface(tray.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_MAKE, "Test");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(tray.toPath());
        int exifEnd = 4 + ((jpeg[4] & 0xFF) << 8 | jpeg[5] & 0xFF);
        int jfifEnd = exifEnd + 2 + ((jpeg[exifEnd + 2] & 0xFF) << 8 | jpeg[exifEnd + 3] & 0xFF);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(jpeg, exifEnd, jfifEnd - exifEnd);
        out.write(jpeg, 2, exifEnd - 2);
        out.write(jpeg, jfifEnd, jpeg.length - jfifEnd);
        Files.write(tray.toPath(), out.toByteArray());
        // The saved file's new Exif block is followed by the image's tables (DQT), with nothing of the old blocks between.
        byte[] saved = Files.readAllBytes(save(openEditor("IMG_0002.JPG"), null, null).toPath());
        int end = 4 + ((saved[4] & 0xFF) << 8 | saved[5] & 0xFF);
        assertEquals("FFDB", String.format("%02X%02X", saved[end], saved[end + 1]));
    }

    @Test
    public void cropSaveAndResetToTheOriginal() throws Exception {
        ImageEditView editor = openEditor("IMG_0005.JPG");
        // The crop frame's lower right corner is dragged a third of the way left and a quarter up.
        com.isseiaoki.simplecropview.CropImageView crop = editor.cropImageView;
        float[] p = {0, 0, crop.getDrawable().getIntrinsicWidth(), crop.getDrawable().getIntrinsicHeight()};
        crop.getImageMatrix().mapPoints(p);
        float x = p[2] + crop.getPaddingLeft(), y = p[3] + crop.getPaddingTop();
        touch(crop, 0, x, y, 0);
        for (int i = 1; i <= 4; i++) {
            touch(crop, 2, x - (p[2] - p[0]) * i / 12, y - (p[3] - p[1]) * i / 16, i * 20);
        }
        touch(crop, 1, x - (p[2] - p[0]) / 3, y - (p[3] - p[1]) / 4, 100);
        android.graphics.Rect frame = new android.graphics.Rect();
        crop.getActualCropRect().round(frame);
        assertEquals(new android.graphics.Rect(0, 0, 800, 675), frame);
        assertEquals(View.VISIBLE, editor.undoButton.getVisibility());
        // Saved: the new tray file has the frame's size in the original's pixels, and the edit icon.
        File saved = save(editor, null, null);
        assertEquals("1600x1350", sizeOf(saved));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_detail_edit_icon_view).getVisibility());
        // Reset, confirmed, puts the original back in the tray in the edited image's place.
        editor = openEditor(saved.getName());
        editor.resetButton.performClick();
        camera.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        camera.idle();
        assertEquals(null, a.imageEditView);
        assertEquals("IMG_0005.JPG", im.previewImage.fileName);
        for (CameraItem item : im.images) {
            assertTrue(!item.synthetic);
        }
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_detail_edit_icon_view).getVisibility());
    }

    @Test
    public void singleViewZoomsAndPages() throws Exception {
        // A tap on a tray image shows it alone, in a pager of the tray's images.
        cell("IMG_0005.JPG").performClick();
        camera.idle();
        assertEquals(ImageManager.ViewMode.VIEW_MODE_SINGLE, im.viewMode);
        ImagePagerView pager = a.showingView.singleView;
        app.dialog2.ZoomImageView page = (app.dialog2.ZoomImageView) pager.getChildAt(0);
        // A double tap zooms to twice the fitted size; another fits it again.
        float cx = pager.getWidth() / 2f, cy = pager.getHeight() / 2f;
        for (int round = 0; round < 2; round++) {
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i < 2; i++) {
                touch(pager, 0, cx, cy, t + i * 100);
                touch(pager, 1, cx, cy, t + i * 100 + 50);
            }
            assertEquals(round == 0 ? 2f : 1f, page.zoomScale, 0f);
            camera.idle();
        }
        // A swipe to the left brings the next image.
        long t = android.os.SystemClock.uptimeMillis();
        touch(pager, 0, cx * 1.6f, cy, t);
        for (int i = 1; i <= 6; i++) {
            touch(pager, 2, cx * (1.6f - i * 0.2f), cy, t + i * 10);
        }
        touch(pager, 1, cx * 0.4f, cy, t + 70);
        awaitLong(() -> "IMG_0002.JPG".equals(im.previewImage.fileName));
        String info = ((android.widget.TextView) a.findViewById(R.id.image_detail_info_view)).getText().toString();
        assertTrue(info, info.startsWith("IMG_0002.JPG"));
    }

    @Test
    public void trayWithoutTheCamera() throws Exception {
        // IMG_0005 edited into the tray is a phone file; the downloads go with the camera.
        File saved = save(openEditor("IMG_0005.JPG"), null, null);
        final File download = new File(im.images.stream().filter(i -> !i.synthetic).findFirst().get().getSecondaryName());
        com.fenrovex.eos.EOSCore.INSTANCE.disconnectCamera(com.fenrovex.eos.EOSCore.INSTANCE.camera, 1);
        awaitLong(() -> !download.exists());
        // Back in the tray, the edited image is still there, and opens alone.
        a.onBackPressed();
        camera.await(() -> a.showingView.groupView != null);
        assertEquals(ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY, im.viewMode);
        assertEquals(1, cells().size());
        cell(saved.getName()).performClick();
        camera.await(() -> a.showingView.singleView != null && a.showingView.singleView.getChildCount() > 0);
        assertEquals(saved.getName(), im.previewImage.fileName);
        assertNotNull(((android.widget.ImageView) a.showingView.singleView.getChildAt(0)).getDrawable());
        // Its rating bar opens without the camera (the rating goes into the file).
        click(R.id.image_rating_btn);
        assertEquals(View.VISIBLE, a.ratingView.getVisibility());
    }

    @Test
    public void detailInfoShowsTheImagesProperties() throws Exception {
        // IMG_0002 was sent to the server; shown alone, its detail info tells so, with its name and date.
        CameraItem sent = cell("IMG_0002.JPG").item;
        transfer.TransferManager.INSTANCE.entries.add(new transfer.TransferManager.QueueEntry(sent.fileName, sent.updatedDate, false));
        cell("IMG_0002.JPG").performClick();
        camera.await(() -> a.showingView.singleView != null);
        camera.idle();
        java.text.DateFormat date = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        date.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String info = ((android.widget.TextView) a.findViewById(R.id.image_detail_info_view)).getText().toString();
        assertTrue(info, info.startsWith("IMG_0002.JPG  " + date.format(new java.util.Date(new File(camera.folder, "IMG_0002.JPG").lastModified()))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_detail_upload_icon_view).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_detail_edit_icon_view).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_detail_record_camera_icon_view).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_detail_record_smartphone_icon_view).getVisibility());
    }

    @Test
    public void transferButtonSendsTheTrayToTheServer() throws Exception {
        // The current preset is the test's FTP server; in the tray the transfer button sends the tray.
        app.ftp.FtpPresetStore.saveCurrentPreset(servers.preset(app.ftp.TransferController.ProtocolType.FTP, "tray"));
        assertTrue(a.findViewById(R.id.image_transfer_btn).isEnabled());
        click(R.id.image_transfer_btn);
        android.view.ViewGroup top = a.findViewById(R.id.image_top_view);
        final app.transfer.DownloadSendStateView view = (app.transfer.DownloadSendStateView) top.getChildAt(top.getChildCount() - 1);
        awaitLong(() -> view.allItems.size() == 2 && view.allItems.stream().allMatch(row -> row.state == 6));
        app.transfer.SendStateViewTest.assertArrived(new File(servers.ftpRoot, "tray"), new File(camera.folder, "IMG_0005.JPG"));
        app.transfer.SendStateViewTest.assertArrived(new File(servers.ftpRoot, "tray"), new File(camera.folder, "IMG_0002.JPG"));
        // The send view lists the two rows.
        android.widget.ListView list = view.findViewById(R.id.download_send_list_view);
        assertEquals(2, list.getAdapter().getCount());
    }
}
