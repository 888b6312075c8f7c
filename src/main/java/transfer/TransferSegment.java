/*
 * One arc of the transfer ring, given by its colour and sweep.
 */
package transfer;

/** 転送状態リングの1区間。 */
public final class TransferSegment {
    public int color;
    public float sweep;
}
