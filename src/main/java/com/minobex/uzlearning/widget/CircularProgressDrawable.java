/*
 * Draws an indeterminate spinner as three overlaid arcs of white at one third, two thirds and full
 * opacity. The base animator drives setAnimationProgress: in the first half of each cycle it moves
 * startTrim away from endTrim, and in the second half it moves endTrim up behind it, while
 * groupRotation turns the whole canvas. draw reads those fields and picks which arcs to stroke. On
 * each repeat the listener snapshots the trims and rotation as the next cycle's starting points
 * and counts cycles modulo five, so the arc keeps advancing around the ring instead of snapping
 * back.
 */
package com.minobex.uzlearning.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

@SuppressWarnings("WeakerAccess,unused")
public class CircularProgressDrawable extends BaseProgressDrawable {


    /**
     * Trims and rotation are fractions of a full turn, and draw multiplies them by 360. The arc
     * runs clockwise from endTrim to startTrim, so startTrim is its leading end.
     */
    private float startTrim;
    private float endTrim;
    private float rotation;

    private int firstColor;
    private int secondColor;
    private int thirdColor;
    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();
    private float strokeInset;
    /**
     * These are degrees applied to the canvas about the centre of the bounds before any arc is
     * drawn.
     */
    private float groupRotation;  //圆环在圆周的移动距离
    /**
     * True while setAnimationProgress is in its first half, which makes draw use the interpolated
     * three-arc tail.
     */
    private boolean startPhase;     //是否处于起始阶段
    /**
     * Counts repeats from 0 to 4 and is set back to 0 when the animator starts.
     */
    private float animationCycle;             //动画周期

