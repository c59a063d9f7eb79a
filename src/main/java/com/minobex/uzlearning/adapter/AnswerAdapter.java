/*
 * Shows an answer sheet with one numbered cell per answer entry, styled by that entry's answer
 * status. Tapping a cell makes the hosting ExerciseActivity jump to the entry's task and question.
 */
package com.minobex.uzlearning.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.util.AnswerStyle;

import java.util.ArrayList;

public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AnswerEntry> answers;

    public AnswerAdapter(ArrayList<AnswerEntry> answers) {
        this.answers = answers;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer, parent, false);
        return new AnswerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AnswerHolder answerHolder = (AnswerHolder) holder;
        // Uses position + 1, so the cell labels match the 1-based question numbers.
        answerHolder.answerText.setText(String.valueOf(position + 1));
        answerHolder.answerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cell's context must be an ExerciseActivity, or the cast throws.
                ExerciseActivity activity = (ExerciseActivity) view.getContext();
                AnswerEntry answerEntry = answers.get(position);
                // Both indexes come from the entry, so the jump uses the task and item position
                // stored there.
                activity.jumpToPage(answerEntry.getTaskIndex(), answerEntry.getQuestionIndex());
            }
        });
        AnswerStyle.setAnswerStyle(answerHolder.answerText, answers.get(position).getAnswerStatus());

    }

    @Override
    public int getItemCount() {
        // A null list shows an empty sheet instead of throwing.
        return answers == null ? 0 : answers.size();
    }


    public class AnswerHolder extends RecyclerView.ViewHolder {
        TextView answerText;
        public AnswerHolder(View itemView) {
            super(itemView);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
