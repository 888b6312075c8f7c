/*
 * Writes IPTC metadata into a JPEG by building a Photoshop APP13 segment that holds IIM datasets
 * and splicing it into the file's marker sequence. buildIptcBlock turns an IptcData into a
 * ready-to-write segment, and IptcRecord cuts each text field to a UTF-8 byte cap. writeIptc moves
 * the file into a cache directory and walks its markers, dropping any old Photoshop APP13; it
 * writes the new block before the first XMP APP1, or failing that before the first marker in a
 * fixed list, then copies the rest. scanSegments and measureXmpSize walk the same markers
 * read-only and both add APP1 namespaces to segmentMap; scanSegments also resets that map and
 * fills currentPath and xmpPacket. Multi-byte fields are big-endian throughout.
 */
package app.iptc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

import app.dialog2.AppSettings;

/**
 * The instance state (currentPath, segmentMap, xmpPacket) is written only by the scan methods.
 * writeIptc reads none of it and guards its file work with an outside lock.
 */
public final class IptcJpegWriter {

    /**
     * Signature that opens the Photoshop resource block, 14 bytes including the trailing zero.
     * writeIptc also matches it to spot an existing block it must drop.
     */
    public final byte[] photoshopHeader = {'P', 'h', 'o', 't', 'o', 's', 'h', 'o', 'p', ' ', '3', '.', '0', 0x0};
    public final byte[] resourceType = {'8', 'B', 'I', 'M'};
    /**
     * Resource id 0x0404 marks the resource data as IPTC-NAA records in Photoshop's image resource
     * scheme; it is written as two big-endian bytes.
     */
    public final Short resourceId = 0x0404;
    /**
     * Written as two zero bytes between the resource id and the four-byte data size.
     */
    public final Short resourcePadding = 0x0000;

    /**
     * Fixed IIM datasets written before the variable ones. They use the same layout as each record
     * in the loop of buildIptcBlock: tag byte 0x1C, record number, dataset number, two-byte
     * length, value. The envelope and application entries carry two value bytes each, and the
     * charset entry carries three.
     */
    public final byte[] envelopeRecord = {0x1C, 0x01, 0x00, 0x00, 0x02, 0x00, 0x03};
    public final byte[] charsetRecord = {0x1C, 0x01, 0x5A, 0x00, 0x03, 0x1B, 0x25, 0x47};
    public final byte[] applicationRecord = {0x1C, 0x02, 0x00, 0x00, 0x02, 0x00, 0x03};
    /**
     * Prefix for every variable dataset. The IptcRecord type byte follows it, so all of them land
     * in record 2.
     */
    public final byte[] recordMarker = {0x1C, 0x02};
    /**
     * Single zero byte appended when the IIM data length is odd, so the resource data has an even
     * size.
     */
    public final byte[] padByte = {0x0};

    /**
     * Set by scanSegments before it checks the path, so a call with null clears it.
     */
    public String currentPath = null;

    /**
     * Keyed by APP1 namespace strings, plus "APP0_LAST" when scanSegments meets an APP0. Only the
     * keys carry information, since SegmentInfo holds nothing. scanSegments clears the map first,
     * while measureXmpSize adds to it without clearing.
     */
    public HashMap<String, SegmentInfo> segmentMap = new HashMap<String, SegmentInfo>();
    /**
     * Bytes after the XMP namespace's terminating zero, decoded with the platform default charset.
     * It comes from the last XMP APP1 that scanSegments reached, and is null when there was none.
     */
    public String xmpPacket = null;

    /**
     * Empty value type; a map entry's presence is all that it records.
     */
    public final class SegmentInfo {

    }

    public static final class ByteUtils {
        /**
         * Takes array[0] as the high byte and array[1] as the low byte. For example, {0xFF, 0xED}
         * gives 0xFFED, which is negative as a short, so callers mask with 0xFFFF before using the
         * result as a length.
         */
        public static short readShort(byte[] array) {
            short retVal = 0;

            retVal = (short) (array[0] << 8 & 0xFF00);
            retVal |= (short) (array[1] & 0x00FF);

            return retVal;
        }

