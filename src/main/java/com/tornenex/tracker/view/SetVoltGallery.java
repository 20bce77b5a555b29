/*
 * Renders the gallery's TextView items as a coverflow-style strip in which items farther from the
 * center are pushed back along the camera's z axis. On API 15 and below the effect runs through
 * getChildStaticTransformation, which also swaps the background and text size of the centered
 * item. Above API 15, drawChild gets a center offset, builds mMatrix in getTransformationMatrix
 * and concatenates it onto the canvas around the normal child draw. Both paths read
 * mCoveflowCenter, which onSizeChanged sets, and save and restore mCamera around each use.
 */
package com.tornenex.tracker.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.utils.TrackerLog;

public class SetVoltGallery extends Gallery {
	private Camera mCamera;
	private Matrix mMatrix = new Matrix();
	
	private int mMaxRotationAngle = 30;
	private int mMaxZoom = 60;
	/**
	 * Cached horizontal center of the content area; stays zero until the first onSizeChanged.
	 */
	private int mCoveflowCenter;


	public static final int MIN_CYCLE_NUMS = 10;

	private OnKeyListener mOnKeyListener;
	

	Transformation transformation;

	public SetVoltGallery(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT <= 15){
			setStaticTransformationsEnabled(true);
		}
		initGallery(context);
	}

	public SetVoltGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT <= 15){
			setStaticTransformationsEnabled(true);
		}
		initGallery(context);
	}

	public SetVoltGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT <= 15){
			setStaticTransformationsEnabled(true);
		}
		initGallery(context);
	}

	private void initGallery(Context context) {
		mCamera = new Camera();

		// Enables static transformations on every API level; above 15 getChildStaticTransformation
		// still returns false, so no static matrix is applied there.
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		// Example: width 480 with 20 padding on each side gives 440 / 2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	private int getCenterOfView(View view) {
		if (Build.VERSION.SDK_INT > 15) {
			return view.getLeft() + view.getWidth() / 2;
		} else {
			// On API 15 and below, a child whose left edge is 0 is mapped to the cached center, so
			// it gets rotation 0 and is styled as centered.
			return view.getLeft()==0?mCoveflowCenter:view.getLeft() + view.getWidth() / 2;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onScroll");

		// Dividing the horizontal distance by 3 slows dragging: a 90 px finger move scrolls the
		// strip 30 px.
		return super.onScroll(e1, e2, distanceX / 3, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onFling");

		// Returns false without calling super, so a fling starts no momentum; the strip moves only
		// through onScroll.
		return false;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
		}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		transformation = t;
		if(Build.VERSION.SDK_INT > 15){
			TrackerLog.println(TrackerLog.getFileLineMethod(), "SDK_INT>15");
			return false;
		}else{
			int childCenter = getCenterOfView(child);
			int childWidth = child.getWidth();

			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);

			// Example: center 240, child center 340, width 100 gives (240 - 340) / 100 * 30 = -30
			// degrees.
			float rotationAngle = (float) (mCoveflowCenter - childCenter)
					/ childWidth * mMaxRotationAngle;

			// Every child must be a TextView, or the cast throws ClassCastException.
			String information = ((TextView) child).getText().toString();
			((TextView) child).setText(information);
			transformImageBitmap((TextView) child, t, rotationAngle);
		}


		return true;
	}

	/**
	 * 重写控件绘制以实现画廊显示效果
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = false;
		if(Build.VERSION.SDK_INT > 15){
			TrackerLog.println(TrackerLog.getFileLineMethod(), "SDK>15");
			// 获取偏移百分比
			float offset = calculateOffsetOfCenter(child);
		
			// 生成变换矩阵
			getTransformationMatrix(child, offset);
			int saveCount = canvas.save();
			canvas.concat(mMatrix);
			ret = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(saveCount);
		}else{
			ret = super.drawChild(canvas, child, drawingTime);
		}
		return ret;
	}

 


	/**
	 * 获取当前组件中心距离整个控件中心点的百分比
	 */
	protected float calculateOffsetOfCenter(View view) {
		int pCenter = getCenterOfCoverflow();
		int cCenter = getCenterOfView(view);
		// Example: pCenter 240 and cCenter 360 give 0.5; a child beyond twice the center distance
		// is clamped to 1 or -1.
		float offset = (float) (cCenter - pCenter) / (1.0f * pCenter);
		// 约束偏移范围在[-1,1]之间
		offset = Math.max(Math.min(offset, 1.0f), -1.0f);
		return offset;
	}

	/**
	 * 生成画廊组件变换矩阵（缩放、位移）
	 * @param child 组件
	 * @param offset 组件偏移百分比
	 */
	void getTransformationMatrix(View child, float offset) {
		int childLeftEdgeX;
		int childTopEdgeY;
		float rotationAngle = 0;
		childLeftEdgeX = child.getLeft() + (child.getMeasuredWidth() >> 1);
		childTopEdgeY = child.getMeasuredHeight() >> 1;

		TrackerLog.println(TrackerLog.getFileLineMethod(), "offset="+offset);
		int childWidth = child.getWidth();
		// Uses the absolute distance, so the depth is the same on both sides. Example: a child one
		// width off center gives 30 and zoom 60 + 300 = 360, the cap.
		rotationAngle = (float) Math.abs(mCoveflowCenter - getCenterOfView(child))
				/ childWidth * mMaxRotationAngle;
		
		
		mCamera.save();
		float zoomAmount;
		if(offset==0){
			zoomAmount = mMaxZoom ;
		}else{
			zoomAmount = mMaxZoom + 10*rotationAngle;
		}
		
		if (zoomAmount>360) {
			zoomAmount=360;
		}
		mCamera.translate(0.0f, 0.0f, zoomAmount);

		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		// Shifting before and after the camera matrix makes the depth transform pivot on the
		// child's center instead of the canvas origin.
		mMatrix.preTranslate(-childLeftEdgeX, -childTopEdgeY);
		mMatrix.postTranslate(childLeftEdgeX, childTopEdgeY);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Computed before super so later transformation and drawing calls see the new center.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

 

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}



	private void transformImageBitmap(TextView child, Transformation t,
		float rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		float zoomAmount;
		float rotation = Math.abs(rotationAngle);

		zoomAmount = mMaxZoom + 10*rotation;
		if (zoomAmount>360) {
			zoomAmount=360;
		}
		mCamera.translate(0.0f, 0.0f, zoomAmount);
		
		float sizeFloat = 1.0f;
		
		int textSize = (int)Math.abs(mMaxRotationAngle*0.1f*sizeFloat);
	
		
		// Only the exactly centered child (rotation 0) gets the selected background and text size
		// 20; every other child gets size 30.
		if (0.0f == rotation) {
				child.setBackgroundResource(R.drawable.tv_set_volt_select_bg);
				child.setTextSize(20);
		} else {
				child.setBackgroundResource(R.drawable.tv_set_volt_bg);
				child.setTextSize(30);
		}
		mCamera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}


	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Example with 5 children: i of 0 and 1 stay, and 2, 3, 4 map to 4, 3, 2, so the middle
		// child is drawn last and appears on top.
		int selectPosition = getSelectedItemPosition();
		if(childCount <= 2 ){
			i = super.getChildDrawingOrder(childCount, i);
		}else if(childCount==3){
			if(selectPosition<(childCount/2)){
				i = childCount - i - 1;
			}
		}else if(childCount == 4){
			if(selectPosition<(childCount/2)){
				if(i>=1){
					i = childCount - i ;
				}

			}else if(selectPosition>=(childCount/2)){
				if(i>=(childCount/2)){
					i = childCount - i + 1;
				}
			}
		} else {
			if(i>=(childCount/2)){
				i= childCount - i-1+childCount/2;
			}
		}
		return i;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The stored listener sees each key event first; returning true consumes it, otherwise
		// default gallery key handling runs.
		if(mOnKeyListener != null)
		{
			//捕获按键进行处理
			if (mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
				return true;
			}
			return super.dispatchKeyEvent(event); 
		}
		else
		{
			return super.dispatchKeyEvent(event); 
		}
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		// Stored here instead of passed to super, so only dispatchKeyEvent calls it.
		mOnKeyListener = l;
	}

}
