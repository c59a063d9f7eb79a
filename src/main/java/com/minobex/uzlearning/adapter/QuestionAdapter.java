/*
 * Pages through an exercise's questions inside ExerciseActivity and builds one answer widget per
 * page from the question's method string. Each page's AnswerEntry is looked up from the activity
 * by item id, and matching and sequencing questions also get their index from the activity. Pages
 * are added to the container in instantiateItem and removed in destroyItem.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.SharingChoiceView;

import java.util.List;

public class QuestionAdapter extends PagerAdapter {
    private List<Question> questions;
    private ExerciseActivity activity;

    public QuestionAdapter(Context context, List<Question> questions) {
        this.questions = questions;
        // The context is cast to ExerciseActivity; any other Context throws ClassCastException
        // during construction.
        activity = (ExerciseActivity) context;
    }

    private View createItemView(int position) {
        Question question = questions.get(position);
        // The entry comes from the activity's lookup by item id, and this adapter keeps no answer
        // state of its own.
        AnswerEntry entry = activity.findEntry(question.getItemId());

        // A null method throws NullPointerException from the string switch, and an unmatched
        // method falls through to the blank View at the end.
        switch (question.getMethod()) {
            case "mm-hollow": // 连线题
                SharingChoiceView sharingChoiceView = new SharingChoiceView(activity);
                sharingChoiceView.bindQuestion(question, entry);
                return sharingChoiceView;
            case "mcq":    // 选择题
                ChoiceView choiceView = new ChoiceView(activity);
                choiceView.bindQuestion(question, entry);
                return choiceView;
            case "mcq-hollow":
            {
                ChoiceView hollowChoiceView = new ChoiceView(activity);
                hollowChoiceView.bindQuestion(question, entry);
                return hollowChoiceView;
            }
            case "saq":    //简答题
            case "writing":
            case "formation-hollow":    // 填空
            case "saq-hollow": {
                //填空题
                CompletionView completionView = new CompletionView(activity);
                completionView.bindQuestion(question, entry);
                return completionView;
            }
            case "sequencing":
            case "mm": {  // 文本匹配   单选
                MatchingView matchingView = new MatchingView(activity);
                // The index comes from the activity's lookup by item id, not from the pager
                // position.
                int index = activity.findQuestionIndex(question.getItemId());
                matchingView.loadQuestion(question, entry, index);
                return matchingView;
            }
        }

        return new View(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are added in instantiateItem and removed here, so the container holds only the
        // pages the pager keeps alive.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = createItemView(position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

}
