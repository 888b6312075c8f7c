/*
 * Builds a dialog view from the activity's application context and hosts a MigrateView in its base
 * container. Its close button is wired to whatever CloseCallback is set.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.mft.R;

public final class MigrateDialog extends FrameLayout {
    public CloseCallback closeCallback = null;
    public FrameLayout baseView = null;
    public Context context = null;
    public MigrateView migrateView = null;

    public MigrateDialog(Activity parent) {
        super(parent.getApplicationContext());
        final Context context = parent.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.migrate_dialog_view, this);
        this.context = context;
        this.baseView = (FrameLayout) findViewById(R.id.migrate_dialog_base_view);
        // MigrateDialogCallback receives this view's open-failure notices for this dialog.
        migrateView = new MigrateView(context, new MigrateDialogCallback(this));
        this.baseView.addView(migrateView);
        // The listener reads closeCallback at tap time, so setCloseCallback may be called after
        // construction; until then, taps do nothing.
        this.findViewById(R.id.migrate_dialog_close_btn).setOnClickListener(
                new CloseClickListener(this)
        );
    }

    public interface CloseCallback {
        void onClose();
    }

    public void setCloseCallback(CloseCallback callback) {
        this.closeCallback = callback;
    }
}
