/*
 * Copies TransferLog.txt from the log folder into the app's external files folder under the same
 * name, replacing any earlier copy there. On an I/O error it shows a failure toast.
 */
package app.transfer;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

/** 保存ボタン: ログファイルをアプリの外部ファイルフォルダへ書き出す。 */
public final class LogSaveListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        String name = TransferLog.fileName(0L) + ".txt";
        File src = new File(TransferLog.logDirectory(), name);
        File dir = CCApp.getInstance().getExternalFilesDir(null);
        // Nothing happens, not even a toast, when there is no log yet or getExternalFilesDir
        // returns null because external storage is unavailable.
        if (!src.exists() || dir == null) {
            return;
        }
        // The output stream is not in append mode, so an earlier saved copy is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A failed copy can leave a partial file at the target.
            e.printStackTrace();
            Toast.makeText(v.getContext(), R.string.str_iptc_setting_fail_save, Toast.LENGTH_LONG).show();
        }
    }
}
