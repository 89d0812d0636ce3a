/*
 * Two static fields that any code may read or overwrite; each value stays until the next
 * assignment.
 */
package util;

import android.graphics.Bitmap;

/**
 * Hands the picture being worked on between AddPhotoActivity, FreeCropActivity and EraseActivity.
 */
public class SharedImage {
    public static Bitmap image;
    // Which photo view, left or right, receives the next picked picture.
    public static boolean leftSide;
}
