/*
 * Free-hand crop screen. onCreate copies the shared picture into a mutable working bitmap, and the
 * touch listener both draws the visible trace on it and records the same points in path. Done runs
 * onDone before setting RESULT_OK and finishing, so subclasses can swap the stroke (strokePaint)
 * and the outcome (onDone) while keeping the tracing.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity.BaseActivity;

import util.SharedImage;

/**
 * The finger traces the outline to keep; Done cuts SharedImage.image down to the inside of it.
 * Subclasses change the stroke and what Done hands on.
 */
public class FreeCropActivity extends BaseActivity {
    protected Bitmap working; // shown copy of SharedImage.image that receives the strokes
    protected final Path path = new Path(); // in bitmap coordinates
    private Canvas canvas;
    private Paint paint;
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        // Copying keeps the strokes off SharedImage.image, which onDone still reads as the clean
        // source.
        working = SharedImage.image.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(working);
        paint = strokePaint();
        final ImageView imageView = findViewById(R.id.ivImage);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(working);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // View coordinates to bitmap coordinates.
                Matrix inverse = new Matrix();
                // With FIT_CENTER the image matrix maps bitmap to view, and its inverse maps back.
                // For example, with scale 0.5 and offset (0, 100), view point (50, 150) becomes
                // bitmap point (100, 100).
                imageView.getImageMatrix().invert(inverse);
                float[] p = {event.getX(), event.getY()};
                inverse.mapPoints(p);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new touch starts a new contour, so several traced outlines all count in
                    // onDone.
                    path.moveTo(p[0], p[1]);
                    canvas.drawPoint(p[0], p[1], paint);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    path.lineTo(p[0], p[1]);
                    // lastX and lastY hold the previous mapped point, so each segment joins the
                    // trace without a gap.
                    canvas.drawLine(lastX, lastY, p[0], p[1], paint);
                }
                lastX = p[0];
                lastY = p[1];
                imageView.invalidate();
                return true;
            }
        });
        closeOnBack();
        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // The paint of the visible trace, drawn on the working copy.
    protected Paint strokePaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(6);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        return p;
    }

    // Keeps only the inside of the traced path, cut to its bounds; without a trace the whole picture stays.
    protected void onDone() {
        RectF r = new RectF();
        path.computeBounds(r, true);
        Rect bounds = new Rect();
        r.roundOut(bounds);
        Bitmap original = SharedImage.image;
        // With no trace the bounds are all zero, intersect returns false and the shared picture
        // stays as it was; a trace wholly outside the picture does the same.
        if (!bounds.intersect(0, 0, original.getWidth(), original.getHeight())) {
            return;
        }
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        // Shifting by the bounds' corner lines bitmap coordinates up with the smaller result. For
        // example, bounds (20, 30, 220, 330) give a 200 x 300 result, and bitmap point (20, 30)
        // lands on its origin.
        c.translate(-bounds.left, -bounds.top);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path is drawn with the default fill style as an opaque mask; SRC_IN then keeps the
        // picture's pixels only where the mask is and leaves the rest transparent.
        c.drawPath(path, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(original, 0, 0, p);
        SharedImage.image = result;
    }
}
