/*
 * Translates an array of numeric object format codes into a CameraItem.ItemFormat array of the
 * same length and order, turning any unlisted code into EOS_FORMAT_UNKNOWN.
 */
package com.fenrovex.eos;

public final class ImageFormatMapper {

    public final CameraItem.ItemFormat[] formats;

    public ImageFormatMapper(int[] arrayOfObjetcFormat) {
        // A null array throws here, and an empty one yields an empty formats array.
        int formatNum = arrayOfObjetcFormat.length;
        formats = new CameraItem.ItemFormat[formatNum];
        for (int formatNumIndex = 0; formatNumIndex < formatNum; formatNumIndex++) {
            CameraItem.ItemFormat format;
            // For example, {45315, 12299, 1} yields {EOS_FORMAT_CR2, EOS_FORMAT_AVI,
            // EOS_FORMAT_UNKNOWN}; two codes each lead to AVI and two to MOV.
            switch (arrayOfObjetcFormat[formatNumIndex]) {
                case 12298:
                case 12299:
                    format = CameraItem.ItemFormat.EOS_FORMAT_AVI;
                    break;
                case 45313:
                    format = CameraItem.ItemFormat.EOS_FORMAT_CRW;
                    break;
                case 45315:
                    format = CameraItem.ItemFormat.EOS_FORMAT_CR2;
                    break;
                case 45316:
                case 45317:
                    format = CameraItem.ItemFormat.EOS_FORMAT_MOV;
                    break;
                case 47490:
                    format = CameraItem.ItemFormat.EOS_FORMAT_MP4;
                    break;
                default:
                    format = CameraItem.ItemFormat.EOS_FORMAT_UNKNOWN;
                    break;
            }
            formats[formatNumIndex] = format;
        }
    }
}
