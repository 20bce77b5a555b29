package com.tornenex.tracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A button whose picture is a plain shape: it writes its android:text over the shape, in its
 * android:textColor (white when unset), stretches the shape to its bounds and is at least as wide
 * as the word. The code finds these buttons as ImageView or ImageButton, which it stays; the word
 * shows and hides with the button.
 */
public class LabelImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String label;

	public LabelImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// obtainStyledAttributes takes the attributes in ascending order of id
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor, android.R.attr.text });
		// Index 0 is textColor and index 1 is text, as in the array above.
		paint.setColor(a.getColor(0, Color.WHITE));
		label = a.getText(1) == null ? "" : a.getText(1).toString();
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
		// The label is always 12sp, scaled by the user's font-size setting; android:textSize is
		// not read.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Room for the label plus one text size of margin, half on each side. For example, a 40px
		// word at a 24px text size needs 64px plus padding.
		int width = (int) (paint.measureText(label) + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		// The button is never narrower than ImageButton measured it; resolveSize keeps the wanted
		// width within an AT_MOST limit.
		setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(width, widthMeasureSpec)), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ascent is negative, so this baseline centres the glyphs vertically. For example, height
		// 48, ascent -11 and descent 3 give (48 + 11 - 3) / 2 = 28.
		canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
