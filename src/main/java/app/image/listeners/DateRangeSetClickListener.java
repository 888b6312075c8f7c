/*
 * Turns the date chosen in the filter panel's picker into a filter bound when the dialog's set
 * button is pressed. Mode 1 stores midnight of that day as the start. Any other mode stores the
 * last second of that day as the end. It then updates the range warning and the date labels, and
 * releases the dialog reference.
 */
package app.image.listeners;

import android.content.DialogInterface;

import java.util.Calendar;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;
import jp.co.fenrovex.ic.mft.R;

public final class DateRangeSetClickListener implements DialogInterface.OnClickListener {

    /**
     * Only this value writes the start date. Every other mode value, such as the 2 that the
     * end-date listener passes, writes the end date.
     */
    public static final int DATE_MODE_START = 1;

    public final ImageFilterView filterPanel;

    public final int dateMode;

    public DateRangeSetClickListener(ImageFilterView filterPanel, int dateMode) {
        this.filterPanel = filterPanel;
        this.dateMode = dateMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar c = Calendar.getInstance();
        int mode = this.dateMode;
        ImageFilterView panel;
        if (mode == DATE_MODE_START) {
            panel = this.filterPanel;
            // The start is midnight of the chosen day. Milliseconds are cleared separately
            // because set() leaves them untouched.
            c.set(panel.datePicker.getYear(),
                    panel.datePicker.getMonth(),
                    panel.datePicker.getDayOfMonth(),
                    0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            panel.startFilterDate = c.getTime();
        } else {
            panel = this.filterPanel;
            // The end is 23:59:59 of the chosen day, so a range that starts and ends on the same
            // date still has its end after its start.
            c.set(panel.datePicker.getYear(),
                    panel.datePicker.getMonth(),
                    panel.datePicker.getDayOfMonth(),
                    23, 59, 59);
            panel.endFilterDate = c.getTime();
        }

        panel = this.filterPanel;
        String str = "";
        // Both filter dates must be non-null here. Example: a start on the 10th at 00:00:00 and an
        // end on the 9th at 23:59:59 fail after(), so the range description is shown. An end on
        // the 10th passes, and the text is cleared.
        if (!panel.endFilterDate.after(panel.startFilterDate)) {
            str = this.filterPanel.getResources().getString(R.string.str_image_filter_date_range_description);
        }
        this.filterPanel.messageText.setText(str);
        this.filterPanel.updateDateTexts();
        this.filterPanel.dateDialog = null;
    }
}
