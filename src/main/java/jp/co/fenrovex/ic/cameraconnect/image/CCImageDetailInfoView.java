/*
 * Builds the text of a detail line for one camera item and shows it in this text view. The first
 * line always holds the file name and the formatted date. For most items a second line follows
 * with aperture, speed, ISO, exposure compensation and rating, and any empty value is left out.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;

import info.ImageInfoFormatter;

/**
 * Detail info panel of the single view: file name, shooting date, exposure values and rating of
 * the preview image.
 */
public final class CCImageDetailInfoView extends TextView {

    public CCImageDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setItem(CameraItem item) {
        StringBuilder text = new StringBuilder();
        text.append(item.fileName).append("  ").append(ImageInfoFormatter.formatDate(item));
        // Items of kind 2 show only the name-and-date line.
        if (item.getKind() != 2) {
            String aperture = item.getAperture();
            text.append('\n');
            if (aperture != null && !aperture.isEmpty()) {
                text.append('F').append(aperture).append("  ");
            }
            // Media type 3 shows its duration in the speed slot instead of a shutter speed.
            String speed = item.mediaType == 3 ? item.getDuration() : item.getShutterSpeed();
            append(text, speed);
            append(text, item.getIso());
            append(text, item.getExposureComp());
            text.append(ImageInfoFormatter.formatRating(item));
        }
        setText(text);
    }

    /**
     * Skips null or empty values, so a missing value leaves no gap; each value kept is followed by
     * two spaces as a separator.
     */
    private static void append(StringBuilder text, String value) {
        if (value != null && !value.isEmpty()) {
            text.append(value).append("  ");
        }
    }
}
