/*
 * Shows a BaseProgressDrawable through the Drawable API, passing drawing, alpha, colour filter and
 * start, stop and running checks straight to it. The constructor makes this drawable its owner, so
 * each redraw it requests invalidates this one.
 */
package com.minobex.uzlearning.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Shows a BaseProgressDrawable as a Drawable, e.g. in an ImageView, and starts and stops its
 * animation. Its size is the progress drawable's; nothing is drawn while it is set invisible.
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    private final BaseProgressDrawable progressDrawable;

    public SpinnerDrawable(BaseProgressDrawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        // Without an owner, requestRedraw does nothing and the spinner would not repaint between
        // frames.
        progressDrawable.owner = this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isVisible()) {
            // The bounds are read on each draw, so a later setBounds moves the drawing with no
            // other call.
            progressDrawable.draw(canvas, getBounds());
        }
    }

    @Override
    public void setAlpha(int alpha) {
        progressDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The dp size converted to pixels and truncated: 48 dp at density 1.5 gives 72.
        return (int) progressDrawable.getDrawableWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) progressDrawable.getDrawableHeight();
    }

    @Override
    public void start() {
        // The progress drawable restarts its drawing before its animator runs, so each start
        // begins at the first frame.
        progressDrawable.start();
    }

    @Override
    public void stop() {
        progressDrawable.stop();
    }

    @Override
    public boolean isRunning() {
        return progressDrawable.isRunning();
    }
}
