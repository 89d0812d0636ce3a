/*
 * One static bitmap field shared between screens, null until it is first set.
 */
package holders;

import android.graphics.Bitmap;

/**
 * The picture handed from EraseActivity to EditActivity, and the saved composite afterwards.
 */
public class SharedImage {
    public static Bitmap bitmap;
}
