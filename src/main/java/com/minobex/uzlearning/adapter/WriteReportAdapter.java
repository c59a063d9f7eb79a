/*
 * Renders a grid of answer cells for a report. Each cell shows an entry's question number, takes
 * its look from AnswerStyle by answer status, and on tap calls PracticeReportActivity.loadAnalysis
 * with that entry and 2. Cells are bound the same way as in ReportListAdapter.
 */
package com.minobex.uzlearning.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.util.AnswerStyle;

import java.util.List;

public class WriteReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AnswerEntry> answers;
    private PracticeReportActivity activity;

    @Override
    public int getItemCount() {
        // While answers is null the grid reports no items, so onBindViewHolder is never called.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerHolder answerHolder = (AnswerHolder) holder;
        // Declared final so the click listener can capture this position's entry; a recycled cell
        // gets a new listener on each bind.
        final AnswerEntry entry = answers.get(position);
        answerHolder.answerView.setText(entry.getQuestionNo());
        answerHolder.answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadAnalysis(entry, 2);
            }
        });
        AnswerStyle.setAnswerStyle(answerHolder.answerView, answers.get(position).getAnswerStatus());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer, parent, false);
        return new AnswerHolder(view);
    }


    /**
     * The holder finds its single TextView once, so binds do not search the view tree again.
     */
    public class AnswerHolder extends RecyclerView.ViewHolder {
        TextView answerView;

        public AnswerHolder(View itemView) {
            super(itemView);
            answerView = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
