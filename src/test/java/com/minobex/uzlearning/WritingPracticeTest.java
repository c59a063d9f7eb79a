/*
 * Drives student2's writing recommendation through the app and checks both task pages. openWriting
 * clicks the practice card and waits until two task fragments exist and page 1 shows its stem;
 * page, shown and passage read views from those fragments. The first test checks each page's
 * texts, then that text typed on page 0 survives opening the analysis, confirming the back prompt
 * and reopening. The second test holds the server lock so the screen can be built and destroyed
 * before any reply arrives, then waits for the closed pages to take their tasks.
 */
package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.WriteExerciseActivity;
import com.minobex.uzlearning.fragment.WriteTaskFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 12: writing practice from the practice card, over an exercise of two writing tasks. */
public class WritingPracticeTest extends AppTest {

  /** Opens student2's writing recommendation and waits for both task pages to show their task. */
  private static WriteExerciseActivity openWriting(HomeActivity home) {
    click(home, R.id.rl_recommend);
    WriteExerciseActivity write = next(WriteExerciseActivity.class);
    // The size check comes first so page(write, 1) is only indexed once both fragments are
    // attached.
    waitFor(() -> write.getSupportFragmentManager().getFragments().size() == 2
        && shown(page(write, 1), R.id.tv_stem).length() > 0);
    return write;
  }

  private static View page(WriteExerciseActivity write, int index) {
    return write.getSupportFragmentManager().getFragments().get(index).getView();
  }

  private static String shown(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString().trim();
  }

  /** The passage is the text view after the instruction in the upper pane. */
  private static String passage(View page) {
    return ((TextView) ((ViewGroup) page.findViewById(R.id.ll_content)).getChildAt(1)).getText().toString().trim();
  }

  @Test
  public void eachTaskShowsItsTaskAndTheTextIsKeptAfterTheAnalysis() {
    HomeActivity home = login("student2", "654321");
    TextView skill = (TextView) home.findViewById(R.id.tv_recommend_skill);
    // The card is clicked only after its skill text shows, so the recommendation has been loaded.
    waitFor(() -> skill.getText().length() > 0);
    WriteExerciseActivity write = openWriting(home);
    View first = page(write, 0);
    View second = page(write, 1);
    assertEquals("根据提示写一篇不少于60词的短文。", shown(first, R.id.tv_instruction));
    assertEquals("假如你是李华，请给你的笔友 Peter 写一封邮件，介绍你的周末生活。", passage(first));
    assertEquals("My Weekend", shown(first, R.id.tv_stem));
    assertEquals("根据图文信息，用一句话描述周日的活动。", shown(second, R.id.tv_instruction));
    assertEquals("周日上午：和爷爷奶奶一起打扫房间。", passage(second));
    assertEquals("On Sunday morning", shown(second, R.id.tv_stem));

    ((EditText) first.findViewById(R.id.et_gap)).setText("I had a busy weekend.");
    click(first.findViewById(R.id.tv_unfold_analysis));
    ViewGroup analysis = (ViewGroup) first.findViewById(R.id.ll_choice);
    // The sample answer arrives later as the only child of ll_choice, so the test waits for a
    // count of one rather than reading it at once.
    waitFor(() -> analysis.getChildCount() == 1);
    assertTrue(((TextView) analysis.getChildAt(0)).getText().toString().startsWith("范文：Dear Peter"));
    assertEquals(View.GONE, first.findViewById(R.id.tv_unfold_analysis).getVisibility());

    // Back asks for confirmation, and the positive button is what finishes the screen.
    write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("是否中断答题？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    assertTrue(write.isFinishing());

    // The text typed before leaving is still in page 0's gap when the exercise is reopened from
    // the same home screen.
    WriteExerciseActivity again = openWriting(home);
    assertEquals("I had a busy weekend.", shown(page(again, 0), R.id.et_gap));
  }

  /** The user leaves the screen before its tasks arrive; their replies come to the closed pages. */
  @Test
  public void tasksThatArriveAfterTheScreenClosedAreStillTaken() throws Exception {
    HomeActivity home = login("student2", "654321");
    TextView skill = (TextView) home.findViewById(R.id.tv_recommend_skill);
    waitFor(() -> skill.getText().length() > 0);
    click(home, R.id.rl_recommend);
    // A one-element array lets the lambda store the intent it finds, since a lambda can only
    // capture effectively final locals.
    Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    // While the test holds the server it answers nothing, so replies reach the screen only in the
    // runs below, and the pages' requests wait until the screen is gone.
    ActivityController<WriteExerciseActivity> screen;
    synchronized (server) {
      screen = Robolectric.buildActivity(WriteExerciseActivity.class, started[0]).setup();
    }
    List<Fragment> pages = new ArrayList<>();
    // At most 1000 tries of 10 ms each, about ten seconds, before the assert fails.
    for (int i = 0; pages.size() < 2; i++) {
      assertTrue("timed out", i < 1000);
      Thread.sleep(10);
      synchronized (server) {
        // Main-looper work runs only while the server is held, so the fragments attach and send
        // their requests but get no answers yet.
        shadowOf(Looper.getMainLooper()).idle();
        pages = screen.get().getSupportFragmentManager().getFragments();
        if (pages.size() == 2) {
          // The screen is torn down inside the lock, so every reply arrives after the pages are
          // destroyed.
          screen.pause().stop().destroy();
        }
      }
    }
    // With the lock released the server answers, and each destroyed page must still record its
    // first question.
    for (Fragment page : pages) {
      waitFor(() -> ((WriteTaskFragment) page).getFirstQuestion() != null);
    }
  }
}
