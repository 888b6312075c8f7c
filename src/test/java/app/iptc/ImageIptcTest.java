package app.iptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.util.concurrent.Callable;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The IPTC editor over the image screen: the grid's "overwrite IPTC" and the shown image's XMP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ImageIptcTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCImageActivity> controller;
    CCImageActivity a;
    final ImageManager im = ImageManager.instance;

    @Before
    public void open() throws Exception {
        camera.connect();
        controller = Robolectric.buildActivity(CCImageActivity.class, new Intent(camera.context(), CCImageActivity.class)).setup();
        a = controller.get();
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return im.groups.size() > 0 && (a.progressDialog == null || !a.progressDialog.isShowing());
            }
        });
        IptcFiles.instance.cache = null;
    }

    @After
    public void close() {
        IptcFiles.instance.cache = null;
        controller.pause().stop().destroy();
    }

    EditText field(int id) {
        return a.findViewById(id);
    }

    @Test
    public void overwriteIptcHandsTheFieldsToTheTrayTransfer() {
        a.findViewById(R.id.image_iptc_btn).performClick();
        camera.idle();
        assertNotNull(a.cacheView);
        field(R.id.txt_dc_description).setText("Start");
        field(R.id.txt_photoshop_Headline).setText("Heat 1");
        a.cacheView.transferButton.performClick();
        camera.idle();
        // The transfer embeds these in each sent image (IptcFiles.writeIptc with this cache).
        assertEquals("Start", IptcFiles.instance.cache.description);
        assertEquals("Heat 1", IptcFiles.instance.cache.headline);
        assertNull(IptcFiles.instance.cache.creator);
    }

    @Test
    public void theShownImagesXmpFillsTheFields() throws Exception {
        // The shown image's local copy carries IPTC in its XMP.
        File copy = camera.jpeg("COPY_0001.JPG", 64, 48, 0xff00ff00);
        IptcData data = new IptcData();
        data.description = "Relay";
        data.creator = "Bo Chen";
        assertEquals(1, IptcFiles.writeIptc(copy.getPath(), data).code);
        CameraItem shown = (CameraItem) im.groups.get(0).images.get(0);
        shown.setPath(2, copy.getPath());
        a.setCurrentImage(shown);

        CCImageActivity.showCacheOverlay(a, 3);
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Relay".equals(field(R.id.txt_dc_description).getText().toString());
            }
        });
        assertEquals("Bo Chen", field(R.id.txt_dc_creator).getText().toString());
    }
}
