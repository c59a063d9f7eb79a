/*
 * Draws eight dots spaced evenly on a circle and animates each one's size and opacity in a
 * repeating loop. The loops are staggered so a pulse runs round the ring. The animator callbacks
 * write into scales and alphas and ask the host view to redraw, and draw reads the same arrays on
 * each frame. start stops earlier animators first, and stop cancels and forgets all of them.
 */
package com.minobex.uzlearning.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class EightDotIndicator extends IndicatorRenderer {

    /**
     * Per-dot scale and alpha, indexed by dot, written by the animators and read by draw; every
     * dot starts at full size and opaque.
     */
    float[] scales = {1, 1, 1, 1, 1, 1, 1, 1};
    int[] alphas = {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
    private List<ValueAnimator> animators = new ArrayList<>();

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // getViewWidth()/10 is integer division. Width 120 gives radius 12 and distance 48, so the
        // outer dots just touch the view's edges.
        float radius = getViewWidth()/10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            int width = getViewWidth();
            int height = getViewHeight();
            float distance = getViewWidth()/2 - radius;
            // Dot i sits at angle i times 45 degrees from the centre; dot 0 is at the right, and
            // since screen y grows downward, higher i goes clockwise.
            CirclePosition circlePosition = circlePosition(width, height, distance, Math.PI / 4 * i);
            canvas.translate(circlePosition.x, circlePosition.y);
            // Scaling after the translate shrinks each dot around its own centre.
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }
    CirclePosition circlePosition(int width, int height, float distance, double angle) {
        return new CirclePosition((float) (width / 2 + distance * Math.cos(angle)),
                                  (float) (height / 2 + distance * Math.sin(angle)));
    }

    @Override
    public void start() {
        // The delays are 150 ms apart and eight steps make one full 1200 ms cycle, so the dots'
        // phases are spread evenly over one period.
        int[] delays = {0, 150, 300, 450, 600, 750, 900, 1050};
        // Stopping first keeps a repeated start from stacking a second set of animators.
        stop();
        for (int i = 0; i < 8; i++) {
            final int index = i;

            // These animators run until stop cancels them.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1200);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            scaleAnim.start();
            animators.add(scaleAnim);

            ValueAnimator alphaAnim = ValueAnimator.ofInt(0xFF, 0x4D, 0xFF);
            alphaAnim.setDuration(1200);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });

            alphaAnim.start();
            animators.add(alphaAnim);
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves scales and alphas at whatever values they held at that moment.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    /**
     * Plain holder for a dot centre in view coordinates.
     */
    final class CirclePosition{
        public float x, y;

        public CirclePosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
