/*
 * Static helpers that read an image's XMP packet through IptcJpegWriter, parse it into IptcData,
 * write IPTC data back and then check the file against a size limit. loadIptc and writeIptc follow
 * the same order: scan segments, parse the packet, write, then run isAcceptableFile. Each reports
 * its outcome as a CameraError code instead of throwing. writeIptc also passes the serialised
 * packet to MetaDataAdder before the writer's own write.
 */
package app.iptc;

import app.dialog2.CameraError;
import app.exif.ImageFiles;

import java.io.IOException;

import jp.co.fenrovex.ic.metadataadder.MetaDataAdder;

public final class IptcFiles {

    public static IptcFiles instance = new IptcFiles();

    /**
     * Starts empty; no method here reads or sets it.
     */
    public IptcData cache = null;

    /**
     * WAV paths pass at once. Other files pass only if measureXmpSize returns less than 65536, so
     * 65535 passes and 65536 fails. A read error fails the check.
     */
    public static boolean isAcceptableFile(String path) {
        int status = ImageFiles.SUCCESS;
        // WAV files skip the size check
        if (path.matches(".*\\.[wW][aA][vV].*")) {
            return true;
        }
        IptcJpegWriter writer = new IptcJpegWriter();
        int size = 0;
        try {
            size = writer.measureXmpSize(path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return size < 65536;
    }

    /**
     * The result stays CameraError.create(1) unless a step fails. It is 119 when the segments or the
     * XMP cannot be read, and 123 when the file fails the size check. An IOException gives 118, as
     * in writeIptc.
     */
    public static CameraError loadIptc(String path) {
        CameraError error = CameraError.create(1);
        IptcJpegWriter writer = new IptcJpegWriter();
        try {
            if (!writer.scanSegments(path)) {
                error = new CameraError(119);
            } else {
                IptcData data = new IptcData();
                if (!data.parse(writer.xmpPacket)) {
                    error = new CameraError(119);
                } else {
                    writer.writeIptc(path, data);
                    if (!isAcceptableFile(path)) {
                        error = new CameraError(123);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = new CameraError(118);
        }
        return error;
    }

    /**
     * Uses the same codes as loadIptc, plus 122 when addIptc returns 100. The caller's data is
     * changed, because its rawXmp is overwritten.
     */
    public static CameraError writeIptc(String path, IptcData data) {
        CameraError error = CameraError.create(1);
        IptcJpegWriter writer = new IptcJpegWriter();
        try {
            if (!writer.scanSegments(path)) {
                error = new CameraError(119);
            } else {
                IptcData parsed = new IptcData();
                if (!parsed.parse(writer.xmpPacket)) {
                    error = new CameraError(119);
                } else {
                    // data.rawXmp is replaced by the packet parsed from the file before toXmp
                    // runs.
                    data.rawXmp = parsed.rawXmp;
                    String newXmp = data.toXmp();
                    // A null result stays null and a non-empty one is used as is; only an empty
                    // string becomes null before addIptc sees it.
                    if ((newXmp == null) || !newXmp.isEmpty()) {
                        writer.xmpPacket = newXmp;
                    } else {
                        writer.xmpPacket = null;
                    }
                    int adderResult = new MetaDataAdder().addIptc(path, writer.xmpPacket);
                    // Only a result of 0 goes on to the writer's write and the size check. 100
                    // gives 122, and any other value gives 118.
                    if (adderResult == 0) {
                        writer.writeIptc(path, data);
                        if (!isAcceptableFile(path)) {
                            error = new CameraError(123);
                        }
                    } else if (adderResult == 100) {
                        error = new CameraError(122);
                    } else {
                        error = new CameraError(118);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = new CameraError(118);
        }
        return error;
    }
}
