package com.fenrovex.eos;

/**
 * Holds progress information of an ongoing work item.
 */
public final class ProgressEntry {

    /** The work item being processed. */
    public CameraItem item;

    /**
     * completed and total are fixed at construction.
     */
    public final int completed;

    public final int total;

    /**
     * Constructor.
     * @param completed progress done so far
     * @param total total amount of the work item
     * @param item the work item being processed
     */
    public ProgressEntry(final int completed, final int total, final CameraFileItem item) {
        // item stays assignable, so GetTranscodeProgressCommand can attach it after the counts are
        // set.
        this.item = item;
        this.completed = completed;
        this.total = total;
    }

} // end of class
