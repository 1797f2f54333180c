/*
 * Callback that ImageViewAction runs after a successful load has been set on its view.
 */
package image;

/**
 * Told on the main thread when an image has been set on its view.
 */
public interface ImageCallback {
    void onSuccess();
}
