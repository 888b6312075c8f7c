package app.dialog;

/**
 * Receives MigrateView's report that the store page could not be opened.
 */
public final class MigrateDialogCallback implements MigrateView.OpenFailedListener{
    public final MigrateDialog dialog;
    public MigrateDialogCallback(MigrateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onOpenFailed() {
        dialog.getClass();
        // no handling here: the notice stays open and the failure is ignored
    }
}
