/*
 * Builds colored arc segments from the counts and hands the same list to every progress ring found
 * under the port and land state areas, redrawing each. Done rows use the orange color, send and
 * receive errors together use red, and in-progress rows use gray, each sized as its share of 360
 * degrees of total.
 */
package app.transfer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.transfer.CCTransferStateIndicationView;
import jp.co.fenrovex.ic.mft.R;
import transfer.TransferSegment;

/**
 * Draws the counts into the progress rings of the port and land state areas: done, errors and
 * in-progress rows as arcs of the whole.
 */
public final class UpdateCountsTask implements Runnable {
    public final DownloadSendStateView view;
    public final int done, sendErrors, recvErrors, total, inProgress;

    public UpdateCountsTask(DownloadSendStateView view, int done, int sendErrors, int recvErrors, int total, int inProgress) {
        this.view = view;
        this.done = done;
        this.sendErrors = sendErrors;
        this.recvErrors = recvErrors;
        this.total = total;
        this.inProgress = inProgress;
    }

    @Override
    public final void run() {
        ArrayList<TransferSegment> segments = new ArrayList<>();
        // With total 0 or less the list stays empty, so segment never divides by zero and the
        // rings get no arcs.
        if (total > 0) {
            segments.add(segment(ContextCompat.getColor(view.getContext(), R.color.background_orange_dark), done));
            // The two error counts are summed into one red arc.
            segments.add(segment(Color.RED, sendErrors + recvErrors));
            segments.add(segment(ContextCompat.getColor(view.getContext(), R.color.frame_gray), inProgress));
        }
        setSegments(view.findViewById(R.id.transfer_state_view_port_state_area), segments);
        setSegments(view.findViewById(R.id.transfer_state_view_land_state_area), segments);
    }

    public final TransferSegment segment(int color, int count) {
        TransferSegment segment = new TransferSegment();
        segment.color = color;
        // 360.0f comes first, so the math is in float. Example: total 8 and count 3 give 360 * 3 /
        // 8 = 135 degrees.
        segment.sweep = 360.0f * count / total;
        return segment;
    }

    /**
     * Walks the view tree depth first, so rings nested at any depth in the area are updated; other
     * leaf views are skipped.
     */
    public static void setSegments(View v, ArrayList<TransferSegment> segments) {
        if (v instanceof CCTransferStateIndicationView) {
            ((CCTransferStateIndicationView) v).segments = segments;
            v.invalidate();
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSegments(group.getChildAt(i), segments);
            }
        }
    }
}
