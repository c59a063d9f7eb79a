package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.fragment.ComplexTaskFragment;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.OptionView;
import com.minobex.uzlearning.widget.QuestionView;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 6, the answer sheet, on student1's recommended exercise ex1: two choices (task 1), a choice
 * and a short answer (task 2), a matching item with three rows (task 3) and a sequencing item with
 * four (task 4): eleven numbered answers. The helpers here drive it for the report, analysis and
 * star tests too.
 */
public class AnswerSheetTest extends AppTest {

  /**
   * The middle groups follow exercise, task and question: SHORT_ANSWER is ex1, task 2, question 2.
   */
  static final String CHOICE_1 = "00000001-0001-0001-0000-000000000000";
  static final String CHOICE_2 = "00000001-0001-0002-0000-000000000000";
  static final String CHOICE_3 = "00000001-0002-0001-0000-000000000000";
  static final String SHORT_ANSWER = "00000001-0002-0002-0000-000000000000";
  static final String MATCHING = "00000001-0003-0001-0000-000000000000";
  static final String SEQUENCING = "00000001-0004-0001-0000-000000000000";
  /**
   * The four tasks are pages 0 to 3, so the sheet is page 4.
   */
  static final int SHEET_PAGE = 4;

  /** Logs in and taps the practice tab's recommended card. */
  static ExerciseActivity openRecommended() {
    return open(home());
  }

  /** Logs in, once the practice tab shows the recommendation. */
  static HomeActivity home() {
    HomeActivity home = login();
    TextView skill = (TextView) home.findViewById(R.id.tv_recommend_skill);
    // The recommendation arrives after login. The card is only tapped once its skill shows.
    waitFor(() -> skill.getText().length() > 0);
    return home;
  }

  /** Taps the recommended card. */
  static ExerciseActivity open(HomeActivity home) {
    click(home, R.id.rl_recommend);
    ExerciseActivity exercise = next(ExerciseActivity.class);
    // Waits until the first question is built.
    waitFor(() -> find(exercise, ChoiceView.class, CHOICE_1) != null);
    return exercise;
  }

  /**
   * Answers as a pupil would, page by page: choice 1 right, choice 2 wrong, choice 3 and the short
   * answer right, the matching right; it stops on the sequencing task, left unanswered.
   */
  static void answerSome(ExerciseActivity exercise) {
    choose(exercise, CHOICE_1, 1);
    choose(exercise, CHOICE_2, 1);
    page(exercise, 1);
    choose(exercise, CHOICE_3, 2);
    fill(exercise, SHORT_ANSWER, "the library");
    page(exercise, 2);
    // C, A, B: all three matching rows are answered.
    match(exercise, MATCHING, 2, 0, 1);
    page(exercise, 3);
  }

  /** answerSome, then submits from the sheet and opens the report. */
  static PracticeReportActivity submitSome() {
    ExerciseActivity exercise = openRecommended();
    answerSome(exercise);
    page(exercise, SHEET_PAGE);
    click(exercise, R.id.btn_submit);
    confirm(true);
    return next(PracticeReportActivity.class);
  }

