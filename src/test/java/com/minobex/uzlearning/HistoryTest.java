package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.activity.HistoryActivity;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.HistoryList;
import com.minobex.uzlearning.view.RefreshListView;
import com.minobex.uzlearning.widget.ExerciseToolBar;

import org.junit.Test;

public class HistoryTest extends AppTest {

  /**
   * Me tab, history: the rates and the list of submits, "more" finds no further page; a row opens
   * the past exercise read-only with the user's answers, and the star follows the question; offline,
   * the review says it could not load.
   */
  @Test
  public void historyShowsRatesListAndReview() {
    click(login(), R.id.tv_history);
    HistoryActivity history = next(HistoryActivity.class);
    RefreshListView list = (RefreshListView) ((FrameLayout) history.findViewById(R.id.fl_history)).getChildAt(0);
    TextView answered = (TextView) history.findViewById(R.id.tv_answer_accuracy);
    TextView right = (TextView) history.findViewById(R.id.tv_accuracy);
    // The rates and the list come in two replies.
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && right.length() > 0);
    // ex5, three blanks, all answered, two right.
    assertEquals("100%", answered.getText().toString());
    // Two of three right is 66.67%, which shows as 66%: the rate is cut, not rounded.
    assertEquals("66%", right.getText().toString());
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getChildAt(0);
    assertEquals("上周练习：阅读理解", ((TextView) row.findViewById(R.id.tv_history_title)).getText().toString());

    // An idle scroll at the list's end asks for the next page. The server has only this one row,
    // so the list keeps one row and a toast says there is no more data.
    list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    waitFor(() -> "没有更多数据！".equals(toast()));
    assertEquals(1, list.getAdapter().getCount());

    click(row.findViewById(R.id.rl_history));
    ExerciseHistoryActivity review = next(ExerciseHistoryActivity.class);
    // The pager appears only once the exercise has loaded, so the test waits for both the view and
    // its adapter.
    waitFor(() -> review.findViewById(R.id.vp_question) != null
        && ((ViewPager) review.findViewById(R.id.vp_question)).getAdapter() != null);
    ViewPager questions = (ViewPager) review.findViewById(R.id.vp_question);
    ExerciseToolBar toolBar = (ExerciseToolBar) review.findViewById(R.id.etb_title_bar);
    // The first question is not starred, so the flag has to change when the page turns.
    assertFalse(toolBar.getFavoriteFlag());

    // The third question, starred by the user: its answer is shown and can't be edited.
    questions.setCurrentItem(2);
    assertTrue(toolBar.getFavoriteFlag());
    EditText gap = (EditText) questions.findViewById(R.id.et_gap);
    assertEquals("some fish", gap.getText().toString());
    assertFalse(gap.isEnabled());

    // Offline, the review says that the exercise could not be loaded.
    server.stop();
    // The row from the earlier list still opens the review; only the load behind it fails.
    click(row.findViewById(R.id.rl_history));
    next(ExerciseHistoryActivity.class);
    waitFor(() -> "加载失败".equals(toast()));
  }

  /** A refresh that fails lets go of the list; the next asks for page 1 and shows a new submit first. */
  @Test
  public void refreshShowsTheFirstPageAgain() throws Exception {
    click(login(), R.id.tv_history);
    HistoryActivity history = next(HistoryActivity.class);
    RefreshListView list = (RefreshListView) ((FrameLayout) history.findViewById(R.id.fl_history)).getChildAt(0);
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    // The failed refresh has to end the refreshing state, or the pull below would not start a new
    // one.
    refreshWithServerDown(list);
    // This submit goes straight through the API, so the list shows it only after a reload from the
    // server.
    ApiClient.exerciseApi.submitExercise(UZXApp.getCurrentUserId(), "ex1", "{}", UZXApp.getUserToken()).execute();
    pullDown(list);
    waitFor(() -> list.getAdapter().getCount() == 2);
    // The newest submit comes first, ahead of the one the list already had.
    assertEquals("综合练习（一）", ((HistoryList) list.getItemAtPosition(0)).getExercise_name());
  }
}
