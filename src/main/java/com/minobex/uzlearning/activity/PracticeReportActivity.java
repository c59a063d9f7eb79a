/*
 * Shows the result of a finished practice. loadData reads the report, answer list and sheet from
 * the intent and counts answered items. It then marks each answer right or wrong from the per-item
 * scores and fills the header with the correct count, total and accuracy. Finally it hands the
 * answers, split into non-writing and writing groups, to PracticeReportAdapter. The analysis
 * buttons call loadAnalysis, which fetches a Task and starts AnalysisActivity with the same lists.
 * Close and Back broadcast finishCount when reportType is 5, and share opens a one-key share
 * sheet.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.PracticeReportAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.ExerciseReport;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.util.AnswerStyle;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查看报告
 */
public class PracticeReportActivity extends BaseActivity {

    @Bind(R.id.iv_close)
    ImageView ivClose;
    @Bind(R.id.rl_report_header)
    RelativeLayout rlReportHeader;
    @Bind(R.id.tv_correct)
    TextView tvCorrect;
    @Bind(R.id.tv_count)
    TextView tvCount;
    @Bind(R.id.tv_exercise_name)
    TextView tvExerciseName;
    @Bind(R.id.tv_accuracy)
    TextView tvAccuracy;
    @Bind(R.id.rv_report)
    RecyclerView rvReport;
    @Bind(R.id.btn_analysis)
    Button btnAnalysis;
    @Bind(R.id.btn_analysis_all)
    Button btnAnalysisAll;
    @Bind(R.id.iv_share)
    ImageView ivShare;

    /**
     * Per-item score report from the intent; its results drive the status marking in loadData.
     */
    private ExerciseReport report;

    /**
     * Sheet list from the intent, only passed on to AnalysisActivity.
     */
    private ArrayList<Sheet> sheetList;
    /**
     * Read from the "TYPE" extra, defaulting to 111; the value 5 hides share and makes both exits
     * broadcast finishCount.
     */
    private int reportType;

    /**
     * Number of answers whose status was non-zero on arrival, counted once in loadData.
     */
    private int finishCount = 0; //已完成的个数
    /**
     * loadData sets status 3 for right and 4 for wrong, then 1 on every writing answer; status 0
     * is not counted as finished.
     */
    private ArrayList<AnswerEntry> answerList; //答案列表
    /**
     * At most two groups, with non-writing answers first and then writing ones; an empty group is
     * left out.
     */
    private ArrayList<ArrayList<AnswerEntry>> groupedAnswers; //将答案列表按题型分组以后

