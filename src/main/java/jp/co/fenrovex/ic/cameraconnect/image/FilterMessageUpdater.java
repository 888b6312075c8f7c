/*
 * Runnable that fills the filter message bar of the image list from ImageManager's filter state.
 * The bar appears only when a filter is active and the list is in multi view. In that case one
 * line tells whether already-uploaded images are excluded and another describes the filter, and
 * each line is hidden when its text is empty. In any other state the whole bar is removed from the
 * layout.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.FilterMode;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.ViewMode;
import jp.co.fenrovex.ic.mft.R;

public final class FilterMessageUpdater implements Runnable {
    public final CCImageActivity activity;

    public FilterMessageUpdater(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ImageManager imageManager = ImageManager.instance;
        FilterMode filterMode = imageManager.filterMode;
        ViewMode viewMode = imageManager.viewMode;

        RelativeLayout messageLayout = (RelativeLayout) activity.findViewById(R.id.image_filter_item_message_layout);

        if (filterMode != FilterMode.FILTER_MODE_NONE &&
                viewMode == ViewMode.VIEW_MODE_MULTI) {
            // filter active in multi view: show texts and button
            String filterMessage = "";

            String notTransText = "";
            // The unsent notice depends only on excludeUploaded, not on which filter is active.
            if (imageManager.excludeUploaded) {
                notTransText = activity.getString(R.string.str_image_filter_unsent);
            }

            // Ordinals 3 and 2 show fixed audio and protect texts, and ordinal 4 shows a date
            // range. Any other ordinal leaves the message empty, so its line is hidden.
            switch (filterMode.ordinal()) {
                case 3:
                    filterMessage = activity.getString(R.string.str_filter_trans_audio_image);
                    break;
                case 2:
                    filterMessage = activity.getString(R.string.str_filter_trans_protect_image);
                    break;
                case 4:
                    Date fromDate = imageManager.filterFromDate;
                    Date toDate = imageManager.filterToDate;
                    // If either end of the range is missing, the message stays empty.
                    if (fromDate != null && toDate != null) {
                        Locale locale = Locale.getDefault();
                        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                        String fromDateStr = format.format(fromDate.getTime());

                        Locale locale2 = Locale.getDefault();
                        DateFormat format2 = DateFormat.getDateInstance(DateFormat.MEDIUM, locale2);
                        String toDateStr = format2.format(toDate.getTime());

                        // Dates are compared as formatted text, so two times on the same calendar
                        // day collapse to one date, while different days give "from - to".
                        if (fromDateStr.equals(toDateStr)) {
                            filterMessage = fromDateStr;
                        } else {
                            filterMessage = String.format("%s - %s", fromDateStr, toDateStr);
                        }
                    }
                    break;
            }

            TextView textView = (TextView) activity.findViewById(R.id.filter_not_trans_message_text);
            textView.setText(notTransText);
            // GONE frees the line's space rather than leaving a blank gap.
            textView.setVisibility(notTransText.isEmpty() ? View.GONE : View.VISIBLE);

            textView = (TextView) activity.findViewById(R.id.filter_item_message_text);
            textView.setText(filterMessage);
            textView.setVisibility(filterMessage.isEmpty() ? View.GONE : View.VISIBLE);

            messageLayout.setVisibility(View.VISIBLE);
            ImageButton imgButton = (ImageButton) activity.findViewById(R.id.image_filter_cancel_btn);

            if (filterMode != FilterMode.FILTER_MODE_NONE &&
                    viewMode == ViewMode.VIEW_MODE_MULTI) {
                imgButton.setVisibility(View.VISIBLE);
            } else {
                imgButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // no active filter or not in multi view: hide texts and button
            messageLayout.setVisibility(View.GONE);
        }
    }
}
