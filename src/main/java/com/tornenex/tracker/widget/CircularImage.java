package com.tornenex.tracker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the circle inscribed in the view, as used for the
 * friends' avatars.
 */
public class CircularImage extends ImageView {
	private final Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side keeps the circle inside the view: 100x80 gives radius 40.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save/restore limits the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
