package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Intent;

import com.fenrovex.eos.CameraCardRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.dialog2.AppSettings;

/**
 * For the image screen's tests: the screen as the top screen opens it after connecting
 * (ConnectResultListener's intent), on the stand-in camera's card.
 */
public abstract class ImageScreenBase {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCImageActivity> controller;
    protected CCImageActivity a;
    final ImageManager im = ImageManager.instance;

    /** Connects the camera and opens the screen grouped by folder (the stored sort type 0), once its grid is loaded. */
    protected void open() throws Exception {
        // No dialog nor tray entry is left by an earlier test.
        app.dialog.MessageManager.instance = null;
        app.dialog.MessageQueue.instance = null;
        SelectTrayCache.instance = new SelectTrayCache();
        camera.connect();
        AppSettings.INSTANCE.editor.putInt("IMAGE_SET_SORT_TYPE", 0).commit();
        controller = Robolectric.buildActivity(CCImageActivity.class, new Intent(camera.context(), CCImageActivity.class)).setup();
        a = controller.get();
        camera.await(() -> im.groups.size() > 0 && (a.progressDialog == null || !a.progressDialog.isShowing()));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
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

    void click(int id) {
        a.findViewById(id).performClick();
        camera.idle();
    }

    /** The grid's image cells on screen. */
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
}
