/*
 * Ring-shaped progress view that draws a background circle, a centered "progress/max" label and
 * then an arc or filled wedge for the progress share. Colors, sizes, max, label visibility and
 * style come from the CircleProgressBar styleable attributes, with defaults in code. setProgress
 * clamps its value and requests a redraw from any thread; the other setters only store values,
 * which show on the next draw.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.minobex.uzlearning.R;

public class CircleProgressBar extends View {
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    private int max;
    /**
     * Kept within 0..max by setProgress; starts at 0.
     */
    private int progress;
    /**
     * Read from cpbStyle: 0 strokes the progress arc, 1 fills a wedge, and any other value draws
     * no progress shape.
     */
    private int drawStyle; //绘制样式
    private boolean textIsDisplayable;

    /**
     * One Paint is reused for every step of onDraw, so each step sets color, style and width again
     * before it draws.
     */
    private Paint paint = new Paint();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defaults are raw pixel values: without attributes the text is 15 px and the ring 5 px
     * thick, with max 100, the label shown and the hollow style.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //加载自定义属性
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        //圆的颜色
        circleColor = typeArray.getColor(R.styleable.CircleProgressBar_cpbCircleColor ,  Color.RED);
        //圆弧颜色
        circleProgressColor = typeArray.getColor(R.styleable.CircleProgressBar_cpbProgressColor ,  Color.GREEN);
        //文字颜色
        textColor = typeArray.getColor(R.styleable.CircleProgressBar_cpbTextColor ,  Color.GREEN);
        //文字大小
        textSize = typeArray.getDimension(R.styleable.CircleProgressBar_cpbTextSize ,  15);
        //圆环厚度
        roundWidth = typeArray.getDimension(R.styleable.CircleProgressBar_cpbRoundWidth ,  5);
        //最大进度
        max = typeArray.getInteger(R.styleable.CircleProgressBar_cpbMax ,  100);

        //进度是否显示
        textIsDisplayable = typeArray.getBoolean(R.styleable.CircleProgressBar_cpbTextIsDisplayable ,  true);

        //设置绘制的方式：0-空心，1-实心
        drawStyle = typeArray.getInt(R.styleable.CircleProgressBar_cpbStyle ,  0);

        // Recycling returns the TypedArray to the system pool, so every attribute has to be read
        // before this line.
        typeArray.recycle();

    }


    /**
     * Assumes a square view: the center comes from the width alone, and the radius is cut by half
     * the stroke so the ring stays inside. Example: width 200 and roundWidth 10 give center 100
     * and radius 95, so the stroke spans 90 to 100 from the center.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //自定义view的宽度，所以直接获得宽高一样
        int centerX = getWidth() / 2;

        //小圆的半径
        int smallR = (int)(centerX - roundWidth / 2);

        //画小圆
        paint.setColor(circleColor);    //设置画笔颜色
        paint.setStyle(Paint.Style.STROKE);   //设置画笔样式
        paint.setStrokeWidth(roundWidth);   //设置圆环的宽度
        paint.setAntiAlias(true);   //是否抗锯齿
        canvas.drawCircle(centerX, centerX, smallR, paint);

        //画进度
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);   //设置字体
        String progressText = progress + "/" + max;   // 设置进度的响应文字
        float textWidth = paint.measureText(progressText);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (textIsDisplayable) {
            // ascent is negative, so subtracting descent plus ascent and halving puts the baseline
            // where the text sits vertically centered.
            canvas.drawText(progressText, centerX - textWidth / 2, (getWidth() - (paint.descent() + paint.ascent())) / 2, paint);  //画出进度文字
        }

        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth);   //设置圆环的宽度
        paint.setColor(circleProgressColor);    //设置进度的颜色

        // Same rectangle as the background circle, so the progress arc lies exactly on the ring.
        RectF oval = new RectF(centerX - smallR, centerX - smallR, centerX
                + smallR, centerX + smallR);
        switch (drawStyle){
            case 0:{ //空心
                paint.setStyle(Paint.Style.STROKE);
                // max 0 would divide by zero, so an empty sweep is drawn instead.
                if(max == 0) {
                    canvas.drawArc(oval, 0, 0, false, paint);
                } else {
                    // Integer math with the multiplication first: progress 1 of max 3 gives 360 /
                    // 3 = 120 degrees. The sweep starts at 0 degrees, the three o'clock position,
                    // and runs clockwise.
                    canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
                }
                break;
            }
            case 1: {   //实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The filled style draws nothing at zero progress.
                if(progress != 0) {
                    if(max == 0) {
                        canvas.drawArc(oval, 0, 0, true, paint);
                    } else {
                        canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                    }
                }
                break;
            }
        }
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public synchronized int getMax() {
        return max;
    }

    //线程安全的操作
    public synchronized void setMax(int max) {
        // Negative max is rejected; changing max neither touches the stored progress nor triggers
        // a redraw.
        if(max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Out-of-range values are clamped rather than rejected: -5 becomes 0, and 150 with max 100
     * becomes 100. postInvalidate allows calls from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0){
            progress = 0;
        }
        if(progress > max){
            progress = max;
        }
        if(progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

}
