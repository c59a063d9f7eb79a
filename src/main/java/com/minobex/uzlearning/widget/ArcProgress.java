package com.minobex.uzlearning.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.minobex.uzlearning.R;

/**
 * An arc open at the bottom, filled in proportion to progress/max, with the progress number and
 * its suffix in the middle and the bottom text in the opening. Sizes follow the view's size.
 */
public class ArcProgress extends View {
    /**
     * The arc spans 288 degrees, centred on the top, leaving 72 degrees open at the bottom.
     */
    private static final float ARC_ANGLE = 288f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int finishedColor;
    private final int unfinishedColor;
    private final int textColor;

    /**
     * With a max of 0 or less, no finished arc is drawn.
     */
    private int max = 100;
    private int progress;
    private String bottomText = "";
    private String suffixText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedColor = getResources().getColor(R.color.bg_primary);
        unfinishedColor = getResources().getColor(R.color.bg_primary_light);
        textColor = getResources().getColor(R.color.textcolor);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Progress above max is shown as max.
     */
    public void setProgress(int progress) {
        // Clamped against the max set at the time, so setMax must come before setProgress.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For a 320 px view the stroke is 20 and the radius 150, so the stroke's outer edge meets
        // the view's edge.
        float strokeWidth = size / 16;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = (size - strokeWidth) / 2;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Angles run clockwise from three o'clock, so the arc starts at 126 degrees, lower left.
        float startAngle = 270 - ARC_ANGLE / 2;
        // Progress 25 of 100 sweeps 72 degrees.
        float sweepAngle = max > 0 ? ARC_ANGLE * progress / max : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(unfinishedColor);
        canvas.drawArc(arcBounds, startAngle, ARC_ANGLE, false, paint);
        paint.setColor(finishedColor);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // The number and the suffix share one baseline and are centred together.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        String progressText = String.valueOf(progress);
        paint.setTextSize(size / 4);
        float progressWidth = paint.measureText(progressText);
        // Centres the large digits vertically. Ascent is negative, so the baseline falls below
        // centreY.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        paint.setTextSize(size / 10);
        float suffixWidth = paint.measureText(suffixText);
        // Both widths are measured at their own sizes before either is drawn.
        float textX = centerX - (progressWidth + suffixWidth) / 2;
        paint.setTextSize(size / 4);
        canvas.drawText(progressText, textX, baseline, paint);
        // This size stays on for the bottom text drawn next.
        paint.setTextSize(size / 10);
        canvas.drawText(suffixText, textX + progressWidth, baseline, paint);

        // The bottom text sits in the opening, its descent on the circle's bottom edge.
        canvas.drawText(bottomText, centerX - paint.measureText(bottomText) / 2,
                arcBounds.bottom - paint.descent(), paint);
    }
}
