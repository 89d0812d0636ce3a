/*
 * Checks that the launcher opens MainActivity, whose grid of 19 frames starts AddPhotoActivity
 * showing the tapped frame. It also checks that the back button finishes each later screen when
 * that screen is built on its own. Both shared picture holders are filled first, so screens that
 * need a picture when created have one.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.pelnotra.musicmedia.weddingphotosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheFramesAndATapOpensThatFrame() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent resolved from the manifest must name MainActivity, and the activity is
        // built with that same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GridView frames = main.findViewById(R.id.gvFrames);
        assertEquals(19, frames.getAdapter().getCount());
        frames.performItemClick(frames.getChildAt(2), 2, 2);
        AddPhotoActivity addPhoto = Screens.next(main, AddPhotoActivity.class);
        Screens.assertShows(addPhoto.findViewById(R.id.ivFrame), R.drawable.couple3);
    }

    @Test
    public void backClosesEveryScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // util.SharedImage.image and holders.SharedImage.bitmap get the same 10 by 10 picture,
        // because the screens read one holder or the other.
        util.SharedImage.image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        holders.SharedImage.bitmap = util.SharedImage.image;
        for (Class<? extends Activity> screen : Arrays.asList(AddPhotoActivity.class, FreeCropActivity.class,
                EraseActivity.class, EditActivity.class, AddTextActivity.class, ShareActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.ivBack).performClick();
            // The screen's simple name is the failure message, so the report names the screen that
            // stayed open.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
