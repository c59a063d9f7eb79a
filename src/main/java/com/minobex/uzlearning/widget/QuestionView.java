/*
 * Base view holding the question and the saved answer entry that a subclass renders. bindQuestion
 * stores both, and subclasses extend it to build their content.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;

public class QuestionView extends LinearLayout {
    protected Question question;
    protected AnswerEntry answerEntry;

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void bindQuestion(Question question, AnswerEntry answerEntry) {
        this.question = question;
        this.answerEntry = answerEntry;
    }

    public AnswerEntry getAnswerEntry() {
        return answerEntry;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * Requires a bound question; before bindQuestion or setQuestion it throws
     * NullPointerException.
     */
    public String getQuestionId() {
        return question.getItemId();
    }

    public void setAnswerEntry(AnswerEntry answerEntry) {
        this.answerEntry = answerEntry;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
