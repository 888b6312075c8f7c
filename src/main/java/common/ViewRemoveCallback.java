package common;

/**
 * Callback given to a view that its host removes on close (ImageEditView.setViewRemoveCallback).
 */
public interface ViewRemoveCallback {
}
