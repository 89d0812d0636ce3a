/*
 * Touch handler that moves and zooms the photo in an ImageView. Whenever a finger goes down or up,
 * it snapshots the current image matrix together with the fingers' midpoint and distance. Each
 * move then rebuilds the matrix from that snapshot instead of adding up small steps, and the view
 * is switched to the MATRIX scale type so the matrix it sets is used.
 */
package listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// One finger drags the photo; two fingers pinch-zoom it about their midpoint (and move it with it).
public class ImageTouchListener implements View.OnTouchListener {
    private final Matrix start = new Matrix();
    private final PointF startMid = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // A finger came or went: start again from what the view shows now.
            int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            // A POINTER_UP event still reports the leaving finger, so that finger is skipped and
            // only the remaining ones are measured.
            startDistance = track(event, leaving, startMid);
            start.set(view.getImageMatrix());
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setImageMatrix(start);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float distance = track(event, -1, mid);
            Matrix m = new Matrix(start);
            // Below 10 px, including 0 for one finger, there is no scaling, which avoids dividing
            // by zero or by a tiny distance. For example, fingers 200 px apart that spread to 300
            // px scale by 1.5.
            if (startDistance > 10f) {
                float scale = distance / startDistance;
                m.postScale(scale, scale, startMid.x, startMid.y);
            }
            m.postTranslate(mid.x - startMid.x, mid.y - startMid.y);
            view.setImageMatrix(m);
        }
        return true;
    }

    // Puts the midpoint of the first two fingers still down (or the one finger) in p and returns
    // their distance, 0 for one finger. skip is the index of a finger that is leaving, or -1.
    private static float track(MotionEvent e, int skip, PointF p) {
        // For example, skip 0 uses pointers 1 and 2, skip 1 uses 0 and 2, and otherwise pointers 0
        // and 1 are used.
        int a = skip == 0 ? 1 : 0, b = skip == 0 || skip == 1 ? 2 : 1;
        if (e.getPointerCount() - (skip < 0 ? 0 : 1) < 2) {
            p.set(e.getX(a), e.getY(a));
            return 0;
        }
        p.set((e.getX(a) + e.getX(b)) / 2, (e.getY(a) + e.getY(b)) / 2);
        return (float) Math.hypot(e.getX(b) - e.getX(a), e.getY(b) - e.getY(a));
    }
}
