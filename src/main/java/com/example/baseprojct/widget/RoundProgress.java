/*
 * Draws a circular progress ring: a light grey full circle, a blue arc for progress as a share of
 * max running clockwise from twelve o'clock, and the whole percent in the middle. The setters only
 * store into volatile fields and call postInvalidate, so any thread may call them and onDraw reads
 * the values later.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色圆环上画出进度弧，中间显示百分比；可在子线程设置
 */
public class RoundProgress extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private volatile int mMax;
	private volatile int mProgress;

	public RoundProgress(Context context) {
		super(context);
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All sizes come from the smaller side, anchored at the top-left: a 200x120 view gives
		// center 60, ring width 7.5, radius 52.5.
		float center = Math.min(getWidth(), getHeight()) / 2f;
		float ringWidth = center / 8f;
		float radius = center - ringWidth;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(center, center, radius, mPaint);

		// The long product keeps progress times 100 from overflowing int; a max of 0 or less shows
		// 0%. For example, 3 of 8 gives 37, and the arc sweeps 133.2 degrees.
		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		mOval.set(center - radius, center - radius, center + radius, center + radius);
		canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(center / 2.5f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(percent + "%", center, center - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
