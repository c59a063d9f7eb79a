package com.minobex.uzlearning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. The pull is read from touches while the first row
 * is at the top, and its hint is drawn over the top of the list instead of being added as a
 * header, so a click position is the adapter's own index. The load-more hint is a footer, after
 * every item, present only while loading.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Only PULLING and RELEASE_TO_REFRESH change while moving. REFRESHING ignores moves until
     * setRefreshComplete(true), and IDLE draws no hint.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * How far the list must be pulled down past its top before releasing refreshes.
     */
    private final int refreshDistance;
    private int state = STATE_IDLE;
    /**
     * True from adding the footer until setRefreshComplete(false) removes it. Meanwhile no further
     * load-more starts.
     */
    private boolean loadingMore;
    /**
     * Where the pull began, or -1 while no pull is being tracked.
     */
    private float startY = -1;

    public RefreshListView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels: 180 px at density 3.
        refreshDistance = (int) (60 * density);
        headerView = createHintView(context, density);
        headerView.setBackgroundColor(Color.WHITE);
        footerView = createHintView(context, density);
        footerView.setText("正在加载...");
        setOnScrollListener(this);
    }

    private TextView createHintView(Context context, float density) {
        TextView hintView = new TextView(context);
        // The header has no parent, and setText after a layout needs its layout params.
        hintView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.GRAY);
        int padding = (int) (12 * density);
        hintView.setPadding(0, padding, 0, padding);
        return hintView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Ends a refresh or a load-more: true ends the pull-to-refresh state, false removes the
     * load-more footer.
     */
    public void setRefreshComplete(boolean refresh) {
        if (refresh) {
            // A true call with no refresh running leaves a pull in progress alone.
            if (state == STATE_REFRESHING) {
                setState(STATE_IDLE);
            }
        } else if (loadingMore) {
            loadingMore = false;
            removeFooterView(footerView);
        }
    }

    /**
     * IDLE sets no text, since dispatchDraw then skips the header.
     */
    private void setState(int state) {
        this.state = state;
        if (state == STATE_PULLING) {
            headerView.setText("下拉刷新");
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            headerView.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            headerView.setText("正在刷新...");
        }
        invalidate();
    }

    private boolean isAtTop() {
        // With no rows the list counts as at its top, so an empty list can still be pulled.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    break;
                }
                if (!isAtTop()) {
                    // Leaving the top drops the pull. It is measured afresh once the top is seen
                    // again.
                    startY = -1;
                    setState(STATE_IDLE);
                } else if (startY < 0) {
                    // The pull is measured from where the list was first seen at its top.
                    startY = ev.getY();
                } else {
                    float distance = ev.getY() - startY;
                    // At density 2 the hint turns to release after 120 px. Moving back above
                    // startY clears it.
                    if (distance >= refreshDistance) {
                        setState(STATE_RELEASE_TO_REFRESH);
                    } else if (distance > 0) {
                        setState(STATE_PULLING);
                    } else {
                        setState(STATE_IDLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == STATE_RELEASE_TO_REFRESH
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Set before the list handles the release, so the scroll stop it reports does
                    // not also start a load-more.
                    setState(STATE_REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (state != STATE_REFRESHING) {
                    setState(STATE_IDLE);
                }
                break;
        }
        // The list still scrolls on every event. The pull is only read alongside.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The pull hint is no child of the list: it is laid out and drawn over the top rows here.
        if (state != STATE_IDLE) {
            // Measured on every draw, as the header never takes part in a layout pass.
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
            headerView.draw(canvas);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stopping with the last row in view loads more, unless a refresh or a load is under way.
        if (scrollState == SCROLL_STATE_IDLE && state == STATE_IDLE && !loadingMore
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            // Not selectable, so a click on it reaches no item listener.
            addFooterView(footerView, null, false);
            // getCount now includes the footer, so this brings the loading hint into view.
            setSelection(getCount() - 1);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore();
            }
        }
    }

    /**
     * Needed for OnScrollListener. Only the scroll state matters here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
