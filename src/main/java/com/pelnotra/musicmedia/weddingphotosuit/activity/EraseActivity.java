/*
 * Erase screen built on the free-crop tracing. The same touch handling draws with a wide clearing
 * stroke, so the trace punches transparent holes into the working copy. Done then publishes that
 * copy instead of cropping.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import holders.SharedImage;

/**
 * The finger rubs parts of the flattened picture clear; Done hands the rubbed copy to EditActivity.
 */
public class EraseActivity extends FreeCropActivity {
    @Override
    protected Paint strokePaint() {
        Paint p = super.strokePaint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        p.setStrokeWidth(40);
        return p;
    }

    @Override
    protected void onDone() {
        SharedImage.bitmap = working;
    }
}
