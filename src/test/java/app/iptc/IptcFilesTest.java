package app.iptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.dialog2.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IPTC embedded in a sent image, as the transfer does after sending (IptcFiles.writeIptc with the
 * editor's data, IptcFiles.loadIptc without): XMP always, IIM (APP13) when the output mode asks.
 */
@RunWith(RobolectricTestRunner.class)
public class IptcFilesTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        outputMode(0);
    }

    static void outputMode(int stored) {
        AppSettings.INSTANCE.editor.putInt("IPTC_OUTPUT_MODE", stored).commit();
    }

    File jpeg() throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static IptcData fields() {
        IptcData data = new IptcData();
        data.description = "Finish line";
        data.creator = "Ann Lee";
        data.city = "Osaka";
        return data;
    }

    /** The fields as read back from the file's XMP packet. */
    static IptcData readXmp(File f) throws Exception {
        IptcJpegWriter reader = new IptcJpegWriter();
        assertTrue(reader.scanSegments(f.getPath()));
        IptcData data = new IptcData();
        assertTrue(data.parse(reader.xmpPacket));
        return data;
    }

    static int indexOf(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The IIM dataset 2:id with this text. */
    static byte[] iim(int id, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[5 + t.length];
        r[0] = 0x1C;
        r[1] = 0x02;
        r[2] = (byte) id;
        r[4] = (byte) t.length;
        System.arraycopy(t, 0, r, 5, t.length);
        return r;
    }

    @Test
    public void xmpOnlyModeWritesTheXmpPacketAndNoIim() throws Exception {
        outputMode(0);
        File f = jpeg();
        assertEquals(1, IptcFiles.writeIptc(f.getPath(), fields()).code);

        IptcData back = readXmp(f);
        assertEquals("Finish line", back.description);
        assertEquals("Ann Lee", back.creator);
        assertEquals("Osaka", back.city);
        byte[] bytes = Files.readAllBytes(f.toPath());
        assertEquals(-1, indexOf(bytes, "Photoshop 3.0".getBytes(StandardCharsets.US_ASCII)));
        // Still a JPEG that decodes.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(f.getPath()).getWidth());
    }

    @Test
    public void xmpAndIimModeAddsAnApp13WithTheIimRecords() throws Exception {
        outputMode(1);
        File f = jpeg();
        assertEquals(1, IptcFiles.writeIptc(f.getPath(), fields()).code);

        assertEquals("Finish line", readXmp(f).description);
        byte[] bytes = Files.readAllBytes(f.toPath());
        int app13 = indexOf(bytes, new byte[]{(byte) 0xFF, (byte) 0xED});
        assertTrue(app13 > 0);
        assertEquals(app13 + 4, indexOf(bytes, "Photoshop 3.0".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(indexOf(bytes, new byte[]{'8', 'B', 'I', 'M', 0x04, 0x04}) > app13);
        assertTrue(indexOf(bytes, iim(0x78, "Finish line")) > app13);
        assertTrue(indexOf(bytes, iim(0x50, "Ann Lee")) > app13);
        assertTrue(indexOf(bytes, iim(0x5A, "Osaka")) > app13);
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(f.getPath()).getWidth());

        // Written again, the file keeps one APP13 with the new values.
        IptcData other = fields();
        other.description = "Podium";
        assertEquals(1, IptcFiles.writeIptc(f.getPath(), other).code);
        bytes = Files.readAllBytes(f.toPath());
        assertEquals(-1, indexOf(bytes, iim(0x78, "Finish line")));
        assertTrue(indexOf(bytes, iim(0x78, "Podium")) > 0);
        assertEquals("Podium", readXmp(f).description);
    }

    @Test
    public void withoutEditorDataTheImagesOwnXmpIsCopiedToIim() throws Exception {
        outputMode(0);
        File f = jpeg();
        IptcFiles.writeIptc(f.getPath(), fields());
        outputMode(1);
        assertEquals(1, IptcFiles.loadIptc(f.getPath()).code);
        assertTrue(indexOf(Files.readAllBytes(f.toPath()), iim(0x78, "Finish line")) > 0);
    }

    @Test
    public void aJpegWithoutXmpGetsItsIimBlockAheadOfItsTables() throws Exception {
        // A plain JPEG (no XMP packet), loaded without editor data in XMP and IIM mode.
        outputMode(1);
        File f = jpeg();
        assertEquals(1, IptcFiles.loadIptc(f.getPath()).code);
        byte[] bytes = Files.readAllBytes(f.toPath());
        int app13 = indexOf(bytes, "Photoshop 3.0".getBytes(StandardCharsets.US_ASCII)) - 4;
        assertTrue("no IIM block", app13 > 0);
        assertEquals(0xED, bytes[app13 + 1] & 0xFF);
        assertTrue(indexOf(bytes, new byte[]{'8', 'B', 'I', 'M', 0x04, 0x04}) > app13);
        assertTrue(app13 < indexOf(bytes, new byte[]{(byte) 0xFF, (byte) 0xDB}));
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(f.getPath()).getWidth());
    }
}
