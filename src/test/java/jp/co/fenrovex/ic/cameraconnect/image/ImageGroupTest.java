package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.fenrovex.eos.ShadowSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.fenrovex.ic.mft.R;

/**
 * Grouped shots on the image screen: a camera of a model that groups its shots, whose card holds
 * one shot of three frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageGroupTest extends ImageScreenBase {
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (ImageThumbnailCell cell : cells()) {
            names.add(cell.item.fileName);
        }
        return names;
    }

    @Test
    public void aGroupedShotIsOneCellThatOpensToItsFrames() throws Exception {
        // A camera of a model that groups its shots; three frames of one shot on its card.
        System.setProperty(ShadowSDK.MODEL_PROPERTY, "60358656");
        for (int i = 1; i <= 3; i++) {
            camera.jpeg("IMG_0007-" + i + ".JPG", 320, 240, Color.YELLOW);
        }
        open();
        // The grid shows the shot as one cell beside the four JPEG files.
        List<String> grid = names();
        assertEquals(grid.toString(), 5, grid.size());
        assertEquals(grid.toString(), 1, grid.stream().filter(n -> n.startsWith("IMG_0007-")).count());
        // Selected and taken into the tray, the shot opens to its three frames.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(R.id.image_toolbar_select_btn);
        cells().stream().filter(c -> c.item.fileName.startsWith("IMG_0007-")).findFirst().get().performClick();
        camera.idle();
        assertEquals(1, im.images.size());
        click(R.id.image_transfer_btn);
        a.selectionManager.secondButton.performClick();
        awaitLong(() -> im.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY && cells().size() == 1);
        cells().get(0).performClick();
        camera.idle();
        assertEquals(ImageManager.ViewMode.VIEW_MODE_GROUP, im.viewMode);
        assertEquals("[IMG_0007-1.JPG, IMG_0007-2.JPG, IMG_0007-3.JPG]", names().toString());
    }
}
