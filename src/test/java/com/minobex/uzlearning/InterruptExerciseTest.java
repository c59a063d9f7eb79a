/*
 * Answers a choice question, a short answer and a matching question, then interrupts the exercise
 * with the back key and its confirmation. Reopening the recommended exercise must bring back every
 * answer. A second test drives the DiskCache that holds such answers through its entry and size
 * limits. The question helpers come from AnswerSheetTest. open waits for the first question, and
 * put spaces the writes 5 ms apart so that the entries' times differ.
 */
package com.minobex.uzlearning;

import static com.minobex.uzlearning.AnswerSheetTest.CHOICE_1;
import static com.minobex.uzlearning.AnswerSheetTest.MATCHING;
import static com.minobex.uzlearning.AnswerSheetTest.SHORT_ANSWER;
import static com.minobex.uzlearning.AnswerSheetTest.choose;
import static com.minobex.uzlearning.AnswerSheetTest.confirm;
import static com.minobex.uzlearning.AnswerSheetTest.fill;
import static com.minobex.uzlearning.AnswerSheetTest.find;
import static com.minobex.uzlearning.AnswerSheetTest.match;
import static com.minobex.uzlearning.AnswerSheetTest.page;
import static com.minobex.uzlearning.AnswerSheetTest.question;
import static com.minobex.uzlearning.AnswerSheetTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.util.DiskCache;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.OptionView;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Job 7: interrupting an exercise keeps its answers, and reopening it restores them.
 */
public class InterruptExerciseTest extends AppTest {

  @Test
  public void interruptedExerciseReopensWithItsAnswers() {
    HomeActivity home = login();
    ExerciseActivity exercise = open(home);
    // Checks option index 1 of the first choice question, which is read back after the reopen.
    choose(exercise, CHOICE_1, 1);
    page(exercise, 1);
    fill(exercise, SHORT_ANSWER, "the library");
    page(exercise, 2);
    match(exercise, MATCHING, 2, 0);

    // Back asks first; "取消" stays, "确定" leaves.
    exercise.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // confirm(false) picks "取消" and returns the dialog's message, so the activity must stay open.
    assertEquals("是否中断答题？", confirm(false));
    assertEquals(false, exercise.isFinishing());
    exercise.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    confirm(true);
    assertTrue(exercise.isFinishing());

    // The same recommended card leads back to the interrupted exercise, now with its saved
    // answers.
    ExerciseActivity reopened = open(home);
    List<OptionView> options = views(question(reopened, ChoiceView.class, CHOICE_1), OptionView.class);
    assertEquals(true, options.get(1).isChecked());
    page(reopened, 1);
    assertEquals("the library", ((EditText) question(reopened, CompletionView.class, SHORT_ANSWER)
        .findViewById(R.id.et_gap)).getText().toString());
    page(reopened, 2);
    List<NiceSpinner> rows = views(question(reopened, MatchingView.class, MATCHING), NiceSpinner.class);
    assertEquals(3, rows.get(0).getSelectedIndex());
    assertEquals(1, rows.get(1).getSelectedIndex());
    assertEquals(0, rows.get(2).getSelectedIndex());
  }

  /**
   * The disk cache that keeps those answers, at 2 entries and 200 bytes: a rewritten or removed entry
   * leaves room for the others, and a write past the size limit, after a read of a missing key, ends.
   */
  @Test
  public void answerCacheKeepsRoomForItsEntries() throws Exception {
    // The arguments are the directory, then 200 bytes, then 2 entries.
    DiskCache cache = DiskCache.openAt(new File(RuntimeEnvironment.getApplication().getCacheDir(), "room"), 200, 2);
    put(cache, "a", "1");
    put(cache, "b", "2");
    // Rewriting "b" keeps the count at two, so "a" must survive.
    put(cache, "b", "3");
    assertEquals("1", cache.getObject("a"));
    assertEquals("3", cache.getObject("b"));
    Thread.sleep(5);
    // Removing "b" frees its slot, so "a" is still there after "c" is written.
    cache.remove("b");
    put(cache, "c", "4");
    assertEquals("1", cache.getObject("a"));
    assertEquals("4", cache.getObject("c"));
    // A key that was never written reads as null.
    assertNull(cache.getObject("none"));
    // 300 bytes is more than the whole 200-byte limit. The write runs on a daemon thread so that a
    // write that never returns can't keep the JVM alive, and the 10 s join bounds the wait.
    Thread write = new Thread(() -> cache.writeBytes("d", new byte[300]));
    write.setDaemon(true);
    write.start();
    write.join(10000);
    assertFalse(write.isAlive());
  }

  /** Writes after 5 ms, so that the cache's oldest entry is the one written or read first. */
  private static void put(DiskCache cache, String key, String value) throws InterruptedException {
    Thread.sleep(5);
    cache.put(key, value, -1);
  }

  /** Taps the recommended card and waits for the exercise's first question. */
  private static ExerciseActivity open(HomeActivity home) {
    // The skill text fills in once the recommendation has loaded, and the card is tapped only
    // after that.
    TextView skill = (TextView) home.findViewById(R.id.tv_recommend_skill);
    waitFor(() -> skill.getText().length() > 0);
    click(home, R.id.rl_recommend);
    ExerciseActivity exercise = next(ExerciseActivity.class);
    // Finding the first choice question means the first page is built.
    waitFor(() -> find(exercise, ChoiceView.class, CHOICE_1) != null);
    return exercise;
  }
}
