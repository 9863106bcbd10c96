package ampersand.utils.bitmap;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * This class contains a bunch of stuff related to bitmap graphical manipulations.
 */

public class BitmapHelper {

    // desaturate image (make it black and white):

    public static Paint get_grayscale_paint() {
        Paint paint = new Paint();
        set_grayscale_paint( paint );
        return paint;
    }

    public static void set_grayscale_paint(Paint paint) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps every pixel to its luminance, so the three color channels end up
        // equal; any color filter already on the paint is replaced.
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    // remove green and blue components of an image (keep only red):

    public static Paint get_red_paint() {
        Paint paint = new Paint();
        set_red_paint( paint );
        return paint;
    }

    public static void set_red_paint(Paint paint) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Scales red and alpha by 1 and green and blue by 0, so a pixel (200, 120, 40) becomes
        // (200, 0, 0) with its alpha unchanged.
        colorMatrix.setScale (1, 0, 0, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    // clear a canvas:

    public static Paint get_clear_paint() {
        Paint paint = new Paint();
        set_clear_paint( paint );
        return paint;
    }

    public static void set_clear_paint(Paint paint) {
        // CLEAR sets destination color and alpha to zero wherever this paint draws, whatever the
        // paint color, so drawing a full rect empties the canvas.
        paint . setXfermode (new PorterDuffXfermode (PorterDuff.Mode.CLEAR));
    }

}
