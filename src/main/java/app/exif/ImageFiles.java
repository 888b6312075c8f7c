/*
 * Copies camera images to storage and rewrites their metadata. exportImage chooses the downloaded
 * source path and asks buildFileName for a unique timestamped target. It then hands both paths to
 * copyFile, which checks free space and streams the bytes. writeImageMetadata saves an edited copy
 * with dimensions and a thumbnail, then calls writeRating to patch the XMP rating digit through a
 * temporary "_rating" file. writeGpsTags saves a copy with size, date, orientation and, unless a
 * preference removes them, GPS tags.
 */
package app.exif;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Environment;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.dialog2.AppSettings;
import app.iptc.CameraCodeNames;
import app.lookup.ErrorCodes;
import app.transfer2.ImageTask;

public final class ImageFiles {

    /**
     * Passed to copyFile; it has no methods.
     */
    public interface CopyCallback {
    }

    /**
     * The value copyFile returns on success; exportImage compares against the literal 0, which
     * equals it.
     */
    public static final int SUCCESS;

    static {
        SUCCESS = 0;
        Integer.toString(1);
    }

    /**
     * Copies source to target in 32 KB chunks. It returns 0 on success, 22 when external storage
     * is not mounted or lacks the file size plus 20 MB, and 20 when the copy throws or the byte
     * count differs. On any nonzero result the target path is deleted.
     */
    public static int copyFile(File source, File target, CopyCallback callback) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream in;
        BufferedOutputStream out;
        long fileSize = source.length();
        long copySize = 0;
        boolean canWrite;
        int result = 0;

        int availableBytes;
        // Only the "mounted" state, compared case-insensitively, counts as writable; a null state
        // counts as unavailable.
        String state = Environment.getExternalStorageState();
        if (state == null || state.compareToIgnoreCase("mounted") != 0) {
            availableBytes = 0;
        } else {
            availableBytes = 1;
        }
        // keep 20 MB of free space in addition to the file size
        if (availableBytes == 0 || (20971520L + fileSize) > Environment.getExternalStorageDirectory().getUsableSpace()) {
            canWrite = false;
        } else {
            canWrite = true;
        }
        if (!canWrite) {
            // For example, a 5 MB file needs at least 25 MB of usable space; otherwise the result
            // is 22 and no stream is opened.
            result = 22;
        } else {
            try {
                fileInputStream = new FileInputStream(source);
                fileOutputStream = new FileOutputStream(target);
                in = new BufferedInputStream(fileInputStream);
                out = new BufferedOutputStream(fileOutputStream);
                byte[] buf = new byte[32768];
                while (true) {
                    int availableBytes2 = in.read(buf);
                    if (availableBytes2 == -1) {
                        break;
                    }
                    out.write(buf, 0, availableBytes2);
                    copySize += (long) availableBytes2;
                }

                // Closing the buffered output flushes the last partial chunk into the target file.
                out.close();
                in.close();
                // The source length is read again here, so a source that changed size during the
                // copy is treated like an I/O error.
                if (copySize != source.length()) {
                    result = 10;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = 10;
            } finally {
                // The underlying file streams are closed again so they are released even when an
                // exception left the buffered wrappers open.
                closeQuietly(fileOutputStream);
                closeQuietly(fileInputStream);
            }
            // Every nonzero code from the copy, including 10, is reported as 20.
            if (!(result == 0 || result == 19)) {
                result = 20;
            }
        }
        // This deletion also runs for 22, when no target was opened; File.delete then just returns
        // false.
        if (result != 0) {
            File fileDelete = new File(target.getPath());
            fileDelete.delete();
        }
        return result;
    }

