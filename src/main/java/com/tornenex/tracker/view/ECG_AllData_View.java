/*
 * Draws a list of numeric sample strings as one red line across the whole view. setData must
 * supply the list before layout, because onLayout reads its size to space the points over the
 * width and fix the vertical center, and onDraw then plots every sample against those values. Each
 * sample is shifted by 2048 and scaled down by 8 around the center.
 */
package com.tornenex.tracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tornenex.c01tracker.R;

import java.util.ArrayList;

public class ECG_AllData_View extends View {
	
	/** 起始的x/y像素位置*/
	private int xori =0;
	/** 每一个点的间隔绝对值*/
	private float gap_x =0;
	/** 实际的分辨率的宽度/高度*/
	private int width = 0;
	private int height = 0;
	
	private  static float startX=0;//起始的x坐标
	/** 网格一行的像素高度*/
	private float gap_grid = 0;
/**rect 的画图相关参数*/
	/** 一个grid_ver 子网格的点数 */
	private int dataNum_per_grid = 18;
	private int rect_high = 10*8;
	/**中心基准线*/
	private float rectY_center,y_center;
	private int data_num;//为了避免重新给数据之时数据点的个数和数组设置不一样的个数
	private float rect_width,rect_gap_x;
	private float offset_x_max;
	/**手动修改矩形宽度的倍数*/
	private float multiple_for_rect_width;//用于控制脉搏纵向变窄，竖条变窄，显得密集
	private float x_change;
	/**
	 * 用于判断缩放之后对心电的移动
	 */
	private static float x_changed=0;
	private ArrayList<String> data_source;

	/**每个网格子网格的水准个数*/
	private int grid_hori;
	/**每个网格子网格的垂直梯度个数*/
	private int grid_ver;

	
	public ECG_AllData_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	public ECG_AllData_View(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	public ECG_AllData_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(getResources().getColor(R.color.transparent));
	}
	/**
	 * 自定义布局发生改变时调用下面的函数来更新每个点的位置
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		if(changed)
		{
			width = getWidth();
			height = getHeight();

			// data_source must already be set here, since a null list throws NullPointerException;
			// a list set later changes the spacing only after the next changed layout.
			data_num = data_source.size();
			// Horizontal step per sample, e.g. width 1000 with 500 samples gives 2 px; an empty
			// list gives Infinity, since float division does not throw.
			rect_gap_x = (float)width/data_num;
		
			rectY_center = height/2.0f;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	/**
	 * 这种类型的数据我就称之为 all data，把全部的数据画出来的类型
	 * @param canvas
	 */
	private void DrawAllData(Canvas canvas)
	{
		Paint temp_paint = new Paint();
		temp_paint.setStyle(Paint.Style.STROKE);
		temp_paint.setColor(Color.RED);
		temp_paint.setStrokeWidth(1);
		Path temp_path = new Path();
		// Only the first point is offset by xori and the static x_changed, which every instance
		// shares; later points sit at i times the step.
		temp_path.moveTo(xori+x_changed, getRectY_coordinate(data_source.get(0))); 
		
		for(int i=1;i<data_source.size();i++)
		{
			temp_path.lineTo(i*rect_gap_x, getRectY_coordinate(data_source.get(i)));
		}
		canvas.drawPath(temp_path, temp_paint);
	}
	private float getRectY_coordinate(String data){
		// Example: "2100" gives 52, integer-divided by 8 to 6, so the point sits 6 px below
		// center; values under 2048 go above it. Non-numeric text throws NumberFormatException.
		int y_int = Integer.parseInt(data);
		y_int -=2048;
		float y_coordinate = rectY_center+y_int/8;
		return y_coordinate;
	}
	/**
	 * Keeps the caller's list reference and requests no redraw or layout.
	 */
	public void setData(ArrayList<String> temp_data_source){
		data_source = temp_data_source;
	}
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
		DrawAllData(canvas);
	}
}
