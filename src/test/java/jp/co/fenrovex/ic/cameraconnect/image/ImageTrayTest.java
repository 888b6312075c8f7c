package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.mft.R;

/**
 * The phone's tray of the image screen: the selection downloaded into it, then edited there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageTrayTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCImageActivity> controller;
    CCImageActivity a;
    final ImageManager im = ImageManager.instance;

    /** Opens the screen as ImageGridTest does, selects IMG_0005 (2400x1800) and IMG_0002, and downloads them to the tray. */
    @Before
    public void openTray() throws Exception {
        // IMG_0005 carries the EXIF block (with its Exif IFD) of a camera's JPEG.
        File big = new File(camera.folder, "IMG_0005.JPG");
        android.media.ExifInterface exif = new android.media.ExifInterface(big.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_MAKE, "Test");
        exif.setAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, "2026:12:17 10:00:00");
        exif.saveAttributes();
        // No dialog nor tray entry is left by an earlier test.
        app.dialog.MessageManager.instance = null;
        app.dialog.MessageQueue.instance = null;
        SelectTrayCache.instance = new SelectTrayCache();
        camera.connect();
        AppSettings.INSTANCE.editor.putInt("IMAGE_SET_SORT_TYPE", 0).commit();
        controller = Robolectric.buildActivity(CCImageActivity.class, new Intent(camera.context(), CCImageActivity.class)).setup();
        a = controller.get();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return im.groups.size() > 0 && (a.progressDialog == null || !a.progressDialog.isShowing());
            }
        });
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
        awaitLong(new Callable<Boolean>() {
            public Boolean call() {
                for (CameraItem item : tray) {
                    if (item.getSecondaryName() == null || !new File(item.getSecondaryName()).exists()) {
                        return false;
                    }
                }
                return im.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY;
            }
        });
        camera.idle();
    }

    /** Awaits a slower job (downloads, saves of a 2400x1800 image) over a few awaits. */
    void awaitLong(Callable<Boolean> done) throws Exception {
        for (int round = 0; ; round++) {
            try {
                camera.await(done);
                return;
            } catch (AssertionError e) {
                if (round == 3) {
                    throw e;
                }
            }
        }
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        camera.idle();
    }

    List<ImageThumbnailCell> cells() {
        camera.idle();
        List<ImageThumbnailCell> cells = new ArrayList<>();
        ImageGridView grid = a.showingView.groupView;
        for (int i = 0; i < grid.recyclerView.getChildCount(); i++) {
            if (grid.recyclerView.getChildAt(i) instanceof ImageThumbnailCell) {
                cells.add((ImageThumbnailCell) grid.recyclerView.getChildAt(i));
            }
        }
        return cells;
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
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.editState == ImageEditView.EditState.CROP && !editor.isTaskRunning;
            }
        });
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
        awaitLong(new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists() && im.previewImage != source && ShadowDialog.getLatestDialog() != d
                        && ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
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
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals("1800x" + height[0], o.outWidth + "x" + o.outHeight);
        assertTrue(Integer.parseInt(height[0]) >= 1280);
    }
}