    /**
     * Returns the path of the exported copy. It returns null when the media type is neither 2 nor
     * 3, or when the copy fails. Type 2 copies from the item's primary name and type 3 from the
     * task's fileName.
     */
    public static String exportImage(ImageTask exportInfo) {
        boolean useCr3Jpeg;
        String fileNameAfterDownload = null;
        CameraItem camera = exportInfo.camera;
        if (camera.mediaType == 2) {
            fileNameAfterDownload = camera.getPrimaryName();
        } else if (camera.mediaType == 3) {
            fileNameAfterDownload = exportInfo.fileName;
        }
        if (fileNameAfterDownload == null) {
            return null;
        }
        // A CR3 item gets a .JPG name only while the connected camera reports remote-capture
        // support; otherwise its own extension is kept.
        if (camera.format != CameraItem.ItemFormat.EOS_FORMAT_CR3 || EOSCore.INSTANCE.camera == null || !EOSCore.INSTANCE.camera.supportsRemoteCapture()) {
            useCr3Jpeg = false;
        } else {
            useCr3Jpeg = true;
        }
        String newFileName = new String(buildFileName(exportInfo.saveDir.getAbsolutePath(), camera, useCr3Jpeg));
        // The anonymous CopyCallback fills copyFile's parameter. Any nonzero code, including 22
        // for low space, becomes null.
        if (copyFile(new File(fileNameAfterDownload), new File(newFileName), new CopyCallback() {
        }) != 0) {
            return null;
        }
        return newFileName;
    }

    /**
     * Builds exportDirPath/<timestamp>[_<base name>]<ext> and appends _1, _2, … before the
     * extension until no file exists at the path. For example, "IMG_0001.CR3" with useNewExt false
     * gives dir/<yyyyMMddHHmmss>_IMG_0001.CR3, or …_IMG_0001_1.CR3 if that name is taken.
     */
    public static String buildFileName(String exportDirPath, CameraItem camera, boolean useNewExt) {
        String newExt;
        String extension;
        String fileName;
        if (!useNewExt) {
            String ext = camera.fileName;
            // 46 is the character '.', so the extension keeps its dot. camera.fileName must
            // contain a dot, or substring throws; the same holds below.
            newExt = ext.substring(ext.lastIndexOf(46), ext.length());
        } else {
            newExt = ".JPG";
        }
        // With a shooting date, the timestamp is that instant formatted in UTC. Without one, it is
        // the current time in the formatter's default zone, because only the shooting-date branch
        // changes the formatter's zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        extension = newExt;
        DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        if (camera.getShootingDate() != null) {
            calendar.setTimeInMillis(camera.getShootingDate().getTime());
            fmt.setTimeZone(calendar.getTimeZone());
        }
        EOSCamera camera2 = EOSCore.INSTANCE.camera;
        // Feature level 3 uses only the timestamp. Any other level, or no connected camera,
        // appends the original name up to its last dot.
        if (camera2 == null || camera2.getFeatureLevel() != 3) {
            String name = camera.fileName;
            fileName = String.format("%s_%s", new Object[]{fmt.format(calendar.getTime()), name.substring(0, name.lastIndexOf(46))});
        } else {
            fileName = String.format("%s", new Object[]{fmt.format(calendar.getTime())});
        }
        String result = CameraCodeNames.concat3(exportDirPath, "/", fileName);
        String concat2 = CameraCodeNames.concat2(result, extension);
        // Suffixes are tried from 1 upward, and the first path that does not exist is returned.
        if (CameraCodeNames.fileExists(concat2)) {
            int i = 1;
            boolean exists;
            do {
                concat2 = CameraCodeNames.newStringBuilder(result).append(String.format(Locale.US, "_%d", Integer.valueOf(i))).append(extension).toString();
                exists = CameraCodeNames.fileExists(concat2);
                i++;
            } while (exists);
        }
        return concat2;
    }

