/*
 * Single-choice question view. bindQuestion fills the prompt, stem and number and adds one
 * OptionView per option, then reads the exercise mode from the hosting context, which must
 * implement AnswerCallback. Answers travel as lists of "true"/"false" strings, one per option in
 * order, used for reporting a click as well as for restoring and grading answers. Depending on the
 * mode, the view restores a saved answer, grades at once with an analysis, or offers an unfold
 * button and a delete button that calls the exercise API. Options exist only after bindQuestion,
 * so clicks and grading depend on it.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Html;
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
import com.minobex.uzlearning.bean.AnalysisEntry;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.event.LabelHolder;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoiceView extends QuestionView implements View.OnClickListener {
    @Bind(R.id.ll_choice)
    LinearLayout llChoice;
    @Bind(R.id.tv_prompt)
    TextView tvPrompt;
    @Bind(R.id.tv_question_no)
    TextView tvQuestionNo;
    @Bind(R.id.tv_stem)
    TextView tvStem;
    /**
     * Analysis TextView added in modes 1, 2 and 3; kept in a field only so it can be filled after
     * inflation.
     */
    private TextView analysisView;
    /**
     * Set from the host's getExerciseType() in bindQuestion. In modes 1 and 4 option clicks are
     * ignored.
     */
    private int mode;
    /**
     * OptionViews in option order; an option's index here matches its index in every true/false
     * answer list.
     */
    private List<OptionView> options;

    public ChoiceView(Context context) {
        this(context, null);
    }

    /**
     * Binding has to follow inflation, because ButterKnife looks the views up inside the inflated
     * layout.
     */
    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_choice, this);
        ButterKnife.bind(this);
    }

    /**
     * Reads the current checked states back into the answer format: checked, unchecked, unchecked
     * gives [true, false, false]. Before setOptions has run it returns an empty list.
     */
    private List<String> getUserAnswer() {
        List<String> answer= new ArrayList<>();
        if(options!=null) {

            for(int i=0;i<options.size();i++){
                if(options.get(i).isChecked()){
                    answer.add("true");
                }else {
                    answer.add("false");
                }
            }
        }
        return  answer;
    }

    /**
     * Keeps the choice single: checks v and unchecks every other option, changing only options
     * whose state differs. options must already be set.
     */
    private void setChecked(OptionView v){
        for(int i=0;i<options.size();i++){
            if(options.get(i)==v){
                if(!v.isChecked()){
                    v.setChecked(true);
                }
            }else{
                if(options.get(i).isChecked()){
                    options.get(i).setChecked(false);

                }
            }
        }
    }

    @Override
    public String getQuestionId() {
        return question.getItemId();
    }

    @Override
    public void onClick(View v) {
        if(mode != 4&&mode != 1) {
            OptionView optionView = (OptionView) v;
            setChecked(optionView);
            // Only the clicked option is reported as true: with four options and the second
            // clicked, the host receives [false, true, false, false] along with the item id.
            List<String> selection = getSelection(optionView);
            ((AnswerCallback) getContext()).onAnswerSubmitted(selection, question.getItemId());
        }
    }

    /**
     * Each call appends a new AnalysisView below the options, so calling it twice shows two.
     */
    public void setAnalysis(AnalysisEntry analysisEntry) {
        AnalysisView analysisView = new AnalysisView(getContext());
        analysisView.setMaterial(analysisEntry.getMaterialAnalysis());
        analysisView.setSubject(analysisEntry.getSubjectAnalysis());
        analysisView.setAdvice(analysisEntry.getLearningAdvice());
        llChoice.addView(analysisView);
    }

    /**
     * Restores a saved answer by checking the first option marked true. Lists with fewer than two
     * entries count as no answer, and entries are read by option index, so the list needs one
     * entry per option.
     */
    public void setAnswer(List<String> userAnswers) {
        if (userAnswers==null||userAnswers.size() < 2) {
            return;
        }

        for (int index = 0; index < this.options.size(); index++) {
            OptionView optionView = options.get(index);
            if("true".equals(userAnswers.get(index))) {
                setChecked(optionView);
                break;
            }
        }
    }

    /**
     * Creates one OptionView per string with its index, routes its clicks to this view and appends
     * it to llChoice. The list field is replaced, but OptionViews added earlier stay inside
     * llChoice.
     */
    public void setOptions(List<String> options) {
        this.options = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            OptionView optionView = new OptionView(getContext(), options.get(i), i);
            this.options.add(optionView);
            optionView.setOnClickListener(this);
            llChoice.addView(optionView);
        }
    }

    /**
     * An empty prompt hides the view; otherwise the HTML is reduced to trimmed plain text with a
     * fixed label put in front.
     */
    public void setPrompt(String prompt) {
        if(StringUtil.isEmpty(prompt)) {
            tvPrompt.setVisibility(View.GONE);
        }else {
            tvPrompt.setVisibility(View.VISIBLE);
            prompt = "提示： " + Html.fromHtml(prompt).toString().trim();
            tvPrompt.setText(prompt);
        }
    }

    public void setQuestionNo(String questionNo) {
        tvQuestionNo.setText(questionNo);
    }

    /**
     * A non-empty stem only sets the text and leaves visibility as it is.
     */
    public void setStem(String stem) {
        if(StringUtil.isEmpty(stem)) {
            tvStem.setVisibility(View.GONE);
        }else {
            tvStem.setText(Html.fromHtml(stem).toString().trim());
        }
    }

    /**
     * Builds the answer for a click without reading checked states, so only the given option is
     * true; an option not in the list gives all false.
     */
    public List<String> getSelection(OptionView optionView){
        List<String> answer= new ArrayList<>();
        for(int i=0;i<options.size();i++){
            if(options.get(i)==optionView){
                answer.add("true");
            }else {
                answer.add("false");
            }
        }

        return answer;
    }

    @Override
    public void bindQuestion(final Question question, AnswerEntry answerEntry) {
        super.bindQuestion(question, answerEntry);
        setPrompt(question.getItemPrompt());
        // Only the first stem entry is shown, and none at all for method mcq-hollow.
        if (question.getItemStem()!=null&&question.getItemStem().size() > 0&&!question.getMethod().equals("mcq-hollow")) {
            setStem(question.getItemStem().get(0));
        }
        setQuestionNo(answerEntry.getQuestionNo());
        setOptions(question.getItemOption());
        // the hosting screen decides how the question is presented
        mode = ((AnswerCallback) getContext()).getExerciseType();

        switch (mode){
            case 0:
            case 5:
                // Modes 0 and 5 restore the user's answer only when the entry's answer status is
                // non-zero.
                int answerStatus = answerEntry.getAnswerStatus();
                if (answerStatus != 0) {
                    setAnswer(answerEntry.getUserAnswer());
                }
                break;
            case 1:

                    // Mode 1 grades at once against the answers stored on the question and appends
                    // the analysis when there is text for it.
                    showAnswerResult(question.getItemAnswer(),question.getUserAnswer());
                if(!StringUtil.isEmpty(question.getItemAnalysis())) {
                    analysisView = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                    analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                    llChoice.addView(analysisView);
                }
                break;
            case 2:
            case 3:

                // Modes 2 and 3 add a bar with two actions instead of showing the result at once.
                RelativeLayout analysisLayout=(RelativeLayout) inflate(getContext(),R.layout.view_error_analysis,null);
                llChoice.addView(analysisLayout);
                final TextView tvUnfoldAnalysis= (TextView) analysisLayout.findViewById(R.id.tv_unfold_analysis);
                final TextView tvDeleteError= (TextView) analysisLayout.findViewById(R.id.tv_delete_error);
                tvUnfoldAnalysis.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Grading here uses the options' current checked state rather than a
                        // stored answer; the button hides only once an analysis has been added.
                        showAnswerResult(question.getItemAnswer(),getUserAnswer());
                        if(!StringUtil.isEmpty(question.getItemAnalysis())) {
                            analysisView = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                            analysisView.setText(Html.fromHtml(question.getItemAnalysis()));
                            llChoice.addView(analysisView);
                            tvUnfoldAnalysis.setVisibility(GONE);

                        }
                    }
                });
                tvDeleteError.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled while the request runs so repeated taps send no duplicate
                        // deletes; both callbacks enable it again.
                        tvDeleteError.setClickable(false);

                        // Mode 2 sends method 0 and mode 3 sends method 1; the mode is read when
                        // the button is tapped.
                        int method=-1;
                        if(mode==2){
                            method=0;
                        }else if(mode==3){
                            method=1;
                        }
                        ApiClient.exerciseApi
                                .deleteItem(question.getItemId(),UZXApp.getCurrentUserId(),method, UZXApp.getUserToken())
                                .enqueue(new Callback<ResultInfo>() {
                                    public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                                        // Success requires a body with status 1; the LabelHolder
                                        // event carries the item id to other subscribers of the
                                        // default EventBus.
                                        if(response.body() != null && response.body().getStatus()== 1){
                                            EventBus.getDefault().post(new LabelHolder(question.getItemId()));

                                            ToastUtil.showToast(getContext(),R.string.msg_delete_success);
                                        }else {
                                            ToastUtil.showToast(getContext(),R.string.msg_delete_failed);
                                        }
                                        tvDeleteError.setClickable(true);
                                    }

                                    public void onFailure(Call<ResultInfo> call, Throwable throwable) {
                                        ToastUtil.showToast(getContext(),R.string.msg_delete_failed);
                                        tvDeleteError.setClickable(true);

                                    }
                                });
                    }
                });
            break;
            case 4:
                // Mode 4 restores the saved answer whatever its status.
                setAnswer(answerEntry.getUserAnswer());
                break;
            default:
                break;
        }
    }

    /**
     * Gives the first option marked true in standardAnswers status 3, then gives the user's first
     * true option status 4 only if it differs, so a correct pick keeps status 3. Example: standard
     * [false, true, false] and user [true, false, false] give option 0 status 4 and option 1
     * status 3. Fewer than two standard entries does nothing; fewer than two user entries adds a
     * hint view instead.
     */
    public void showAnswerResult(List<String> standardAnswers, List<String> userAnswers) {
        if (standardAnswers==null||standardAnswers.size() < 2) {
            return;
        }
        // Stays -1 when no standard entry is true, and then any user choice gets status 4.
        int correct=-1;
        for (int i = 0; i < this.options.size(); i++) {

            if("true".equals(standardAnswers.get(i))){
                correct=i;
                this.options.get(i) .setAnswerStatus(3);
                break;
            }
        }
        if (userAnswers==null||userAnswers.size() < 2) {
            TextView noAnswerView= (TextView) inflate(getContext(),R.layout.view_answer_hint,null);
            noAnswerView.setText("未作答！");
            llChoice.addView(noAnswerView);
        } else {
            for (int i = 0; i < this.options.size(); i++) {

                if("true".equals(userAnswers.get(i))){
                    OptionView optionView=this.options.get(i);
                    if(correct != i) {
                        optionView.setAnswerStatus(4);
                    }
                    break;
                }
            }
        }

    }
}
