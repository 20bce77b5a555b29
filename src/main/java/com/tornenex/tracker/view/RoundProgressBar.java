package com.tornenex.tracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tornenex.c01tracker.R;

/**
 * A ring that shows a progress out of 100 as an arc over a background circle, with the percent in
 * the middle when textIsDisplayable is set. Style STROKE draws the arc as a line, FILL as a
 * filled sector. A negative record progress (setRecordProgress) is drawn counter-clockwise, so
 * the recording countdown shrinks from a full ring to nothing.
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int style;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used: the ring is centred at (centre, centre).
		float centre = getWidth() / 2f;
		// The stroke is centred on the path, so pulling the radius in by half the stroke width
		// keeps the ring inside the view. For example, width 100 and roundWidth 10 give radius 45,
		// and the stroke reaches out to 50.
		float radius = centre - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		if (textIsDisplayable && style == STROKE) {
			// The text is drawn filled with no stroke, so the glyphs keep their shape.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Math.abs makes a record progress of -40 read "40%". With max 100 this is the
			// progress itself.
			String text = Math.abs(progress * 100 / max) + "%";
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// The arc starts at -90 degrees (12 o'clock). Progress 25 sweeps 90 degrees clockwise, and
		// -25 sweeps 90 degrees counter-clockwise.
		float sweep = 360f * progress / max;
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}
	}

	/**
	 * Sets the progress, kept within 0..100.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Sets the recording countdown: -100 is a full ring, 0 an empty one.
	 */
	public void setRecordProgress(int progress) {
		// This is not clamped, because negative values are how the countdown is drawn.
		this.progress = progress;
		postInvalidate();
	}
}
