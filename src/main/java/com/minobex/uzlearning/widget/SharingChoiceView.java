/*
 * Renders a choice question whose options are shared. bindQuestion fills the prompt, adds one
 * OptionView per option to the choice list, then extends the layout according to the exercise type
 * read from the hosting context. Type 1 appends the analysis. Types 2 and 3 append an error panel:
 * its unfold control posts an IdHolder event and reveals the analysis, and its delete control asks
 * the server to remove the item and posts a LabelHolder on success.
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
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.event.IdHolder;
import com.minobex.uzlearning.event.LabelHolder;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharingChoiceView extends QuestionView{
    @Bind(R.id.tv_stem)
    TextView tvStem;
    @Bind(R.id.ll_choice)
    LinearLayout llChoice;
    @Bind(R.id.tv_prompt)
    TextView tvPrompt;
    private int mode;
    /**
     * Created anew by each setOptions call; position i holds option i.
     */
    private List<OptionView> optionViews;
    private TextView tvAnalysis;

    public SharingChoiceView(Context context) {
        this(context, null);
    }

    @Override
    public String getQuestionId() {
        return question.getItemId();
    }

    /**
     * Each call starts a new list but adds to llChoice, so earlier option views stay on screen.
     */
    public void setOptions(List<String> options) {
        optionViews = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            OptionView optionView = new OptionView(getContext(), options.get(i), i);
            optionViews.add(optionView);
            llChoice.addView(optionView);
        }
    }




    /**
     * An empty prompt hides the view. A non-empty prompt is shown as raw text without changing
     * visibility, so a prompt hidden earlier stays hidden.
     */
    public void setPrompt(String prompt) {
        if (StringUtil.isEmpty(prompt)) {
            tvPrompt.setVisibility(GONE);
        } else {
            tvPrompt.setText(prompt);
        }
    }

    public SharingChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_sharing_choice, this);
        // Binding follows inflate so the ids resolve within this view.
        ButterKnife.bind(this);
    }

    /**
     * Requires a host context that implements AnswerCallback, or the cast for the exercise type
     * throws ClassCastException. The option list must be non-null because setOptions reads its
     * size.
     */
    @Override
    public void bindQuestion(final Question question, AnswerEntry answerEntry) {
        super.bindQuestion(question, answerEntry);
        setPrompt(question.getItemPrompt());
        setOptions(question.getItemOption());

        mode = ((AnswerCallback) getContext()).getExerciseType();
        // Only types 1, 2 and 3 add anything; other types show just the prompt and options. Unlike
        // the matching view, no answer is restored or marked here.
        switch (mode) {
            case 1:
                // show analysis
                if (!StringUtil.isEmpty(question.getItemAnalysis())) {
                    tvAnalysis = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                    tvAnalysis.setText(Html.fromHtml(question.getItemAnalysis()));
                    llChoice.addView(tvAnalysis);
                }
                break;
            case 2:
            case 3:
                // show Analysis, provide remove option
                RelativeLayout errorView = (RelativeLayout) inflate(getContext(), R.layout.view_error_analysis, null);
                llChoice.addView(errorView);
                final TextView tvUnfoldAnalysis = errorView.findViewById(R.id.tv_unfold_analysis);
                final TextView tvDeleteError = errorView.findViewById(R.id.tv_delete_error);
                tvUnfoldAnalysis.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is posted on every tap, whether or not analysis text exists.
                        EventBus.getDefault().post(new IdHolder(question.getItemId()));
                        if (!StringUtil.isEmpty(question.getItemAnalysis())) {
                            tvAnalysis = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                            tvAnalysis.setText(Html.fromHtml(question.getItemAnalysis()));
                            llChoice.addView(tvAnalysis);
                            // Hidden only once the analysis is shown; with no analysis text the
                            // control stays and each tap posts again.
                            tvUnfoldAnalysis.setVisibility(View.GONE);
                        }
                    }
                });
                tvDeleteError.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Disabled until the request completes so repeated taps send only one
                        // delete; both callbacks turn it back on.
                        tvDeleteError.setClickable(false);
                        // Type 2 maps to delete type 0 and type 3 to delete type 1; any other
                        // value leaves -1.
                        int deleteType = -1;
                        switch (mode) {
                            case 2:
                                deleteType = 0;
                                break;
                            case 3:
                                deleteType = 1;
                                break;
                        }
                        Call<ResultInfo> call = ApiClient.exerciseApi.deleteItem(question.getItemId(),
                                UZXApp.getCurrentUserId(), deleteType, UZXApp.getUserToken());
                        call.enqueue(new Callback<ResultInfo>() {
                            @Override
                            public void onFailure(Call<ResultInfo> call, Throwable t) {
                                ToastUtil.showToast(getContext(), R.string.msg_delete_failed);
                                tvDeleteError.setClickable(true);
                            }

                            @Override
                            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                                ResultInfo result = response.body();
                                // Only a parsed body with status 1 counts as success; a null body,
                                // such as from an error response, shows the failure toast.
                                if (result != null && result.getStatus() == 1) {
                                    // post the deleted item's id
                                    EventBus.getDefault().post(new LabelHolder(question.getItemId()));
                                    ToastUtil.showToast(getContext(), R.string.msg_delete_success);
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.msg_delete_failed);
                                }
                                tvDeleteError.setClickable(true);
                            }
                        });
                    }
                });

                break;
        }
    }
}
