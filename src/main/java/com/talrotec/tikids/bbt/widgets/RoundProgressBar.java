/*
 * Draws a progress value as an arc that starts at the top and runs clockwise, with a centred line
 * of text. The XML attributes are read once in the constructor. setProgress and setText store a
 * value and ask for a redraw, and onDraw paints the track, then the arc or sector, then the text.
 */
package com.talrotec.tikids.bbt.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrotec.tikids.unicom.R;

/**
 * A round progress ring with its text in the middle. From XML: max, fill (a filled sector instead
 * of a ring), Paint_Width, Paint_Color, Show_Bottom (the grey track under the ring) and
 * Inside_Interval (the gap between the ring and the filled sector).
 */
public class RoundProgressBar extends View {

	private int max;
	private boolean fill;
	private float paintWidth;
	private int paintColor;
	private boolean showBottom;
	private float insideInterval;
	private int progress;
	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		paintWidth = a.getDimension(R.styleable.RoundProgressBar_Paint_Width, 4);
		paintColor = a.getColor(R.styleable.RoundProgressBar_Paint_Color, Color.rgb(0x33, 0x99, 0xFF));
		showBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		insideInterval = a.getDimension(R.styleable.RoundProgressBar_Inside_Interval, 0);
		a.recycle();
	}

	public synchronized void setProgress(int progress) {
		// The value is clamped to 0..max, so with max 100, setProgress(150) stores 100 and
		// setProgress(-5) stores 0. postInvalidate lets a worker thread ask for the redraw.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paintWidth / 2;
		// A stroke is centred on its path, so the oval is inset by half the stroke width to keep
		// the ring inside the view. With width 4 in a 100-pixel view, the oval runs from 2 to 98.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		// For example, progress 25 of max 100 gives a 90 degree sweep.
		float sweep = 360f * progress / max;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintWidth);
		if (showBottom) {
			paint.setColor(Color.LTGRAY);
			// The full grey circle is painted first, so the coloured arc drawn next lies on top of
			// it.
			canvas.drawArc(oval, 0, 360, false, paint);
		}
		paint.setColor(paintColor);
		if (fill) {
			// The sector sits inside the ring by the stroke width plus the gap. For example, width
			// 4 and interval 3 give an inset of 7 on each side.
			float inset = paintWidth + insideInterval;
			paint.setStyle(Paint.Style.FILL);
			// Angle -90 is twelve o'clock, and useCenter true closes the arc into a pie wedge.
			canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
		// The style is set back to FILL, because the ring left it at STROKE, which would draw only
		// glyph outlines.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so this baseline centres the glyph box. With height 100, ascent -20
		// and descent 5, the baseline is 57.5 and the text spans 37.5 to 62.5 around the middle at
		// 50.
		canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
