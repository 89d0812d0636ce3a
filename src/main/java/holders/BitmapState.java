/*
 * Static fields shared between screens; alpha starts at 255, fully opaque.
 */
package holders;

import android.graphics.Bitmap;

/**
 * The text rendered by AddTextActivity and its opacity (0-255), read by EditActivity.
 */
public class BitmapState {
    public static Bitmap bitmap;
    public static int alpha = 255;
}
