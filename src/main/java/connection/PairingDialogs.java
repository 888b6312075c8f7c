package connection;

/**
 * The Wi-Fi pairing dialog, which lists the cameras CameraConnector.getPairingCameras() finds.
 */
public final class PairingDialogs {
    /** Told which kind of entry is selected; kind 2 allows neither button. */
    public interface SelectionListener {
        void onSelected(int kind);
    }
}
