// Stand-in for SimpleCropView's SaveCallback (com.isseiaoki.simplecropview.callback.SaveCallback):
// the saved crop of CropImageView.startCrop.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {

    /** The crop is written to the given Uri. */
    void onSuccess(Uri outputUri);

    /** The crop could not be written. */
    void onError();
}
