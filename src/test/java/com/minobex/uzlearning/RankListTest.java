package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minobex.uzlearning.activity.AchievementActivity;
import com.minobex.uzlearning.view.RefreshListView;

import org.junit.Test;

public class RankListTest extends AppTest {

  /** Me tab, rank list: the user's rank and points, the ranked rows, and "more" finds no further page. */
  @Test
  public void rankListShowsUserAndRows() {
    click(login(), R.id.tv_achievement);
    AchievementActivity achievement = next(AchievementActivity.class);
    RefreshListView list = (RefreshListView) ((FrameLayout) achievement.findViewById(R.id.fl_achievement)).getChildAt(0);
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    assertEquals("2", ((TextView) achievement.findViewById(R.id.tv_rank)).getText().toString());
    assertEquals("2", ((TextView) achievement.findViewById(R.id.tv_point_count)).getText().toString());
    assertEquals(2, list.getAdapter().getCount());
    assertRow(list.getChildAt(0), "1", "小红", "4");
    assertRow(list.getChildAt(1), "2", "小明", "2");

    list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    waitFor(() -> "没有更多数据！".equals(toast()));
    assertEquals(2, list.getAdapter().getCount());
  }

  private static void assertRow(View row, String rank, String name, String points) {
    assertEquals(rank, ((TextView) row.findViewById(R.id.number)).getText().toString());
    assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
    assertEquals(points, ((TextView) row.findViewById(R.id.score)).getText().toString());
  }
}
