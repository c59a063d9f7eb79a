/*
 * Extends link handling so that a tap on an inline image opens ShowPictureActivity with the
 * image's source under "picture_url". Every other touch goes to LinkMovementMethod.
 */
package com.minobex.uzlearning.view;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ShowPictureActivity;

public class LinkImageMovementMethod extends LinkMovementMethod {
    private Context context;
    private int downX, downY, upX, upY;

    public LinkImageMovementMethod(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // ACTION_DOWN only records the point and returns true without calling super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
            // 位置允许一定的抖动误差
            if (Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10) {
                // Converts the point from view to text-layout coordinates; for example, x 100 with
                // left padding 16 and no scroll becomes 84.
                upX -= widget.getTotalPaddingLeft();
                upY -= widget.getTotalPaddingTop();

                upX += widget.getScrollX();
                upY += widget.getScrollY();

                Layout layout = widget.getLayout();
                // Finds the line at y, then the character offset nearest x; getSpans with that
                // offset at both ends returns the spans covering it.
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(upY), upX);
                ImageSpan[] imageSpans = buffer.getSpans(off, off, ImageSpan.class);
                if (imageSpans.length > 0) {
                    Intent intent = new Intent(context, ShowPictureActivity.class);
                    intent.putExtra("picture_url", imageSpans[0].getSource());
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        // Moves, drags beyond the tolerance and taps off an image all fall through to link
        // handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
