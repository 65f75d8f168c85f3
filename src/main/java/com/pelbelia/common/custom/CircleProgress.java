/*
 * View that draws a white ring arc growing clockwise from the top as the current progress
 * approaches the maximum. Each setter triggers a redraw.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时进度
 */
public class CircleProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMaxProgress = 100;
    private int mCurProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 4dp converted to pixels, for example 12px at density 3.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        mCurProgress = curProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke width so the stroke is not clipped at the view edges.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // Sweep is 360 * cur / max, so 30 of 120 gives 90 degrees. Math.max keeps the divisor at
        // least 1 when max is 0 or negative.
        canvas.drawArc(mRect, -90, 360f * mCurProgress / Math.max(mMaxProgress, 1), false, mPaint);
    }
}
