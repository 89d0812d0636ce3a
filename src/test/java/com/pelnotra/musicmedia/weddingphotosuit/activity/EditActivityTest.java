/*
 * Robolectric tests for the editing screen, each starting from EditActivity built with a 100 by
 * 100 solid blue picture in holders.SharedImage.bitmap. The tests tap the bottom strips for
 * backgrounds, effects and stickers, and drive stickers with touches on main_frm. They hand typed
 * text from AddTextActivity back through Screens.finishTo and follow saving on into ShareActivity.
 * selectedSticker, savedPath, savedFile, cropToContent and applyAlphaMask are read or called
 * directly to check results that the views don't show.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelnotra.musicmedia.weddingphotosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import holders.BitmapState;
import holders.SharedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    EditActivity edit;

    @Before
    public void openWithAPhoto() {
        // The picture is set before the activity is built, and the save test expects the photo
        // view to show these 100 by 100 pixels.
        SharedImage.bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        SharedImage.bitmap.eraseColor(Color.BLUE);
        edit = Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    private View view(int id) {
        return edit.findViewById(id);
    }

    @Test
    public void aBackgroundTapSetsTheLargeBackground() {
        // llBack shows the background strip; the idle lets it lay out before Screens.tapItem reads
        // child positions.
        view(R.id.llBack).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_back).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tapItem(view(R.id.hlv_back), 3);
        Screens.assertShows(view(R.id.ivBackground), R.drawable.background_large_3);
    }

    @Test
    public void anEffectColoursPhotoAndBackgroundAndTheFirstClearsIt() {
        view(R.id.llBack).performClick();
        // Opening the effect strip hides the background strip opened just before it.
        view(R.id.llEffect).performClick();
        assertEquals(View.GONE, view(R.id.ll_back).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = (ImageView) view(R.id.iv_img), background = (ImageView) view(R.id.ivBackground);
        // Effect 2 puts a colour filter on both the photo and the background, and effect 0 removes
        // both filters.
        Screens.tapItem(view(R.id.hlv_effect), 2);
        assertNotNull(photo.getColorFilter());
        assertNotNull(background.getColorFilter());
        Screens.tapItem(view(R.id.hlv_effect), 0);
        assertNull(photo.getColorFilter());
        assertNull(background.getColorFilter());
    }

    @Test
    public void stickersAreAddedSelectedMovedAndDeleted() {
        view(R.id.llSticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two stickers are added, and the one added last becomes selectedSticker.
        Screens.tapItem(view(R.id.hlv_sticker), 0);
        Screens.tapItem(view(R.id.hlv_sticker), 1);
        ViewGroup layer = (ViewGroup) view(R.id.fl_sticker);
        View first = layer.getChildAt(0), second = layer.getChildAt(1);
        assertSame(second, edit.selectedSticker);
        View frame = view(R.id.main_frm);
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        // Both start in the middle: the second is dragged aside, then a tap there selects the first and lifts it.
        Screens.touch(frame, x, y, x + 100, y, x + 100, y);
        Screens.touch(frame, x, y, x, y);
        assertSame(first, edit.selectedSticker);
        // Selecting the first sticker also lifts it to the top of fl_sticker, as child 1.
        assertSame(first, layer.getChildAt(1));
        // A tap on empty space deselects, so a tap on the corner selects again instead of deleting.
        Screens.touch(frame, 5, 5, 5, 5);
        Screens.touch(frame, x - 48, y - 48, x - 48, y - 48);
        assertEquals(2, layer.getChildCount());
        // A second tap on the same corner, now on the selected first sticker, deletes it, leaving
        // only the sticker that was dragged aside.
        Screens.touch(frame, x - 48, y - 48, x - 48, y - 48);
        assertEquals(1, layer.getChildCount());
        assertSame(second, layer.getChildAt(0));
    }

    @Test
    public void typedTextComesBackAsAStickerAndEmptyTextIsRefused() {
        view(R.id.llText).performClick();
        AddTextActivity text = Screens.next(edit, AddTextActivity.class);
        // Done with an empty field shows a toast and keeps AddTextActivity open.
        text.findViewById(R.id.ivDone).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) text.findViewById(R.id.etText)).setText("Happy day");
        ((SeekBar) text.findViewById(R.id.sbOpacity)).setProgress(128);
        // With text and opacity 128, Done finishes with a result that finishTo hands back; the
        // editor then adds one selected sticker and keeps the opacity in BitmapState.alpha.
        text.findViewById(R.id.ivDone).performClick();
        Screens.finishTo(text, edit);
        ViewGroup layer = (ViewGroup) view(R.id.fl_sticker);
        assertEquals(1, layer.getChildCount());
        assertSame(layer.getChildAt(0), edit.selectedSticker);
        assertEquals(128, BitmapState.alpha);
    }

    @Test
    public void saveWritesTheCroppedPictureThenShareSendsItAndHomeGoesBack() throws Exception {
        // Running AsyncTask work inline lets the save complete within the click and the idle that
        // follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A plain file at the folder's path means saving can't create that folder, so no share
        // screen starts.
        File blocker = new File(Environment.getExternalStorageDirectory(), "Wedding Photo Suit");
        blocker.createNewFile();
        view(R.id.ivSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(edit).getNextStartedActivity());
        blocker.delete();
        ImageView photo = (ImageView) view(R.id.iv_img);
        // The photo's 100 by 100 bounds mapped through its image matrix give the size it is shown
        // at, which the saved file must match within one pixel.
        RectF shown = new RectF(0, 0, 100, 100);
        photo.getImageMatrix().mapRect(shown);
        view(R.id.ivSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile(EditActivity.savedPath);
        assertEquals(shown.width(), saved.getWidth(), 1);
        assertEquals(shown.height(), saved.getHeight(), 1);
        // The first broadcast sent after saving carries the saved file's Uri.
        Intent scan = shadowOf(edit.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(EditActivity.savedFile), scan.getData());
        ShareActivity share = Screens.next(edit, ShareActivity.class);
        share.findViewById(R.id.ivShare).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps is in
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(EditActivity.savedPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Home finishes ShareActivity; handing its result back makes the editor finish with
        // RESULT_OK.
        share.findViewById(R.id.ivHome).performClick();
        Screens.finishTo(share, edit);
        assertTrue(edit.isFinishing());
        assertEquals(EditActivity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void cropToContentKeepsTheBoundsOfWhatIsDrawn() {
        Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A freshly created bitmap is all transparent, and cropToContent returns null when nothing
        // is drawn.
        assertNull(edit.cropToContent(picture));
        picture.eraseColor(Color.TRANSPARENT);
        // Red runs on rows 5 and 14, x from 10 to 19, give bounds 10 wide and 10 high, so the
        // crop's (0, 0) is the old (10, 5).
        for (int x = 10; x < 20; x++) {
            picture.setPixel(x, 5, Color.RED);
            picture.setPixel(x, 14, Color.RED);
        }
        Bitmap cropped = edit.cropToContent(picture);
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }

    @Test
    public void alphaMaskScalesEveryPixelsAlpha() {
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.BLACK);
        picture.setPixel(1, 0, Color.argb(100, 0, 0, 0));
        // Alpha is scaled by 128 / 255: 255 becomes 128, and 100 becomes about 50, within one.
        Bitmap masked = edit.applyAlphaMask(picture, 128);
        assertEquals(128, Color.alpha(masked.getPixel(0, 0)), 1);
        assertEquals(50, Color.alpha(masked.getPixel(1, 0)), 1);
    }
}