        /**
         * Stores data big-endian in the first two slots, and leaves arrays shorter than two
         * untouched. For example, 0x0404 gives {0x04, 0x04} and 0xFFED gives {0xFF, 0xED}.
         */
        public static void writeShort(byte[] array, short data) {
            if (array.length < 2) {
                return;
            }

            array[0] = (byte) ((short) (data & 0xFF00) >> 8);
            array[1] = (byte) ((short) (data & 0x00FF) >> 0);
        }

    }

    /**
     * Returns a complete APP13 segment with the FFED marker included, flipped so one channel write
     * sends it. Null fields are left out, and datasets appear in the order of the checks below
     * rather than in dataset-number order. A null data still yields a valid segment holding just
     * the three fixed datasets.
     */
    public final ByteBuffer buildIptcBlock(IptcData data) {
        int iptcDataSize = 0;
        byte[] buf;
        ArrayList<IptcRecord> iptcRecords = new ArrayList<IptcRecord>();

        if (data != null) {
            IptcRecord record;
            // Each present field becomes one dataset, and the third argument is its UTF-8 byte
            // cap. iptcDataSize sums the cut lengths for the size arithmetic below. Across all
            // twenty fields the caps add up to 3159 bytes.
            if (data.description != null) {
                record = new IptcRecord((byte) 0x78, data.description, 2000);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.captionWriter != null) {
                record = new IptcRecord((byte) 0x7A, data.captionWriter, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.headline != null) {
                record = new IptcRecord((byte) 0x69, data.headline, 256);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.subject != null) {
                record = new IptcRecord((byte) 0x19, data.subject, 64);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.creator != null) {
                record = new IptcRecord((byte) 0x50, data.creator, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.authorsPosition != null) {
                record = new IptcRecord((byte) 0x55, data.authorsPosition, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.rights != null) {
                record = new IptcRecord((byte) 0x74, data.rights, 128);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.credit != null) {
                record = new IptcRecord((byte) 0x6E, data.credit, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.source != null) {
                record = new IptcRecord((byte) 0x73, data.source, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.title != null) {
                record = new IptcRecord((byte) 0x05, data.title, 64);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.transmissionReference != null) {
                record = new IptcRecord((byte) 0x67, data.transmissionReference, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.instructions != null) {
                record = new IptcRecord((byte) 0x28, data.instructions, 256);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.category != null) {
                record = new IptcRecord((byte) 0x0F, data.category, 3);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.supplementalCategories != null) {
                record = new IptcRecord((byte) 0x14, data.supplementalCategories, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            // Urgency is kept only when it is exactly one UTF-8 byte. Longer or empty values are
            // dropped rather than cut.
            if (data.urgency != null && data.urgency.getBytes(StandardCharsets.UTF_8).length == 1) {
                record = new IptcRecord((byte) 0x0A, data.urgency, 1);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.city != null) {
                record = new IptcRecord((byte) 0x5A, data.city, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.location != null) {
                record = new IptcRecord((byte) 0x5C, data.location, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.state != null) {
                record = new IptcRecord((byte) 0x5F, data.state, 32);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            if (data.country != null) {
                record = new IptcRecord((byte) 0x65, data.country, 64);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
            // Country code likewise needs exactly three UTF-8 bytes: "ABC" passes, while "AB" or a
            // longer string is left out.
            if (data.countryCode != null && data.countryCode.getBytes(StandardCharsets.UTF_8).length == 3) {
                record = new IptcRecord((byte) 0x64, data.countryCode, 3);
                iptcDataSize += record.data.length;
                iptcRecords.add(record);
            }
        }

        // totalSize becomes the JPEG segment length, which counts everything after the FFED marker
        // including its own two bytes. Worked case with one 2-byte description: 22 fixed bytes
        // plus 5 + 2 gives 29, which is odd, so a pad is due. The 28 header bytes and the pad
        // bring it to 58, and the buffer is 60 with the marker.
        short totalSize = 0;
        boolean needsPad = false;


        totalSize += envelopeRecord.length;
        totalSize += charsetRecord.length;
        totalSize += applicationRecord.length;

        // Besides its text, each variable dataset costs 5 bytes: the 0x1C 0x02 marker, the type
        // byte and the two-byte length.
        int recordSize = 1/* record type */ + 2/* data size */ + recordMarker.length/* marker */;
        totalSize += recordSize * iptcRecords.size() + iptcDataSize/* data sizes */;

        // size of all IIM records, written as the resource data size
        int recordsSize = totalSize;

        // The data size field keeps the unpadded IIM count, while the segment length includes the
        // pad byte.
        if (((totalSize % 2) == 1)) {
            needsPad = true;
        }
        totalSize += photoshopHeader.length;

        totalSize += 2; // reserved for the totalSize calculation itself
        totalSize += resourceType.length;
        totalSize += 2; // two bytes reserved for resourceId
        totalSize += 2; // two bytes reserved for resourcePadding
        totalSize += 4; // four bytes reserved for dataSize
        if (needsPad == true) {
            totalSize += padByte.length;
        }

        // Both buffers are two bytes larger than totalSize to hold the FFED marker, which the
        // segment length does not count. buf is reused as scratch for each big-endian field, so
        // only its first four bytes matter.
        buf = new byte[2 + totalSize];
        ByteBuffer byteBuf = ByteBuffer.allocate(2 + totalSize);

        //write start block
        ByteUtils.writeShort(buf, (short) 0xFFED);

        byteBuf.put(buf, 0, 2);

        //write size
        ByteUtils.writeShort(buf, totalSize);

        byteBuf.put(buf, 0, 2);

        //write photoshopHeader
        byteBuf.put(photoshopHeader, 0, photoshopHeader.length);

        //write resourceType
        byteBuf.put(resourceType, 0, resourceType.length);

        //write resourceId
        ByteUtils.writeShort(buf, (short) resourceId);

        byteBuf.put(buf, 0, 2);

        //write resourcePadding
        ByteUtils.writeShort(buf, (short) resourcePadding);

        byteBuf.put(buf, 0, 2);

        //write dataSize
        if (buf.length >= 4) {
            // The IIM byte count goes out as four big-endian bytes; for example, 29 gives 00 00 00
            // 1D.
            buf[0] = (byte) ((recordsSize & 0xFF000000) >> 24);
            buf[1] = (byte) ((recordsSize & 0x00FF0000) >> 16);
            buf[2] = (byte) ((recordsSize & 0x0000FF00) >> 8);
            buf[3] = (byte) ((recordsSize & 0x000000FF) >> 0);
        }

        byteBuf.put(buf, 0, 4);


        //write envelopeRecord
        byteBuf.put(envelopeRecord, 0, envelopeRecord.length);

        //write charsetRecord
        byteBuf.put(charsetRecord, 0, charsetRecord.length);

        //write applicationRecord
        byteBuf.put(applicationRecord, 0, applicationRecord.length);

        //write iptc records

        for (IptcRecord rec : iptcRecords) {
            //write marker
            byteBuf.put(recordMarker, 0, recordMarker.length);

            //write type
            byteBuf.put(rec.type, 0, 1);

            //write length
            byteBuf.put(rec.length, 0, 2);

            //write data
            byteBuf.put(rec.data, 0, rec.data.length);
        }

        if (needsPad) {
            //write endPad
            byteBuf.put(padByte, 0, padByte.length);
        }

        // Flipping sets the limit to the bytes just put, so a caller's channel write sends exactly
        // the segment.
        byteBuf.flip();

        return byteBuf;
    }

    // one IIM dataset; the text is cut to what fits into filler bytes of UTF-8
    public final class IptcRecord {
        /**
         * data starts as a 2000-byte array, but the constructor replaces it with the cut text.
         */
        public byte[] type = new byte[1], length = new byte[2], data = new byte[2000];

        /**
         * Finds how much of text fits. The encoder writes whole characters into a buffer of filler
         * bytes and stops before one that would overflow. The decoder then counts the characters
         * that came out, and that many leading characters of text are encoded again as data.
         * Example: with filler 2, "aä" keeps only "a" because ä needs two bytes; filler 3 keeps
         * both. Empty text yields zero-length data.
         */
        public IptcRecord(byte id, String text, int filler) {
            Charset charset = StandardCharsets.UTF_8;

            type[0] = id;
            CharsetEncoder enc = charset.newEncoder().
                    onMalformedInput(CodingErrorAction.IGNORE).
                    onUnmappableCharacter(CodingErrorAction.IGNORE).
                    reset();
            ByteBuffer bb = ByteBuffer.allocate(filler);
            enc.encode(CharBuffer.wrap(text), bb, true);
            enc.flush(bb);
            bb.flip();
            CharsetDecoder dec = charset.newDecoder().
                    onMalformedInput(CodingErrorAction.IGNORE).
                    onUnmappableCharacter(CodingErrorAction.IGNORE).
                    reset();
            // text.length() characters are enough room, since only a prefix of text was encoded.
            CharBuffer cb = CharBuffer.allocate(text.length());
            dec.decode(bb, cb, true);
            dec.flush(cb);
            cb.flip();
            // Only the decoded length is taken from the round trip. The stored bytes come from a
            // fresh encoding of that prefix of the original text.
            data = ((String) text.subSequence(0, cb.toString().length()))
                    .getBytes(StandardCharsets.UTF_8).clone();
            ByteUtils.writeShort(length, (short) data.length);
        }
    }

    /**
     * Walks the JPEG markers from the start. It returns the sum of each APP13 segment (two marker
     * bytes plus its length) and the length of the XMP APP1, stopping at that XMP segment; it
     * returns -1 if the file is missing. Example: an APP13 of length 100 followed by an XMP APP1
     * of length 500 gives 102 + 500 = 602.
     */
    public final int measureXmpSize(String path) throws IOException {
        File f = new File(path);
        if (f.exists() == false) {
            return -1;
        }

        FileInputStream fis = new FileInputStream(f);
        FileChannel fileChannel = fis.getChannel();
        int offset = 0;
        boolean segmentsDone = false;
        int totalSizeXmp = 0;

        // The bound allows one read past the end. FileChannel.read at a position at or past the
        // file size reads nothing, the zero bytes form marker 0, and the default branch ends the
        // walk.
        while (offset < f.length() + 2) {
            if (segmentsDone) {
                break;
            }

            ByteBuffer bb = ByteBuffer.allocate(2);
            fileChannel.read(bb, offset);
            short segmentCode = ByteUtils.readShort(bb.array());
            offset += 2;

            switch (segmentCode) {
                case (short) 0xFFD8:
                    //FFD8 (SOI - Start of Image)
                    //There is no publicly defined header for this marker segment.
                    Integer.toHexString((offset & 0xFFFF));
                    break;

                case (short) 0xFFE1:
                    //FFE1 (first APP1, may be Exif)
                    Integer.toHexString((offset & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    // A segment length counts its own two bytes, so the payload is length - 2
                    // bytes starting at offset + 2. A value under 2 would make a negative buffer
                    // size, so the walk stops there instead.
                    int length = ByteUtils.readShort(bb.array()) & 0xFFFF;
                    if (length < 2) {
                        segmentsDone = true;
                        break;
                    }

                    bb = ByteBuffer.allocate(length - 2); // -2 cos of length we read above
                    fileChannel.read(bb, offset + 2); // offset + 2 because of length field in XMP

                    //find 0x00 (null terminated string)
                    String namespaceUri = null;
                    int nullAt = -1;
                    byte[] dataArr = bb.array();

                    for (int i = 0; i < dataArr.length; i++) {
                        if (dataArr[i] == 0x0) {
                            nullAt = i;
                            break;
                        }
                    }
                    // A segment with no zero byte has no namespace; it is stepped over without a
                    // map entry.
                    if (nullAt < 0) {
                        offset += length;
                        break;
                    }
                    namespaceUri = new String(bb.array(), 0, nullAt);

                    segmentMap.put(namespaceUri, new SegmentInfo());

                    // Only the XMP namespace ends the walk. Its length is added without the two
                    // marker bytes, unlike APP13 below.
                    if (namespaceUri.compareToIgnoreCase("http://ns.adobe.com/xap/1.0/") == 0) {
                        totalSizeXmp += length;
                        segmentsDone = true;
                    }

                    // offset sits on the length field, so adding length lands on the next marker.
                    offset += length;
                    break;
                case (short) 0xFFE0:
                    //FFE0 (APP0)
                    Integer.toHexString((segmentCode & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;

                    offset += length;
                    break;
                case (short) 0xFFE2:
                    //FFE2 (first APP2, may be FlashPix)
                case (short) 0xFFE3:
                case (short) 0xFFE4:
                case (short) 0xFFE5:
                case (short) 0xFFE6:
                case (short) 0xFFE7:
                case (short) 0xFFE8:
                case (short) 0xFFE9:
                case (short) 0xFFEA:
                case (short) 0xFFEB:
                case (short) 0xFFEC:
                case (short) 0xFFDB:
                    //FFDB (DQT, Define Quantization Table)
                case (short) 0xFFC4:
                    //FFC4 (DHT, Define Huffman Table)
                case (short) 0xFFEE:
                    //FFEE (first APP14)
                case (short) 0xFFEF:
                case (short) 0xFFC0:
                case (short) 0xFFDD:
                case (short) 0xFFDA:
                    //FFDA - Start of Scan (SOS)
                    Integer.toHexString((segmentCode & 0xFFFF));
                    break;
                case (short) 0xFFED:
                    //FFED (last APP13)
                    Integer.toHexString((offset & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;

                    offset += length;
                    totalSizeXmp += 2 + length; // +2 for the length
                    break;
                case (short) 0xFFFE:
                    //FFFE (COM, comment)
                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;
                    // A comment length under 2 is treated as corrupt and ends the walk.
                    if (length < 2) {
                        segmentsDone = true;
                        break;
                    }

                    offset += length;
                    break;
                case (short) 0xFFD9:
                    //FFD9 (EOI, end of image)
                    Integer.toHexString(((offset - 2) & 0xFFFF));
                    segmentsDone = true;
                    break;

                // Any code not listed ends the walk, including the zero produced by a read past
                // the end.
                default:
                    segmentsDone = true;
                    break;
            }
        }
        fis.close();

        return totalSizeXmp;
    }

    /**
     * Resets the scan state, then walks the markers until EOI, an unknown code, or the first
     * marker in the listed set (APP2 to APP12, APP14, APP15, DQT, DHT, SOF0, DRI, SOS). Along the
     * way it records APP1 namespaces in segmentMap and keeps the XMP packet text. It returns false
     * for a null path or a missing file, and true after any walk, whatever the walk found.
     */
    public final boolean scanSegments(String path) throws IOException {
        currentPath = path;
        if (currentPath == null) {
            return false;
        }

        if (segmentMap == null) {
            segmentMap = new HashMap<String, SegmentInfo>();
        } else {
            segmentMap.clear();
        }
        // Cleared so that a file without XMP leaves null rather than the previous file's packet.
        xmpPacket = null;

        File f = new File(currentPath);
        if (f.exists() == false) {
            return false;
        }

        FileInputStream fis = new FileInputStream(f);
        FileChannel fileChannel = fis.getChannel();
        int offset = 0;
        boolean segmentsDone = false;

        while (offset < f.length() + 2) {
            if (segmentsDone) {
                break;
            }

            ByteBuffer bb = ByteBuffer.allocate(2);
            fileChannel.read(bb, offset);
            short segmentCode = ByteUtils.readShort(bb.array());
            offset += 2;

            switch (segmentCode) {
                case (short) 0xFFD8:
                    //FFD8 (SOI - Start of Image)
                    //There is no publicly defined header for this marker segment.
                    Integer.toHexString((offset & 0xFFFF));
                    break;

                case (short) 0xFFE1:
                    //FFE1 (first APP1, may be Exif)
                    Integer.toHexString((offset & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    int length = ByteUtils.readShort(bb.array()) & 0xFFFF;
                    if (length < 2) {
                        segmentsDone = true;
                        break;
                    }

                    bb = ByteBuffer.allocate(length - 2); // -2 cos of length we read above
                    fileChannel.read(bb, offset + 2); // offset + 2 because of length field in XMP

                    //find 0x00 (null terminated string)
                    String namespaceUri = null;
                    int nullAt = -1;
                    byte[] dataArr = bb.array();

                    for (int i = 0; i < dataArr.length; i++) {
                        if (dataArr[i] == 0x0) {
                            nullAt = i;
                            break;
                        }
                    }
                    if (nullAt < 0) {
                        offset += length;
                        break;
                    }
                    namespaceUri = new String(bb.array(), 0, nullAt);

                    segmentMap.put(namespaceUri, new SegmentInfo());

                    // An Exif APP1 is registered in the map, but its payload is not read further.
                    if (namespaceUri.compareToIgnoreCase("Exif") == 0) {
                        // Exif segment, skip
                    } else if (namespaceUri.compareToIgnoreCase("http://ns.adobe.com/xap/1.0/") == 0) {
                        // The packet runs from after the zero to the end of the segment, and a
                        // later XMP APP1 overwrites it.
                        xmpPacket = new String(bb.array(), nullAt + 1, bb.array().length - (nullAt + 1));
                    }

                    offset += length;
                    break;
                case (short) 0xFFE2:
                    //FFE2 (first APP2, may be FlashPix)
                case (short) 0xFFE3:
                case (short) 0xFFE4:
                case (short) 0xFFE5:
                case (short) 0xFFE6:
                case (short) 0xFFE7:
                case (short) 0xFFE8:
                case (short) 0xFFE9:
                case (short) 0xFFEA:
                case (short) 0xFFEB:
                case (short) 0xFFEC:
                case (short) 0xFFDB:
                    //FFDB (DQT, Define Quantization Table)
                case (short) 0xFFC4:
                    //FFC4 (DHT, Define Huffman Table)
                case (short) 0xFFEE:
                    //FFEE (first APP14)
                case (short) 0xFFEF:
                case (short) 0xFFC0:
                case (short) 0xFFDD:
                case (short) 0xFFDA:
                    //FFDA - Start of Scan (SOS)
                    Integer.toHexString((segmentCode & 0xFFFF));

                    //segments in image data are not valid markers because they are masked by 0x00
                    segmentsDone = true;
                    break;
                case (short) 0xFFED:
                    //FFED (last APP13)
                    Integer.toHexString((offset & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;

                    // APP13 is only stepped over, and nothing is recorded for it.
                    offset += length;
                    break;
                case (short) 0xFFE0:
                    //FFE0 (APP0)
                    Integer.toHexString((segmentCode & 0xFFFF));

                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;

                    // Each APP0 overwrites this key, so it marks only that at least one APP0
                    // appeared.
                    segmentMap.put("APP0_LAST", new SegmentInfo());

                    offset += length;
                    break;
                case (short) 0xFFFE:
                    //FFFE (COM, comment)
                    bb = ByteBuffer.allocate(2);
                    fileChannel.read(bb, offset);
                    length = ByteUtils.readShort(bb.array()) & 0xFFFF;
                    if (length < 2) {
                        segmentsDone = true;
                        break;
                    }

                    offset += length;
                    break;
                case (short) 0xFFD9:
                    //FFD9 (EOI, end of image)
                    Integer.toHexString(((offset - 2) & 0xFFFF));
                    segmentsDone = true;
                    break;
                default:
                    segmentsDone = true;
                    break;
            }
        }
        fis.close();

        return true;
    }

    /**
     * Rewrites the file at path in place with a new IPTC APP13 segment. Nothing happens when the
     * IPTC output mode is 1, the file is missing or addData is null. The original is renamed to
     * tmp.jpg inside an IIMDataCache directory under the app's files directory, and the new file
     * is written at path from that copy. The result is kept only if the block was written;
     * otherwise the original is renamed back. Example: SOI, APP0, Exif APP1, XMP APP1, DQT becomes
     * SOI, APP0, Exif APP1, new APP13, XMP APP1, DQT and the rest.
     */
    public final void writeIptc(String path, IptcData addData) throws IOException {
        String outputPath = path;

        // Serializes this method with any other code holding SyncLockHolder.lock. The fixed
        // tmp.jpg name means two rewrites running at once would share one temporary file.
        synchronized (SyncLockHolder.lock) {
            boolean iptcWritten = false;
            File file = new File(outputPath);

            if (AppSettings.INSTANCE.getIptcOutputMode() != 1) {

                if (!file.exists() || (addData == null)) {
                    return;
                }

                File cacheDir = null;

                cacheDir = new File(CCApp.getInstance().getApplicationContext().getFilesDir(),
                        "IIMDataCache");
                if (cacheDir.exists() == false) {
                    if (cacheDir.mkdirs() == false) {
                        return;
                    }
                }

                // The file is renamed rather than copied, so the original name is empty until the
                // finally block acts. If the rename fails, the original stays in place, any stale
                // tmp.jpg is deleted and the cache directory is removed if empty.
                File tmpFile = new File(cacheDir, "tmp.jpg");
                try {
                    boolean result = file.renameTo(tmpFile);
                    if (!result) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (cacheDir.exists()) {
                        cacheDir.delete();
                    }
                    return;
                }

                FileInputStream fis = new FileInputStream(tmpFile);
                FileChannel inChannel = fis.getChannel();

                // destFile names the same path as file, which is free now that the rename has
                // happened.
                File destFile = new File(path);
                destFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(destFile);
                FileChannel outChannel = fos.getChannel();

                int offset = 0;
                boolean segmentsDone = false;

                try {
                    // Unlike the scans, this bound stops at the file's length.
                    while (offset < tmpFile.length()) {

                        if (segmentsDone) {
                            break;
                        }

                        ByteBuffer bb = ByteBuffer.allocate(2);
                        inChannel.read(bb, offset);
                        short segmentCode = ByteUtils.readShort(bb.array());
                        // bb is flipped so the two marker bytes can be written out unchanged when
                        // the segment is copied.
                        bb.flip();

                        switch (segmentCode) {
                            case (short) 0xFFE0:
                                Integer.toHexString((offset & 0xFFFF));
                                outChannel.write(bb);
                                offset += 2;

                                ByteBuffer lengthBuf = ByteBuffer.allocate(2);
                                inChannel.read(lengthBuf, offset);
                                int length = ByteUtils.readShort(lengthBuf.array()) & 0xFFFF;

                                // Starting at the length field with count length copies both the
                                // length bytes and the payload, since the length counts itself.
                                inChannel.transferTo(offset, length, outChannel);
                                offset += length;
                                break;

                            case (short) 0xFFE1:
                                //FFE1 (first APP1, may be Exif)
                                Integer.toHexString((offset & 0xFFFF));
                                byte[] xmpNamespace = "http://ns.adobe.com/xap/1.0/"
                                        .getBytes(StandardCharsets.UTF_8);
                                // Peeks at the marker, the length and as many bytes as the
                                // namespace without moving offset. The comparison leaves out the
                                // terminating zero, so any namespace that begins with this text
                                // matches.
                                ByteBuffer xmpBuf = ByteBuffer.allocate(xmpNamespace.length + 4);
                                inChannel.read(xmpBuf, offset);

                                // the IPTC block goes in front of the first XMP segment
                                if (Arrays.equals(Arrays.copyOfRange(xmpBuf.array(), 4, xmpBuf
                                        .array().length), xmpNamespace) && !iptcWritten) {
                                    outChannel.write(buildIptcBlock(addData));
                                    iptcWritten = true;
                                }
                                outChannel.write(bb);
                                offset += 2;

                                lengthBuf = ByteBuffer.allocate(2);
                                inChannel.read(lengthBuf, offset);
                                length = ByteUtils.readShort(lengthBuf.array()) & 0xFFFF;

                                //セグメントの残りを一気にコピー
                                inChannel.transferTo(offset, length, outChannel);
                                offset += length;

                                break;

                            case (short) 0xFFED:
                                //FFED (last APP13)
                                Integer.toHexString((offset & 0xFFFF));
                                // Peeks at the marker, the length and the 14-byte header, its zero
                                // included. A match is skipped whole by advancing offset over the
                                // length-counted part, so the output carries only the new
                                // Photoshop block.
                                ByteBuffer headerBuf = ByteBuffer.allocate(photoshopHeader.length + 4);
                                inChannel.read(headerBuf, offset);
                                if (Arrays.equals(Arrays.copyOfRange(headerBuf.array(), 4, headerBuf
                                        .array().length), photoshopHeader)) {
                                    // an existing Photoshop block is left out of the copy
                                    offset += 2;

                                    lengthBuf = ByteBuffer.allocate(2);
                                    inChannel.read(lengthBuf, offset);
                                    offset += ByteUtils.readShort(lengthBuf.array()) & 0xFFFF;
                                } else {
                                    // Any other APP13 is copied whole.
                                    outChannel.write(bb);
                                    offset += 2;

                                    lengthBuf = ByteBuffer.allocate(2);
                                    inChannel.read(lengthBuf, offset);
                                    length = ByteUtils.readShort(lengthBuf.array()) & 0xFFFF;

                                    inChannel.transferTo(offset, length, outChannel);
                                    offset += length;
                                }
                                break;

                            case (short) 0xFFE2:
                                //FFE2 (first APP2, may be FlashPix)
                            case (short) 0xFFE3:
                            case (short) 0xFFE4:
                            case (short) 0xFFE5:
                            case (short) 0xFFE6:
                            case (short) 0xFFE7:
                            case (short) 0xFFE8:
                            case (short) 0xFFE9:
                            case (short) 0xFFEA:
                            case (short) 0xFFEB:
                            case (short) 0xFFEC:
                            case (short) 0xFFDB:
                                //FFDB (DQT, Define Quantization Table)
                            case (short) 0xFFC4:
                                //FFC4 (DHT, Define Huffman Table)
                            case (short) 0xFFEE:
                                //FFEE (first APP14)
                            case (short) 0xFFEF:
                            case (short) 0xFFC0:
                            case (short) 0xFFDD:
                            case (short) 0xFFDA:
                                //FFDA - Start of Scan (SOS)
                                Integer.toHexString((segmentCode & 0xFFFF));

                                // everything from here on is copied unchanged
                                segmentsDone = true;

                                // without an XMP segment ahead, the IPTC block goes before this marker
                                if (!iptcWritten) {
                                    outChannel.write(buildIptcBlock(addData));
                                    iptcWritten = true;
                                }

                                // offset still points at this marker, which has not been written,
                                // so the copy starts with the marker and runs to the end of the
                                // file.
                                inChannel.transferTo(offset, tmpFile.length() - offset,
                                        outChannel);

                                break;
                            default:
                                // Unlisted codes, SOI among them, are copied as two bytes, and the
                                // walk moves on to the next two without reading a length.
                                outChannel.write(bb);
                                offset += 2;
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // the copy is incomplete, so the original file is put back
                    iptcWritten = false;
                } finally {
                    // The streams are closed before any rename or delete touches the files.
                    fis.close();
                    fos.close();

                    //本来のファイル名から一旦欠損しているため、tmpFileから名前を戻す
                    if (!iptcWritten) {
                        // This branch is also reached when the walk ends without ever writing the
                        // block. In that case the partial output is deleted before tmp.jpg takes
                        // the original name back.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (tmpFile.exists()) {
                            tmpFile.renameTo(file);
                        }
                    }
                    // After a successful write, tmp.jpg is the old copy and is removed. After a
                    // restore it no longer exists.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    // File.delete leaves a non-empty directory in place, so the cache directory is
                    // removed only when nothing else is in it.
                    if (cacheDir.exists()) {
                        cacheDir.delete();
                    }
                }
            }

        }
    }
}
