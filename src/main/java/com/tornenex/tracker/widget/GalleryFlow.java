/*
 * Gallery subclass that draws its children with a camera-based depth effect and lets an outside
 * key listener see key events first. On SDK 15 and lower it enables static transformations:
 * getChildStaticTransformation computes a rotation angle from each child's distance to
 * mCoveflowCenter, and transformImageBitmap writes the camera matrix into the Transformation. On
 * newer SDKs that path returns false, and drawChild instead builds mMatrix through
 * getTransformationMatrix and concatenates it onto the canvas around the normal draw.
 * mCoveflowCenter is set in onSizeChanged, so both paths rely on a size having been assigned.
 */
package com.tornenex.tracker.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.utils.TrackerLog;

import java.lang.reflect.Method;

/**
 * 3D轮播控件
 *
 */
public class GalleryFlow extends Gallery {
	public static final int MIN_CYCLE_NUMS = 10;
	private Camera mCamera;
	private Matrix mMatrix = new Matrix();
	/**
	 * Horizontal center of the content area in pixels, cached by onSizeChanged and used as the
	 * reference point for every child's angle.
	 */
	private int mCoveflowCenter;
	/**
	 * Angle scale: a child whose center is one full child width from the center gets 30 degrees.
	 */
	private int mMaxRotationAngle = 30;
	/**
	 * Base camera z translation; a larger z pushes the child away so it draws smaller.
	 */
	private int mMaxZoom = 60;
	private OnKeyListener mOnKeyListener;
	

	public GalleryFlow(Context context) {
		super(context);
		// The static-transformation path is turned on only up to SDK 15; above that, drawChild
		// applies the matrix itself.
		if(Build.VERSION.SDK_INT <= 15){
			this.setStaticTransformationsEnabled(true);
		}
		initGallery();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(Build.VERSION.SDK_INT <= 15){
			this.setStaticTransformationsEnabled(true);
		}
		initGallery();
		
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(Build.VERSION.SDK_INT <= 15){
			this.setStaticTransformationsEnabled(true);
		}
		initGallery();
	}

	private void initGallery() {
		mCamera = new Camera();
	}

	private int getCenterOfCoverflow() {
		// Center inside the paddings. For example, width 720 with paddings 20 and 40 gives
		// (720-60)/2+20 = 350.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	private int getCenterOfView(View view) {
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		// A child whose left edge is 0 is treated as centered and gets mCoveflowCenter, so its
		// angle and offset come out as 0. Otherwise its center is its left edge plus half its
		// width.
		return ((view.getLeft() == 0) ? mCoveflowCenter : view.getLeft()
				+ view.getWidth() / 2);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if(Build.VERSION.SDK_INT > 15){
			TrackerLog.e("SDK_INT", "false");
			return false;
		}
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		String str=((TextView) child.findViewById(R.id.tv_name)).getText().toString();
		((TextView) child.findViewById(R.id.tv_name)).setText(""+str);
		// Example: center 360, child center 560 and width 200 give (360-560)/200*30 = -30 degrees.
		float rotationAngle = (float) (mCoveflowCenter - childCenter)
				/ childWidth * mMaxRotationAngle;
		transformImageBitmap(child, t, rotationAngle);
		return true;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret;
		if(Build.VERSION.SDK_INT > 15){
			TrackerLog.e("drawChild", "false");
			float offset=this.calculateOffsetOfCenter(child);
			//得到图形变换的矩阵
			getTransformationMatrix(child, offset);
			// Saving before the draw and restoring after it keeps this child's matrix from
			// carrying over to the next child.
			int saveCount = canvas.save();
			canvas.concat(mMatrix);
			ret = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(saveCount);
		}else{
			TrackerLog.e("drawChild", "true");
			ret = super.drawChild(canvas, child, drawingTime);
		}
		return ret;
	}
	
