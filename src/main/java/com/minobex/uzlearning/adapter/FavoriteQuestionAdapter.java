/*
 * Pages through a list of saved questions and builds one answer widget per page, chosen by the
 * question's method string. Each page gets a fresh AnswerEntry filled with status 1, the
 * question's stored user answer and a 1-based number. Pages are created in instantiateItem and
 * removed in destroyItem. removeQuestion deletes from the list, and because getItemPosition
 * returns POSITION_NONE, the pager then rebuilds every page.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.widget.ChoiceView;
import com.minobex.uzlearning.widget.CompletionView;
import com.minobex.uzlearning.widget.MatchingView;
import com.minobex.uzlearning.widget.SharingChoiceView;

import java.util.List;

public class FavoriteQuestionAdapter extends PagerAdapter {
    private List<Question> questions;
    private Context context;

    public FavoriteQuestionAdapter(Context context, List<Question> questions) {
        this.questions = questions;
        this.context = context;
    }

    /**
     * Builds a detached view for one question, which instantiateItem attaches. A method string
     * that no case matches yields an empty plain View, so an unknown type shows a blank page
     * instead of failing.
     */
    private View createItemView(int position) {
        Question question = questions.get(position);
        AnswerEntry entry = new AnswerEntry();
        entry.setAnswerStatus(1);
        entry.setUserAnswer(question.getUserAnswer());
        // The displayed number is the list position plus one, so position 0 shows as "1"; after a
        // removal the pages are rebuilt and renumbered from their new positions.
        entry.setQuestionNo(String.valueOf(position + 1));
        switch (question.getMethod()) {
            case "mm-hollow": // 连线题
                SharingChoiceView sharingChoiceView = new SharingChoiceView(context);
                sharingChoiceView.bindQuestion(question, entry);
                return sharingChoiceView;
            case "mcq":    // 选择题
                ChoiceView choiceView = new ChoiceView(context);
                choiceView.bindQuestion(question, entry);
                return choiceView;
            case "mcq-hollow":  // 选词填空 判断
            {
                ChoiceView hollowChoiceView = new ChoiceView(context);
                hollowChoiceView.bindQuestion(question, entry);
                return hollowChoiceView;
            }
            case "saq":    //简答题
            case "writing":
            case "formation-hollow":    // 填空
            case "saq-hollow": {
                //填空题
                CompletionView completionView = new CompletionView(context);
                completionView.bindQuestion(question, entry);
                return completionView;
            }
            case "sequencing":
            case "mm": {  // 文本匹配   单选
                MatchingView matchingView = new MatchingView(context);
                // The third argument to loadQuestion is the constant 1 for every matching or
                // sequencing question on this screen.
                matchingView.loadQuestion(question, entry, 1);
                return matchingView;
            }
        }
        return new View(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The views returned from instantiateItem serve as the page keys, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = createItemView(position);
        container.addView(itemView);
        return itemView;
    }

    /**
     * Removes the first question whose item id equals itemId and returns its former index, or -1
     * when itemId is null or nothing matches. The list is the reference passed to the constructor,
     * so the caller's list shrinks as well.
     */
    public int removeQuestion(String itemId) {
        if (itemId == null) return -1;
        for (int i = 0; i < questions.size(); i++) {
            if (itemId.equals(questions.get(i).getItemId())) {
                questions.remove(i);
                notifyDataSetChanged();
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate
        // all pages, so a removal and the renumbering show up at once.
        return POSITION_NONE;
    }
}
