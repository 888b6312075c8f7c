package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.exif.FilePicker;
import app.transfer2.DownloadManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-app notifications reach the registered listener with their payloads, and stop after unregister. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastNotifierTest {

    @Test
    public void deliversEachKindOfPayload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Serializable> got = new ArrayList<>();
        BroadcastNotifier notifier = new BroadcastNotifier();
        notifier.register("CC_NOTIFY_STORAGE_PERMISSION_RESULT", activity, (name, obj) -> got.add(name + "=" + describe(obj)));

        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", new FilePicker.ResultHolder(3, "/x/a.jpg"));
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", 7);
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", "text");
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", CCApp.AppStatus.BACKGROUND);
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", new DownloadManager.CacheKey(5, "IMG_1.JPG", 100));
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", null);
        BroadcastNotifier.sendNotify(activity, "OTHER", 1);
        shadowOf(Looper.getMainLooper()).idle();
        notifier.unregister();
        BroadcastNotifier.sendNotify(activity, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", 8);
        shadowOf(Looper.getMainLooper()).idle();

        String n = "CC_NOTIFY_STORAGE_PERMISSION_RESULT=";
        assertEquals("[" + n + "holder 3 /x/a.jpg, " + n + "7, " + n + "text, " + n + "BACKGROUND, "
                + n + "key 5 IMG_1.JPG, " + n + "null]", got.toString());
    }

    private static String describe(Serializable obj) {
        if (obj instanceof FilePicker.ResultHolder) {
            return "holder " + ((FilePicker.ResultHolder) obj).code + " " + ((FilePicker.ResultHolder) obj).value;
        }
        if (obj instanceof DownloadManager.CacheKey) {
            return "key " + ((DownloadManager.CacheKey) obj).id + " " + ((DownloadManager.CacheKey) obj).name;
        }
        return String.valueOf(obj);
    }
}
