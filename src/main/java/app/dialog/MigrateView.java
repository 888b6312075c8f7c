/*
 * Shows a migration notice in a portrait and a landscape variant, with only one visible at a time.
 * The constructor picks the variant from the current orientation, and updateOrientation picks it
 * again later. Each variant's three explanation texts are filled from format strings with the app
 * names. Tapping either variant opens a web page through a view intent, and if no activity can
 * handle it, the OpenFailedListener passed to the constructor is told.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

public final class MigrateView extends RelativeLayout {
    public Context context = null;
    public OpenFailedListener listener = null;

    public MigrateView(Context cnt, OpenFailedListener fl) {
        super(cnt);
        LayoutInflater.from(cnt).inflate(R.layout.migrate_view, this);
        this.context = cnt;
        this.listener = fl;
        // Both variants share one listener, so a tap behaves the same whichever layout is showing.
        this.findViewById(R.id.migrate_view_portrait).setOnClickListener(openStoreListener);
        this.findViewById(R.id.migrate_view_landscape).setOnClickListener(openStoreListener);
        TextView exp1_P = (TextView) findViewById(R.id.migrate_view_explain_1_portrait);
        TextView exp2_P = (TextView) findViewById(R.id.migrate_view_explain_2_portrait);
        TextView exp3_P = (TextView) findViewById(R.id.migrate_view_explain_3_portrait);
        TextView exp1_L = (TextView) findViewById(R.id.migrate_view_explain_1_landscape);
        TextView exp2_L = (TextView) findViewById(R.id.migrate_view_explain_2_landscape);
        TextView exp3_L = (TextView) findViewById(R.id.migrate_view_explain_3_landscape);

        // Portrait and landscape texts are set identically, so switching orientation keeps the
        // same wording.
        exp1_P.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_1, getResources().getString(R.string.str_common_ctp_name), getResources().getString(R.string.str_common_app_name)));
        exp2_P.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_2, getResources().getString(R.string.str_common_app_name)));
        exp3_P.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_3, getResources().getString(R.string.str_common_ctp_name)));
        exp1_L.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_1, getResources().getString(R.string.str_common_ctp_name), getResources().getString(R.string.str_common_app_name)));
        exp2_L.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_2, getResources().getString(R.string.str_common_app_name)));
        exp3_L.setText(getResources().getString(R.string.str_migrate_view_message_about_migration_3, getResources().getString(R.string.str_common_ctp_name)));

        // Applies the visibility for the orientation at construction; later orientation changes
        // need an explicit updateOrientation call.
        updateOrientation(getResources().getConfiguration().orientation);
    }

    public final void updateOrientation(int oOrientation) {
        // Any value other than ORIENTATION_PORTRAIT, such as ORIENTATION_LANDSCAPE or
        // ORIENTATION_UNDEFINED, selects the landscape variant, and GONE also removes the hidden
        // variant from layout.
        if (Configuration.ORIENTATION_PORTRAIT == oOrientation) {
            findViewById(R.id.migrate_view_portrait).setVisibility(VISIBLE);
            findViewById(R.id.migrate_view_landscape).setVisibility(GONE);
        } else {
            findViewById(R.id.migrate_view_portrait).setVisibility(GONE);
            findViewById(R.id.migrate_view_landscape).setVisibility(VISIBLE);
        }
    }

    public final View.OnClickListener openStoreListener  = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://download.example/app/app.html?app=ctp&utm_source=mft"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
            // rather than an activity, which is what MigrateDialog passes in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught; the failure goes to the listener
                // instead of the tap crashing.
                listener.onOpenFailed();
            }
        }
    };

    public interface OpenFailedListener {
        void onOpenFailed();
    }
}
