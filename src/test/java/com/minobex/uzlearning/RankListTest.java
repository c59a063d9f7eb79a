package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minobex.uzlearning.activity.AchievementActivity;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.view.RefreshListView;

import org.junit.Test;

public class RankListTest extends AppTest {

  /**
   * Me tab, rank list: the user's rank and points, the ranked rows, and "more" finds no further
   * page; a refresh that fails lets go of the list, the next shows page 1 as it is now.
   */
  @Test
  public void rankListShowsUserAndRows() throws Exception {
    click(login(), R.id.tv_achievement);
    AchievementActivity achievement = next(AchievementActivity.class);
    RefreshListView list = (RefreshListView) ((FrameLayout) achievement.findViewById(R.id.fl_achievement)).getChildAt(0);
    // Rows exist only once the adapter holds data and the list has laid them out; the getChildAt
    // calls below need them.
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    assertEquals("2", ((TextView) achievement.findViewById(R.id.tv_rank)).getText().toString());
    assertEquals("2", ((TextView) achievement.findViewById(R.id.tv_point_count)).getText().toString());
    assertEquals(2, list.getAdapter().getCount());
    assertRow(list.getChildAt(0), "1", "小红", "4");
    assertRow(list.getChildAt(1), "2", "小明", "2");

    // A scroll coming to rest asks for a further page; the server has none, so the toast shows and
    // the rows stay at two.
    list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    waitFor(() -> "没有更多数据！".equals(toast()));
    assertEquals(2, list.getAdapter().getCount());

    // The list has to take the next pull after this failed refresh, or the wait below never sees
    // the new order.
    refreshWithServerDown(list);
    // Three more points (the matching of ex1) put the user first.
    ApiClient.exerciseApi.submitExercise(UZXApp.getCurrentUserId(), "ex1",
        "{\"00000001-0003-0001-0000-000000000000\":[\"2\",\"0\",\"1\"]}", UZXApp.getUserToken()).execute();
    pullDown(list);
    // 小明 on top shows page 1 was fetched again: 2 points plus the 3 just submitted give the 5
    // asserted below.
    waitFor(() -> "小明".equals(text(list.getChildAt(0), R.id.name)));
    assertEquals("1", text(achievement, R.id.tv_rank));
    assertEquals("5", text(achievement, R.id.tv_point_count));
    assertRow(list.getChildAt(0), "1", "小明", "5");
    assertRow(list.getChildAt(1), "2", "小红", "4");
  }

  private static void assertRow(View row, String rank, String name, String points) {
    assertEquals(rank, ((TextView) row.findViewById(R.id.number)).getText().toString());
    assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
    assertEquals(points, ((TextView) row.findViewById(R.id.score)).getText().toString());
  }
}
