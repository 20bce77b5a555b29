/*
 * Crops bitmaps to an oval by drawing a filled oval and then painting the source over it with
 * SRC_IN. One overload keeps the source size. The other scales the source into a 40 dp square,
 * using dip2px to size it.
 */
package com.tornenex.tracker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class DrawCircular {
			
	/**
	 * The output matches the source size, so a non-square bitmap yields an ellipse rather than a
	 * circle.
	 */
	public static Bitmap drawInerCircular(Bitmap bitmap, float sweepAngle){
    	Bitmap output;

    	TrackerLog.println(TrackerLog.getFileLineMethod(), bitmap.getWidth()+"   "+bitmap.getHeight());
    	
    	output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	Paint mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    	
    	Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF rectF1 = new RectF(rect1);
    	
    	// The default paint draws the oval opaque. SRC_IN keeps source pixels only where this oval
    	// has alpha, so everything outside it stays transparent.
    	canvas.drawOval(rectF1, mPaint);
    	
    	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//取两层绘制交集。显示上层。
    	
    	canvas.drawBitmap(bitmap, rect1, rectF1, mPaint);
       	return output;
	}
	
	
	public static Bitmap drawInerCircular(Bitmap bitmap, Context context){
    	Bitmap output;
    	TrackerLog.println(TrackerLog.getFileLineMethod(), bitmap.getWidth()+"   "+bitmap.getHeight());
    	
    	// The whole source rectangle is scaled into the 40 dp square, so a non-square source is
    	// stretched.
    	output = Bitmap.createBitmap(dip2px(context,40), dip2px(context,40), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	Paint mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    	
    	Rect rect1 = new Rect(0, 0, output.getWidth(), output.getHeight());
    	RectF rectF1 = new RectF(rect1);
    	canvas.drawOval(rectF1, mPaint);
    	
    	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//取两层绘制交集。显示上层。
    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF1, mPaint);
       	return output;
	}
	
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
	    // 40 dp at density 1.5 gives 60.5, which casts to 60.
	    return (int) (dpValue * scale + 0.5f);  
	} 
}
