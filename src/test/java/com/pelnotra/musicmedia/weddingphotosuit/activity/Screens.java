/*
 * Test helpers that replace the system's activity stack and touch input under Robolectric. next
 * takes the intent the caller last started and builds that screen from it. finishTo passes the
 * finished screen's result back to the caller under that same intent, so next must come before
 * finishTo for each screen. touch and tapItem send single-finger MotionEvents and then idle the
 * main looper, so posted work runs before the test checks anything.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the screens in tests as Android does: opens the screen that one asked for, hands results back, and touches views.
 */
final class Screens {

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void finishTo(Activity screen, Activity caller) {
        assertTrue(screen.isFinishing());
        // The screen's own launch intent is passed so Robolectric can find the request code the
        // caller started it with.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // One finger: down at the first point, moves through the others, up at the last.
    static void touch(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        // n points make n events 20 ms apart: two points make a tap, and a single point would send
        // only ACTION_DOWN with no lift.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, action, xy[2 * i], xy[2 * i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapItem(View list, int position) {
        View item = ((ViewGroup) list).getChildAt(position);
        // x is the item's centre in the list's coordinates; y is the list's vertical middle, which
        // suits a one-row strip.
        float x = item.getLeft() + item.getWidth() / 2f, y = list.getHeight() / 2f;
        touch(list, x, y, x, y);
    }

    static void assertShows(View image, int drawableId) {
        // Compares the resource id the shown drawable was loaded from, as recorded by its
        // Robolectric shadow.
        assertEquals(drawableId, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    // Stands in for the device's media provider, asked to scan the camera's output file as the chooser starts.
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() { return true; }

        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
