/*
 * Binds PracticeReportActivity's ten view fields to its layout with ButterKnife. Clicks on four of
 * them (close, the two analysis buttons and share) are routed to the activity's onClick. bind
 * finds each view by id, casts it to its field's type and stores it. unbind nulls all ten fields
 * but leaves the click listeners on the views.
 */
package com.minobex.uzlearning.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minobex.uzlearning.R;

public class PracticeReportActivity$$ViewBinder<T extends PracticeReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    // ButterKnife's debouncing listener drops a further click on any debounced view until the
    // current click's frame has passed; onClick adds its own 500 ms check on top of that.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views without a click handler are only found, cast and stored.
    view = finder.findRequiredView(source, R.id.rl_report_header, "field 'rlReportHeader'");
    target.rlReportHeader = finder.castView(view, R.id.rl_report_header, "field 'rlReportHeader'");
    view = finder.findRequiredView(source, R.id.tv_correct, "field 'tvCorrect'");
    target.tvCorrect = finder.castView(view, R.id.tv_correct, "field 'tvCorrect'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
    view = finder.findRequiredView(source, R.id.tv_exercise_name, "field 'tvExerciseName'");
    target.tvExerciseName = finder.castView(view, R.id.tv_exercise_name, "field 'tvExerciseName'");
    view = finder.findRequiredView(source, R.id.tv_accuracy, "field 'tvAccuracy'");
    target.tvAccuracy = finder.castView(view, R.id.tv_accuracy, "field 'tvAccuracy'");
    view = finder.findRequiredView(source, R.id.rv_report, "field 'rvReport'");
    target.rvReport = finder.castView(view, R.id.rv_report, "field 'rvReport'");
    view = finder.findRequiredView(source, R.id.btn_analysis, "field 'btnAnalysis' and method 'onClick'");
    target.btnAnalysis = finder.castView(view, R.id.btn_analysis, "field 'btnAnalysis'");
    // The wrong-answer analysis button goes to the same onClick, which tells the four views apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_analysis_all, "field 'btnAnalysisAll' and method 'onClick'");
    target.btnAnalysisAll = finder.castView(view, R.id.btn_analysis_all, "field 'btnAnalysisAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'onClick'");
    target.ivShare = finder.castView(view, R.id.iv_share, "field 'ivShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the fields are cleared; listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.ivClose = null;
    target.rlReportHeader = null;
    target.tvCorrect = null;
    target.tvCount = null;
    target.tvExerciseName = null;
    target.tvAccuracy = null;
    target.rvReport = null;
    target.btnAnalysis = null;
    target.btnAnalysisAll = null;
    target.ivShare = null;
  }
}
