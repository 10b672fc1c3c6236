/*
 * Bitmap helpers: one appends a fading mirror of an image's bottom rows below it, the other
 * decodes encoded bytes into a bitmap. Both catch OutOfMemoryError, log it and fall back instead
 * of throwing.
 */
package com.lanrodex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;

public class ImageUtility {

    private static final String TAG = "EXAMPLESOFT.IMAGE_UTILITY";

    public synchronized static Bitmap createRefelectedImage(Bitmap src, int reflectionHeight) {
        final int wid = src.getWidth();
        final int hgt = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // Zero or negative means the whole image is mirrored; the value must not exceed hgt, or
        // createBitmap gets a negative y. Example: a 100x80 image with 30 takes rows 50 to 79,
        // flipped, and gives a 100x110 result.
        final int rhg = reflectionHeight > 0 ? reflectionHeight : hgt;
        Bitmap dst = null;
        try {
            final Bitmap refl = Bitmap.createBitmap(src, 0, hgt - rhg, wid, rhg, matrix, false);
            // A blank bitmap of the combined size, so transparent pixels of src stay transparent.
            dst = Bitmap.createBitmap(wid, (hgt + rhg), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(refl, 0, hgt, null);
            Paint paint = new Paint();
            // The gradient starts where the reflection starts, so the fade begins at its top row.
            LinearGradient shader = new LinearGradient(0, hgt, 0, hgt + rhg, 0xddffffff, 0x00ffffff, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            // DST_IN keeps the reflection's pixels but scales their alpha by the gradient, from
            // 0xdd down to fully transparent at the bottom.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, hgt, wid, (hgt + rhg), paint);
        } catch (OutOfMemoryError e) {
            // On failure the caller gets src itself, without a reflection and at its original
            // height.
            dst = src;
            Log.e(TAG, "failed while creating reflected image of size (w,h) (" + wid + ", " + (hgt + rhg) + ")",
                    e);
        }
        return dst;
    }

    public static Bitmap bitmapFromData(byte[] data) {
        Bitmap bitmap = null;
        try {
            if (data != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inTempStorage = new byte[16384];
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // Returns null for null input, for bytes the decoder cannot read, or when memory
                // runs out.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "failed while creating bitmap from data", e);
        }
        return bitmap;
    }
}
