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
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.OptionView;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;

import java.util.List;

/**
 * Job 7: interrupting an exercise keeps its answers, and reopening it restores them.
 */
public class InterruptExerciseTest extends AppTest {

  @Test
  public void interruptedExerciseReopensWithItsAnswers() {
    HomeActivity home = login();
    ExerciseActivity exercise = open(home);
    choose(exercise, CHOICE_1, 1);
    page(exercise, 1);
    fill(exercise, SHORT_ANSWER, "the library");
    page(exercise, 2);
    match(exercise, MATCHING, 2, 0);

    // Back asks first; "取消" stays, "确定" leaves.
    exercise.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("是否中断答题？", confirm(false));
    assertEquals(false, exercise.isFinishing());
    exercise.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    confirm(true);
    assertTrue(exercise.isFinishing());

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

  /** Taps the recommended card and waits for the exercise's first question. */
  private static ExerciseActivity open(HomeActivity home) {
    TextView skill = (TextView) home.findViewById(R.id.tv_recommend_skill);
    waitFor(() -> skill.getText().length() > 0);
    click(home, R.id.rl_recommend);
    ExerciseActivity exercise = next(ExerciseActivity.class);
    waitFor(() -> find(exercise, ChoiceView.class, CHOICE_1) != null);
    return exercise;
  }
}