	void getTransformationMatrix(View child, float offset) {
        // Translation is based around the center of the View, rather than the top left
        int horizontalCenter = child.getLeft() + (child.getMeasuredWidth() >> 1) ;
        int verticalCenter = child.getMeasuredHeight() >> 1;
        Log.v("test", "offset="+offset);
        final int childWidth = child.getWidth();
        // The angle grows with the child's pixel distance from the center, as in the static
        // transformation.
        final float rotationAngle = (float) (mCoveflowCenter - getCenterOfView(child)) / childWidth * mMaxRotationAngle;
        mCamera.save();
         float rotation = Math.abs(rotationAngle);
        // A centered child (offset 0) gets the base zoom of 60, and others get 60 plus 10 per
        // degree, capped at 360. A child at 30 degrees therefore lands exactly on the cap.
        float zoomAmount = offset==0?mMaxZoom:(mMaxZoom+10*rotation);
        if(zoomAmount>360){
        	zoomAmount=360;
        }
        
        mCamera.translate(0, 0, zoomAmount);
        TrackerLog.e("rotation", rotation+"");
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        // The pre- and post-translations make the transform act about the child's center instead
        // of the canvas origin.
        mMatrix.preTranslate(-horizontalCenter, -verticalCenter);
        mMatrix.postTranslate(horizontalCenter, verticalCenter);
    }
	
	/**
	 * 计算当前x视图与中心的差值
	 * 
	 * @param view
	 *            x视图
	 * @return 返回新的x视图差值，介于1和-1。
	 */
	protected float calculateOffsetOfCenter(View view) {
		int pCenter = getCenterOfCoverflow();
		int cCenter = getCenterOfView(view);

		// Dividing by pCenter maps the edges of the content area to about ±1 before clamping. For
		// example, pCenter 350 and cCenter 525 give 0.5.
		float offset = (cCenter - pCenter) / (pCenter * 1.0f);

		return Math.max(Math.min(offset, 1.0f), -1.0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Refreshes the cached center whenever the view's size changes.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// API 15 及以下使用的静态变换
	private void transformImageBitmap(View child, Transformation t,
			float rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getWidth();
		final int imageWidth = child.getHeight();
		final float rotation = Math.abs(rotationAngle);
		// Here zoom grows by 4 per degree, so 30 degrees gives 60+120 = 180, and x shifts 2.8 px
		// per degree. The two translate calls add up, so the total z is twice zoomAmount.
		float zoomAmount = mMaxZoom + 4.0f * rotation;
		float scale = 1.0f;

		mCamera.translate((float) (rotationAngle * 2.8 * scale), (float) (rotation * 0.1), zoomAmount);
		mCamera.translate(0.0f, 0.0f, zoomAmount);
		if (0 != rotation) {
			child.setAlpha(10.0f);
		}
		mCamera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 调整绘制顺序，使靠近选中项的子视图后绘制
		int selectedPos=this.getSelectedItemPosition();
		// With three or four children, the order depends on whether the selected position falls in
		// the first half.
		if (childCount <= 2) {
			return super.getChildDrawingOrder(childCount, i);
		} else if (childCount == 3) {
			if (selectedPos < childCount / 2) {
				return childCount - i - 1;
			} else {
				return i;
			}
		} else if (childCount == 4) {
			if (selectedPos < childCount / 2) {
				return i >= 1 ? childCount - i : i;
			} else {
				return i < childCount / 2 ? i : childCount - i + 1;
			}
		} else {
			// For five or more children, the first half draws in order and the rest draw reversed.
			// For example, 5 children give 0,1,4,3,2, so the middle child draws last.
			return i < childCount / 2 ? i : childCount - i - 1 + childCount
					/ 2;
		}
	}
	/**
     * get the next item
     */
    public void moveNext() {
        try {
			// Looks through Gallery's declared methods by name and invokes every one named
			// moveNext on this view. Any reflection failure is printed and then ignored.
			Class<Gallery> c = (Class<Gallery>) Class.forName("android.widget.Gallery");           
			Method[] flds = c.getDeclaredMethods();            
			for (Method f : flds) {
			    String name = f.getName();
                if ("moveNext".equals(name)){
                    f.setAccessible(true);
                    f.invoke(this);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A listener that returns true consumes the event before Gallery handles it.
		if(mOnKeyListener != null){
			if(mOnKeyListener.onKey(this, event.getKeyCode(), event)){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
    
    @Override
    public void setOnKeyListener(OnKeyListener l) {
    	// The listener is kept here rather than passed to the superclass, so it runs only through
    	// dispatchKeyEvent.
    	mOnKeyListener = l;
    }

	
}
