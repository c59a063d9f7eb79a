package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.minobex.uzlearning.activity.PracticeReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 8, the practice report, after ex1 is submitted with six of its eleven answers right (see
 * AnswerSheetTest.answerSome; the four sequencing rows are left open and count as wrong).
 */
public class PracticeReportTest extends AppTest {

  @Test
  public void reportShowsCountRateAndGridAndShares() {
    PracticeReportActivity report = AnswerSheetTest.submitSome();
    assertEquals("6", text(report, R.id.tv_correct));
    assertEquals("道/11", text(report, R.id.tv_count));
    // 6 of 11 is 54.5%, which shows as 54%: the rate is cut, not rounded.
    assertEquals("正确率：54%", text(report, R.id.tv_accuracy));
    assertEquals("练习：综合练习（一）", text(report, R.id.tv_exercise_name));
    assertEquals("答题卡", text(report, R.id.tv_label_sheet));
    // There is one cell per answer in sheet order, r for right and w for wrong: 6 r and 5 w.
    assertEquals("rwrrrrrwwww", AnswerSheetTest.cells(grid(report)));

    click(report, R.id.iv_share);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    assertEquals("分享成功！", toast());
  }

  /** The grid of answer cells inside the report's list. */
  static RecyclerView grid(PracticeReportActivity report) {
    RecyclerView list = (RecyclerView) report.findViewById(R.id.rv_report);
    // The grid has the same id as the outer list, so it is looked up inside the list's first row.
    return (RecyclerView) list.getChildAt(0).findViewById(R.id.rv_report);
  }
}
