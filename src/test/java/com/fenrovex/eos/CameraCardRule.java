package com.fenrovex.eos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * For the camera tests: a card of JPEG files served by the camera stand-in, the SDK started and
 * stopped around each test, and the events that reach EventBus.
 */
public class CameraCardRule extends ExternalResource {
    public final TemporaryFolder tmp = new TemporaryFolder();
    public final List<CoreEvent> events = new ArrayList<>();
    public File card, folder;
    /** The system property naming the card: the camera SDK's camera, or an ImageLink camera's. */
    final String cardProperty;

    public CameraCardRule() {
        this("mft.camera.card");
    }

    public CameraCardRule(String cardProperty) {
        this.cardProperty = cardProperty;
    }
    final EosEventListener listener = new EosEventListener() {
        public void onEvent(CoreEvent.EventType type, Object source, CoreEvent event) {
            synchronized (events) {
                events.add(event);
            }
        }
    };

    @Override
    protected void before() throws Throwable {
        tmp.create();
        card = tmp.newFolder("card");
        folder = new File(card, "DCIM/100TEST");
        folder.mkdirs();
        jpeg("IMG_0001.JPG", 320, 240, Color.RED);
        jpeg("IMG_0002.JPG", 240, 320, Color.BLUE);
        jpeg("IMG_0003.JPG", 64, 48, Color.GREEN).setReadOnly();
        // A RAW file (whose bytes here are those of its JPEG preview) and a large JPEG
        jpeg("IMG_0004.CR2", 400, 300, Color.BLUE);
        jpeg("IMG_0005.JPG", 2400, 1800, Color.GREEN);
        System.setProperty(cardProperty, card.getPath());
        EventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, listener);
        EventBus.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, listener);
        // The app (CCApp) started the SDK before this card was there, with callbacks on a sub
        // thread: start it again with them on the main looper, which await() runs.
        if (EOSCore.INSTANCE.initialized) {
            EOSCore.INSTANCE.terminate();
        }
        EOSCore.setOption(268435467, false);
        EOSCamera.debugMode = false;
        EOSCore.INSTANCE.init(context());
    }

    @Override
    protected void after() {
        // Wi-Fi goes down first, so that the detector stops as the app stops it.
        context().sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", 1));
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !EOSCore.INSTANCE.busy.get();
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        EOSCore.INSTANCE.terminate();
        EOSCore.setOption(268435461, false);
        EOSCore.setOption(268435467, false);
        EOSCamera.debugMode = false;
        EventBus.unsubscribe(listener);
        System.clearProperty(cardProperty);
        System.clearProperty(ShadowSDK.MODEL_PROPERTY);
        System.clearProperty(ShadowSDK.LIVE_VIEW_PROPERTY);
        tmp.delete();
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public File jpeg(String name, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Runs the main looper (where the SDK's events and the callbacks go) until done is true. */
    public <T> T await(Callable<T> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = done.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(30);
        }
        fail("timed out");
        return null;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** An ErrorCallback whose result a test waits for. */
    public static final class Result implements EOSCamera.ErrorCallback {
        ResultCode code;

        public void onResult(ResultCode result) {
            code = result;
        }
    }

    public ResultCode await(final Result result) throws Exception {
        return await(new Callable<ResultCode>() {
            public ResultCode call() {
                return result.code;
            }
        });
    }

    /** The first event of this type that reached EventBus, waiting for it. */
    public CoreEvent event(final int type) throws Exception {
        return await(new Callable<CoreEvent>() {
            public CoreEvent call() {
                synchronized (events) {
                    for (CoreEvent e : events) {
                        if (e.type == type) {
                            return e;
                        }
                    }
                }
                return null;
            }
        });
    }

    /** Wi-Fi comes up as the system announces it, which starts the camera detection. */
    public void wifiUp() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context().sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", 3));
        context().sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", info));
        EOSCore.INSTANCE.setDeviceSleep(true);
    }

    /** Detects the camera and connects it by the MAC address the detected list gives. */
    @SuppressWarnings("unchecked")
    public EOSCamera connect() throws Exception {
        wifiUp();
        final List<HashMap<String, Object>> found = (List<HashMap<String, Object>>) event(1).data;
        EOSCore.INSTANCE.connectDevice((String) found.get(0).get("EOS_DETECT_CAMERA_MAC_ADDRESS"), null);
        return connected();
    }

    /** Keeps the camera's command queue busy until the returned latch is counted down. */
    public CountDownLatch busy() {
        final CountDownLatch hold = new CountDownLatch(1);
        CommandQueue.INSTANCE.enqueue(new AsyncCommand2(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            }
        }));
        return hold;
    }

    /** The connected camera's listed item of that name. */
    public CameraItem item(String name) {
        for (CameraItem item : EOSCore.INSTANCE.camera.getDatabase().items) {
            if (name.equals(item.fileName)) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The camera of event 2 (connected), once it has told its current card. */
    public EOSCamera connected() throws Exception {
        final EOSCamera cam = (EOSCamera) event(2).data;
        return await(new Callable<EOSCamera>() {
            public EOSCamera call() {
                return cam.findActiveVolume() != null ? cam : null;
            }
        });
    }
}
