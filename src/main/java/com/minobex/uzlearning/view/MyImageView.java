/*
 * An ImageView that reports its measured width and height to an optional listener after each
 * measure pass, which can happen many times per layout.
 */
package com.minobex.uzlearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private OnSizeMeasuredListener measureListener;
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super, so the reported values are the final ones for this pass.
        if (measureListener != null) {
            measureListener.onSizeMeasured(getMeasuredWidth(),getMeasuredHeight());
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnMeasureListener(OnSizeMeasuredListener listener) {
        measureListener = listener;
    }

    public interface OnSizeMeasuredListener {
        void onSizeMeasured(int width, int height);
    }
}
