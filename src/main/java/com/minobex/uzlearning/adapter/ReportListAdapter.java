/*
 * Fills one answer-card grid of a practice report. Each cell shows an entry's question number, is
 * styled by its answer status through AnswerStyle, and on tap asks PracticeReportActivity to load
 * the analysis for that entry. PracticeReportAdapter creates one of these for each section.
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

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AnswerEntry> answers;
    private PracticeReportActivity activity;

    public ReportListAdapter(List<AnswerEntry> answers, PracticeReportActivity activity) {
        this.activity = activity;
        this.answers = answers;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero cells.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerHolder answerHolder = (AnswerHolder) holder;
        final AnswerEntry entry = answers.get(position);
        answerHolder.answerView.setText(entry.getQuestionNo());
        // A new listener is set on each bind and captures this position's entry, so a recycled
        // cell opens the question it now shows.
        answerHolder.answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument, 2, is passed unchanged to the activity for each tap from
                // this grid.
                activity.loadAnalysis(entry, 2);
            }
        });
        // The style is applied again on each bind so the cell follows the status of the entry it
        // now shows.
        AnswerStyle.setAnswerStyle(answerHolder.answerView, answers.get(position).getAnswerStatus());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer, parent, false);
        return new AnswerHolder(view);
    }


    public class AnswerHolder extends RecyclerView.ViewHolder {
        TextView answerView;

        public AnswerHolder(View itemView) {
            super(itemView);
            answerView = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
