/*
 * Draws a circle at the center of the view, a translucent fill then an opaque outline, red when
 * centerAnnotationType is 1 and green for any other value. The setters store a new radius or type
 * and call invalidate so the next onDraw uses it. The static dip2px helper does not touch the
 * drawing state.
 */
package com.tornenex.tracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tornenex.tracker.utils.TrackerLog;

/**
 * 电子围栏遮盖层
 */
public class FenceEditCoverView extends View {

    Context context;
    /**
     * Each constructor replaces this 100 with 500 and sets the type to 1, so a new view starts as
     * a red circle of radius 500.
     */
    private float circleRadius = 100f;
    private int centerAnnotationType;

    public FenceEditCoverView(Context context) {
        super(context);
        this.context = context;
        circleRadius = 500f;
        centerAnnotationType = 1;
    }

    public FenceEditCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        circleRadius = 500;
        centerAnnotationType = 1;
    }

    public FenceEditCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        circleRadius = 500f;
        centerAnnotationType = 1;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest: 10 dp at density 2.75
        // gives 27.5, plus 0.5 is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        TrackerLog.println(TrackerLog.getFileLineMethod(),"---------------draw fence edit cover view--------------");
        super.onDraw(canvas);

        int x = getWidth()/2;
        int y = getHeight()/2;
        int strokeWidth = 5;
        // The radius shrinks by the stroke width, e.g. 500 becomes 495; the 5 px outline is
        // centered on that path, spanning 492.5 to 497.5, so it stays inside circleRadius.
        float fillCircleRadius = circleRadius - strokeWidth;
        Paint p = new Paint();
        p.setAntiAlias(true);
        if(centerAnnotationType == 1) {
            // Alpha 50 of 255 keeps the fill see-through, while the outline below uses full alpha
            // 255.
            p.setARGB(50, 255, 0, 0);
        }
        else {
            p.setARGB(50, 0, 255, 0);
        }
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, fillCircleRadius, p);
        if(centerAnnotationType == 1) {
            p.setARGB(255, 255, 0, 0);
        }
        else {
            p.setARGB(255, 0, 255, 0);
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, fillCircleRadius, p);
    }

    public float getCircleRadius() {
        return this.circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        // Redraw is scheduled, not immediate; onDraw reads the new radius on the next pass.
        this.invalidate();
    }

    public int getCenterAnnotationType() {
        return this.centerAnnotationType;
    }

    public void setCenterAnnotationType(int centerAnnotationType) {
        this.centerAnnotationType = centerAnnotationType;
        this.invalidate();
    }
}
