/*
 * Robolectric tests that walk the add-photo screen and the screens it opens: picking, cropping,
 * cutting out, erasing and editing. Each test starts from openFromLauncher, which taps the first
 * frame in MainActivity and builds AddPhotoActivity from the intent that tap started. Screens.next
 * and Screens.finishTo take the place of the system's activity stack, so a flow test must call
 * them in the order the app starts and finishes screens. Pictures move between screens through the
 * static util.SharedImage fields, which the tests also read and set directly.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import util.SharedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPhotoActivityTest {
    AddPhotoActivity addPhoto;

    @Before
    public void openFromLauncher() {
        // Registered before any screen starts, so provider calls to the media authority reach
        // Screens.MediaScanner rather than finding no provider.
        Robolectric.setupContentProvider(Screens.MediaScanner.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.gvFrames)).performItemClick(null, 0, 0);
        addPhoto = Screens.next(main, AddPhotoActivity.class);
    }

    @Test
    public void framesButtonTogglesTheStripAndATapSetsThatFrame() {
        View strip = addPhoto.findViewById(R.id.hlvFrame);
        // The llFrame button toggles the strip: this click shows it, and the click after the item
        // tap hides it again.
        addPhoto.findViewById(R.id.llFrame).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Idling runs the pending layout, which Screens.tapItem needs because it reads the tapped
        // child's left edge and width.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.tapItem(strip, 4);
        Screens.assertShows(addPhoto.findViewById(R.id.ivFrame), R.drawable.couple6);
        addPhoto.findViewById(R.id.llFrame).performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void aPhotoPickedForTheRightLandsOnlyOnTheRight() throws Exception {
        View addRight = addPhoto.findViewById(R.id.ivAddRight);
        // With CAMERA not yet granted, this first click only asks for that permission and opens no
        // chooser; the grant below lets the second click start it.
        addRight.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(addPhoto).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addRight.performClick();
        // The chooser intent is kept because receiveResult matches the result to its request
        // through this intent.
        Intent chooser = shadowOf(addPhoto).getNextStartedActivity();
        // A real 300 by 200 PNG is written because the crop screen decodes the picked file and
        // fails if it can't.
        File picked = new File(addPhoto.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(addPhoto).receiveResult(chooser, AddPhotoActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CropImageActivity crop = Screens.next(addPhoto, CropImageActivity.class);
        // Child 0 of the content frame is the crop screen's vertical layout, and its child 1 is
        // the Crop button, which writes the cropped JPEG and finishes with RESULT_OK.
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropScreen.getChildAt(1).performClick();
        Screens.finishTo(crop, addPhoto);
        FreeCropActivity cut = Screens.next(addPhoto, FreeCropActivity.class);
        // Done is pressed without any trace; the test only follows where the resulting picture
        // ends up.
        cut.findViewById(R.id.ivDone).performClick();
        Screens.finishTo(cut, addPhoto);
        ImageView right = addPhoto.findViewById(R.id.ivRight);
        // assertSame needs the very Bitmap object left in SharedImage.image; the next line checks
        // that the left view got nothing, because ivAddRight chose the right side.
        assertSame(SharedImage.image, ((BitmapDrawable) right.getDrawable()).getBitmap());
        assertNull(((ImageView) addPhoto.findViewById(R.id.ivLeft)).getDrawable());
    }

    @Test
    public void refusedReadPermissionCancelsWithAToast() {
        // CAMERA is granted first, so the click opens the chooser at once rather than asking for
        // that permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addPhoto.findViewById(R.id.ivAddLeft).performClick();
        Intent chooser = shadowOf(addPhoto).getNextStartedActivity();
        Intent gallery = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        shadowOf(addPhoto).receiveResult(chooser, AddPhotoActivity.RESULT_OK, gallery);
        assertEquals(201, shadowOf(addPhoto).getLastRequestedPermission().requestCode);
        // The denial goes straight into onRequestPermissionsResult under code 201, since no
        // permission dialog runs here.
        addPhoto.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoMovesWithOneFingerAndZoomsWithTwo() {
        ImageView left = addPhoto.findViewById(R.id.ivLeft);
        // A 100 by 100 bitmap is set and the looper idled, so the view has laid out and its image
        // matrix holds the starting placement.
        left.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float[] before = values(left.getImageMatrix());
        // One finger goes down at (50, 50), moves to (80, 70) and lifts there, so the picture
        // should shift by 30 across and 20 down with its scale unchanged.
        Screens.touch(left, 50, 50, 80, 70, 80, 70);
        float[] moved = values(left.getImageMatrix());
        assertEquals(before[Matrix.MSCALE_X], moved[Matrix.MSCALE_X], 0.001);
        assertEquals(30, moved[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.5);
        assertEquals(20, moved[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5);
        long t = SystemClock.uptimeMillis();
        // The first finger lands at (40, 50) and the second at (60, 50), 20 apart; they move to
        // (20, 50) and (80, 50), 60 apart, so the scale should grow by 60 / 20 = 3.
        left.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 40, 50));
        // ACTION_POINTER_DOWN with 1 in the pointer-index bits marks the second finger going down.
        left.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 50, 60, 50));
        left.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 20, 50, 80, 50));
        assertEquals(3 * moved[Matrix.MSCALE_X], values(left.getImageMatrix())[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void theCutOutKeepsOnlyTheInsideOfTheTrace() {
        // The 200 by 200 solid red picture must be in place before FreeCropActivity is built, as
        // the screen shows SharedImage.image.
        SharedImage.image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        SharedImage.image.eraseColor(Color.RED);
        FreeCropActivity cut = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        ImageView image = cut.findViewById(R.id.ivImage);
        // The trace goes from (20, 20) to (180, 20) to (100, 180) and back, in picture pixels;
        // mapPoints turns it into view coordinates, where touches are delivered.
        float[] triangle = {20, 20, 180, 20, 100, 180, 20, 20};
        image.getImageMatrix().mapPoints(triangle);
        Screens.touch(image, triangle);
        cut.findViewById(R.id.ivDone).performClick();
        Bitmap kept = SharedImage.image;
        // The result is cut to the triangle's bounds, 180 - 20 = 160 on each side, within 2
        // pixels.
        assertEquals(160, kept.getWidth(), 2);
        assertEquals(160, kept.getHeight(), 2);
        // Kept (80, 40) is picture (100, 60), inside the triangle, so it stays red; kept (5, 150)
        // is picture (25, 170), outside it, so it is fully transparent.
        assertEquals(Color.RED, kept.getPixel(80, 40));
        assertEquals(0, Color.alpha(kept.getPixel(5, 150)));
    }

    @Test
    public void doneFlattensTheErasedPictureIntoTheEditor() {
        // Done here flattens the frame area into SharedImage.image and opens EraseActivity.
        addPhoto.findViewById(R.id.ivDone).performClick();
        EraseActivity erase = Screens.next(addPhoto, EraseActivity.class);
        Bitmap flat = SharedImage.image;
        View frame = addPhoto.findViewById(R.id.frm_main);
        assertEquals(frame.getWidth(), flat.getWidth());
        int middle = flat.getWidth() / 2;
        assertEquals(255, Color.alpha(flat.getPixel(middle, 8)));
        ImageView image = erase.findViewById(R.id.ivImage);
        // A stroke along row 8 across the full width is mapped into view coordinates, so erasing
        // should clear that row, including the middle pixel checked later in the editor.
        float[] stroke = {0, 8, flat.getWidth(), 8};
        image.getImageMatrix().mapPoints(stroke);
        Screens.touch(image, stroke);
        erase.findViewById(R.id.ivDone).performClick();
        Screens.finishTo(erase, addPhoto);
        EditActivity edit = Screens.next(addPhoto, EditActivity.class);
        Bitmap edited = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(edited.getPixel(middle, 8)));
        // Finishing the editor with RESULT_OK and handing that result back is expected to finish
        // AddPhotoActivity too.
        edit.setResult(EditActivity.RESULT_OK);
        edit.finish();
        Screens.finishTo(edit, addPhoto);
        assertTrue(addPhoto.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void resizeFitsTheLongerSideToTheScreen() throws Exception {
        // resizeImage is private, so the test reaches it by reflection.
        Method resize = AddPhotoActivity.class.getDeclaredMethod("resizeImage", Bitmap.class);
        resize.setAccessible(true);
        // On the 1080 by 1920 screen set by the qualifiers, a 1000 by 2000 picture is limited by
        // its height: 1920 / 2000 = 0.96, which gives 960 by 1920.
        Bitmap tall = (Bitmap) resize.invoke(addPhoto, Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(960, tall.getWidth());
        assertEquals(1920, tall.getHeight());
        // A 2000 by 1000 picture is limited by its width: 1080 / 2000 = 0.54, which gives 1080 by
        // 540.
        Bitmap wide = (Bitmap) resize.invoke(addPhoto, Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(1080, wide.getWidth());
        assertEquals(540, wide.getHeight());
    }

    /**
     * Copies the nine matrix values so entries such as MSCALE_X and MTRANS_X can be compared
     * before and after a gesture.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Builds one MotionEvent with a pointer for each x, y pair, using ids 0 and 1, so it takes at
     * most two fingers; every event shares the same down time and event time.
     */
    private static MotionEvent fingers(long time, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, coords.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }
}
