// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback.LoadCallback):
// the answer to CropImageView.startLoad.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    /** The image is loaded and shown. */
    void onSuccess();

    /** The image could not be read. */
    void onError();
}
