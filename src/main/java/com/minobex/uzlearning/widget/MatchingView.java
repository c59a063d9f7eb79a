/*
 * Renders a matching question. Each stem gets a MatchingItemView row whose dropdown offers the
 * question's options. The layout then varies by the exercise type read from the hosting context.
 * Answers move between three forms: the server form (zero-based option positions as strings), the
 * rows' selected indices (shifted up by one because index 0 is a blank placeholder), and back
 * again. Depending on the type, the view restores a saved answer, marks each row right or wrong
 * and shows the analysis, or adds unfold and delete controls for error review.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.event.LabelHolder;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchingView extends QuestionView {
    private LinearLayout llMatching;
    /**
     * First question number for this block; row i receives itemOffset + i.
     */
    private int itemOffset;
    /**
     * Exercise type read in loadQuestion; the delete listener reads it again later to pick
     * deleteType.
     */
    private int mode;
    /**
     * Choice labels shared by every row; entry 0 is the blank placeholder, so option k sits at
     * index k + 1.
     */
    private List<String> optionLabels;
    private TextView tvPrompt;
    /**
     * Rows in stem order; position i matches answer position i in every list this class reads or
     * builds.
     */
    private List<MatchingItemView> itemViews = new ArrayList<>();
    private TextView tvAnalysis;

    public MatchingView(Context context) {
        this(context, null);
    }

    /**
     * Builds the answer from the rows' current choices. A selected index s becomes the string s -
     * 1, and a row left on the placeholder becomes two spaces. For example, index 3 gives "2" and
     * index 0 gives "  ". The list holds one entry per row.
     */
    private List<String> getUserAnswer(){
        List<String> answer = new ArrayList<>();
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                if (itemViews.get(i).getSelectedIndex() != 0) {
                    answer.add(String.valueOf(itemViews.get(i).getSelectedIndex() - 1));
                } else {
                    answer.add("  ");
                }
            }
        }
        return answer;
    }

    public void setAnswer(List<String> answer) {
        // Lists shorter than two entries are ignored. Entry i is read for row i, so the list must
        // have at least as many entries as there are rows.
        if (answer != null && answer.size() >= 2) {
            for (int i = 0; i < itemViews.size(); i++) {
                MatchingItemView itemView = itemViews.get(i);
                // A blank entry leaves the row on its current choice; a stored "1" selects index
                // 2, the second option.
                if (!StringUtil.isEmpty(answer.get(i))) {
                    try {
                        itemView.setSelectedIndex(Integer.parseInt(answer.get(i)) + 1);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast("后台数据格式有误！");
                        CrashReport.postCatchedException(new Throwable("后台数据格式有误！"));
                    }
                }
            }
        }
    }

    public void setPrompt(String prompt) {
        // An empty prompt hides the view; otherwise the HTML is reduced to plain text, trimmed and
        // shown after a fixed prefix.
        if (StringUtil.isEmpty(prompt)) {
            tvPrompt.setVisibility(View.GONE);
        } else {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText("提示： " + Html.fromHtml(prompt).toString().trim());
        }
    }

    public MatchingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated into this view before initViews looks up its children.
        inflate(context, R.layout.widget_matching, this);

        initViews();
    }


    /**
     * Builds the rows and the type-specific extras for one question. It appends to itemViews and
     * llMatching, so it is meant to be called once per view. The host context must implement
     * AnswerCallback, or the cast for the exercise type throws ClassCastException.
     */
    public void loadQuestion(final Question question, AnswerEntry answerEntry, int itemOffset) {
        super.bindQuestion(question, answerEntry);
        this.itemOffset = itemOffset;
        setPrompt(question.getItemPrompt());
        List<String> itemStems = question.getItemStem();
        // With no stems it shows a toast and stops before reading the exercise type, so no rows,
        // result or analysis appear.
        if (itemStems == null || itemStems.size() == 0) {
            ToastUtil.showToast(getContext(), R.string.msg_question_incomplete);
            return;
        }
        optionLabels = new ArrayList<>();
        // Placeholder at index 0, meaning no choice.
        optionLabels.add("  ");
        // Each option is reduced from HTML to plain text and prefixed with its letter, e.g.
        // position 1 becomes "B. text" style. More options than OPTION_LABELS holds would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < question.getItemOption().size(); i++) {
            optionLabels.add(StringUtil.OPTION_LABELS[i] + ". " + Html.fromHtml(question.getItemOption().get(i)).toString());
        }

        for (int i = 0; i < itemStems.size(); i++) {
            MatchingItemView itemView = new MatchingItemView(getContext(), optionLabels, itemStems.get(i), this.itemOffset + i, answerEntry, i);
            itemViews.add(itemView);
            llMatching.addView(itemView);
        }

        this.mode = ((AnswerCallback) getContext()).getExerciseType();

        // Types 0, 4 and 5 restore the saved answer, 1 marks the result, and 2 and 3 add
        // error-review controls; any other type shows the rows only.
        switch (mode) {
            case 0:
            case 4:
            case 5:
                // restore the saved answer
                setAnswer(answerEntry.getUserAnswer());
                break;
            case 1:
                // show result and analysis
                showResult(question.getItemAnswer(), question.getUserAnswer());
                // In this case the marked answer comes from the question object, and the analysis
                // view is appended below the rows only when analysis text exists.
                if (!StringUtil.isEmpty(question.getItemAnalysis())) {
                    tvAnalysis = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                    tvAnalysis.setText(Html.fromHtml(question.getItemAnalysis()));
                    llMatching.addView(tvAnalysis);
                }
                break;
            case 2:
            case 3:
                // show Analysis, provide remove option
                RelativeLayout errorView = (RelativeLayout) inflate(getContext(), R.layout.view_error_analysis, null);
                llMatching.addView(errorView);
                // Both controls are looked up in the detached error panel rather than in this
                // view.
                final TextView tvUnfoldAnalysis = errorView.findViewById(R.id.tv_unfold_analysis);
                final TextView tvDeleteError = errorView.findViewById(R.id.tv_delete_error);
                tvUnfoldAnalysis.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show result
                        showResult(question.getItemAnswer(), getUserAnswer());
                        // The result here uses the rows' current choices via getUserAnswer. The
                        // unfold control hides only when analysis text exists.
                        if (!StringUtil.isEmpty(question.getItemAnalysis())) {
                            tvAnalysis = (TextView) inflate(getContext(), R.layout.view_analysis, null);
                            tvAnalysis.setText(Html.fromHtml(question.getItemAnalysis()));
                            llMatching.addView(tvAnalysis);
                            tvUnfoldAnalysis.setVisibility(View.GONE);
                        }
                    }
                });
                tvDeleteError.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled until the request finishes so repeated taps cannot send several
                        // deletes; both callbacks re-enable it.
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
                        // Sends the item id with the current user's id and token; the outcome
                        // arrives asynchronously in the callbacks below.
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
                                // Success requires a parsed body with status 1; a null body, such
                                // as from an error response, counts as a failure.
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

    /**
     * Marks every row against the key. Each row is set to the user's choice and tagged status 3
     * when the trimmed strings match, or 4 otherwise. For example, a key of "2" and a user answer
     * of "2 " match after trimming.
     */
    public void showResult(List<String> answer, List<String> userAnswer) {
        // A key with fewer than two entries is treated as no result, and nothing is shown.
        if (answer == null || answer.size() < 2) {
            return;
        }

        // When there is no user answer, an unanswered hint is added instead of marking the rows.
        if (userAnswer == null || userAnswer.size() == 0) {
            TextView tvAnswerHint = (TextView) inflate(getContext(), R.layout.view_answer_hint, null);
            tvAnswerHint.setText("未作答！");
            llMatching.addView(tvAnswerHint);
            return;
        }

        // Lists of different lengths abort with an incomplete-question toast, leaving the rows
        // unmarked.
        if (answer.size() != userAnswer.size()) {
            ToastUtil.showToast(getContext(), R.string.msg_question_incomplete);
            return;
        }

        for (int i = 0; i < answer.size(); i++) {
            if (!StringUtil.isEmpty(userAnswer.get(i))) {
                try {
                    itemViews.get(i).setSelectedIndex(Integer.parseInt(userAnswer.get(i)) + 1);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast("后台数据格式有误！");
                    CrashReport.postCatchedException(new Throwable("后台数据格式有误！"));
                }
            }
            // The comparison runs even when parsing failed, so a malformed entry is still marked
            // from its raw text.
            if (answer.get(i).trim().equals(userAnswer.get(i).trim())) {
                itemViews.get(i).setAnswerStatus(3);
            } else {
                itemViews.get(i).setAnswerStatus(4);
            }
        }

    }

    /**
     * Only the views this class keeps are looked up here; the rows are created later in
     * loadQuestion.
     */
    private void initViews() {
        llMatching = findViewById(R.id.ll_matching);
        tvPrompt = findViewById(R.id.tv_prompt);
    }
}
