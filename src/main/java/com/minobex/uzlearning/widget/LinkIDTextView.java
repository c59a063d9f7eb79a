/*
 * Text view that turns each allowed link of an HTML fragment into a numbered, selectable marker,
 * and replaces every other link with underscores. setContent stores the source, the first number,
 * the allowed URL list and the listener; setClickableText then rebuilds the spannable text and a
 * map from URL to link info. The text is only shown once the view is attached or a deletion event
 * has arrived. After layout, updateLinkPositions records the line top of each link, which
 * setLinkSelected uses to scroll the given ScrollView to the chosen link. A custom movement method
 * selects and clicks a link as soon as it is pressed.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.event.TextHolder;
import com.minobex.uzlearning.util.StringUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkIDTextView extends AppCompatTextView {
    public interface OnLinkClickListener {
        public void onLinkClick(String label, String url, Object data);
    }

    /**
     * Default colours; setClickableText overrides them for each link, and the select helpers
     * change them in place.
     */
    public static class LinkStyle {
        public boolean underlined = false;
        public int textColor = 0xFF000000;
        public int pressedTextColor = 0xFF0000FF;
        public int backgroundColor = 0xFFffffff;
        public int pressedBackgroundColor = 0xFFffffff;
    }

    /**
     * start and end are offsets in the rebuilt text. top is the pixel top of the link's line,
     * including top padding, and stays 0 until it is measured.
     */
    private static class LinkInfo {
        private LinkStyle style;
        private String label = "";
        private String url = "";
        private int start = 0;
        private int end = 0;
        private int top = 0;
        private OnLinkClickListener listener = null;
        private Object id = null;
        private IdLinkSpan span = null;
    }

    /**
     * Keyed by URL in text order; a URL that appears twice keeps only its last LinkInfo here.
     */
    private LinkedHashMap<String, LinkInfo> links = new LinkedHashMap<String, LinkInfo>();
    private List<String> allowedUrls;
    private String htmlSource;
    private OnLinkClickListener clickListener;
    /**
     * The number given to the first allowed link; the following allowed links count up from it.
     */
    private int startIndex = 1;
    /**
     * The URL key of the selected link, or "" when no link is selected.
     */
    private String currentId = "";
    private int[] lineTops;
    private SpannableStringBuilder spannableText = null;
    private Spanned spannedText;
    /**
     * Becomes true on the first attach or on a deletion event; until then, refreshText does not
     * show the text.
     */
    private boolean attached = false;
    private ScrollView scrollView;
    /**
     * False means a scroll to the current link is waiting for the next layout pass.
     */
    private boolean scrollPending = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public LinkIDTextView(Context context) {
        this(context, null);
    }

    /**
     * Changes the style object that the link's span reads while drawing, so a redraw is needed
     * before the change is visible.
     */
    private void setSelectedColor(LinkStyle style) {
        if (style == null) {
            return;
        }
        style.backgroundColor = getContext().getResources().getColor(R.color.bg_primary);
        style.textColor = 0xffffffff;
    }

    private void setUnSelectedColor(LinkStyle style) {
        if (style == null) {
            return;
        }
        style.backgroundColor = 0;
        style.textColor = getContext().getResources().getColor(R.color.bg_primary);
    }

    public LinkInfo getLink(String id) {
        if (!links.containsKey(id)) {
            return null;
        } else {
            return links.get(id);
        }
    }

    /**
     * When the event's text is an allowed URL, it is removed from the list the caller passed in
     * and the content is rebuilt. That link then shows as underscores, and the numbers of later
     * links drop by one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteFavoriteNo(TextHolder holder) {
        if (allowedUrls != null && allowedUrls.contains(holder.getText())) {
            attached = true;
            allowedUrls.remove(holder.getText());
            setContent(htmlSource, startIndex, allowedUrls, clickListener);
        }
    }

    public String getCurrentID() {
        return currentId;
    }

    /**
     * Registers on every attach; only the first attach shows the text and installs the touch
     * handler.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        if (!attached) {
            attached = true;
            this.setText(spannableText);
            setMovementMethod(new TouchHandler());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registered again on the next attach.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Does nothing for an unknown or already selected id. It swaps the colours without scrolling;
     * when no link was selected, getLinkStyle returns null and the unselect step is skipped.
     */
    public void setClickLinkSelected(String id) {
        if (!links.containsKey(id)) {
            return;
        }
        if (currentId.equals(id)) {
            return;
        }

        setSelectedColor(getLinkStyle(id));
        setUnSelectedColor(getLinkStyle(currentId));
        currentId = id;
        invalidate();
    }

    /**
     * allowedUrls must already be set. Offsets are read inside the loop, after earlier
     * replacements, because the builder shifts the remaining spans whenever text changes length.
     */
    public void setClickableText(Spanned text) {
        spannedText = text;

        links.clear();
        // The new links are measured on the next layout.
        lineTops = null;

        spannableText = new SpannableStringBuilder(spannedText);
        URLSpan[] spans = spannableText.getSpans(0, spannedText.length(), URLSpan.class);
        int id = 0;

        for (int i = 0; i < spans.length; i++) {
            int start = spannableText.getSpanStart(spans[i]);
            int end = spannableText.getSpanEnd(spans[i]);

            if (!allowedUrls.contains(spans[i].getURL().trim())) {
                spannableText.removeSpan(spans[i]);
                // A link that is not allowed loses its span, and its text becomes nine
                // underscores.
                spannableText.replace(start, end, "_________");
                continue;
            }

            final LinkInfo linkInfo = new LinkInfo();
            linkInfo.style = new LinkStyle();
            linkInfo.id = startIndex + id;
            linkInfo.url = spans[i].getURL().trim();
            linkInfo.listener = clickListener;
            // The number is wrapped in the marker on both sides; with a startIndex of 3, the
            // second allowed link gets 4.
            linkInfo.label = StringUtil.getLinkMarker() + String.valueOf(startIndex + id) + StringUtil.getLinkMarker();
            id += 1;
            linkInfo.start = start;
            // end follows the label's length, not the old link text, because the label replaces
            // that text.
            linkInfo.end = linkInfo.start + linkInfo.label.length();
            linkInfo.style.underlined = true;
            linkInfo.style.pressedTextColor = 0xffffff00; //yellow
            linkInfo.style.pressedBackgroundColor = 0xff00ff00; //green
            // Keeps the current selection highlighted when the text is rebuilt.
            if (currentId.equals(linkInfo.url)) {
                setSelectedColor(linkInfo.style);
            } else {
                linkInfo.style.backgroundColor = 0;
                linkInfo.style.textColor = getContext().getResources().getColor(R.color.bg_primary);
            }
            spannableText.replace(start, end, linkInfo.label);
            IdLinkSpan idSpan = new IdLinkSpan(linkInfo) {
                @Override
                public void onClick(View widget) {
                    if (linkInfo.listener != null) {
                        linkInfo.listener.onLinkClick(linkInfo.label, linkInfo.url, linkInfo.id);
                    }
                }
            };
            spannableText.setSpan(idSpan, start, linkInfo.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkInfo.span = idSpan;
            links.put(linkInfo.url, linkInfo);
        }
        // The previous call's layout listener is replaced, so only one runs.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLinkPositions();
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        refreshText();
    }

    /**
     * If the link's top has been measured, it scrolls at once; otherwise the scroll is left to
     * updateLinkPositions. scrollView must be set before this is called.
     */
    public void setLinkSelected(String linkId) {
        if (!links.containsKey(linkId)) {
            return;
        }
        if (currentId.equals(linkId)) {
            return;
        }

        LinkInfo linkInfo = getLink(linkId);
        setSelectedColor(linkInfo.style);
        setUnSelectedColor(getLinkStyle(currentId));
        currentId = linkId;
        if (linkInfo.top != 0) {
            scrollPending = true;
            scrollView.scrollTo(0, linkInfo.top);
        } else {
            scrollPending = false;
        }
        invalidate();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public LinkIDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String text, int start, List<String> allowedUrls, OnLinkClickListener listener) {
        htmlSource = text;
        startIndex = start;
        this.allowedUrls = allowedUrls;
        clickListener = listener;
        setClickableText(Html.fromHtml(text));
    }

    /**
     * A new touch handler is installed with each refresh, so no pressed span carries over from the
     * old text.
     */
    private void refreshText() {
        if (attached) {
            setText(spannableText);
            setMovementMethod(new TouchHandler());
            invalidate();
        }
    }

    /**
     * Link tops are measured once per text, on the first layout with a Layout after it is set;
     * lineTops only marks that.
     */
    private void updateLinkPositions() {
        if (lineTops == null) {
            Layout layout = getLayout();
            if (layout != null) {
                lineTops = new int[links.size()];
                Collection<String> keys = links.keySet();
                for (String key : keys) {
                    LinkInfo linkInfo = links.get(key);
                    int line = layout.getLineForOffset(linkInfo.start);
                    linkInfo.top = layout.getLineTop(line) + getPaddingTop();
                }
            }
        }

        // Carries out a deferred scroll once, after the tops have been measured, then clears the
        // request.
        if (!scrollPending) {
            LinkInfo linkInfo = getLink(currentId);
            scrollView.scrollTo(0, linkInfo.top);
            scrollPending = true;
        }

    }

    public LinkStyle getLinkStyle(String id) {
        if (!links.containsKey(id)) {
            return null;
        } else {
            return links.get(id).style;
        }
    }


    /**
     * Finds the key by span identity with a linear search; returns "" when no link owns the span.
     */
    public String getLinkId(IdLinkSpan span) {
        Set<String> ids = links.keySet();
        for (String id : ids) {
            LinkInfo info = links.get(id);
            if (info.span == span) {
                return id;
            }
        }
        return "";
    }

    private abstract class IdLinkSpan extends ClickableSpan {
        private boolean pressed;
        private LinkInfo link;

        public IdLinkSpan(LinkInfo link) {
            this.link = link;
        }

        public void setPressedState(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Pressed and normal colours both come from the link's shared style, so style changes
            // appear on the next draw.
            ds.setColor(pressed ? link.style.pressedTextColor : link.style.textColor);
            ds.bgColor = pressed ? link.style.pressedBackgroundColor : link.style.backgroundColor;
            ds.setUnderlineText(link.style.underlined);
        }
    }

    private class TouchHandler extends LinkMovementMethod {
        private IdLinkSpan pressedSpan;

        /**
         * Converts the touch point into content coordinates by removing padding and adding scroll,
         * then maps it to a text offset and returns the first link span at that offset, or null.
         */
        private IdLinkSpan findLinkAt(TextView widget, Spannable text, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            IdLinkSpan[] link = text.getSpans(off, off, IdLinkSpan.class);
            IdLinkSpan linkSpan = null;
            if (link.length > 0) {
                linkSpan = link[0];
            }
            return linkSpan;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Every action other than down and move, such as up or cancel, falls to default and
            // clears the press and the selection.
            switch (action) {
                default:
                    if (pressedSpan != null) {
                        pressedSpan.setPressedState(false);
                    }
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                    break;
                case MotionEvent.ACTION_DOWN:
                    pressedSpan = findLinkAt(widget, buffer, event);
                    if (pressedSpan != null) {
                        // On press, the link is selected and clicked at once rather than on
                        // release, and its pressed colours are not turned on.
                        pressedSpan.setPressedState(false);
                        String id = getLinkId(pressedSpan);
                        setClickLinkSelected(id);
                        Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
                                buffer.getSpanEnd(pressedSpan));
                        pressedSpan.onClick(widget);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    IdLinkSpan idLinkSpan = findLinkAt(widget, buffer, event);
                    // Moving off the pressed span cancels the press; moving within it keeps the
                    // press.
                    if (pressedSpan != null && idLinkSpan != pressedSpan) {
                        pressedSpan.setPressedState(false);
                        pressedSpan = null;
                        Selection.removeSelection(buffer);
                    }
                    break;
            }
            // Always consumes the event, so touches outside links are not passed to the default
            // text handling.
            return true;
        }

    }
}
