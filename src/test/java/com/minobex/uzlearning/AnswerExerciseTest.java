package com.minobex.uzlearning;

import static com.minobex.uzlearning.AnswerSheetTest.CHOICE_1;
import static com.minobex.uzlearning.AnswerSheetTest.MATCHING;
import static com.minobex.uzlearning.AnswerSheetTest.SEQUENCING;
import static com.minobex.uzlearning.AnswerSheetTest.SHORT_ANSWER;
import static com.minobex.uzlearning.AnswerSheetTest.choose;
import static com.minobex.uzlearning.AnswerSheetTest.fill;
import static com.minobex.uzlearning.AnswerSheetTest.match;
import static com.minobex.uzlearning.AnswerSheetTest.page;
import static com.minobex.uzlearning.AnswerSheetTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.fragment.ComplexTaskFragment;
import com.minobex.uzlearning.view.RefreshListView;
import com.minobex.uzlearning.widget.LinkTextView;
import com.minobex.uzlearning.widget.ListenView;
import com.minobex.uzlearning.widget.OptionView;
import com.minobex.uzlearning.widget.SharingChoiceView;

import org.angmarch.views.NiceSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Job 5: answering every kind of question in ExerciseActivity, each answer recorded into the
 * exercise's answer entries (one per blank).
 */
public class AnswerExerciseTest extends AppTest {

  /** The padding on both sides of a gap's number. */
  private static final String GAP = "\u00a0\u00a0\u00a0";

  /**
   * Every player created, in order. The first is the listening recording's.
   */
  private final List<MediaPlayer> players = new ArrayList<>();

  @Before
  public void playableRecording() {
    // listening.wav holds 8000 samples at 8 kHz: one second. Robolectric's player is told so.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
  }

  @Test
  public void recommendedExerciseTakesEveryKindOfAnswer() {
    ExerciseActivity exercise = AnswerSheetTest.openRecommended();
    List<AnswerEntry> entries = exercise.getAnswerEntries();

    // Listening (task 1): once the recording is loaded it plays, pauses and seeks.
    ListenView listen = views(exercise.getWindow().getDecorView(), ListenView.class).get(0);
    // Waits until the file is saved and the total time shows one second.
    waitFor(() -> listeningFile().exists() && "/00:01".equals(text(listen, R.id.tv_total_time)));
    MediaPlayer player = players.get(0);
    click(listen.findViewById(R.id.btn_play));
    assertTrue(player.isPlaying());
    assertEquals(R.mipmap.btn_pause, icon(listen));
    click(listen.findViewById(R.id.btn_play));
    assertEquals(false, player.isPlaying());
    assertEquals(R.mipmap.btn_play, icon(listen));
    SeekBar bar = (SeekBar) listen.findViewById(R.id.sb_progress);
    // Drags the thumb from the bar's left end to its middle.
    drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2, 0);
    assertTrue(bar.getProgress() > 0);
    // Bar progress and player position are in the same unit, milliseconds.
    assertEquals(bar.getProgress(), player.getCurrentPosition());
    click(listen.findViewById(R.id.btn_play));
    assertTrue(player.isPlaying());

    // A choice.
    choose(exercise, CHOICE_1, 1);
    // A choice holds one "true" or "false" per option, with only the picked option true.
    assertEquals(Arrays.asList("false", "true", "false"), entries.get(0).getUserAnswer());
    // Status 1 is answered and 0 unanswered.
    assertEquals(1, entries.get(0).getAnswerStatus());

    // Changing the page pauses the recording.
    page(exercise, 1);
    assertEquals(false, player.isPlaying());
    assertEquals(R.mipmap.btn_play, icon(listen));

    // A fill-in (task 2, after a choice); the passage pane above it is dragged 100 px shorter.
    fill(exercise, SHORT_ANSWER, "the library");
    // Entry 3, as the short answer follows three choices.
    assertEquals(Arrays.asList("the library"), entries.get(3).getUserAnswer());
    assertEquals(1, entries.get(3).getAnswerStatus());
    // Clearing the gap takes the answer back.
    fill(exercise, SHORT_ANSWER, "");
    // Clearing leaves a one-item list holding "", not an empty list.
    assertEquals(Arrays.asList(""), entries.get(3).getUserAnswer());
    assertEquals(0, entries.get(3).getAnswerStatus());
    View pane = AnswerSheetTest.currentTask(exercise).getView().findViewById(R.id.fl_up_view);
    int height = pane.getLayoutParams().height;
    // Dragging the handle up by 100 px.
    drag(AnswerSheetTest.currentTask(exercise).getView().findViewById(R.id.iv_drag), 0, 0, -100);
    assertEquals(height - 100, pane.getLayoutParams().height);

