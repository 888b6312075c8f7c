/*
 * Opens the store plan page for the service in a viewing activity when the error view's button is
 * clicked, using the host SasSettings picks from the region and the test package.
 */
package activation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PlanClickListener implements View.OnClickListener {
    public final ActivationErrorView view;

    public PlanClickListener(ActivationErrorView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        SasSettings.instance.getClass();
        String serverHost = SasSettings.getServerHost();
        SasSettings.instance.getClass();
        Uri parse = Uri.parse(String.format("https://%s/store/plan?serviceId=%s", serverHost, "YOUR_SERVICE_ID"));
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        // If no activity can handle the link, the click does nothing.
        try {
            this.view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException unused) {
        }
    }
}
