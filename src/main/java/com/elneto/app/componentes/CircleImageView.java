/*
 * Draws the image clipped to a centred circle, then draws a white ring on top. onDraw rebuilds the
 * circle path from the current size on every pass, and setBorderWidth changes the ring and
 * redraws.
 */
package com.elneto.app.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cut to the circle that fits its bounds, with a white ring of borderWidth pixels
 * (2dp at first; 0 draws none).
 */
public class CircleImageView extends ImageView {
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();
	private int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(Color.WHITE);
		// 2dp in pixels; at density 3 this gives 6.
		borderWidth = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		// For a 100 by 60 view, the circle has radius 30 and its centre at (50, 30).
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			border.setStrokeWidth(borderWidth);
			// The ring is inset by half its width, so the outer edge of the stroke meets the
			// image's edge. A width of 6 on radius 30 draws at 27.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, border);
		}
	}
}