    /*
     * 分享操作
     */
    private void share() {
        OnekeyShare oks = new OnekeyShare();
        // 去除SSO授权
        oks.disableSSOWhenAuthorize();
        // 分享图片
        String imageUrl = "https://share.example:8443/v2/v1/shareImage?userId=" + UZXApp.getCurrentUserId();
        oks.setImageUrl(imageUrl);
        // 分享网站名称
        oks.setSite(getString(R.string.app_name));
        // 设置分享后的回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtil.showToast("分享失败！");
                CrashReport.postCatchedException(throwable);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                String name = platform.getName();
                // The two platform names checked here get no success toast; every other platform
                // does.
                if (name != null && (name.equals("Wechat") || name.equals("WechatMoments"))) {
                    return;
                }
                ToastUtil.showToast("分享成功！");
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });

        // The share sheet is shown with the application context rather than this activity.
        oks.show(UZXApp.getAppContext());
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_practice_report);
        ButterKnife.bind(this);

        rvReport.setLayoutManager(new LinearLayoutManager(this));

    }

    private long lastClickTime;
    /**
     * Returns true when the last accepted click was under 500 ms ago. Rejected clicks don't move
     * lastClickTime, so clicks at T, T+300 and T+600 ms are accepted, rejected and accepted.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @OnClick({R.id.iv_close, R.id.btn_analysis, R.id.btn_analysis_all, R.id.iv_share})
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_share:
                share();
                break;
            case R.id.btn_analysis:
                // Analysis type 0 opens at the first answer, in list order, with status 4; nothing
                // happens when no answer is marked wrong.
                AnswerEntry analysisAnswer = null;
                for (int i = 0; i < answerList.size(); i++) {
                    if (answerList.get(i).getAnswerStatus() == 4) {
                        analysisAnswer = answerList.get(i);
                        break;
                    }
                }
                if (analysisAnswer != null) {
                    loadAnalysis(analysisAnswer, 0);
                }
                break;
            case R.id.btn_analysis_all:
                // Analysis of all answers (type 2) always starts from the first entry in the list.
                loadAnalysis(answerList.get(0), 2);
                break;
            case R.id.iv_close:
                // The broadcast's action is this class's name, and it carries finishCount under
                // "FINISH" for a receiver elsewhere.
                if (reportType == 5) {
                    Intent intent = new Intent("com.minobex.uzlearning.activity.PracticeReportActivity");
                    Bundle data = new Bundle();
                    data.putInt("FINISH", finishCount);
                    intent.putExtras(data);
                    sendBroadcast(intent);
                }
                finish();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same broadcast and finish as the close button, so both ways out report the finished
        // count.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reportType == 5) {
                Intent intent = new Intent("com.minobex.uzlearning.activity.PracticeReportActivity");
                Bundle data = new Bundle();
                data.putInt("FINISH", finishCount);
                intent.putExtras(data);
                sendBroadcast(intent);
            }
            finish();
        }
        return false;
    }

    /**
     * Linear search that returns the first answer whose original id matches, or null when none
     * does.
     */
    private AnswerEntry findAnswerByOriginalId(String originalID) {
        AnswerEntry result = null;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).getOriginalID().equals(originalID)) {
                result = answerList.get(i);
                break;
            }
        }
        return result;
    }

    @Override
    protected void loadData() {
        report = (ExerciseReport) getIntent().getSerializableExtra("report");
        answerList = (ArrayList<AnswerEntry>) getIntent().getSerializableExtra("answerList");
        sheetList = (ArrayList<Sheet>) getIntent().getSerializableExtra("sheet");

        reportType = getIntent().getIntExtra("TYPE", 111);
        // Runs before the marking below, so it counts statuses as they came in, not the 3 and 4
        // set later.
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).getAnswerStatus() != 0) {
                finishCount++;
            }
        }


        if (reportType == 5) {
            ivShare.setVisibility(View.INVISIBLE);
        } else {
            ivShare.setVisibility(View.VISIBLE);
        }
        /* 根据得分统计正确数，并标记每道题的对错 */
        int correctCount = 0;
        List<ExerciseReport.ResultsBean> resultsBeen = report.getResults();
        for (int i = 0; i < resultsBeen.size(); i++) {
            List userScore = resultsBeen.get(i).getUserScore();
            List fullScore = resultsBeen.get(i).getFullScore();

            AnswerEntry correctResult = findAnswerByOriginalId(resultsBeen.get(i).getItemId());
            // An item with no user or full scores marks its first matching answer wrong and adds
            // nothing to correctCount.
            if (userScore == null || userScore.size() == 0 || fullScore == null || fullScore.size() == 0) {
                correctResult.setAnswerStatus(4);
            } else {
                // The method of the first matching answer decides how the scores map onto answers;
                // a method not listed leaves statuses and the count unchanged.
                switch (correctResult.getMethod()) {
                    case "formation-hollow":
                    case "saq-hollow":
                    case "saq":
                    case "mcq":
                    case "mcq-hollow":
                        // One score per blank, each marking the entry of its own blank.
                        List<AnswerEntry> blankResults = findAnswersByOriginalId(resultsBeen.get(i).getItemId());
                        for (int j = 0; j < userScore.size(); j++) {
                            AnswerEntry blankResult = j < blankResults.size() ? blankResults.get(j) : correctResult;
                            if (Objects.equals(userScore.get(j), fullScore.get(j))) {
                                correctCount++;
                                blankResult.setAnswerStatus(3);
                            } else {
                                blankResult.setAnswerStatus(4);
                            }
                        }
                        break;
                    case "mm":
                    case "mm-hollow":
                    case "sequencing":
                        List<AnswerEntry> correctResults = findAnswersByOriginalId(resultsBeen.get(i).getItemId());
                        // Like the blank case, but scores past the last matching answer are
                        // ignored rather than folded onto the first.
                        for (int j = 0; j < userScore.size(); j++) {
                            if (j < correctResults.size()) {
                                AnswerEntry answerEntry = correctResults.get(j);
                                if (Objects.equals(userScore.get(j), fullScore.get(j))) {
                                    correctCount++;
                                    answerEntry.setAnswerStatus(3);
                                } else {
                                    answerEntry.setAnswerStatus(4);
                                }
                            }
                        }

                        break;
                    case "writing":

                        // Counts the leading run of equal scores, and a writing item is one
                        // correct only when every score matches. For example, [2,3] against [2,3]
                        // is right, while [2,1] against [2,3] is wrong.
                        int count = 0;
                        for (int j = 0; j < userScore.size(); j++) {
                            if (Objects.equals(userScore.get(j), fullScore.get(j))) {
                                count++;
                            } else {
                                break;
                            }
                        }
                        if (count == userScore.size()) {
                            correctCount++;
                            correctResult.setAnswerStatus(3);
                        } else {
                            correctResult.setAnswerStatus(4);
                        }
                        break;
                }
            }

        }

        // correctCount counts matching scores, while the total shown and used for accuracy is the
        // number of answer entries.
        tvCorrect.setText(String.valueOf(correctCount));
        tvCount.setText("道/" + answerList.size());
        tvAccuracy.setText("正确率：" + AnswerStyle.percentOf(correctCount, answerList.size()) + "%");
        tvExerciseName.setText("练习：" + report.getExerciseName());


        ArrayList<AnswerEntry> normalAnswers = new ArrayList<>();
        ArrayList<AnswerEntry> writingAnswers = new ArrayList<>();

        for (int i = 0; i < answerList.size(); i++) {
            AnswerEntry answer = answerList.get(i);
            if ("writing".equals(answer.getMethod())) {
                // Every writing answer's status is overwritten with 1 after marking, so the
                // adapter never sees 3 or 4 on them.
                answer.setAnswerStatus(1);
                writingAnswers.add(answer);
            } else {
                normalAnswers.add(answer);
            }
        }

        groupedAnswers = new ArrayList<>();
        if (normalAnswers.size() > 0) {
            groupedAnswers.add(normalAnswers);
        }

        if (writingAnswers.size() > 0) {
            groupedAnswers.add(writingAnswers);
        }
        rvReport.setAdapter(new PracticeReportAdapter(groupedAnswers, this));
    }


    /**
     * 请求分析详情
     * analysisType: 0 错题分析  2 全部分析
     */
    public void loadAnalysis(final AnswerEntry answer, final int analysisType) {
        // The dialog is dismissed in both callbacks before any toast or navigation.
        LoadingDialog.show(this, "", false);
        ApiClient.exerciseApi.getAnalysis(answer.getOriginalID(), UZXApp.getCurrentUserId(), analysisType, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Task>>() {
            @Override
            public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                String errMsg = null;
                if (t != null) {
                    errMsg = t.toString();
                }
                LoadingDialog.dismiss();
                ToastUtil.showToast(R.string.msg_load_failed);
            }

            @Override
            public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {

                ResultInfo<Task> result = response.body();
                LoadingDialog.dismiss();
                // A null body shows the empty message. Otherwise the Task is passed to
                // AnalysisActivity along with the full answer list, the sheet, the chosen entry
                // and the analysis type.
                if (result == null) {
                    ToastUtil.showToast(PracticeReportActivity.this, R.string.msg_empty);
                } else {
                    Intent intent = new Intent(PracticeReportActivity.this, AnalysisActivity.class);
                    intent.putExtra("Analysis", result.getData());
                    intent.putExtra("AnswerList", answerList);
                    intent.putExtra("sheet", sheetList);
                    intent.putExtra("answer_entry", answer);
                    intent.putExtra("ANALYSIS_TYPE", analysisType);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Collects every answer whose original id matches, in list order, and returns an empty list
     * when none does.
     */
    private List<AnswerEntry> findAnswersByOriginalId(String originalID) {
        List<AnswerEntry> results = new ArrayList<AnswerEntry>();
        for (int i = 0; i < answerList.size(); i++)
            if (answerList.get(i).getOriginalID().equals(originalID)) {
                results.add(answerList.get(i));
            }

        return results;
    }
}
