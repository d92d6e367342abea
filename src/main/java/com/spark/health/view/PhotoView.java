/*
 * Adds pinch, double-tap and drag zoom to an image view. Once enable() has built the two gesture
 * detectors, onTouchEvent feeds each event to both, their callbacks change the shared zoom matrix,
 * and update() pulls the result back to the view's edges and asks for a redraw. onDraw applies
 * that matrix on top of the view's normal drawing, so the drawable and its own scale type stay as
 * they are. Until enable() is called the detectors are null and touches go to the plain image
 * view.
 */
package com.spark.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: enable() 后支持双指缩放, 双击放大/还原, 放大后拖动
 */
public class PhotoView extends ImageView {

    /**
     * Upper zoom bound; the lower bound of 1, the unzoomed size, is kept by onScale.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    /**
     * Buffer that getScale overwrites on each call.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the resulting scale stays between 1 and MAX_SCALE: at scale 3
                // a factor of 2 becomes 4/3, which lands on 4; at scale 1.5 a factor of 0.5
                // becomes 1/1.5, which lands on 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At scale 1 a double tap doubles the zoom around the tapped point; any zoom above
                // 1 drops back to the identity matrix.
                if (getScale() > 1f) {
                    zoom.reset();
                } else {
                    zoom.postScale(2f, 2f, e.getX(), e.getY());
                }
                update();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances point against the finger's movement, so negating them moves the
                // image with the finger; update then clamps the edges.
                zoom.postTranslate(-distanceX, -distanceY);
                update();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null until enable() has run.
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the zoom from applying to anything drawn on the canvas afterwards.
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }

    private float getScale() {
        zoom.getValues(values);
        // Only uniform scales and translations are posted, so the X scale is the zoom level.
        return values[Matrix.MSCALE_X];
    }

    //放大后的图片始终铺满控件, 不露出空白
    private void update() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        zoom.mapRect(rect);
        // Example: width 100, zoomed 2x around x 0 gives 0..200; a drag of 150 to the left gives
        // -150..50, so dx = 100 - 50 = 50 and the image ends at -100..100 with no gap on the
        // right.
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        zoom.postTranslate(dx, dy);
        invalidate();
    }
}
