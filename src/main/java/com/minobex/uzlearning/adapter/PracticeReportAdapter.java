/*
 * Renders a practice report as a vertical list of answer-card sections, one for each inner list of
 * AnswerEntry. Each section is labeled from the method of its first entry. It holds a nested
 * five-column grid driven by a ReportListAdapter, which forwards taps to PracticeReportActivity.
 */
package com.minobex.uzlearning.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.holder.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PracticeReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ArrayList<AnswerEntry>> answerLists;
    private PracticeReportActivity activity;

    public PracticeReportAdapter(List<ArrayList<AnswerEntry>> answerLists, PracticeReportActivity activity) {
        this.activity = activity;
        this.answerLists = answerLists;
    }

    @Override
    public int getItemCount() {
        return answerLists == null ? 0 : answerLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportHolder reportHolder = (ReportHolder) holder;
        ArrayList<AnswerEntry> answerList = answerLists.get(position);
        // Only the first entry picks the label, so each inner list must be non-empty, since get(0)
        // on an empty list throws, and it is labeled as a whole by that one method.
        if (answerList.get(0).getMethod().equals(("writing"))) {
            reportHolder.labelView.setText("书面表达");
        } else {
            reportHolder.labelView.setText("答题卡");
        }
        // A new nested adapter is created on each bind, so a recycled section shows only the
        // entries of its new position.
        ReportListAdapter reportListAdapter = new ReportListAdapter(answerList, activity);
        reportHolder.reportList.setAdapter(reportListAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false);
        return new ReportHolder(view);
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        RecyclerView reportList;

        /**
         * The layout manager, spacing and decoration are set once per holder rather than in
         * onBindViewHolder, because each addItemDecoration call would add another spacing on every
         * rebind.
         */
        public ReportHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_label_sheet);
            reportList = (RecyclerView) itemView.findViewById(R.id.rv_report);
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.rv_space);
            // Five columns, so for example 12 answers fill two full rows and two cells of a third.
            reportList.setLayoutManager(new GridLayoutManager(activity, 5));
            reportList.addItemDecoration(new SpaceItemDecoration(spacing));
        }
    }
}
