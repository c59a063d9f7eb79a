/*
 * Base for loading drawings that borrow their size and redraw from a host View. setView must be
 * called before any size or invalidate call. postInvalidate lets animator callbacks request a
 * redraw from any thread.
 */
package com.minobex.uzlearning.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class IndicatorRenderer {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public int getViewHeight(){
        return view.getHeight();
    }

    public int getViewWidth(){
        return view.getWidth();
    }

    public void invalidate(){
        view.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);
    public abstract void start();
    public abstract void stop();
}
