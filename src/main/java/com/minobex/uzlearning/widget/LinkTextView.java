/*
 * Renders HTML in which each URL span is replaced by a marker string around a numeric link id and
 * a clickable LinkSpanning that carries a LinkInfo with its own LinkStyle. setHtml builds the text
 * and registers ids from baseID upward, and onAttachedToWindow puts it on screen with a
 * LinkMovementHandler. The current link is shown by swapping its style's normal colors, and the
 * previous current link is swapped back. After each setHtml a layout listener records each link's
 * line top once, so setLinkSelected can scroll the ScrollView passed to setScrollView, which must
 * be set first.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.graphics.Color;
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
import com.minobex.uzlearning.util.StringUtil;

import java.util.HashMap;
import java.util.Set;

public class LinkTextView extends AppCompatTextView {

	/**
	 * Per-link record kept in links under its id; start and end are character offsets of the
	 * marker in spannable, and scrollY stays 0 until updateLinkPositions fills it in.
	 */
	private static class LinkInfo {
		private LinkStyle style;
		private String text = "";
		private int id = -1;
		private int start = 0;
		private int end = 0;
		private int scrollY = 0;
		private LinkClickListener listener = null;
		private Object data = null;
		private LinkSpan span = null;
	}

	public static interface LinkClickListener {
		public abstract void onLinkClick(String text, int id, Object data);
	}

	public static class LinkStyle {
		public LinkStyle() {
		}

		public boolean underline = false;
		public int normalColor = Color.BLACK;
		public int selectedColor = Color.BLUE;
		public int normalBgColor = Color.WHITE;
		public int selectedBgColor = Color.WHITE;
	}

	/**
	 * Draw state is read from the LinkInfo's style on each redraw, so a change to the style's
	 * colors shows only after invalidate, which is why the selection methods end with it.
	 */
	private abstract class LinkSpan extends ClickableSpan {
		private LinkInfo info;
		private boolean highlighted;
		
		public LinkSpan(LinkInfo info) {
			this.info = info;
		}

		public void setHighlighted(boolean highlight) {
			highlighted = highlight;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);
			// The touch handler sets highlighted to false, so the current link is shown through
			// its normal colors, which the selection methods swap.
			tp.setColor(highlighted ? info.style.selectedColor
					: info.style.normalColor);
			tp.bgColor = highlighted ? info.style.selectedBgColor
					: info.style.normalBgColor;
			tp.setUnderlineText(info.style.underline);
		}
	}

	private ScrollView scrollView;
	private HashMap<Integer, LinkInfo> links = new HashMap<Integer, LinkTextView.LinkInfo>();
	/**
	 * Id given to the next link built by setHtml; it keeps rising across calls, so new ids differ
	 * from those of earlier calls.
	 */
	private int baseID = 1;
	/**
	 * Id of the link shown as current; setHtml resets it to the first id it is about to assign.
	 */
	private int currentID = 1;
	private Spanned text;
	private SpannableStringBuilder spannable = null;
	private boolean attached = false;
	/**
	 * When false, the next updateLinkPositions scrolls to the current link and sets it back to
	 * true.
	 */
	private boolean scrollPending = true;
	/**
	 * Null means the positions of the current links still need measuring.
	 */
	private int[] lineTops;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private class LinkMovementHandler extends LinkMovementMethod {
		private LinkSpan activeSpan;

		/**
		 * Maps the touch point to a text offset by removing padding and adding scroll. For
		 * example, y 120 with top padding 20 and scrollY 0 gives layout y 100, whose line and
		 * horizontal offset give the character. The first LinkSpan covering that character is
		 * returned, or null.
		 */
		private LinkSpan findSpanAt(TextView widget, Spannable buffer,
				MotionEvent event) {
			LinkSpan[] spans;
			int x;
			int y;
			int off;
			
			x = (int) event.getX();
			y = (int) event.getY();
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			off = layout.getOffsetForHorizontal(line, x);
			spans = buffer.getSpans(off, off, LinkSpan.class);
			return (spans.length > 0) ? spans[0] : null;
		}

		/**
		 * A link acts on ACTION_DOWN: it becomes current, its text is selected and its listener
		 * runs at once, with no wait for ACTION_UP. Returning true consumes every event, including
		 * those off any link.
		 */
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			LinkSpan span;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				activeSpan = findSpanAt(widget, buffer, event);
				if (activeSpan != null) {
					activeSpan.setHighlighted(false);
					int id = findLinkId(activeSpan);
					setClickLinkSelected(id);
					Selection.setSelection(buffer,
							buffer.getSpanStart(activeSpan),
							buffer.getSpanEnd(activeSpan));
					activeSpan.onClick(widget);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				span = findSpanAt(widget, buffer, event);
				// Moving off the pressed span drops it and clears the text selection.
				if (activeSpan != null && span != activeSpan) {
					activeSpan.setHighlighted(false);
					activeSpan = null;
					Selection.removeSelection(buffer);
				}
				break;
			// Up, cancel and every other action end the press.
			default:
				if (activeSpan != null) {
					activeSpan.setHighlighted(false);
				}
				activeSpan = null;
				Selection.removeSelection(buffer);
				break;
			}
			return true;
		}
	}

	/**
	 * Only the normal colors change, giving the current-link look. A null style, as returned for
	 * an unknown id, is ignored.
	 */
	private void setSelectedColor(LinkStyle style) {
		if (style == null)
			return;
		style.normalBgColor = getContext().getResources().getColor(R.color.bg_primary);
		style.normalColor = Color.WHITE;
	}

	/**
	 * Restores the look of a link that stops being current; a null style is ignored.
	 */
	private void setUnSelectedColor(LinkStyle style) {
		if (style == null)
			return;
		style.normalBgColor = Color.TRANSPARENT;
		style.normalColor = getContext().getResources().getColor(R.color.bg_primary);
	}

	/**
	 * Null for an id that was never registered.
	 */
	public LinkInfo getLink(int id) {
		if (!links.containsKey(id))
			return null;

		return links.get(id);
	}

	public int getBaseID() {
		return baseID;
	}

	public int getCurrentID() {
		return currentID;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// setHtml clears attached, so the first attach after a setHtml applies the latest
		// spannable and a fresh movement handler.
		if (!attached) {
			attached = true;

			setText(spannable);
			setMovementMethod(new LinkMovementHandler());
		}
	}

	public void setBaseID(int id) {
		baseID = id;
	}

	/**
	 * Recolors without scrolling; this is the path the touch handler uses. Unknown ids and the id
	 * already current are ignored, so the current link is never unselected against itself.
	 */
	public void setClickLinkSelected(int id) {
		if (!links.containsKey(id))
			return;

		if (id == currentID)
			return;

		setSelectedColor(getLinkStyle(id));
		
		// If currentID names no link, for example after setCurrentID with an unused value,
		// getLinkStyle gives null and the unselect is skipped.
		setUnSelectedColor(getLinkStyle(currentID));

		currentID = id;

		invalidate();
	}

	public void setCurrentID(int id) {
		currentID = id;
	}

	/**
	 * Like setClickLinkSelected, but also scrolls to the link. A scrollY of 0 means the link has
	 * not been measured yet, so the scroll is left to the next layout pass through scrollPending.
	 */
	public void setLinkSelected(int id) {
		if (!links.containsKey(id))
			return;

		if (id == currentID)
			return;

		LinkInfo info = getLink(id);

		setSelectedColor(info.style);
		
		setUnSelectedColor(getLinkStyle(currentID));

		currentID = id;

		if (info.scrollY != 0) {
			scrollPending = true;
			// scrollView must already have been set by setScrollView.
			scrollView.scrollTo(0, info.scrollY);
		}
		else {
			scrollPending = false;
		}

		invalidate();
	}

	public void setScrollView(ScrollView view) {
		scrollView = view;
	}

	private class LinkSpanning extends LinkSpan {
		public LinkSpanning(LinkInfo info) {
			super(info);
		}

		@Override
		public void onClick(View widget) {
			if (super.info.listener != null)
				super.info.listener.onLinkClick(super.info.text, super.info.id, super.info.data);
		}
	}

	/**
	 * URL targets are dropped: each URLSpan's text is replaced by its marker string, covered by a
	 * LinkSpanning that calls cb. Example: baseID 5 and two URLs give ids 5 and 6 with data 5 and
	 * 6, currentID 5, and baseID ends at 7.
	 */
	public void setHtml(String html, LinkClickListener cb) {
		int i;
		int start;
		int end;
		LinkInfo info;

		// The next onAttachedToWindow will show the new spannable.
		attached = false;
		text = Html.fromHtml(html);

		links.clear();
		// The new links are measured on the next layout.
		lineTops = null;
		currentID = baseID;

		spannable = new SpannableStringBuilder(text);
		URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);

		for (i = 0; i < urls.length; i++) {
			// Offsets are read after the earlier replacements, which the builder has already
			// shifted.
			start = spannable.getSpanStart(urls[i]);
			end = spannable.getSpanEnd(urls[i]);

			spannable.removeSpan(urls[i]);

			info = new LinkInfo();
			info.style = new LinkStyle();
			info.data = baseID;
			info.id = baseID;
			info.listener = cb;
			info.text = StringUtil.getLinkMarker() + info.data + StringUtil.getLinkMarker();
			info.start = start;
			// end follows the marker's length, not the length of the replaced URL text.
			info.end = start + info.text.length();

			info.style.underline = true;
			info.style.normalColor = getContext().getResources().getColor(R.color.bg_primary);
			info.style.selectedColor = Color.YELLOW;
			info.style.normalBgColor = Color.TRANSPARENT;
			
			// The first link built by this call becomes current, since currentID was just set to
			// baseID.
			if (baseID == currentID)
				setSelectedColor(info.style);
			
			info.style.selectedBgColor = Color.GREEN;

			spannable.replace(start, end, info.text);

			// The post-increment stores under the current id and then moves baseID on.
			links.put(baseID++, info);

			LinkSpan span = new LinkSpanning(info);
			// Exclusive bounds keep text inserted at either edge outside the span.
			spannable.setSpan(span, start, info.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			info.span = span;
		}

		// The previous call's listener is replaced, so only one runs.
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateLinkPositions();
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		refresh();
	}

	private void refresh() {
		if (attached) {
			setText(spannable);
			setMovementMethod(new LinkMovementHandler());

			invalidate();
		}
	}

	/**
	 * Runs on every global layout. Measuring happens only while the layout exists; if it does not,
	 * the next layout retries.
	 */
	private void updateLinkPositions() {
		// Positions are measured once per setHtml, from the first layout after it; lineTops only
		// marks that this was done.
		if (lineTops == null) {
			Layout layout = getLayout();
			
			if (layout != null) {
				// Allocated only as the done marker, and left non-null even when links is empty.
				lineTops = new int[links.size()];

				Set<Integer> keys = links.keySet();
				for (Integer key : keys) {
					LinkInfo info = links.get(key);
					int line = layout.getLineForOffset(info.start);
					int top = layout.getLineTop(line);
					// Top of the marker's line plus top padding; for example, line top 150 and
					// padding 16 give 166.
					info.scrollY = top + getPaddingTop();
				}
			}
		}

		// Performs the scroll that setLinkSelected deferred for a link that was not yet measured.
		if (!scrollPending) {
			LinkInfo info = getLink(currentID);
			scrollView.scrollTo(0, info.scrollY);
			scrollPending = true;
		}
	}

	public LinkStyle getLinkStyle(int id) {
		if (!links.containsKey(id))
			return null;
		
		return links.get(id).style;
	}

	/**
	 * Scans every link, comparing spans by identity; when none matches it returns 1, not null.
	 */
	public Integer findLinkId(LinkSpan span) {
		Set<Integer> keys = links.keySet();
		for (Integer key : keys) {
			if (links.get(key).span == span)
				return key;
		}
		
		return 1;
	}	
	
}
