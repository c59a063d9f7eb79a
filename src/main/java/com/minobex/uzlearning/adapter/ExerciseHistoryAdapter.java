/*
 * Builds one view per question for an exercise history pager. Before binding, it copies the
 * question's recorded user answer into the answer entry that the activity finds by item id. The
 * widget is chosen by the question's method string, and any unknown method gets an empty view.
 * Views are created in instantiateItem and removed in destroyItem, with the view as page key.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.SharingChoiceView;

import java.util.List;

public class ExerciseHistoryAdapter extends PagerAdapter {

    private List<Question> questions;

    private ExerciseHistoryActivity activity;

    public ExerciseHistoryAdapter(Context context, List<Question> questions) {
        this.questions = questions;
        // The context must be an ExerciseHistoryActivity, or the cast throws ClassCastException.
        this.activity = (ExerciseHistoryActivity) context;
    }

    private View createView(int position) {
        Question question = questions.get(position);
        // The entry is dereferenced on the next line, so the activity must return an entry for
        // every question's item id.
        AnswerEntry answerEntry = activity.getAnswerEntry(question.getItemId());
        // The entry is overwritten with the stored answer each time the page is built, so the
        // widget shows what was recorded for the question.
        answerEntry.setUserAnswer(question.getUserAnswer());
        // A null method string throws NullPointerException. "mcq" and "mcq-hollow" share
        // ChoiceView, "mm" and "sequencing" share MatchingView, and the four text methods share
        // CompletionView.
        switch (question.getMethod()) {
            case "mcq":
                ChoiceView choiceView = new ChoiceView(activity);
                choiceView.bindQuestion(question,answerEntry);
                return choiceView;
            case "mcq-hollow":
                choiceView = new ChoiceView(activity);
                choiceView.bindQuestion(question,answerEntry);
                return choiceView;
            case "mm":
                MatchingView matchingView = new MatchingView(activity);
                // MatchingView also receives the question's position, looked up by item id.
                matchingView.loadQuestion(question,answerEntry, activity.findQuestionPosition(question.getItemId()));
                return matchingView;
            case "mm-hollow":
                SharingChoiceView sharingChoiceView = new SharingChoiceView(activity);
                sharingChoiceView.bindQuestion(question,answerEntry);
                return sharingChoiceView;
            case "saq-hollow":
            case "saq":
            case "formation-hollow":
            case "writing":
                CompletionView completionView = new CompletionView(activity);
                completionView.bindQuestion(question,answerEntry);
                return completionView;
            case "sequencing":
                matchingView = new MatchingView(activity);
                matchingView.loadQuestion(question,answerEntry, activity.findQuestionPosition(question.getItemId()));
                return matchingView;
        }
        // An unrecognised method still gets a page, so the page count matches the question list.
        return new View(activity);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view as its key.
        return view == object;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only delegates, so nothing tracks the primary page here.
        super.setPrimaryItem(container, position, object);
    }
}
