package com.minobex.uzlearning.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * The drawing behind a SpinnerDrawable. A repeating animator hands the subclass its progress
 * through each cycle, 0 to 1, and the subclass draws into the bounds the SpinnerDrawable gives
 * it. Sizes are in pixels, converted from dp.
 */
public abstract class BaseProgressDrawable {
    /**
     * One cycle lasts 1333 ms and repeats until stop cancels it.
     */
    private static final long ANIMATION_DURATION = 1333;
    /**
     * Sizes are in dp: a 48 dp box, a 20 dp radius and a 4 dp stroke, which at density 2 are 96,
     * 40 and 8 px.
     */
    private static final float DEFAULT_SIZE = 48f;
    private static final float DEFAULT_CENTER_RADIUS = 20f;
    private static final float DEFAULT_STROKE_WIDTH = 4f;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final float strokeWidth;
    private final float centerRadius;
    private final float drawableWidth;
    private final float drawableHeight;
    /**
     * The drawable that shows this one; set by SpinnerDrawable and redrawn on requestRedraw.
     */
    Drawable owner;

    public BaseProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = DEFAULT_STROKE_WIDTH * density;
        centerRadius = DEFAULT_CENTER_RADIUS * density;
        drawableWidth = DEFAULT_SIZE * density;
        drawableHeight = DEFAULT_SIZE * density;

        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This only passes the value on. The subclass must call requestRedraw for the
                // frame to show.
                setAnimationProgress((float) animation.getAnimatedValue());
            }
        });
    }

    public abstract void draw(Canvas canvas, Rect bounds);

    /**
     * Called on every animation frame with the progress through the current cycle, 0 to 1.
     */
    public abstract void setAnimationProgress(float progress);

    public abstract void setAlpha(int alpha);

    public abstract void setColorFilter(ColorFilter colorFilter);

    /**
     * Returns the drawing to its first frame; called before each start.
     */
    public abstract void restart();

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /**
     * Does nothing until a SpinnerDrawable has taken ownership.
     */
    public void requestRedraw() {
        if (owner != null) {
            owner.invalidateSelf();
        }
    }

    void start() {
        // restart comes before the animator starts, so the first frame is drawn from the
        // beginning.
        restart();
        animator.start();
    }

    void stop() {
        // Leaves the drawing at its last frame. The next start resets it.
        animator.cancel();
    }

    boolean isRunning() {
        return animator.isRunning();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getCenterRadius() {
        return centerRadius;
    }

    public float getDrawableWidth() {
        return drawableWidth;
    }

    public float getDrawableHeight() {
        return drawableHeight;
    }
}
