// Stand-in for org.sufficientlysecure.htmltextview.HtmlTextView (HtmlTextView library, served by
// no registry here): a TextView that shows HTML, rendered with android.text.Html.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders the HTML into this view; the getter supplies the drawables of its img tags.
     */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // The library passes its own tag handler here; this stub passes none.
        setText(Html.fromHtml(html, imageGetter, null));
    }
}
