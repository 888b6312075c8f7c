package measurement;

/**
 * Client of the measurement service, which is not part of this build: queued tasks are dropped.
 */
public final class MeasurementClient {
    public final void enqueue(SetValueTask task) {
    }
}
