/*
 * Answer sheet for an exercise that shows the host ExerciseActivity's answer entries in a
 * five-column grid and submits them. Submit asks for confirmation, with a different message while
 * any entry still has status 0. submitAnswers then sends the answers as JSON keyed by original id.
 * On success it caches the answers, opens the report and finishes the exercise screen. The host
 * must be an ExerciseActivity because createView and submitAnswers cast to it.
 */
package com.minobex.uzlearning.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.UpdateRecommendPracticeEvent;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.PracticeReportActivity;
import com.minobex.uzlearning.adapter.AnswerAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseFragment;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.ExerciseReport;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.holder.SpaceItemDecoration;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SheetFragment extends BaseFragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private Button submitButton;

    /**
     * The list from the activity's getAnswerEntries at view creation. The adapter and allAnswered
     * both read it, and refreshAdapter redraws the grid after the entries change.
     */
    private ArrayList<AnswerEntry> answers;
    private AnswerAdapter adapter;
    /**
     * Sent to the report as "TYPE". A value of 0 marks a recommended practice and also posts the
     * event that reloads PracticeFragment. It stays -11 if setSubmitType is never called.
     */
    private int submitType = -11;

    /**
     * Returns false at the first entry with status 0, and true when there is none, including for
     * an empty list.
     */
    private boolean allAnswered() {
        boolean result = true;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getAnswerStatus() == 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Needs at least one answer entry, because the first is read before the loop. An id is added
     * only when it differs from the previous entry's, so a run of entries with the same original
     * id keeps the first entry's answer. Example: ids A, A, B give {A: first A's answer, B: B's
     * answer}. An id that returns after a different one overwrites its value but keeps its first
     * place in the LinkedHashMap. Gson writes the map as one JSON object.
     */
    private void submitAnswers() {
        LoadingDialog.show(getActivity(), "", false);
        final ExerciseActivity activity = (ExerciseActivity) getActivity();
        Map<String, List<String>> map = new LinkedHashMap<>();
        ArrayList<AnswerEntry> answerList = activity.getAnswerEntries();
        int listSize = answerList.size();
        int i = 0;
        // Reads entry 0 and leaves i at 1, so the loop starts at the second entry.
        AnswerEntry entry = answerList.get(i++);
        String preExerciseId = entry.getOriginalID();
        map.put(preExerciseId, entry.getUserAnswer());

        for (; i < listSize; i++) {
            entry = answerList.get(i);
            String exerciseId = entry.getOriginalID();
            if (preExerciseId.equals(exerciseId)) {
                continue;
            }
            preExerciseId = exerciseId;
            map.put(preExerciseId, entry.getUserAnswer());
        }
        String answer = new Gson().toJson(map);

        ApiClient.exerciseApi.submitExercise(UZXApp.getCurrentUserId(),
                activity.getExerciseId(),
                answer,
                UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<ExerciseReport>>() {
            @Override
            public void onResponse(Call<ResultInfo<ExerciseReport>> call, Response<ResultInfo<ExerciseReport>> response) {
                LoadingDialog.dismiss();
                ResultInfo<ExerciseReport> result = response.body();
                if(!response.isSuccessful() || null == result){
                    ToastUtil.showToast(UZXApp.getAppContext(), "服务器错误！");
                } else {
                    // Status 888 shows a message, and 1 opens the report. Any other status only
                    // closes the loading dialog.
                    if (result.getStatus() == 888) {
                        //已经提交
                        ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_exercise_submit);
                    } else if (result.getStatus() == 1) {
                        Intent intent = new Intent(activity, PracticeReportActivity.class);
                        intent.putExtra("report", result.getData());
                        intent.putExtra("answerList", answers);
                        intent.putExtra("sheet", (ArrayList) activity.getSheets());
                        intent.putExtra("TYPE", submitType);
                        if (submitType == 0) {
                            //推荐练习
                            EventBus.getDefault().post(new UpdateRecommendPracticeEvent());
                        }
                        // Stored under the same "answer_" key, built from exercise id and user id,
                        // that PracticeFragment reads to count progress, with 86400 as the last
                        // argument. The write happens before the report starts and the exercise
                        // activity finishes.
                        CacheHelper.writeCache(activity, "answer_", activity.getExerciseId() + UZXApp.getCurrentUserId(), answers, 86400);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ExerciseReport>> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.showToast(UZXApp.getAppContext(), "提交出错");
            }
        });
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the submit button is handled. Both dialogs differ only in their message, and confirming
     * either one calls submitAnswers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (allAnswered()) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("温馨提示")
                            .setMessage("是否确认提交？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitAnswers();
                                }
                            })
                            .create();
                    dialog.show();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("温馨提示")
                            .setMessage("你还有题目未完成，是否提交？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitAnswers();
                                }
                            })
                            .create();
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadData() {

    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_sheet, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_answers);
        // Five answer cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        answers = ((ExerciseActivity)getActivity()).getAnswerEntries();
        adapter = new AnswerAdapter(answers);
        recyclerView.setAdapter(adapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.rv_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        return rootView;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }
}
