/*
 * Shows one fill-in-the-blank question as a single editable gap and reports each edit of that gap
 * to the hosting context, which must implement AnswerCallback. The constructor inflates the
 * layout, binds the child views and attaches the text watcher. bindQuestion then stores the
 * question and answer entry, fills the prompt, stem and number, and picks the behaviour from the
 * exercise type the host reports. In modes 0 and 5 the gap stays editable, in modes 1 and 4 it is
 * filled and locked, and in modes 2 and 3 a panel is added whose buttons grade the answer and show
 * the analysis, or delete the item on the server. The text watcher uses the question and answer
 * list that bindQuestion stores, so bindQuestion must run before any text change.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.event.LabelHolder;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompletionView extends LinearLayout {
    @Bind(R.id.tv_question_no)
    TextView tvQuestionNo;
    @Bind(R.id.tv_stem)
    TextView tvStem;
    @Bind(R.id.ll_choice)
    LinearLayout llChoice;
    @Bind(R.id.et_gap)
    MaterialEditText etGap;
    @Bind(R.id.tv_prompt)
    TextView tvPrompt;
    /**
     * Holds the most recently inflated analysis view; it is only created when the question has
     * non-empty analysis.
     */
    private TextView analysisView;
    private Question question;
    private AnswerEntry answerEntry;
    /**
     * The answer list taken from the entry in bindQuestion; the text watcher writes the gap's text
     * into index 0 of this list.
     */
    private List<String> userAnswers;
    /**
     * The exercise type read from the host in bindQuestion; the delete button's handler reads it
     * later to choose the request type.
     */
    private int mode;

    public CompletionView(Context context) {
        this(context, null);
    }

    public AnswerEntry getAnswerEntry() {
        return answerEntry;
    }

    public Question getQuestion() {
        return question;
    }



    public String getQuestionId() {
        return question.getItemId();
    }

    /**
     * Only the first element is used, and a null or empty list leaves the field as it is. Setting
     * the text fires the text watcher, so a refilled answer is reported again.
     */
    public void setAnswer(List<String> userAnswer) {
        if (userAnswer != null && userAnswer.size() > 0) {
            etGap.setText(userAnswer.get(0));
        }
    }


    public void setAnswerEntry(AnswerEntry answerEntry) {
        this.answerEntry = answerEntry;
    }

    /**
     * The HTML is reduced to plain text and trimmed before the label is added, so a prompt of
     * "<b>x</b> " is shown as the label followed by "x".
     */
    public void setPrompt(String prompt) {
        if (StringUtil.isEmpty(prompt)){
            tvPrompt.setVisibility(View.GONE);
        }else {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText("提示： "+Html.fromHtml(prompt).toString().trim());
        }
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setQuestionNo(String questionNo) {
        tvQuestionNo.setText(questionNo);
    }

    /**
     * Grades the gap's trimmed text and colours its line with the right or wrong colour. It first
     * compares the text with the first entry of the item's answer list. If that fails, it tries
     * the alternatives in the standard string. If there is no answer list, or its first entry is
     * null, it returns without colouring anything.
     */
    public void setRightAnswer(Question question) {
        String userAnswerStr = etGap.getText().toString().trim();

        List<String> answers = question.getItemAnswer();
        if (answers == null || answers.size() < 1) {
            return;
        }
        String answerStr = answers.get(0);
        if (answerStr == null) {
            return;
        }

        if (matchAnswer(userAnswerStr, answerStr)) {
            etGap.setPrimaryColor(getContext().getResources().getColor(R.color.bg_answer_right));
            return;
        }
        // The standard is cut at runs of ten or more '#', and only the first section is used. That
        // section must have the form "alternatives|digits", for example "cat/kitten|2", where the
        // alternatives are separated by '/'.
        if (!question.getItemStandard().trim().isEmpty()) {
            String[] answerArr = question.getItemStandard().split("#{10,}");

            if (answerArr.length > 0 && !StringUtil.isEmpty(answerArr[0])) {
                String[] sectionParts = answerArr[0].split("\\|");
                // A section that has no '|' or more than one, or whose second part is not all
                // digits, is skipped, and the wrong colour is used.
                if (sectionParts.length == 2 && sectionParts[1].trim().matches("\\d+")) {
                    boolean rightAnswer = false;
                    String[] alternatives = sectionParts[0].split("/");
                    for (String alternative : alternatives) {
                        if (matchAnswer(userAnswerStr, alternative)) {
                            rightAnswer = true;
                            break;
                        }
                    }

                    if (rightAnswer) {
                        etGap.setPrimaryColor(getContext().getResources().getColor(R.color.bg_answer_right));
                        return;
                    }
                }
            }

        }

        // Reached when neither the answer nor any alternative matches.
        etGap.setPrimaryColor(getContext().getResources().getColor(R.color.bg_answer_wrong));
    }

    public void setStem(String stem) {
        if (StringUtil.isEmpty(stem)) {
            tvStem.setVisibility(GONE);
        } else {
            tvStem.setText(stem);
        }
    }

    public CompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_completion, this);
        ButterKnife.bind(this);
        addTextWatcher();
    }

    public void bindQuestion(final Question question, final AnswerEntry answerEntry) {
        this.question = question;
        this.answerEntry = answerEntry;
        setPrompt(question.getItemPrompt());

        // A stem is only shown when the method is "saq" and the stem list is non-empty; only its
        // first element is used.
        if (question.getMethod().equals("saq") && question.getItemStem() != null
                && question.getItemStem().size() > 0) {
            setStem(question.getItemStem().get(0));
        }
        // This is assigned before setAnswer can run, because setAnswer fires the text watcher,
        // which writes into this list.
        userAnswers = answerEntry.getUserAnswer();
        setQuestionNo(answerEntry.getQuestionNo());
        // The context must implement AnswerCallback, otherwise this cast throws.
        mode = ((AnswerCallback) getContext()).getExerciseType();
        switch (mode) {
            case 0:
            case 5:
                //已作答时回填答案
                if (answerEntry.getAnswerStatus() != 0){
                    setAnswer(answerEntry.getUserAnswer());
                }
                break;

            // The answer is refilled and the gap is locked; if there is analysis, it is appended
            // below the choice area.
            case 1:
                //查看解析
                setAnswer(answerEntry.getUserAnswer());
                etGap.setFocusable(false);
                etGap.setEnabled(false);
                if (!StringUtil.isEmpty(question.getItemAnalysis())){
                    analysisView = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                    analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                    llChoice.addView(analysisView);
                }
                break;
            // Modes 2 and 3 add a panel with an unfold button and a delete button instead of
            // locking the gap.
            case 2:
            case 3:
                RelativeLayout errorView = (RelativeLayout) inflate(getContext(), R.layout.view_error_analysis, null);
                llChoice.addView(errorView);
                //展开解析
                final TextView unfoldView = (TextView) errorView.findViewById(R.id.tv_unfold_analysis);
                //删除错题
                final TextView deleteView = (TextView) errorView.findViewById(R.id.tv_delete_error);

                unfoldView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap grades the answer. The unfold button is only hidden when
                        // analysis exists, so without analysis it stays visible and can grade
                        // again.
                        setRightAnswer(question);
                        if (!StringUtil.isEmpty(question.getItemAnalysis())){
                            analysisView = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                            analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                            llChoice.addView(analysisView);
                            unfoldView.setVisibility(GONE);
                        }
                    }
                });

                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are blocked while the request is in flight and allowed again in
                        // both callbacks.
                        deleteView.setClickable(false);
                        int type = -1;
                        // Mode 2 sends type 0 and mode 3 sends type 1; only these two modes reach
                        // this handler.
                        if (mode == 2) {
                            type = 0;
                        } else if (mode == 3) {
                            type = 1;
                        }

                        ApiClient.exerciseApi.deleteItem(question.getItemId(), UZXApp.getCurrentUserId(), type, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo>() {
                            @Override
                            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                                ResultInfo result = response.body();
                                // Only status 1 counts as success; a missing body or any other
                                // status shows the failure message. On success, the item id is
                                // posted so that other views can react.
                                if (result != null && result.getStatus() == 1) {
                                    EventBus.getDefault().post(new LabelHolder(question.getItemId()));
                                    ToastUtil.showToast(getContext(), R.string.msg_delete_success);
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.msg_delete_failed);
                                }
                                deleteView.setClickable(true);
                            }

                            @Override
                            public void onFailure(Call<ResultInfo> call, Throwable t) {
                                ToastUtil.showToast(getContext(), R.string.msg_delete_failed);
                                deleteView.setClickable(true);
                            }
                        });

                    }
                });

                break;
            case 4:
                //查看模式
                setAnswer(answerEntry.getUserAnswer());
                etGap.setFocusable(false);
                etGap.setEnabled(false);
                break;
        }
    }


    /**
     * Splits both strings on runs of whitespace and drops empty tokens, for example the leading ""
     * that " a  b" produces. The token lists must have the same length and be equal position by
     * position, case-sensitive and in order. So " a  b" matches "a b", but "a b" does not match "b
     * a".
     */
    private boolean matchAnswer(String userAnswerStr, String answerStr) {
        String[] userAnswerArr = userAnswerStr.split("\\s{1,}");
        List<String> userAnswer = new ArrayList<>();

        for (String s : userAnswerArr) {
            if (!StringUtil.isEmpty(s)) {
                userAnswer.add(s);
            }
        }

        String[] answerArr = answerStr.split("\\s{1,}");
        List<String> answer = new ArrayList<>();

        for (String s : answerArr) {
            if (!StringUtil.isEmpty(s)) {
                answer.add(s);
            }
        }


        // 两个字符串列表长度不等
        if (userAnswer.size() != answer.size()) {
            return false;
        }

        for (int i = 0; i < answer.size(); i++) {
            if (!answer.get(i).equals(userAnswer.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Attached once, in the constructor. Every change is reported, including text set by
     * setAnswer.
     */
    private void addTextWatcher() {
        etGap.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank input is reported here; clearing the field blanks the answer below.
                if (s != null && s.toString().trim().length() != 0) {
                    AnswerCallback callback = (AnswerCallback) getContext();
                    // The first non-blank input adds the answer to an empty list; after that, only
                    // index 0 is replaced.
                    if (userAnswers.size() < 1) {
                        userAnswers.add(s.toString().trim());
                    } else {
                        userAnswers.set(0, s.toString().trim());
                    }
                    callback.onAnswerSubmitted(userAnswers, question.getItemId());
                } else if (userAnswers.size() > 0) {
                    // A blank slot is reported as a batch, which marks the entry unanswered again.
                    userAnswers.set(0, "");
                    ((AnswerCallback) getContext()).onAnswersBatchUpdated(userAnswers, question.getItemId());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
