// Stand-in for SimpleCropView's CropCallback (com.isseiaoki.simplecropview.callback.CropCallback):
// the cropped bitmap of CropImageView.startCrop.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {

    /** The crop, already scaled to the output max size. */
    void onSuccess(Bitmap cropped);

    /** Nothing to crop (no image loaded) or the crop failed. */
    void onError();
}
