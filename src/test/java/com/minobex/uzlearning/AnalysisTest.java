package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.minobex.uzlearning.activity.AnalysisActivity;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.fragment.AnalysisTaskFragment;

import org.junit.Test;

/**
 * Job 9, the analysis from the practice report of ex1 (see AnswerSheetTest.answerSome): the second
 * choice (task 1) is wrong and the sequencing (task 4) was left open.
 */
public class AnalysisTest extends AppTest {

  @Test
  public void analysisOfTheWrongAnswersOfAllAndOfOneQuestion() {
    PracticeReportActivity report = AnswerSheetTest.submitSome();

    click(report, R.id.btn_analysis);
    AnalysisActivity wrong = next(AnalysisActivity.class);
    assertEquals(AnswerSheetTest.CHOICE_2, current(wrong).getCurrentQuestion().getItemId());
    assertEquals("1-2 8-11", tasks(wrong));

    pauseBetweenTaps();
    click(report, R.id.btn_analysis_all);
    AnalysisActivity all = next(AnalysisActivity.class);
    assertEquals(AnswerSheetTest.CHOICE_1, current(all).getCurrentQuestion().getItemId());
    assertEquals("1-2 3-4 5-7 8-11", tasks(all));

    // Cell 4 is the short answer, the second question of task 2.
    click(AnswerSheetTest.cell(PracticeReportTest.grid(report), 3));
    AnalysisActivity one = next(AnalysisActivity.class);
    waitFor(() -> current(one) != null);
    assertEquals(1, ((ViewPager) one.findViewById(R.id.vp_task)).getCurrentItem());
    assertEquals(AnswerSheetTest.SHORT_ANSWER, current(one).getCurrentQuestion().getItemId());
  }

  /** The task page the analysis shows. */
  static AnalysisTaskFragment current(AnalysisActivity analysis) {
    for (Fragment fragment : analysis.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof AnalysisTaskFragment && fragment.getUserVisibleHint()) {
        return (AnalysisTaskFragment) fragment;
      }
    }
    return null;
  }

  /** Swipes through the analysis and returns the question numbers of each task page. */
  static String tasks(AnalysisActivity analysis) {
    ViewPager pager = (ViewPager) analysis.findViewById(R.id.vp_task);
    StringBuilder numbers = new StringBuilder();
    for (int page = 0; page < pager.getAdapter().getCount(); page++) {
      pager.setCurrentItem(page);
      shadowOf(Looper.getMainLooper()).idle();
      waitFor(() -> current(analysis) != null && current(analysis).getCurrentQuestion() != null);
      TextView number = (TextView) current(analysis).getView().findViewById(R.id.tv_question_no);
      numbers.append(page == 0 ? "" : " ").append(number.getText());
    }
    return numbers.toString();
  }
}