    /**
     * Values captured at the last repeat; setAnimationProgress offsets from these so every cycle
     * continues where the previous one ended.
     */
    private float startTrimStart;
    private float endTrimStart;
    private float rotationStart;

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Registered on the base animator in the constructor, so it runs on every start and repeat.
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // Snapshot before moving startTrim, so the next cycle's first half grows from where
            // this cycle left the trims.
            storePreviousValues();
            startTrim = endTrim;
            // Five cycles of 216 degrees each add up to 1080, three whole turns, so wrapping back
            // to 0 lands on the same screen angle that cycle 4 ends on.
            animationCycle = (animationCycle + 1) % 5;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            animationCycle = 0;
        }
    };

    public CircularProgressDrawable(Context context) {
        super(context);
        setupPaint();
        addAnimatorListener(animatorListener);
    }

    /**
     * Divides the stroke width by the circumference and passes the result through Math.toRadians.
     * For a stroke of 4 and a radius of 10 this is about 0.0637 before conversion and about 0.0011
     * after.
     */
    private float calculateArcStep() {
        return (float) Math.toRadians((getStrokeWidth() / (Math.PI * getCenterRadius() * 2)));
    }

    private void setupPaint() {
        // White's alpha becomes 85 for the first arc and 170 for the second, out of 255, and the
        // third arc stays opaque.
        firstColor = withAlphaOneThird(Color.WHITE);
        secondColor = withAlphaTwoThirds(Color.WHITE);
        thirdColor = Color.WHITE;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getStrokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        // Round caps keep a minimum-length arc visible as a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Sizes the inset from the base class's drawable dimensions, so strokeInset is set before
        // the first draw.
        setSize((int) getDrawableWidth(), (int) getDrawableHeight());
    }


    public void setRotation(float rotation) {
        this.rotation = rotation;
        requestRedraw();
    }


    public void setStartTrim(float startTrim) {
        this.startTrim = startTrim;
        requestRedraw();
    }

    @Override
    public void restart() {
        reset();
    }


    /**
     * Zeroes both the snapshot and the live values, and each setter asks for a redraw;
     * groupRotation and animationCycle are not touched.
     */
    public void reset() {
        startTrimStart = 0;
        endTrimStart = 0;
        rotationStart = 0;
        setStartTrim(0);
        setEndTrim(0);
        setRotation(0);
    }

    public void storePreviousValues() {
       startTrimStart = startTrim;
        endTrimStart = endTrim;
        rotationStart = rotation;
    }

    /**
     * Works in integer maths on the alpha byte, so 255 becomes 170. The sign bits from the shift
     * are masked off with 0xFF, and the RGB bytes pass through unchanged.
     */
    private int withAlphaTwoThirds(int color) {
        int alpha  = ((color >> 24) & 0xFF);
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        alpha = (alpha * 2 / 3) & 0xFF;
        return ((alpha << 24 | (red << 16) | (green << 8) | blue));
    }

    @Override
    public void draw(Canvas c, Rect bounds) {
        // Saving first lets restoreToCount undo the group rotation at the end, so the rotation
        // does not build up across frames.
        final int restoreCount = c.save();
        c.rotate(groupRotation, bounds.exactCenterX(), bounds.exactCenterY());
        arcBounds.set(bounds);
        // With a positive centre radius, setSize chose this inset so the stroked arc sits on a
        // circle of that radius.
        arcBounds.inset(strokeInset, strokeInset);
        // An empty arc would draw nothing, so startTrim is nudged forward by the minimum step;
        // this writes the field, not a local.
        if (startTrim == endTrim) {
            startTrim += calculateArcStep();
        }

        float startAngle = (rotation + endTrim) * 360;
        // This reduces to (endTrim - startTrim) * 360, which is negative while startTrim leads, so
        // -sweepAngle is a clockwise sweep over the gap.
        float sweepAngle = startAngle - (startTrim + rotation) * 360;


        if (startPhase) {
            // The gap is measured against 0.8 turn, the most one half-cycle adds, so gapFraction
            // stays below 1.
            float gapFraction = Math.abs(startTrim - endTrim) / 0.8f;
            // With default factors, decelerate minus linear is t - t*t and accelerate minus linear
            // is t*t - t. At a gapFraction of 0.5 the faint arc is 1.25 times the gap and the
            // white arc is 0.625 * 0.75 of it.
            float decelerateExtra = DECELERATE_INTERPOLATOR.getInterpolation(gapFraction) - LINEAR_INTERPOLATOR.getInterpolation(gapFraction);
            float accelerateExtra = ACCELERATE_INTERPOLATOR.getInterpolation(gapFraction) - LINEAR_INTERPOLATOR.getInterpolation(gapFraction);

            paint.setColor(firstColor);
            c.drawArc(arcBounds, startAngle, -sweepAngle * (decelerateExtra + 1), false, paint);
            paint.setColor(secondColor);
            c.drawArc(arcBounds, startAngle, -sweepAngle * 0.875f, false, paint);
            paint.setColor(thirdColor);
            c.drawArc(arcBounds, startAngle, -sweepAngle * 0.625f * (accelerateExtra + 1), false, paint);
        } else {
            // Here endTrim is closing the gap, so arcs drop out as it shrinks. The thresholds are
            // 0.7 and 0.5 of a turn, the same 252 and 180 degrees as the fixed sweeps drawn. For
            // example, a 0.6-turn gap gives a 216-degree second-colour arc plus a 180-degree white
            // one.
            float gapFraction = Math.abs(startTrim - endTrim) / 0.8f;
            if (gapFraction > (3.5f / 4)) {
                paint.setColor(firstColor);
                c.drawArc(arcBounds, startAngle, -sweepAngle, false, paint);
                paint.setColor(secondColor);
                c.drawArc(arcBounds, startAngle, 252, false, paint);
                paint.setColor(thirdColor);
                c.drawArc(arcBounds, startAngle, 360 - 180, false, paint);
            } else if (gapFraction > (2.5f / 4)) {
                paint.setColor(secondColor);
                c.drawArc(arcBounds, startAngle, -sweepAngle, false, paint);
                paint.setColor(thirdColor);
                c.drawArc(arcBounds, startAngle, 360 - 180, false, paint);
            } else {
                paint.setColor(thirdColor);
                c.drawArc(arcBounds, startAngle, -sweepAngle, false, paint);
            }

        }
        c.restoreToCount(restoreCount);
    }


    public void setEndTrim(float endTrim) {
        this.endTrim = endTrim;
        requestRedraw();
    }

    private int withAlphaOneThird(int color) {
        int alpha = (color >> 24) & 0xff;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;

        alpha = (alpha / 3) & 0xff;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    @Override
    public void setAnimationProgress(float progress) {
        // Each half moves one trim by 0.8 turn minus the minimum step. At progress 0.75, endTrim
        // is endTrimStart plus that span times the fast-out-slow-in value at 0.5.
        float minProgressArc = calculateArcStep();
        final float startTrimStart = this.startTrimStart;
        final float endTrimStart = this.endTrimStart;
        final float rotationStart = this.rotationStart;


        // Only the trim for the current half is written, and the other keeps its last value.
        if (progress <= 0.5f) {
            float phaseFraction = progress / 0.5f;
            startTrim = startTrimStart + (0.8f - minProgressArc)
                    * FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(phaseFraction);
            startPhase = true;
        }

        if (progress > 0.5f) {
            float phaseFraction = (progress - 0.5f) / 0.5f;
            endTrim = endTrimStart + (0.8f - minProgressArc)
                    * FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(phaseFraction);
            startPhase = false;
        }

        // At progress 1 this is 216 plus the cycle's offset, which equals the next cycle's value
        // at progress 0, so the turn is continuous across repeats.
        groupRotation = (216 * progress) + (animationCycle / 5 * 1080);

        // Adds a quarter turn of arc rotation per cycle on top of the snapshot.
        rotation = rotationStart + (progress * 0.25f);
        requestRedraw();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        requestRedraw();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        requestRedraw();
    }

    /**
     * Computes the stroke inset from the given size.
     */
    public void setSize(int width, int height) {
        // With a positive centre radius, the inset leaves a circle of exactly that radius: 48 by
        // 48 with radius 19 gives an inset of 5. Otherwise the inset is half the stroke width,
        // rounded up.
        float minSize = Math.min(width, height);
        if (getCenterRadius() <= 0 || minSize < 0) {
            strokeInset = (float) Math.ceil(getStrokeWidth() / 2.f);
        } else {
            strokeInset = minSize / 2.0f - getCenterRadius();
        }
    }

}
