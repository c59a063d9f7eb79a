/*
 * Builds one view per question for an analysis pager. The widget is chosen by the question's
 * method string and bound with the answer entry that the activity finds by item id. Views are
 * created in instantiateItem and removed in destroyItem, and the view itself serves as the page
 * key.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.AnalysisActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.SharingChoiceView;

import java.util.List;

public class AnalysisQuestionAdapter extends PagerAdapter {

    private List<Question> questions;

    private AnalysisActivity activity;


    public AnalysisQuestionAdapter(Context context, List<Question> questions) {
        this.questions = questions;
        // The context must be an AnalysisActivity, or the cast throws ClassCastException.
        this.activity = (AnalysisActivity) context;
    }

    private View createView(int position) {
        Question question = questions.get(position);
        AnswerEntry answerEntry = activity.findAnswerEntry(question.getItemId());
        // Switching on a null method string throws NullPointerException. "mcq" and "mcq-hollow"
        // both produce a ChoiceView, and "mm" and "sequencing" both produce a MatchingView.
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
                // MatchingView also needs the question's position, which the activity looks up by
                // item id.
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
                completionView.bindQuestion(question, answerEntry);
                return completionView;
            case "sequencing":
                matchingView = new MatchingView(activity);
                matchingView.loadQuestion(question,answerEntry, activity.findQuestionPosition(question.getItemId()));
                return matchingView;
        }
        // Any other method gets an empty placeholder view, so the page count still matches the
        // question list.
        return new View(activity);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the page key.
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
        // Only delegates; the primary page does not update anything here.
        super.setPrimaryItem(container, position, object);

    }
}