    /**
     * Deletes the file at path when there is one; a null path does nothing.
     */
    public static void deleteFileIfExist(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Replaces everything after the last '.' with extension; for example, "dir/a.CR3" and "JPG"
     * give "dir/a.JPG". A path without a dot makes substring throw.
     */
    public static String replaceExtension(String fPath, String extension) {
        return CameraCodeNames.concat3(fPath.substring(0, fPath.lastIndexOf(46)), ".", extension);
    }

    /**
     * Closes a possibly null stream and discards any IOException, so cleanup in a finally block
     * never replaces the earlier outcome.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rewrites savePath with the rating digit placed after the first <xmp:Rating> tag found. The
     * file is streamed through savePath + "_rating", which then replaces the original. A null or
     * missing path does nothing. On any exception the temporary file is deleted and the original
     * stays.
     */
    public static void writeRating(int ratingToWrite, String savePath) {
        String str = savePath;
        if (str != null) {
            File targetFile = new File(str);
            if (targetFile.exists()) {
                String temEditPath = CameraCodeNames.concat2(str, "_rating");
                File tempFile = new File(temEditPath);
                // A leftover temporary file is removed so the new copy starts empty.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                boolean successful = true;
                boolean finished = false;
                BufferedInputStream input = null;
                FileOutputStream output = null;
                try {
                    input = new BufferedInputStream(new FileInputStream(str), 65536);
                    File ratingFile = new File(temEditPath);
                    ratingFile.createNewFile();
                    output = new FileOutputStream(ratingFile);
                    byte[] bArr = new byte[8192];
                    boolean endOfInput = false;
                    int readNum;
                    // Walk the JPEG segments until the rating is written or the image data begins
                    while (!finished && !endOfInput) {
                        // Each pass reads one two-byte marker and copies it unchanged; the switch
                        // then handles the segment body.
                        if (input.read(bArr, 0, 2) <= 0) {
                            endOfInput = true;
                            continue;
                        }
                        output.write(bArr, 0, 2);
                        // Markers are read big-endian, the byte order JPEG uses.
                        short marker = ExifEditor.ByteOrderUtil.readShort((short) 19789, bArr);
                        // These markers (frame, Huffman table, restart interval, start of scan,
                        // quantization table) end the header scan. The rest of the file is then
                        // copied verbatim.
                        if (marker == (short) 0xFFC0
                                || marker == (short) 0xFFC4
                                || marker == (short) 0xFFDD
                                || marker == (short) 0xFFDA
                                || marker == (short) 0xFFDB) {
                            finished = true;
                        } else {
                            switch (marker) {
                                // The APP0 body is copied unchanged. Its length field counts its
                                // own two bytes, so remaining starts at blockLength - 2.
                                case (short) 0xFFE0: {
                                    input.read(bArr, 0, 2);
                                    short blockLength = ExifEditor.ByteOrderUtil.readShort((short) 19789, bArr);
                                    output.write(bArr, 0, 2);
                                    int copied;
                                    for (int remaining = blockLength - 2; remaining > 0; remaining -= copied) {
                                        copied = input.read(bArr, 0, Math.min(remaining, 8192));
                                        output.write(bArr, 0, copied);
                                    }
                                    break;
                                }
                                // An APP1 segment holds either an Exif block or XMP; only the
                                // non-Exif form is searched for the rating.
                                case (short) 0xFFE1: {
                                    input.read(bArr, 0, 2);
                                    // The mask reads the segment length as unsigned, so lengths
                                    // above 32767 stay positive.
                                    int xmpBlockSize = ExifEditor.ByteOrderUtil.readShort((short) 19789, bArr) & 0xffff;
                                    output.write(bArr, 0, 2);
                                    xmpBlockSize -= 2;
                                    // mark(6) lets reset() push the six header bytes back when
                                    // they are not "Exif", so the XMP search starts at the
                                    // segment's first byte.
                                    input.mark(6);
                                    input.read(bArr, 0, 6);
                                    // For Exif, the six header bytes are copied and the loop below
                                    // copies the rest unsearched; scanning then continues with the
                                    // next marker.
                                    if (new String(bArr, 0, 4).equals("Exif")) {
                                        output.write(bArr, 0, 6);
                                        xmpBlockSize -= 6;
                                    } else {
                                        input.reset();
                                        // Only this first chunk of at most 8192 bytes is searched,
                                        // so a tag lying later in the segment is not found.
                                        readNum = input.read(bArr, 0, Math.min(xmpBlockSize, 8192));
                                        if (readNum != 0) {
                                            xmpBlockSize -= readNum;
                                            byte[] targetBytes = "<xmp:Rating>".getBytes();
                                            int readBuffer = -1;
                                            int readIndex = 0;
                                            // Replace the digit following <xmp:Rating> with the new rating
                                            while (readIndex < readNum - (targetBytes.length + 1)) {
                                                for (int matchIndex = 0; matchIndex < targetBytes.length; matchIndex++) {
                                                    int position = readIndex + matchIndex;
                                                    if (bArr[position] != targetBytes[matchIndex]) {
                                                        break;
                                                    }
                                                    if (matchIndex == targetBytes.length - 1) {
                                                        readBuffer = position + 1;
                                                        bArr[readBuffer] = (byte) (ratingToWrite + 48);
                                                    }
                                                }
                                                // A match sets finished, so after this segment the
                                                // outer loop stops and the remaining bytes are
                                                // copied in bulk.
                                                if (readBuffer != -1) {
                                                    finished = true;
                                                    break;
                                                }
                                                readIndex++;
                                            }
                                            output.write(bArr, 0, readNum);
                                        }
                                    }
                                    // copy the rest of the segment
                                    while (xmpBlockSize > 0) {
                                        readNum = input.read(bArr, 0, Math.min(xmpBlockSize, 8192));
                                        output.write(bArr, 0, readNum);
                                        xmpBlockSize -= readNum;
                                    }
                                    break;
                                }
                                // Any other APPn segment also ends the scan, so an XMP segment
                                // placed after it is never reached.
                                case (short) 0xFFE2:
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
                                case (short) 0xFFED:
                                case (short) 0xFFEE:
                                case (short) 0xFFEF:
                                    finished = true;
                                    break;
                                // Other markers, such as the start-of-image marker, have no body
                                // handled here, so scanning moves on to the next two bytes.
                                default:
                                    break;
                            }
                        }
                    }
                    // After an early stop the remaining data is copied as-is; at end of input
                    // there is nothing left to copy.
                    if (!endOfInput) {
                        while (true) {
                            readNum = input.read(bArr, 0, 8192);
                            if (readNum <= 0) {
                                break;
                            }
                            output.write(bArr, 0, readNum);
                        }
                    }
                    input.close();
                    output.close();
                } catch (Exception e) {
                    successful = false;
                } finally {
                    closeQuietly(input);
                    closeQuietly(output);
                }
                // On success the original is deleted and the temp file is renamed onto its path;
                // on failure only the temp file is removed.
                if (tempFile.exists()) {
                    if (successful) {
                        targetFile.delete();
                        tempFile.renameTo(targetFile);
                    } else {
                        tempFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates editPath as an edited copy of primaryPath. EXIF is loaded from the primary name for
     * synthetic items, otherwise from the secondary name. The pixel size of primaryPath is written
     * along with a thumbnail from tempJpegFile, and the rating is then patched by writeRating. Any
     * IOException ends the method silently.
     */
    public static void writeImageMetadata(CameraItem item, String primaryPath, String tempJpegFile, String editPath) {
        String localString;
        try {
            if (item.synthetic) {
                localString = item.getPrimaryName();
            } else {
                localString = item.getSecondaryName();
            }
            ExifEditor editor = new ExifEditor();
            editor.load(localString, true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight, without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(primaryPath, options);
            editor.setDimensionsAndThumbnail(options.outWidth, options.outHeight, tempJpegFile);
            editor.saveCopy(primaryPath, editPath);
            int rating = item.getRating();
            // Ordinals 1 to 5 keep ratings 1 to 5 and every other ordinal becomes 0, so
            // writeRating always gets a single digit.
            switch (ErrorCodes.ordinal(rating)) {
                case 1:
                    rating = 1;
                    break;
                case 2:
                    rating = 2;
                    break;
                case 3:
                    rating = 3;
                    break;
                case 4:
                    rating = 4;
                    break;
                case 5:
                    rating = 5;
                    break;
                default:
                    rating = 0;
                    break;
            }
            writeRating(rating, editPath);
        } catch (IOException exceptionMessage) {
        }
    }

    /**EXIF set GPS info*/
    public static void writeGpsTags(CameraItem item, String primaryPath, String exportPath) {
        // Loads primaryPath's EXIF and sets pixel width and height, the shooting date and the
        // orientation, then saves to exportPath. GPS tags from the item's exifMap are added unless
        // the IMAGE_SET_DELETE_GPS_INFO_TYPE preference is true. IOException is swallowed.
        ExifEditor exifEditor;
        try {
            exifEditor = new ExifEditor();
            exifEditor.load(primaryPath, false);
            AppSettings instance = AppSettings.INSTANCE;
            SharedPreferences sharedPrefs = instance.prefs;
            boolean isRemoveGps = false;
            // When no preferences are loaded, GPS data is kept.
            if (sharedPrefs != null) {
                isRemoveGps = sharedPrefs.getBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", false);
            }
            exifEditor.initDefaults();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(primaryPath, options);
            // Width and height are encoded as four-byte integers in the loaded EXIF byte order, or
            // big-endian when no EXIF data exists.
            int i = options.outWidth;
            byte[] writSize = new byte[4];
            ExifEditor.ExifData exifData = exifEditor.exif;
            // 19789 ("MM") is the big-endian byte order mark
            ExifEditor.ByteOrderUtil.writeInt(exifData != null ? exifData.byteOrder : (short) 19789, writSize, i);
            i = options.outHeight;
            byte[] writeLength = new byte[4];
            exifData = exifEditor.exif;
            ExifEditor.ByteOrderUtil.writeInt(exifData != null ? exifData.byteOrder : (short) 19789, writeLength, i);
            // These two tags receive the decoded pixel width and height.
            exifEditor.setTag(40962, writSize);
            exifEditor.setTag(40963, writeLength);
            String dateTime;
            // The date is formatted in UTC in EXIF's "yyyy:MM:dd HH:mm:ss" layout. With no
            // shooting date, that tag is not set.
            if (item.getShootingDate() != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(item.getShootingDate().getTime());
                DateFormat fmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                fmt.setTimeZone(calendar.getTimeZone());
                dateTime = fmt.format(calendar.getTime());
            } else {
                dateTime = null;
            }
            if (dateTime != null) {
                exifEditor.setStringTag(36867, dateTime);
            }
            byte[] writeOrientation = new byte[2];
            // The orientation is cast to a short and stored in two bytes, using the same
            // byte-order fallback.
            short shortOrientation = (short) item.getOrientation();
            exifData = exifEditor.exif;
            ExifEditor.ByteOrderUtil.writeShort(exifData != null ? exifData.byteOrder : (short) 19789, writeOrientation, shortOrientation);
            exifEditor.setTag(274, writeOrientation);
            if (isRemoveGps) {
                exifEditor.saveTo(exportPath);
            } else {
                Map<String, Object> gpsMap;
                // Only the read of exifMap is done under the item's lock; the map is then used
                // outside it.
                synchronized (item) {
                    gpsMap = item.exifMap;
                }
                if (gpsMap != null) {
                    Double altitudeDouble = (Double) gpsMap.get("EOS_ITEM_GPS_ALTITUDE");
                    if (altitudeDouble != null) {
                        // The decimal string becomes a rational. For example, 123.45 has unscaled
                        // value 12345 and scale 2, giving 12345/100. A whole value such as 50.0
                        // has scale 1, giving 500/10.
                        BigDecimal decimalAltitude = new BigDecimal(String.valueOf(altitudeDouble));
                        int fAltitude = (int) Math.pow(10.0, (double) decimalAltitude.scale());
                        byte[] bytes = new byte[8];
                        exifEditor.setRational(decimalAltitude.unscaledValue().intValue(), fAltitude, bytes);
                        exifEditor.setTag(6, bytes);
                    }
                    Integer altitudeRef = (Integer) gpsMap.get("EOS_ITEM_GPS_ALTITUDE_REF");
                    if (altitudeRef != null) {
                        exifEditor.setTag(5, new byte[]{altitudeRef.byteValue()});
                    }
                    Double latitudeDouble = (Double) gpsMap.get("EOS_ITEM_GPS_LATITUDE");
                    String latitudeRefStr = (String) gpsMap.get("EOS_ITEM_GPS_LATITUDE_REF");
                    if (latitudeDouble != null) {
                        try {
                            // Location.convert with format 2 gives degrees:minutes:seconds. For
                            // example, "35:30:12.5" gives 35/1, 30/1 and 125/10, packed as three
                            // 8-byte rationals at offsets 0, 8 and 16. Commas become points
                            // because the seconds may carry a locale decimal comma.
                            String[] value = Location.convert(latitudeDouble.doubleValue(), 2).split(":");
                            BigDecimal secondBigDecimal = new BigDecimal(value[2].replace(',', '.'));
                            int i2 = (int) Math.pow(10.0, (double) secondBigDecimal.scale());
                            byte[] bytes = new byte[24];
                            exifEditor.setRational(Integer.parseInt(value[0]), 1, bytes);
                            byte[] decimalBuf = new byte[8];
                            exifEditor.setRational(Integer.parseInt(value[1]), 1, decimalBuf);
                            System.arraycopy(decimalBuf, 0, bytes, 8, 8);
                            byte[] secondBuf = new byte[8];
                            exifEditor.setRational(secondBigDecimal.unscaledValue().intValue(), i2, secondBuf);
                            System.arraycopy(secondBuf, 0, bytes, 16, 8);
                            exifEditor.setTag(2, bytes);
                        } catch (Exception parseException) {
                            // the latitude tag is skipped when it cannot be written
                        }
                    }
                    if (latitudeRefStr != null) {
                        exifEditor.setStringTag(1, latitudeRefStr);
                    }
                    Double longitudeDouble = (Double) gpsMap.get("EOS_ITEM_GPS_LONGITUDE");
                    String longitudeRefStr = (String) gpsMap.get("EOS_ITEM_GPS_LONGITUDE_REF");
                    if (longitudeDouble != null) {
                        try {
                            // Same packing as the latitude, written to the longitude tag.
                            String[] value2 = Location.convert(longitudeDouble.doubleValue(), 2).split(":");
                            BigDecimal secondBigDecimal = new BigDecimal(value2[2].replace(',', '.'));
                            int i3 = (int) Math.pow(10.0, (double) secondBigDecimal.scale());
                            byte[] bytes2 = new byte[24];
                            exifEditor.setRational(Integer.parseInt(value2[0]), 1, bytes2);
                            byte[] decimalBuf2 = new byte[8];

                            exifEditor.setRational(Integer.parseInt(value2[1]), 1, decimalBuf2);
                            System.arraycopy(decimalBuf2, 0, bytes2, 8, 8);
                            byte[] secondBuf2 = new byte[8];
                            exifEditor.setRational(secondBigDecimal.unscaledValue().intValue(), i3, secondBuf2);
                            System.arraycopy(secondBuf2, 0, bytes2, 16, 8);
                            exifEditor.setTag(4, bytes2);
                        } catch (Exception parseException2) {
                            // the longitude tag is skipped when it cannot be written
                        }
                    }
                    if (longitudeRefStr != null) {
                        exifEditor.setStringTag(3, longitudeRefStr);
                    }
                    String date = (String) gpsMap.get("EOS_ITEM_GPS_DATESTAMP");
                    if (date != null) {
                        exifEditor.setStringTag(29, date);
                    }
                    String time = (String) gpsMap.get("EOS_ITEM_GPS_TIMESTAMP");
                    if (time != null) {
                        // The time must have three colon-separated parts, each truncated to an
                        // integer over 1; for example, "12:34:56.7" gives 12/1, 34/1 and 56/1.
                        // Unlike latitude, a malformed time is not caught here, so the runtime
                        // exception leaves the method and nothing is saved.
                        String[] value3 = time.split(":");
                        BigDecimal hourDecimal = new BigDecimal(value3[0]);
                        BigDecimal minuteDecimal = new BigDecimal(value3[1]);
                        BigDecimal secondDecimal = new BigDecimal(value3[2]);
                        byte[] bytes3 = new byte[24];
                        exifEditor.setRational(hourDecimal.intValue(), 1, bytes3);
                        byte[] minuteBytes = new byte[8];
                        exifEditor.setRational(minuteDecimal.intValue(), 1, minuteBytes);
                        System.arraycopy(minuteBytes, 0, bytes3, 8, 8);
                        byte[] secondBytes = new byte[8];
                        exifEditor.setRational(secondDecimal.intValue(), 1, secondBytes);
                        System.arraycopy(secondBytes, 0, bytes3, 16, 8);
                        exifEditor.setTag(7, bytes3);
                    }
                }
                // Saving happens only after every available GPS tag has been set.
                exifEditor.saveTo(exportPath);
            }
        } catch (IOException exc) {
        }
    }
}
