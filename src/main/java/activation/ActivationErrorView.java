/*
 * Builds an error panel by inflating a layout into this LinearLayout, picks its explanation text
 * by whether SasSettings reports the China region, and wires its plan button to a
 * PlanClickListener that opens the store plan page.
 */
package activation;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ActivationErrorView extends LinearLayout {
    public ActivationErrorView(CCTopActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.sas_activation_error_view, this);
        Button button = (Button) findViewById(R.id.sas_activation_error_view_plan_btn);
        TextView textView = (TextView) findViewById(R.id.sas_activation_error_view_explain_text);
        SasSettings.instance.getClass();
        // The region is read once here, so an existing view keeps its text if the region setting
        // later changes.
        if (!SasSettings.isChinaRegion()) {
            textView.setText(getResources().getString(R.string.str_canonid_error_androidsas_message));
        } else {
            textView.setText(getResources().getString(R.string.str_club_canonid_error_androidsas_message));
        }
        button.setOnClickListener(new PlanClickListener(this));
    }
}
