/*
 * Shows a single fill-in question with one text field and reports what is typed. bind takes the
 * task's first item as the question, fills the prompt, stem and number, and uses the answer
 * entry's list as the answer list. The text watcher writes the trimmed input into slot 0 of that
 * list and reports it to the host, which must implement AnswerCallback. In exercise type 6, bind
 * also restores the typed answer and makes the unfold-analysis view submit the answer and show the
 * question's analysis, loading it when the question has none. bind must run before any typing,
 * because the watcher reads question and userAnswers.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.ExerciseReport;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class WriteView extends LinearLayout {

    private TextView promptView;
    private TextView questionNoView;

    private TextView stemView;
    private MaterialEditText gapEdit;

    /**
     * Set by bind from the answer entry; slot 0 holds the single answer.
     */
    private List<String> userAnswers;
    /**
     * 题目
     */
    private Question question;
    private AnswerEntry answerEntry;
    private TextView unfoldAnalysisView;
    /**
     * Inflated on demand when the analysis is shown, not found in bindViews.
     */
    private TextView analysisView;
    private LinearLayout choiceLayout;
    private int exerciseMode;

    public WriteView(Context context) {
        this(context, null);
    }



    public AnswerEntry getAnswerEntry() {
        return answerEntry;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * Needs a question set by setQuestion or bind first.
     */
    public String getQuestionId() {
        return question.getItemId();
    }

    /**
     * 设置用户答案
     */
    public void setAnswer(List<String> userAnswer) {
        // Only the first answer is used, since there is one field. Setting the text fires the
        // watcher, so a restored non-blank answer is also reported through onAnswerSubmitted.
        if (userAnswer != null && userAnswer.size() > 0) {
            gapEdit.setText(userAnswer.get(0));
        }

    }



    public void setAnswerEntry(AnswerEntry answerEntry) {
        this.answerEntry = answerEntry;
    }

    public void setPrompt(String prompt) {
        if (StringUtil.isEmpty(prompt)) {
            promptView.setVisibility(GONE);
        } else {
            promptView.setVisibility(VISIBLE);
            // The HTML is reduced to plain, trimmed text before the prefix is added.
            promptView.setText("提示： " + Html.fromHtml(prompt).toString().trim());
        }
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNoView.setText(questionNo);
    }

    public void setStem(String stem) {
        // An empty stem hides the view, while the other branch only sets the text and leaves
        // visibility as it is.
        if (StringUtil.isEmpty(stem)) {
            stemView.setVisibility(GONE);
        } else {
            stemView.setText(stem);
        }
    }

    /**
     * Only this constructor inflates and wires the views, and the one-argument form passes through
     * it.
     */
    public WriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.widget_write, this);
        bindViews();
        addInputListener();
    }

    private void addInputListener() {
        gapEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank input is recorded here; clearing the field blanks the answer below.
                if (s != null && s.toString().trim().length() != 0) {  //有答案
                    AnswerCallback callback = (AnswerCallback) getContext();
                    // The first input grows an empty list to one entry, and later input replaces
                    // slot 0.
                    if (userAnswers.size() < 1) {
                        userAnswers.add(s.toString().trim());
                    } else {
                        userAnswers.set(0, s.toString().trim());
                    }
                    // Every non-blank edit is sent as a submission keyed by question id.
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


    private void bindViews() {
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        stemView = (TextView) findViewById(R.id.tv_stem);
        questionNoView = (TextView) findViewById(R.id.tv_question_no);
        gapEdit = (MaterialEditText) findViewById(R.id.et_gap);
        unfoldAnalysisView = (TextView) findViewById(R.id.tv_unfold_analysis);
    }

    public void bind(final Task task, final AnswerEntry answerEntry, final String taskId) {
        // Only the first item in the task is used, so the item list must not be empty.
        question = task.getItemList().get(0);
        this.answerEntry = answerEntry;
        setPrompt(question.getItemPrompt());
        if (question.getItemStem()!=null && question.getItemStem().size() > 0) {
            setStem(question.getItemStem().get(0));
        }
        // Typing writes into whatever list the entry returns here.
        userAnswers = answerEntry.getUserAnswer();
        setQuestionNo(answerEntry.getQuestionNo());
        // Type 6 is the only type that restores the answer and wires the analysis view here.
        exerciseMode = ((AnswerCallback) getContext()).getExerciseType();
        if (exerciseMode == 6) {
            setAnswer(answerEntry.getUserAnswer());
            unfoldAnalysisView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is read from the entry at click time, so the latest input is
                    // submitted. Gson turns the map into an object keyed by question id, such as
                    // {"id":["text"]}.
                    Map<String, List<String>> userAnswerMap = new LinkedHashMap<String, List<String>>();
                    userAnswerMap.put(question.getItemId(), answerEntry.getUserAnswer());

                    Gson gson = new Gson();
                    String json = gson.toJson(userAnswerMap);
                    // Submitting runs before the analysis is shown; its report is not used here,
                    // only a failure is told.
                    ApiClient.exerciseApi.submitAnswers(UZXApp.getCurrentUserId(), taskId, json, UZXApp.getUserToken())
                            .enqueue(new Callback<ResultInfo<ExerciseReport>>() {
                                @Override
                                public void onResponse(Call<ResultInfo<ExerciseReport>> call, Response<ResultInfo<ExerciseReport>> response) {
                                    ResultInfo<ExerciseReport> resultInfo = response.body();
                                    // An empty body, or any status other than 1, counts as a
                                    // failure.
                                    if (resultInfo == null || resultInfo.getStatus() != 1) {
                                        ToastUtil.showToast(getContext(), "提交出错");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultInfo<ExerciseReport>> call, Throwable t) {
                                    ToastUtil.showToast(getContext(), "提交出错");
                                }
                            });
                    // A cached analysis is shown at once and the unfold view is hidden, so the
                    // analysis is added only once.
                    if (!StringUtil.isEmpty(question.getItemAnalysis())) {
                        analysisView = (TextView) View.inflate(getContext(), R.layout.view_analysis, null);
                        analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                        choiceLayout.addView(analysisView);
                        unfoldAnalysisView.setVisibility(GONE);
                    } else {    //解析为空就获取解析之后缓存
                        ApiClient.exerciseApi.getTaskByType(task.getTaskId(), UZXApp.getCurrentUserId(), 0, UZXApp.getUserToken()).
                                enqueue(new Callback<ResultInfo<Task>>() {
                                    @Override
                                    public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {
                                        ResultInfo<Task> taskResultInfo = response.body();
                                        // A reply without a task, or with no item, shows nothing.
                                        if (taskResultInfo != null && taskResultInfo.getData() != null
                                                && taskResultInfo.getData().getItemList().size() > 0) {
                                            Task loadedTask = taskResultInfo.getData();
                                            // The fetched analysis is stored on the question, so a
                                            // later click or bind with the same question object
                                            // shows it without a request.
                                            question.setItemAnalysis(loadedTask.getItemList().get(0).getItemAnalysis());
                                            analysisView = (TextView) View.inflate(getContext(), R.layout.view_analysis, null);
                                            analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                                            choiceLayout.addView(analysisView);
                                            unfoldAnalysisView.setVisibility(GONE);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                                        // On failure the unfold view stays visible and keeps its
                                        // listener, so the user can tap it again.
                                        ToastUtil.showToast(getContext(), R.string.msg_load_failed);
                                    }
                                });
                    }

                }
            });

        }
    }
}
