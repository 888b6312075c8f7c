package info;

import com.fenrovex.eos.CameraItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

/**
 * Texts of the info panel of a thumbnail cell.
 */
public final class ImageInfoFormatter {

    /**
     * Shooting date as the default-locale medium date, read in UTC like the date sections; empty
     * when the item has no shooting date.
     */
    public static String formatDate(CameraItem item) {
        Date date = item.getShootingDate();
        if (date == null) {
            return "";
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Rating ordinal 1 is "off" (the localized label), 2..6 are one to five stars; any other value
     * gives an empty text.
     */
    public static String formatRating(CameraItem item) {
        int rating = item.getRating();
        if (rating == 1) {
            return ImageManager.instance.ratingOffLabel;
        }
        StringBuilder stars = new StringBuilder();
        if (rating >= 2 && rating <= 6) {
            for (int i = 1; i < rating; i++) {
                stars.append('\u2605');
            }
        }
        return stars.toString();
    }
}
