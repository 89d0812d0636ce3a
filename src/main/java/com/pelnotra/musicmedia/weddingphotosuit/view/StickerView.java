/*
 * Sticker drawn through one Matrix that holds its position, scale and rotation. place sets the
 * starting matrix once the view has a size, onDraw draws through the matrix, and onTouchEvent
 * edits it: dragging translates, and pulling the bottom-right handle scales and rotates about the
 * centre. Touches outside the sticker return false so views beneath can take them, and the
 * OperationListener hears about deletes and about picking a sticker.
 */
package com.pelnotra.musicmedia.weddingphotosuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable bitmap. In edit mode it shows a frame, a delete handle (top-left) and a
 * scale/rotate handle (bottom-right).
 */
public class StickerView extends View {

    /**
     * onTouchEvent calls the listener directly, so one must be set before the first touch.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handle radius, 12 dp, is also the unit for the handles' touch reach and for the minimum
     * scaling distance.
     */
    private final float radius;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before the first layout the width is 0, so onSizeChanged does the placing instead.
        if (getWidth() > 0) {
            place();
        }
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    // Centres the bitmap, shrinking it so its larger side is at most half the view's smaller side.
    private void place() {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // For example, a 1000 x 500 bitmap in a 600 x 800 view gets 600 / 2 / 1000 = 0.3, so it
        // shows at 300 x 150, offset by (150, 325). A bitmap already small enough keeps a scale of
        // 1.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(bw, bh));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first real size places the sticker, so later size changes keep the user's
        // moves.
        if (oldw == 0 && oldh == 0) {
            place();
        }
    }

    // Maps the points (x0, y0, x1, y1, ...) of the bitmap through the matrix.
    private float[] map(float... points) {
        matrix.mapPoints(points);
        return points;
    }

    // Corners in order top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        return map(0, 0, w, 0, w, h, 0, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 4; i++) {
                // j wraps to 0 after the last corner, which closes the frame with the bottom-left
                // to top-left edge.
                int j = (i + 1) % 4;
                canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], framePaint);
            }
            // p[0], p[1] is the mapped top-left corner and p[4], p[5] the bottom-right, so both
            // handles follow rotation and scale.
            canvas.drawCircle(p[0], p[1], radius, deletePaint);
            canvas.drawCircle(p[4], p[5], radius, scalePaint);
        }
    }

    // Handles accept touches up to twice their drawn radius away.
    private boolean nearHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= 2 * radius;
    }

    private boolean insideBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Testing in bitmap space makes the hit test follow rotation, which a plain bounding box
        // would not.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // The delete handle is checked first, so a touch on it never starts a drag even
                // though it sits on the sticker's corner.
                if (inEdit && nearHandle(x, y, p[0], p[1])) {
                    listener.onDeleteClick();
                    return true;
                }
                if (inEdit && nearHandle(x, y, p[4], p[5])) {
                    mode = SCALE_ROTATE;
                } else if (insideBitmap(x, y)) {
                    mode = DRAG;
                    // Only a sticker not yet in edit mode reports itself and moves to the top; one
                    // already in edit mode just starts dragging.
                    if (!inEdit) {
                        listener.onEdit(this);
                        listener.onTop(this);
                        bringToFront();
                    }
                } else {
                    // Let the stickers below, then the frame, get the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] c = map(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    float d0 = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                    float d1 = (float) Math.hypot(x - c[0], y - c[1]);
                    // Positions near the centre are skipped, so the sticker never shrinks to nothing.
                    if (d1 < 3 * radius) {
                        return true;
                    }
                    if (d0 >= 3 * radius) {
                        // The ratio of the finger's distances from the centre gives the scale, and
                        // the angle between the two rays gives the rotation. For example, going
                        // from 100 px straight right to 150 px straight down scales by 1.5 and
                        // rotates by 90 degrees.
                        double angle = Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
                        matrix.postScale(d1 / d0, d1 / d0, c[0], c[1]);
                        matrix.postRotate((float) Math.toDegrees(angle), c[0], c[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Events that return early, including moves skipped near the centre, leave this point
        // unchanged, so the next move is measured from the last accepted one.
        lastX = x;
        lastY = y;
        return true;
    }
}
