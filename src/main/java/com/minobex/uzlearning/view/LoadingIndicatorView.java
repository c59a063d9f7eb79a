/*
 * A View that reads an indicator type and colour from XML, builds a fill Paint, and hands drawing
 * and animation to an IndicatorRenderer it creates. Type 22, also the default, maps to
 * EightDotIndicator. Size defaults to 60 dp square within what the parent allows.
 */
package com.minobex.uzlearning.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.minobex.uzlearning.R;

/**
 * A fixed-style loading spinner. Animation starts on the first layout, stops when the view leaves
 * its window and starts again when it comes back.
 */
public class LoadingIndicatorView extends View {
    /**
     * One Paint, made once with the configured colour, is passed to the renderer on every draw.
     */
    Paint paint;
    int indicatorType;
    int indicatorColor;
    IndicatorRenderer indicator;
    private boolean laidOut;

    public LoadingIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // With the one-argument constructor attrs is null, so both attributes fall back to their
        // defaults.
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LoadingIndicatorView);
        indicatorType = a.getInt(R.styleable.LoadingIndicatorView_indicator, 22);
        indicatorColor = a.getColor(R.styleable.LoadingIndicatorView_indicator_color, Color.WHITE);
        a.recycle();

        // Set up a default Paint object
        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        initIndicator();
    }

    private void initIndicator(){
        // Only type 22 is mapped to a renderer here.
        if (indicatorType == 22){
            indicator = new EightDotIndicator();
        }
        // The renderer reads this view's size and requests its redraws through this link.
        indicator.setView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout starts it; later starts come from onAttachedToWindow.
        if (!laidOut) {
            laidOut = true;
            startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (laidOut) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the renderer's endlessly repeating animators while the view is off screen.
        indicator.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(dpToPx(60), widthMeasureSpec),
                measureSize(dpToPx(60), heightMeasureSpec));
    }

    /**
     * At density 2 the default is 120 px. EXACTLY 300 gives 300, AT_MOST 300 gives 120, AT_MOST 80
     * gives 80, and UNSPECIFIED gives 120.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, size);
        } else {
            result = defaultSize;
        }
        return result;
    }

    void drawIndicator(Canvas canvas){
        indicator.draw(canvas, paint);
    }

    void startAnimation(){
        indicator.start();
    }

    private int dpToPx(int dp){
        // The cast truncates: density 1.5 times 60 dp gives 90 px, and 1.33 times 60 gives 79.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }
}
