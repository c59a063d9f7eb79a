package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minobex.uzlearning.activity.MessageActivity;
import com.minobex.uzlearning.activity.MessageDetailActivity;
import com.minobex.uzlearning.view.RefreshListView;

import org.junit.Test;

/**
 * Messages from the Me tab: pages of ten, "more" at the end of the list, pull to refresh, a row's
 * detail. The server holds twelve messages; a refresh that fails lets go of the list.
 */
public class MessageTest extends AppTest {

  @Test
  public void messagesLoadMoreRefreshAndOpen() throws Exception {
    click(login(), R.id.tv_message);
    MessageActivity messages = next(MessageActivity.class);
    RefreshListView list = (RefreshListView) ((FrameLayout) messages.findViewById(R.id.fl_message)).getChildAt(0);
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    // Pages hold ten, so the twelve messages come as ten and then two.
    assertEquals(10, list.getCount());

    scrollToEnd(list);
    waitFor(() -> list.getCount() == 12);
    // Position 10 is the first row of the second page. Titles count down from the newest, so
    // position 0 is 12 and position 10 is 2.
    assertEquals("通知（2）", title(list, 10));
    scrollToEnd(list);
    waitFor(() -> "没有更多数据！".equals(toast()));
    assertEquals(12, list.getCount());

    // A pull starts a refresh only from the top of the list.
    list.setSelection(0);
    waitFor(() -> list.getFirstVisiblePosition() == 0);
    refreshWithServerDown(list);
    pullDown(list);
    // The refresh replaces the list with the first page of ten instead of adding to it.
    waitFor(() -> list.getCount() == 10);
    assertEquals("通知（12）", title(list, 0));

    click(list.getChildAt(0).findViewById(R.id.rl_message));
    MessageDetailActivity detail = next(MessageDetailActivity.class);
    assertEquals("通知（12）", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    assertEquals("这是第 12 条通知：请按时完成本周的练习和作业。",
        ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
  }

  private static String title(RefreshListView list, int position) {
    return ((com.minobex.uzlearning.bean.Message) list.getItemAtPosition(position)).getMsg_title();
  }

  /** Shows the last row and stops there, as a scroll to the end does. */
  private static void scrollToEnd(RefreshListView list) {
    // The last row is shown and the idle state is sent by hand, because the list asks for more
    // only when it stops at its end.
    list.setSelection(list.getCount() - 1);
    waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
    list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
  }
}
