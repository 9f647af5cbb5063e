/*
 * Draws a horizontal progress bar: a translucent gray rounded track with a colored rounded fill
 * whose length is currentCount divided by maxCount. Callers set the maximum with setMaxCount
 * before feeding values to setCurrentCount, which caps the value and schedules a redraw, and
 * onMeasure stores the size that onDraw uses for all geometry.
 */
package com.meldelix.basic.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class UpdateProgressView extends View {

    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private float maxCount;
    private float currentCount;

    public UpdateProgressView(Context context) {
        super(context);
    }

    public UpdateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GRAY);
        mPaint.setAlpha(0x50);

        // mHeight / 2 is integer division done before the float conversion, so a 31 px height
        // gives a corner radius of 15.
        float radius = mHeight / 2;

        RectF trackRect = new RectF(20, 0, mWidth-20, mHeight);

        canvas.drawRoundRect(trackRect, radius, radius, mPaint);

        // setCurrentCount keeps this fraction at most 1 when maxCount is positive.
        float progress = currentCount / maxCount;

        // The fill sits 3 pixels inside the track on each side. Its right edge is
        // 23 + (mWidth-46) * progress, so with mWidth 423 and progress 0.5 it ends at 211.5.
        RectF progressRect = new RectF(23, 3, 23 + (mWidth-46) * progress, mHeight-3);

        //设置进度的颜色
        mPaint.setColor(Color.parseColor("#FF8000"));

        canvas.drawRoundRect(progressRect, radius, radius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width takes the parent's size for EXACTLY and AT_MOST and is 0 when UNSPECIFIED.
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }

        // Height is fixed at 15 dp unless the parent requires an EXACTLY size.
        if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(15);
        } else {
            mHeight = heightSize;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * dip 转为 px
     * */
    private int dipToPx(int dip){
        // Rounds half away from zero: 15 dp at density 1.5 gives 22.5 + 0.5, which truncates to 23
        // px.
        return (int)(dip*getContext().getResources().getDisplayMetrics().density+0.5f*(dip>=0?1:-1));
    }

    /**
     * 设置最大进度值
     * */
    public void setMaxCount(float count){
        maxCount = count;
    }

    /**
     * 设置当前进度值
     * */
    public void setCurrentCount(float count){

        // Values at or above maxCount are stored as maxCount, so 150 with a maximum of 100 stores
        // 100, while smaller values, negatives included, pass through unchanged.
        if(count<maxCount) {
            currentCount = count;
        } else {
            currentCount = maxCount;
        }
        invalidate();
    }

    /**
     * 获取最大进度
     * @return 最大进度值
     */
    public float getMaxCount() {
        return maxCount;
    }

    /**
     * 获取当前进度
     * @return 当前进度值
     */
    public float getCurrentCount() {
        return currentCount;
    }
}
