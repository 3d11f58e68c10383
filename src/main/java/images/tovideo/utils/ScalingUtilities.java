package images.tovideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Brings the pictures of a video to the frame size: decoding them upright, cropping them to fill
 * the frame, and fitting them whole on a background made of that crop.
 */
public class ScalingUtilities {

    /**
     * Decodes the picture at path and turns it upright as its EXIF orientation says.
     */
    public static Bitmap checkBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degrees = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0 || bitmap == null)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    /**
     * Scales src to cover newWidth x newHeight and crops the middle: a new bitmap of that size.
     */
    public static Bitmap scaleCenterCrop(Bitmap src, int newWidth, int newHeight) {
        float scale = Math.max((float) newWidth / src.getWidth(), (float) newHeight / src.getHeight());
        float scaledWidth = scale * src.getWidth();
        float scaledHeight = scale * src.getHeight();
        float left = (newWidth - scaledWidth) / 2f;
        float top = (newHeight - scaledHeight) / 2f;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(src, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * A new width x height bitmap with the whole original picture fitted in the middle, over a
     * blurred copy of scaled (its crop to this size) where the picture leaves room.
     */
    public static Bitmap ConvetrSameSizeNew(Bitmap original, Bitmap scaled, int width, int height) {
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Blur: shrink the crop to a sixteenth and stretch it back.
        Bitmap small = Bitmap.createScaledBitmap(scaled, Math.max(1, width / 16), Math.max(1, height / 16), true);
        canvas.drawBitmap(small, null, new Rect(0, 0, width, height), paint);
        small.recycle();

        float scale = Math.min((float) width / original.getWidth(), (float) height / original.getHeight());
        float fitWidth = scale * original.getWidth();
        float fitHeight = scale * original.getHeight();
        float left = (width - fitWidth) / 2f;
        float top = (height - fitHeight) / 2f;
        canvas.drawBitmap(original, null, new RectF(left, top, left + fitWidth, top + fitHeight), paint);
        return dest;
    }
}
