package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.minobex.uzlearning.activity.AnalysisActivity;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.fragment.AnalysisTaskFragment;

import org.junit.Test;

/**
 * Job 9, the analysis from the practice report of ex1 (see AnswerSheetTest.answerSome): the second
 * choice (task 1) is wrong and the sequencing (task 4) was left open, so the wrong-answer analysis
 * shows those two questions alone.
 */
public class AnalysisTest extends AppTest {

  @Test
  public void analysisOfTheWrongAnswersOfAllAndOfOneQuestion() {
    PracticeReportActivity report = AnswerSheetTest.submitSome();

    click(report, R.id.btn_analysis);
    AnalysisActivity wrong = next(AnalysisActivity.class);
    // The wrong-answer analysis opens on its first question, choice 2.
    assertEquals(AnswerSheetTest.CHOICE_2, current(wrong).getCurrentQuestion().getItemId());
    // Each part is the question numbers and the question count of a task page. Task 1 keeps only
    // choice 2, and task 4 the sequencing.
    assertEquals("1-2:1 8-11:1", tasks(wrong));

    pauseBetweenTaps();
    click(report, R.id.btn_analysis_all);
    AnalysisActivity all = next(AnalysisActivity.class);
    assertEquals(AnswerSheetTest.CHOICE_1, current(all).getCurrentQuestion().getItemId());
    // All four tasks. The three matching rows and the four sequencing rows each count as one
    // question.
    assertEquals("1-2:2 3-4:2 5-7:1 8-11:1", tasks(all));

    // Cell 4 is the short answer, the second question of task 2.
    click(AnswerSheetTest.cell(PracticeReportTest.grid(report), 3));
    AnalysisActivity one = next(AnalysisActivity.class);
    waitFor(() -> current(one) != null);
    // Page 1 is task 2.
    assertEquals(1, ((ViewPager) one.findViewById(R.id.vp_task)).getCurrentItem());
    assertEquals(AnswerSheetTest.SHORT_ANSWER, current(one).getCurrentQuestion().getItemId());
  }

  /** The task page the analysis shows. */
  static AnalysisTaskFragment current(AnalysisActivity analysis) {
    return shownPage(analysis, AnalysisTaskFragment.class);
  }

  /** Swipes through the analysis and returns the question numbers and question count of each task page. */
  static String tasks(AnalysisActivity analysis) {
    ViewPager pager = (ViewPager) analysis.findViewById(R.id.vp_task);
    StringBuilder numbers = new StringBuilder();
    for (int page = 0; page < pager.getAdapter().getCount(); page++) {
      pager.setCurrentItem(page);
      // Idle so the pager attaches the new page before it is read.
      shadowOf(Looper.getMainLooper()).idle();
      waitFor(() -> current(analysis) != null && current(analysis).getCurrentQuestion() != null);
      View view = current(analysis).getView();
      TextView number = (TextView) view.findViewById(R.id.tv_question_no);
      int count = ((ViewPager) view.findViewById(R.id.vp_question)).getAdapter().getCount();
      numbers.append(page == 0 ? "" : " ").append(number.getText()).append(':').append(count);
    }
    return numbers.toString();
  }
}
