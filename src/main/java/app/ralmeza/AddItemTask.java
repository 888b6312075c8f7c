/*
 * Runnable, posted to the UI thread, that appends one filter row to the view's adapter while it
 * holds the view's shared lock.
 */
package app.ralmeza;

public final class AddItemTask implements Runnable{
    public final RalmeZaView view;
    public final TransferItem item;
    public AddItemTask(RalmeZaView view, TransferItem item) {
        this.view = view;
        this.item = item;
    }
    @Override
    public final void run() {
        synchronized (view.lock) {
            // 取得した画像データをアダプタに挿入する
            view.adapter.add(item);
        }
    }
}