    // Matching (task 3, three rows, two of them answered) and sequencing (task 4, four rows):
    // every row is an entry of its own holding the item's answer list.
    page(exercise, 2);
    // The listening page is gone now, and its recording's progress timer with it.
    assertFalse(listen.isAttachedToWindow());
    // Read by reflection. A cancelled Timer throws IllegalStateException when scheduled.
    Timer timer = ReflectionHelpers.getField(listen, "timer");
    assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
      @Override
      public void run() {
      }
    }, 0));
    // Rows 1 and 2 take C and A, and row 3 stays blank.
    match(exercise, MATCHING, 2, 0);
    for (int i = 4; i <= 6; i++) {
      // Every row's entry holds the whole item's answer list.
      assertEquals(Arrays.asList("2", "0", ""), entries.get(i).getUserAnswer());
      // Only the answered rows, entries 4 and 5, count as answered.
      assertEquals(i < 6 ? 1 : 0, entries.get(i).getAnswerStatus());
    }
    page(exercise, 3);
    // B, A, D, C for the four rows.
    match(exercise, SEQUENCING, 1, 0, 3, 2);
    for (int i = 7; i <= 10; i++) {
      assertEquals(Arrays.asList("1", "0", "3", "2"), entries.get(i).getUserAnswer());
      assertEquals(1, entries.get(i).getAnswerStatus());
    }

    // Each entry carries the method of its own question, the rows of an item as its first.
    StringBuilder methods = new StringBuilder();
    for (AnswerEntry entry : entries) {
      methods.append(entry.getMethod()).append(' ');
    }
    assertEquals("mcq mcq mcq saq mm mm mm sequencing sequencing sequencing sequencing",
        methods.toString().trim());
  }

  @Test
  public void passagesNumberTheirGapsAndTakeAnswersInThem() {
    HomeActivity home = login();
    click(home, R.id.rl_tab_homework);
    RefreshListView list = views(home.getWindow().getDecorView(), RefreshListView.class).get(0);
    // The homework list holds ex2 and ex3.
    waitFor(() -> list.getCount() == 2);

    // ex2, a cloze: its gaps are numbered on from task to task, and a tap on one shows its question.
    list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    ExerciseActivity cloze = next(ExerciseActivity.class);
    waitFor(() -> passage(cloze) != null);
    // Number 3 is padded by GAP on both sides.
    assertTrue(passage(cloze).getText().toString().contains(GAP + "3" + GAP));
    // Index 1, the second gap, turns the question pager to the task's second question.
    tapGap(passage(cloze), 1);
    assertEquals(1, questionPager(cloze).getCurrentItem());
    choose(cloze, "00000002-0001-0002-0000-000000000000", 2);
    // Of four options, only the third is true.
    assertEquals(Arrays.asList("false", "false", "true", "false"), cloze.getAnswerEntries().get(1).getUserAnswer());
    page(cloze, 1);
    // Task 2's gaps are numbered on from task 1, so gap 5 appears here.
    waitFor(() -> passage(cloze) != null && passage(cloze).getText().toString().contains(GAP + "5" + GAP));
    tapGap(passage(cloze), 1);
    assertEquals(1, questionPager(cloze).getCurrentItem());
    fill(cloze, "00000002-0002-0002-0000-000000000000", "went");
    // Entry 4, as task 1 holds three gaps and this is task 2's second.
    assertEquals(Arrays.asList("went"), cloze.getAnswerEntries().get(4).getUserAnswer());

    // ex3: one item whose four gaps share six options; each gap has a drop-down over it.
    list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
    ExerciseActivity shared = next(ExerciseActivity.class);
    waitFor(() -> views(shared.getWindow().getDecorView(), NiceSpinner.class).size() == 4);
    SharingChoiceView options = views(shared.getWindow().getDecorView(), SharingChoiceView.class).get(0);
    assertEquals(6, views(options, OptionView.class).size());
    List<NiceSpinner> gaps = views(shared.getWindow().getDecorView(), NiceSpinner.class);
    // Before an answer, each drop-down shows its gap number.
    assertEquals("3", gaps.get(2).getText().toString());
    click(gaps.get(0));
    // The list starts with the blank, so item 2 is option B, stored as "1".
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    click(gaps.get(2));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
    assertEquals("F", gaps.get(2).getText().toString());
    List<AnswerEntry> entries = shared.getAnswerEntries();
    for (int i = 0; i < 4; i++) {
      // All four gap entries share one list: B for gap 1, F for gap 3, the rest blank.
      assertEquals(Arrays.asList("1", "", "5", ""), entries.get(i).getUserAnswer());
      // Only gaps 1 and 3, at indices 0 and 2, count as answered.
      assertEquals(i % 2 == 0 ? 1 : 0, entries.get(i).getAnswerStatus());
    }
  }

  /** The passage with numbered gaps on the task page shown, or null. */
  private static LinkTextView passage(ExerciseActivity exercise) {
    ComplexTaskFragment task = AnswerSheetTest.currentTask(exercise);
    // Null while no task page or view exists yet, so waitFor can poll it.
    List<LinkTextView> found = task == null || task.getView() == null ? new ArrayList<LinkTextView>()
        : views(task.getView(), LinkTextView.class);
    return found.isEmpty() ? null : found.get(0);
  }

  private static ViewPager questionPager(ExerciseActivity exercise) {
    return (ViewPager) AnswerSheetTest.currentTask(exercise).getView().findViewById(R.id.vp_question);
  }

  /**
   * Taps the passage's gap (0 for the first). Robolectric's text layout finds no offset under a
   * finger, so the tap goes to the gap's span, as the passage's touch handler hands it on.
   */
  private static void tapGap(TextView passage, int gap) {
    Spanned text = (Spanned) passage.getText();
    text.getSpans(0, text.length(), ClickableSpan.class)[gap].onClick(passage);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static File listeningFile() {
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), "listen/listening.wav");
  }

  private static int icon(ListenView listen) {
    return shadowOf(((ImageView) listen.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
  }

  /** A finger put down on the view at (x, 0), moved to (toX, dy), and lifted. */
  private static void drag(View view, int x, int toX, int dy) {
    long time = SystemClock.uptimeMillis();
    // All events share one timestamp. y starts at 200, so a dy of -100 still ends at a positive y.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 200, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, 200 + dy, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, 200 + dy, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
