// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview.CropImageView): an
// ImageView that shows a loaded image with its crop frame (CropMode.SQUARE: the largest centred
// square), crops that square, scales it down to the output max size and saves it in the compress
// format and quality set. The frame is not movable. Work and callbacks run on the calling thread,
// so every callback has been delivered when startLoad/startCrop return.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        SQUARE
    }

    private CropMode cropMode = CropMode.SQUARE;
    private int outputMaxWidth;
    private int outputMaxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 100;
    private Bitmap source;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** The saved crop is scaled down to fit width x height (never up). */
    public void setOutputMaxSize(int width, int height) {
        outputMaxWidth = width;
        outputMaxHeight = height;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    /** 0..100 */
    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    /** Reads the image at the Uri through the ContentResolver and shows it. */
    public void startLoad(Uri sourceUri, LoadCallback callback) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(sourceUri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            callback.onError();
            return;
        }
        source = bitmap;
        setImageBitmap(bitmap);
        callback.onSuccess();
    }

    /** Crops the frame, hands the crop to cropCallback, then writes it to saveUri. */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        Bitmap cropped = crop();
        if (cropped == null) {
            cropCallback.onError();
            return;
        }
        cropCallback.onSuccess(cropped);
        boolean saved;
        try {
            OutputStream out = getContext().getContentResolver().openOutputStream(saveUri);
            try {
                saved = cropped.compress(compressFormat, compressQuality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            saved = false;
        }
        if (saved) saveCallback.onSuccess(saveUri);
        else saveCallback.onError();
    }

    private Bitmap crop() {
        if (source == null) return null;
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        if (outputMaxWidth > 0 && outputMaxHeight > 0) {
            float scale = Math.min((float) outputMaxWidth / side, (float) outputMaxHeight / side);
            if (scale < 1f) {
                int size = Math.max(1, Math.round(side * scale));
                square = Bitmap.createScaledBitmap(square, size, size, true);
            }
        }
        return square;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) return;
        // The shown image's rectangle, then the largest square centred in it.
        RectF shown = new RectF(0, 0, source.getWidth(), source.getHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        float side = Math.min(shown.width(), shown.height());
        float left = shown.centerX() - side / 2, top = shown.centerY() - side / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
