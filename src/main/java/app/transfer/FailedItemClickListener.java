/*
 * Handles taps on the transfer list. For a row with a nonzero result it builds a receiving or
 * sending error text with the code in hex and any detail from ErrorCodes, then shows it through
 * ShowToastRunnable on the UI thread.
 */
package app.transfer;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.ic.mft.R;

/**
 * Tapping a failed row shows its error: the error text and the code.
 */
public final class FailedItemClickListener implements AdapterView.OnItemClickListener {
    public final DownloadSendStateView view;

    public FailedItemClickListener(DownloadSendStateView view) {
        this.view = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TransferItem item = (TransferItem) parent.getItemAtPosition(position);
        // Rows without a result, or with result 0 (success), show nothing.
        if (item == null || item.result == null || item.result.result == 0) {
            return;
        }
        // Actions below 17 count as receiving; all others count as sending.
        int text = item.result.action < 17 ? R.string.str_transfer_common_receiving_error
                : R.string.str_transfer_common_sending_error;
        // Example: result 33554440 appends (0x02000008) to the text.
        String message = view.getString(text) + String.format("(0x%08x)", item.result.result);
        String detail = ErrorCodes.getErrorMessage(item.result.action, item.result.result);
        if (detail != null && !detail.isEmpty()) {
            message = message + "\n" + detail;
        }
        // Without an activity the message is built but not shown.
        if (view.activity != null) {
            view.activity.runOnUiThread(new ShowToastRunnable(view, message));
        }
    }
}
