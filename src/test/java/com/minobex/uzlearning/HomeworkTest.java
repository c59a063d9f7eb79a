/*
 * Checks the homework tab from end to end. The list loads two homeworks, and a tap on the unread
 * second row hides its dot and opens exercise ex3. A pull to refresh then reloads the list with
 * that row read. After one blank is answered and submitted, closing the report raises that row's
 * progress ring from 0 to 1. find locates views by class, pull fakes a finger drag, and ring reads
 * a row's progress bar.
 */
package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.view.RefreshListView;
import com.minobex.uzlearning.widget.CircleProgressBar;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the homework list, opening an unread homework, doing it and its progress in the list. */
public class HomeworkTest extends AppTest {

  /**
   * Searches depth-first in child order, testing the root first, and the first match wins. Returns
   * null when no view of the type is under root.
   */
  private static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Pulls the list down from its top by 300 px and lets go, as a finger would. */
  private static void pull(RefreshListView list) {
    long time = SystemClock.uptimeMillis();
    // Each entry in ys pairs with an action: a down and a first move at y 20, a move 300 px lower
    // to 320, then the up there.
    int[] ys = {20, 20, 320, 320};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < actions.length; i++) {
      // Event times are 50 ms apart (0, 50, 100 and 150 ms after the down), and x stays at 100.
      MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], 100, ys[i], 0);
      list.dispatchTouchEvent(event);
      // Each event goes back to the pool once the list has handled it.
      event.recycle();
    }
    // Runs the work the list posted in reply to the release, before the caller waits on the
    // reload.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * position is a child index. It matches the item position here because the list shows from its
   * first row.
   */
  private static CircleProgressBar ring(RefreshListView list, int position) {
    return (CircleProgressBar) list.getChildAt(position).findViewById(R.id.cpb_progress);
  }

  @Test
  public void openedHomeworkIsReadAndItsProgressComesBackToTheList() {
    HomeActivity home = login();
    click(home, R.id.rl_tab_homework);
    RefreshListView list = find(home.getWindow().getDecorView(), RefreshListView.class);
    waitFor(() -> list.getCount() == 2);
    View row = list.getChildAt(1);
    assertEquals("第二单元作业：选词填空", ((TextView) row.findViewById(R.id.tv_homework_title)).getText().toString());
    assertEquals("2024-09-09 08:00 至 2024-09-16 22:00",
        ((TextView) row.findViewById(R.id.tv_homework_time)).getText().toString());
    // Read rows keep their space because the dot is INVISIBLE rather than GONE.
    assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
    assertEquals(0, ring(list, 1).getProgress());
    assertEquals(4, ring(list, 1).getMax());

    // The tap marks it read and opens the homework of the row tapped.
    list.performItemClick(row, 1, list.getItemIdAtPosition(1));
    // The same row view hides its dot at once, before any server reply.
    assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_unread).getVisibility());
    ExerciseActivity exercise = next(ExerciseActivity.class);
    // A NiceSpinner in the exercise shows that its questions are on screen.
    waitFor(() -> find(exercise.getWindow().getDecorView(), NiceSpinner.class) != null);
    assertEquals("ex3", exercise.getExerciseId());

    // A pull to refresh reloads the list from the server, which now holds it read.
    Object before = list.getItemAtPosition(1);
    pull(list);
    // != compares references, so a new item object at position 1 means the reloaded data has been
    // bound.
    waitFor(() -> list.getItemAtPosition(1) != before);
    assertEquals(2, list.getCount());
    assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_unread).getVisibility());

    // One blank answered, then submitted from the sheet.
    click(find(exercise.getWindow().getDecorView(), NiceSpinner.class));
    // Picks the third entry of the spinner's dropdown, which answers one blank.
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
    ViewPager pager = (ViewPager) exercise.findViewById(R.id.vp_task);
    // Moves to the last page before the submit button is clicked.
    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
    click(exercise, R.id.btn_submit);
    // The submit confirmation is a support-library AlertDialog, unlike the spinner's platform
    // dialog, hence the full name in the cast.
    click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE));
    PracticeReportActivity report = next(PracticeReportActivity.class);

    // Closing the report sends the finish count back to the row.
    click(report, R.id.iv_close);
    // One answered blank out of 4 shows as progress 1 on the same row.
    assertEquals(1, ring(list, 1).getProgress());
  }
}
