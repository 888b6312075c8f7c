/*
 * Builds a debug text for one transfer group and shows it in the log view's details panel. The
 * header holds the group id, then the original file name and camera name from the first entry,
 * with ?? for null or empty values, and the saved file name from the last entry. A time section
 * follows with one line per entry: a phase label for phases 1, 2, 17 and 18, the timestamp to
 * milliseconds, and either the error code in hex or OK.
 */
package app.transfer;

import android.view.View;
import android.widget.AdapterView;

import app.iptc.CameraCodeNames;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class LogItemClickListener implements AdapterView.OnItemClickListener {
    public final TransferLogView logView;

    public LogItemClickListener(TransferLogView logView) {
        this.logView = logView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TransferLogView logView = this.logView;
        TransferLog.TransferGroup item = (TransferLog.TransferGroup) parent.getItemAtPosition(position);
        String details = CameraCodeNames.appendPair(
                new StringBuilder().append("<\u30c7\u30d0\u30c3\u30af\u7528>\n").append("ID : "), item.id, "\n");
        ArrayList<TransferLog.LogEntry> requests = item.requests;
        // With no entries, the header holds only the id and the time section stays empty.
        if (!requests.isEmpty()) {
            TransferLog.LogEntry first = requests.get(0);
            StringBuilder builder = CameraCodeNames.newStringBuilder(details).append("\u30d5\u30a1\u30a4\u30eb\u540d : ");
            String orgFileName = first.orgFileName;
            String unknown = "??";
            StringBuilder builder1 = CameraCodeNames.newStringBuilder(
                    CameraCodeNames.appendPair(builder, orgFileName == null || orgFileName.isEmpty() ? "??" : orgFileName, "\n"))
                    .append("\u30ab\u30e1\u30e9\u540d : ");
            String cameraName = first.cameraName;
            details = CameraCodeNames.appendPair(builder1, cameraName == null || cameraName.isEmpty() ? "??" : cameraName, "\n");
            // last is the final entry in file order, because TransferLogView appends entries to a
            // group as it reads them.
            TransferLog.LogEntry last = requests.get(requests.size() - 1);
            // the saved file name is shown only when sending finished without error
            if (last.phase == 18 && last.error == 0) {
                StringBuilder builder2 = CameraCodeNames.newStringBuilder(details).append("\u4fdd\u5b58\u30d5\u30a1\u30a4\u30eb\u540d : ");
                String sentFileName = last.sentFileName;
                details = CameraCodeNames.appendPair(builder2,
                        sentFileName != null && !sentFileName.isEmpty() ? sentFileName : unknown, "\n");
            }
        }
        String text = CameraCodeNames.concat2(details, "\n\n\u6642\u9593 :\n");
        for (TransferLog.LogEntry entry : requests) {
            // Any other phase gets no label, so its time follows the previous line directly.
            int phase = entry.phase;
            if (phase == 1) {
                text = CameraCodeNames.concat2(text, "\u53d7\u4fe1\u958b\u59cb : ");
            } else if (phase == 2) {
                text = CameraCodeNames.concat2(text, "\u53d7\u4fe1\u7d42\u4e86 : ");
            } else if (phase == 17) {
                text = CameraCodeNames.concat2(text, "\u9001\u4fe1\u958b\u59cb : ");
            } else if (phase == 18) {
                text = CameraCodeNames.concat2(text, "\u9001\u4fe1\u7d42\u4e86 : ");
            }
            // Times are milliseconds since the epoch, formatted in the device's default locale.
            String line = CameraCodeNames.newStringBuilder(text)
                    .append(entry.time == 0L ? null
                    : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(entry.time)))
                    .toString();
            if (entry.error != 0) {
                // The error prints as eight hex digits, for example 1 becomes 0x00000001. The
                // continue skips the OK suffix.
                text = CameraCodeNames.newStringBuilder(line).append(" (Error:").append(String.format("0x%08x", Integer.valueOf(entry.error)))
                        .append(")\n").toString();
                continue;
            }
            text = CameraCodeNames.concat2(line, " (OK)\n");
        }
        // After this the panel is visible until CloseDetailsListener hides it.
        logView.detailsText.setText(text);
        logView.detailsView.setVisibility(View.VISIBLE);
    }
}