  /** Swipes the exercise to a page: a task, or the sheet after the last. */
  static void page(ExerciseActivity exercise, int page) {
    ((ViewPager) exercise.findViewById(R.id.vp_task)).setCurrentItem(page);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Swipes the task's question pager to the question, and returns its view once loaded. */
  static <T extends View> T question(ExerciseActivity exercise, Class<T> type, String itemId) {
    waitFor(() -> find(exercise, type, itemId) != null);
    T view = find(exercise, type, itemId);
    ((ViewPager) view.getParent()).setCurrentItem(exercise.findEntry(itemId).getQuestionIndex());
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  static void choose(ExerciseActivity exercise, String itemId, int option) {
    click(views(question(exercise, ChoiceView.class, itemId), OptionView.class).get(option));
  }

  static void fill(ExerciseActivity exercise, String itemId, String text) {
    ((EditText) question(exercise, CompletionView.class, itemId).findViewById(R.id.et_gap)).setText(text);
  }

  /** Picks, row by row, the option (0 for A) from each drop-down. */
  static void match(ExerciseActivity exercise, String itemId, int... options) {
    List<NiceSpinner> rows = views(question(exercise, MatchingView.class, itemId), NiceSpinner.class);
    for (int i = 0; i < options.length; i++) {
      click(rows.get(i));
      // The list's first entry is the blank.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(options[i] + 1);
    }
  }

  /** The task page the exercise shows. */
  static ComplexTaskFragment currentTask(ExerciseActivity exercise) {
    return shownPage(exercise, ComplexTaskFragment.class);
  }

  /** The message of the latest dialog, and a tap on its confirm or cancel button. */
  static String confirm(boolean ok) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    click(dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
    return message;
  }

  /**
   * The cells of an answer grid in order, each as the colour shows it: "." unanswered, "a"
   * answered, "r" right, "w" wrong.
   */
  static String cells(RecyclerView grid) {
    StringBuilder cells = new StringBuilder();
    for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
      int color = ((ColorDrawable) cell(grid, i).getBackground()).getColor();
      // Colour 0 is a transparent background, read as unanswered.
      cells.append(color == 0 ? "." : color == color(R.color.bg_primary) ? "a"
          : color == color(R.color.bg_answer_right) ? "r" : color == color(R.color.bg_answer_wrong) ? "w" : "?");
    }
    return cells.toString();
  }

  static TextView cell(RecyclerView grid, int position) {
    // A cell with no bound view holder has none to return, and this throws.
    return (TextView) grid.findViewHolderForAdapterPosition(position).itemView;
  }

  static int color(int id) {
    return RuntimeEnvironment.getApplication().getResources().getColor(id);
  }

  /** The question view of that item among the views the activity shows, or null. */
  static <T extends View> T find(Activity activity, Class<T> type, String itemId) {
    for (T view : views(activity.getWindow().getDecorView(), type)) {
      // CompletionView has its own getQuestionId. Any other type is cast to QuestionView.
      String id = view instanceof CompletionView ? ((CompletionView) view).getQuestionId()
          : ((QuestionView) view).getQuestionId();
      if (itemId.equals(id)) {
        return view;
      }
    }
    return null;
  }

  /**
   * Parents come before their children, so the results follow layout order.
   */
  static <T extends View> List<T> views(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        found.addAll(views(((ViewGroup) root).getChildAt(i), type));
      }
    }
    return found;
  }

  @Test
  public void sheetShowsTheAnswersJumpsToAQuestionAndSubmits() {
    ExerciseActivity exercise = openRecommended();
    answerSome(exercise);
    page(exercise, SHEET_PAGE);
    RecyclerView grid = (RecyclerView) exercise.findViewById(R.id.rv_answers);
    // Seven answered: three choices, the short answer and three matching rows. The four sequencing
    // rows are blank.
    assertEquals("aaaaaaa....", cells(grid));

    // Cell 4 is the short answer, the second question of the second task.
    click(cell(grid, 3));
    assertEquals(1, ((ViewPager) exercise.findViewById(R.id.vp_task)).getCurrentItem());
    assertEquals(SHORT_ANSWER, currentTask(exercise).getCurrentQuestion().getItemId());

    page(exercise, SHEET_PAGE);
    click(exercise, R.id.btn_submit);
    // With blanks left, the prompt asks whether to submit anyway. Cancelling stays on the sheet.
    assertEquals("你还有题目未完成，是否提交？", confirm(false));

    page(exercise, 3);
    match(exercise, SEQUENCING, 1, 0, 3, 2);
    page(exercise, SHEET_PAGE);
    // With the sequencing answered, all eleven cells are answered and the plain confirmation
    // follows.
    assertEquals("aaaaaaaaaaa", cells(grid));
    click(exercise, R.id.btn_submit);
    assertEquals("是否确认提交？", confirm(true));
    next(PracticeReportActivity.class);
  }

  @Test
  public void aSecondSubmitOfTheSameExerciseIsRefused() {
    // The exercise open twice, as on two devices: the first submit is taken, the second refused.
    HomeActivity home = home();
    ExerciseActivity first = open(home);
    ExerciseActivity second = open(home);
    // Each copy is swiped through to the sheet with every answer left blank.
    for (ExerciseActivity exercise : new ExerciseActivity[] {first, second}) {
      for (int page = 1; page <= SHEET_PAGE; page++) {
        page(exercise, page);
      }
    }
    click(first, R.id.btn_submit);
    confirm(true);
    next(PracticeReportActivity.class);

    click(second, R.id.btn_submit);
    confirm(true);
    String refused = RuntimeEnvironment.getApplication().getString(R.string.msg_exercise_submit);
    // The refusal shows as a toast, and the second exercise stays open.
    waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(second.isFinishing());
  }
}
