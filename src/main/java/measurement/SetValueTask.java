package measurement;

/**
 * A value (a product id or a test marker) to be set on the measurement client.
 */
public final class SetValueTask {
    public final MeasurementClient client;
    public final String value;

    public SetValueTask(MeasurementClient client, String value) {
        this.client = client;
        this.value = value;
    }
}
