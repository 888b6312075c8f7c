/*
 * Screen listing transfer log groups, read from a tab-separated log file when it is constructed.
 * Each line becomes a LogEntry. An entry with a non-empty id joins the group with the same id, and
 * new groups go to the front, so ids first seen later in the file are listed first. The adapter
 * shows each group's first original file name, and item clicks fill a details panel through
 * LogItemClickListener. The back, clear and save buttons get their own listeners.
 */
package app.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog2.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class TransferLogView extends RelativeLayout {
    public CloseCallback closeCallback;
    public ListView listView = null;
    public View clearButton = null;
    public View saveButton = null;
    public RelativeLayout detailsView = null;
    public TextView detailsText = null;
    public LogAdapter logAdapter = null;

    public interface CloseCallback {
        void onClose();
    }

    /**
     * Binds groups to cells showing the original file name of the first entry, or ?? for a group
     * with no entries. items is the same list handed to the ArrayAdapter.
     */
    public final class LogAdapter extends ArrayAdapter<TransferLog.TransferGroup> {
        public LayoutInflater inflater;
        public int layoutId;
        public List<TransferLog.TransferGroup> items = null;

        public LogAdapter(Context context, ArrayList<TransferLog.TransferGroup> list) {
            super(context, R.layout.transfer_log_view_cell, list);
            this.layoutId = R.layout.transfer_log_view_cell;
            this.items = list;
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated only when no recycled view is passed in.
            if (view == null) {
                view = this.inflater.inflate(this.layoutId, (ViewGroup) null);
            }
            TransferLog.TransferGroup group = this.items.get(position);
            String fileName = "??";
            if (!group.requests.isEmpty()) {
                fileName = group.requests.get(0).orgFileName;
            }
            TextView fileNameTxt = (TextView) view.findViewById(R.id.log_list_recode_file_name_txt);
            fileNameTxt.setText(fileName);
            return view;
        }
    }

    public TransferLogView(CCAppSettingActivity activity) {
        super(activity, null, 0);
        this.closeCallback = null;
        LayoutInflater.from(activity).inflate(R.layout.transfer_log_view, (ViewGroup) this);
        Context context = getContext();
        ArrayList<TransferLog.TransferGroup> groups = new ArrayList<>();
        // The log file is named from TransferLog.fileName(0L) plus .txt in the log directory. If
        // the file does not exist, the list stays empty.
        String logFileName = TransferLog.fileName(0L) + ".txt";
        File directory = TransferLog.logDirectory();
        File logFile = new File(directory, logFileName);
        if (logFile.exists()) {
            try {
                FileInputStream stream = new FileInputStream(logFile);
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(reader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    TransferLog.LogEntry entry = new TransferLog.LogEntry();
                    // each line holds tab separated "Key" prefixed values
                    for (String field : line.split("\t")) {
                        // A field matching none of the keys below is ignored.
                        if (field.startsWith("ID")) {
                            entry.id = TransferLog.stringValue(field, "ID");
                        } else if (field.startsWith("Time")) {
                            long time = 0L;
                            try {
                                // substring(5) drops the four letters of Time and the one
                                // character after them, leaving only the digits.
                                time = Long.parseLong(field.substring(5));
                            } catch (NumberFormatException e) {
                                // an unreadable time stays 0
                            }
                            entry.time = time;
                        } else if (field.startsWith("Phase")) {
                            entry.phase = TransferLog.intValue(field, "Phase");
                        } else if (field.startsWith("Error")) {
                            entry.error = TransferLog.intValue(field, "Error");
                        } else if (field.startsWith("NativeError")) {
                            entry.nativeError = TransferLog.intValue(field, "NativeError");
                        } else if (field.startsWith("OrgFileName")) {
                            entry.orgFileName = TransferLog.stringValue(field, "OrgFileName");
                        } else if (field.startsWith("SentFileName")) {
                            entry.sentFileName = TransferLog.stringValue(field, "SentFileName");
                        } else if (field.startsWith("CameraName")) {
                            entry.cameraName = TransferLog.stringValue(field, "CameraName");
                        } else if (field.startsWith("SendFilePath")) {
                            entry.sendFilePath = TransferLog.stringValue(field, "SendFilePath");
                        } else if (field.startsWith("SendProtocol")) {
                            int protocolValue = TransferLog.intValue(field, "SendProtocol");
                            for (AppSettings.TransferProtocol protocol : AppSettings.TransferProtocol.values()) {
                                if (protocol.code == protocolValue) {
                                    break;
                                }
                            }
                        }
                    }
                    String entryId = entry.id;
                    // An entry without an id is dropped.
                    if (entryId != null && !entryId.isEmpty()) {
                        boolean found = false;
                        for (TransferLog.TransferGroup group : groups) {
                            // A linear search by exact id; a match appends the entry, which keeps
                            // file order within the group.
                            if (group.id.compareTo(entry.id) == 0) {
                                group.requests.add(entry);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            TransferLog.TransferGroup group = new TransferLog.TransferGroup(entry.id);
                            group.requests.add(entry);
                            // New groups are inserted at index 0. For example, ids A, B, A in the
                            // file give groups B then A, with A holding two entries.
                            groups.add(0, group);
                        }
                    }
                }
                bufferedReader.close();
                reader.close();
                stream.close();
            } catch (IOException e) {
                // On IOException the trace is printed, and the groups read so far still reach the
                // adapter.
                e.printStackTrace();
            }
        }
        this.logAdapter = new LogAdapter(context, groups);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.log_list_view);
        this.listView = (ListView) findViewById(R.id.log_list_list);
        this.listView.setAdapter(this.logAdapter);
        this.detailsView = (RelativeLayout) findViewById(R.id.log_view_details);
        ImageButton closeButton = (ImageButton) findViewById(R.id.log_close_details);
        this.detailsText = (TextView) findViewById(R.id.log_txt_details);
        ImageView backButton = (ImageView) findViewById(R.id.log_list_back_btn);
        backButton.setOnClickListener(new LogBackListener(this));
        this.clearButton = findViewById(R.id.log_list_clear_btn);
        this.clearButton.setOnClickListener(new LogClearListener(this));
        this.saveButton = findViewById(R.id.log_list_save_btn);
        this.saveButton.setOnClickListener(new LogSaveListener());
        // Item clicks and the close-details button both use the detailsView and detailsText bound
        // above.
        this.listView.setOnItemClickListener(new LogItemClickListener(this));
        ImageButton closeDetailsButton = (ImageButton) findViewById(R.id.log_close_details);
        closeDetailsButton.setOnClickListener(new CloseDetailsListener(this));
    }

    public void setCloseCallback(CloseCallback callback) {
        // Replaces any earlier callback.
        this.closeCallback = callback;
    }
}
