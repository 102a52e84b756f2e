/*
 * Graphics helpers. init records the screen size in static fields for later readers.
 * mergeRowBitmaps joins three resource images into one row bitmap. getMaskedBitmap cuts an image
 * with a mask through a Porter-Duff mode. Each helper decodes its resources on every call and
 * returns a new ARGB_8888 bitmap.
 */
package com.lanveria;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class GfxUtils {

    /**
     * These stay 0 until init has run.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * One bitmap of width x height: the left and right pieces keep their proportions at the full
     * height, and the middle piece is stretched over what lies between them.
     */
    public static Bitmap mergeRowBitmaps(Resources res, int width, int height, int leftId, int middleId, int rightId) {
        Bitmap left = BitmapFactory.decodeResource(res, leftId);
        Bitmap middle = BitmapFactory.decodeResource(res, middleId);
        Bitmap right = BitmapFactory.decodeResource(res, rightId);

        // The end pieces are scaled to keep their aspect ratio. A 40x80 left image at height 120
        // becomes 40 * 120 / 80 = 60 px wide.
        int leftWidth = left.getWidth() * height / left.getHeight();
        int rightWidth = right.getWidth() * height / right.getHeight();

        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(left, null, new Rect(0, 0, leftWidth, height), null);
        // The middle piece fills exactly the gap between the two end pieces.
        canvas.drawBitmap(middle, null, new Rect(leftWidth, 0, width - rightWidth, height), null);
        canvas.drawBitmap(right, null, new Rect(width - rightWidth, 0, width, height), null);
        return merged;
    }

    /** The image drawn at the mask's size, then combined with the mask through mode. */
    public static Bitmap getMaskedBitmap(Resources res, int imageId, int maskId, PorterDuff.Mode mode) {
        Bitmap mask = BitmapFactory.decodeResource(res, maskId);
        Bitmap image = BitmapFactory.decodeResource(res, imageId);

        // The result always has the mask's size, whatever the image's size is.
        Bitmap masked = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        canvas.drawBitmap(image, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        // The mask is drawn last with the given mode. With DST_IN, for example, only the parts of
        // the image under opaque mask pixels remain.
        canvas.drawBitmap(mask, 0, 0, paint);
        return masked;
    }
}
