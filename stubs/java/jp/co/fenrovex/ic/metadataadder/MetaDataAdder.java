// Stand-in for the MetaDataAdder library (not to be had here): writes an XMP packet into a JPEG
// as its APP1 "http://ns.adobe.com/xap/1.0/" segment, in plain Java.
package jp.co.fenrovex.ic.metadataadder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MetaDataAdder {
    public static final int OK = 0, FAILED = 1, TOO_LARGE = 100;
    static final byte[] XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Replaces the JPEG's XMP segments by one holding xmp (a null xmp only removes them). The new
     * segment follows the APP0 and APP1 segments at the head of the file. Returns 0, 100 when the
     * packet does not fit in one segment, or 1 when the file is no JPEG or cannot be written.
     */
    public int addIptc(String jpegPath, String xmp) {
        byte[] packet = xmp == null ? null : xmp.getBytes(StandardCharsets.UTF_8);
        if (packet != null && 2 + XMP_NAMESPACE.length + packet.length > 0xffff) {
            return TOO_LARGE;
        }
        try {
            File file = new File(jpegPath);
            byte[] in = Files.readAllBytes(file.toPath());
            if (in.length < 4 || (in[0] & 0xff) != 0xff || (in[1] & 0xff) != 0xd8) {
                return FAILED;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(in.length + (packet == null ? 0 : packet.length + 64));
            out.write(in, 0, 2);
            int pos = 2;
            boolean written = packet == null;
            while (pos + 4 <= in.length && (in[pos] & 0xff) == 0xff) {
                int marker = in[pos + 1] & 0xff;
                if (marker == 0xda || marker == 0xd9) {
                    break;
                }
                int end = pos + 2 + (((in[pos + 2] & 0xff) << 8) | (in[pos + 3] & 0xff));
                if (end > in.length) {
                    return FAILED;
                }
                if (!written && marker != 0xe0 && marker != 0xe1) {
                    writeSegment(out, packet);
                    written = true;
                }
                if (!(marker == 0xe1 && isXmp(in, pos + 4, end))) {
                    out.write(in, pos, end - pos);
                }
                pos = end;
            }
            if (!written) {
                writeSegment(out, packet);
            }
            out.write(in, pos, in.length - pos);
            Files.write(file.toPath(), out.toByteArray());
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    static boolean isXmp(byte[] in, int start, int end) {
        if (end - start < XMP_NAMESPACE.length) {
            return false;
        }
        for (int i = 0; i < XMP_NAMESPACE.length; i++) {
            if (in[start + i] != XMP_NAMESPACE[i]) {
                return false;
            }
        }
        return true;
    }

    static void writeSegment(ByteArrayOutputStream out, byte[] packet) {
        int length = 2 + XMP_NAMESPACE.length + packet.length;
        out.write(0xff);
        out.write(0xe1);
        out.write(length >> 8);
        out.write(length & 0xff);
        out.write(XMP_NAMESPACE, 0, XMP_NAMESPACE.length);
        out.write(packet, 0, packet.length);
    }
}
