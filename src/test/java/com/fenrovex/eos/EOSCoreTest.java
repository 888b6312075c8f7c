/*
 * Drives the EOSCore.INSTANCE singleton through SDK start, Wi-Fi discovery, connecting by MAC or
 * IP address, a failed connect and disconnecting. A CameraCardRule supplies the app context, the
 * camera connection and numbered events. Event data carries each outcome: the found cameras, the
 * connected or disconnected EOSCamera, the listed database. Several steps change global state such
 * as core initialization, EOSCore options and a system property.
 */
package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and stop of the camera SDK, Wi-Fi discovery, connecting and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class EOSCoreTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();

    @Test
    @SuppressWarnings("unchecked")
    public void discoversTheCameraConnectsByItsAddressAndStops() throws Exception {
        // The rule leaves the core initialized before the test body runs.
        assertTrue(EOSCore.INSTANCE.initialized);
        camera.wifiUp();
        // Event 1's data is the list of detected cameras, one map per camera.
        List<HashMap<String, Object>> found = (List<HashMap<String, Object>>) camera.event(1).data;
        assertEquals(1, found.size());
        String mac = (String) found.get(0).get("EOS_DETECT_CAMERA_MAC_ADDRESS");
        assertEquals(Boolean.TRUE, found.get(0).get("EOS_DETECT_CAMERA_PAREING"));

        assertEquals(0, EOSCore.INSTANCE.connectDevice(mac, null).code);
        // connected() returns the camera once connected; it must be the one the core holds.
        EOSCamera cam = camera.connected();
        assertSame(cam, EOSCore.INSTANCE.camera);
        assertTrue(cam.connected);
        assertEquals(mac, cam.macAddress);
        // The camera is remembered for the next start.
        assertTrue(camera.context().getSharedPreferences("AESDKSettings", 0).getString("cameraHistory1", "")
                .contains("MACADDRESS" + mac));

        // terminate clears initialized and core.camera and announces the camera's disconnection as
        // event 3.
        EOSCore.INSTANCE.terminate();
        assertFalse(EOSCore.INSTANCE.initialized);
        assertSame(cam, camera.event(3).data);
        assertFalse(cam.connected);
        assertNull(EOSCore.INSTANCE.camera);
        // init with the app context sets initialized again.
        EOSCore.INSTANCE.init(camera.context());
        assertTrue(EOSCore.INSTANCE.initialized);
    }

    @Test
    public void connectsAndListsWithTheOptionsTheAppStartsWith() throws Exception {
        // As CCApp sets them after init: debug mode, wireless mode 16, callbacks on a sub thread.
        EOSCore.setOption(268470569, null);
        EOSCore.setOption(268435460, 16);
        EOSCore.setOption(268435467, Boolean.TRUE);
        EOSCamera cam = camera.connect();
        assertEquals(0, cam.downloadDirectory(cam.findActiveVolume()).code);
        // Under these options the listing must still succeed and event 47's database must hold
        // more than five items.
        assertTrue(((EOSItemDatabase) camera.event(47).data).items.size() > 5);
    }

    @Test
    public void connectsDirectlyByIpAddress() throws Exception {
        // With option 268435461 on, connectDevice is given an IP address in place of a MAC
        // address.
        EOSCore.setOption(268435461, true);
        assertEquals(0, EOSCore.INSTANCE.connectDevice("127.0.0.1", null).code);
        EOSCamera cam = camera.connected();
        assertTrue(cam.connected);
        assertEquals("SD", cam.findActiveVolume().label);
    }

    @Test
    public void anUnknownAddressConnectsNothing() throws Exception {
        camera.wifiUp();
        // Event 1 is taken first, so the unknown address is tried after discovery has answered.
        camera.event(1);
        CameraCardRule.Result result = new CameraCardRule.Result();
        // This address matches no discovered camera; the failure code arrives in result and no
        // camera is kept.
        EOSCore.INSTANCE.connectDevice("02:00:00:00:00:00", result);
        assertEquals(268435715, camera.await(result).code);
        assertNull(EOSCore.INSTANCE.camera);
    }

    @Test
    public void disconnectsByTheAppAndWhenTheCameraSwitchesOff() throws Exception {
        EOSCamera cam = camera.connect();
        // Disconnecting from the app raises event 3 for the camera and clears core.camera; 1 is
        // passed as it stands.
        EOSCore.INSTANCE.disconnectCamera(cam, 1);
        assertSame(cam, camera.event(3).data);
        assertFalse(cam.connected);
        assertNull(EOSCore.INSTANCE.camera);

        camera.events.clear();
        // Reconnects by the MAC address kept on the old EOSCamera; connected() returns the new
        // session's camera.
        EOSCore.INSTANCE.connectDevice(cam.macAddress, null);
        cam = camera.connected();
        // The camera goes off: the stand-in sends state event 769 when its card goes away.
        System.clearProperty("mft.camera.card");
        assertSame(cam, camera.event(3).data);
        assertFalse(cam.connected);
        assertNull(EOSCore.INSTANCE.camera);
    }
}
