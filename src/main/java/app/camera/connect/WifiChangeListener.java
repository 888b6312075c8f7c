package app.camera.connect;

/**
 * Tells the connector's context of a Wi-Fi (STA or AP) change; WifiStateReceiver reads the
 * connector from it.
 */
public final class WifiChangeListener implements WifiConnector.ConnectionListener {
    public final CameraConnector connector;

    public WifiChangeListener(CameraConnector connector) {
        this.connector = connector;
    }
}
