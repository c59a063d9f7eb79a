/*
 * Shows a past exercise in a ViewPager backed by ExerciseHistoryPagerAdapter, and keeps a flat
 * list of AnswerEntry rows, one per item stem, that it exposes through AnswerCallback and its
 * public lookups. loadData fetches the exercise with Retrofit, and on a usable response
 * setupExercise builds answerEntries, creates the adapter and listens for page changes. The
 * position lookups, number ranges, showQuestion and the answer callbacks all read answerEntries,
 * so they need setupExercise to have run first. Title-bar taps either finish the screen or flip
 * the current question's favorite flag, and the back key asks for confirmation before closing.
 */
package com.minobex.uzlearning.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.CountHolder;
import com.minobex.uzlearning.adapter.ExerciseHistoryPagerAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.fragment.ExerciseHistoryTaskFragment;
import com.minobex.uzlearning.widget.ExerciseToolBar;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExerciseHistoryActivity extends BaseActivity implements View.OnClickListener, AnswerCallback {

    /**
     * These are package-private rather than private because the generated binder assigns them
     * directly.
     */
    @Bind(R.id.etb_title_bar)
    ExerciseToolBar etbTitleBar;
    @Bind(R.id.vp_task)
    ViewPager vpTask;
    @Bind(R.id.ll_parent)
    LinearLayout llParent;


    private String exerciseId;
    /**
     * Holds one entry per stem of each item, in sheet, then item, then stem order, and an entry's
     * list index plus one is its question number. It is null until setupExercise runs.
     */
    protected ArrayList<AnswerEntry> answerEntries;

    /**
     * Stays 0 until loadData sets it to 4. getExerciseType hands this value to the fragments
     * through AnswerCallback.
     */
    protected int mode = 0;

    /**
     * Created in setupExercise, so it is null before the exercise loads, which is why
     * refreshFavoriteState and onClick test it.
     */
    protected ExerciseHistoryPagerAdapter pagerAdapter;
    /**
     * setupExercise hands this field, not its own parameter, to the adapter, so onResponse assigns
     * it before calling setupExercise.
     */
    protected Exercise exercise;

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // Without this extra, exerciseId is null and goes into the request as null.
        exerciseId = intent.getStringExtra("EXERCISE_ID");
        // 练习历史模式
        mode = 4;

        // Retrofit on Android delivers this callback on the main thread, so setupExercise may
        // touch the pager.
        ApiClient.exerciseApi.getExercise(UZXApp.getCurrentUserId(), exerciseId, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Exercise>>() {
            @Override
            public void onResponse(Call<ResultInfo<Exercise>> call, Response<ResultInfo<Exercise>> response) {

                ResultInfo<Exercise> exerciseInfo = response.body();

                // A non-2xx status or an empty body shows a toast and reports to Bugly. A
                // successful body whose data is null is skipped silently. onFailure shows a toast.
                if (!response.isSuccessful() || exerciseInfo == null) {
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                    return;
                }
                exercise = exerciseInfo.getData();
                if (exercise != null) {
                    setupExercise(exercise);
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<Exercise>> call, Throwable t) {
                ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_load_failed);
            }
        });

    }

    @Override
    protected void initViews() {
        // ButterKnife.bind must follow setContentView so the ids are found in the inflated layout.
        setContentView(R.layout.activity_exercise_history);
        ButterKnife.bind(this);
        // 返回按钮被点击
        etbTitleBar.getBackView().setOnClickListener(this);
        // 收藏被点击
        etbTitleBar.getFavoriteView().setOnClickListener(this);
        // 设置标题
        etbTitleBar.setTitle(getString(R.string.title_exercise_history));
    }

    /**
     * Returns the one-based position of the first entry whose OriginalID matches, or size + 1 when
     * none matches. Example: item A with two stems followed by item B gives A→1, B→3, and an
     * unknown id→4.
     */
    public int findQuestionPosition(String originalID) {
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getOriginalID().equals(originalID)) {
                return i + 1;
            }
        }
        return answerEntries.size() + 1;
    }

    /**
     * 得到该次exercise的回答数量
     **/
    public int getAnswerCount() {
        return answerEntries.size();
    }

    /**
     * Syncs the title bar's favorite icon with the current fragment's question. It does nothing
     * while the adapter is null, the current fragment is another type, or that fragment has no
     * question.
     */
    public void refreshFavoriteState() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof ExerciseHistoryTaskFragment) {
            ExerciseHistoryTaskFragment fragment = (ExerciseHistoryTaskFragment) pagerAdapter.getCurrentFragment();
            Question question = fragment.getCurrentQuestion();
            if (question != null) {
                etbTitleBar.setFavoriteFlag(question.getFavoriteType() == Question.FAVORITE_ON);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == etbTitleBar.getBackView()) {
            finish();
        } else if (v == etbTitleBar.getFavoriteView()) {
            if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof ExerciseHistoryTaskFragment) {
                ExerciseHistoryTaskFragment fragment = (ExerciseHistoryTaskFragment) pagerAdapter.getCurrentFragment();
                Question question = fragment.getCurrentQuestion();
                if (question != null) {
                    // isFavorite is the new state, the inverse of the current flag. The title bar
                    // gets the item id first, and then the local Question is updated, so a second
                    // tap flips it back.
                    boolean isFavorite = question.getFavoriteType() != Question.FAVORITE_ON;
                    etbTitleBar.toggleFavorite(question.getItemId(), isFavorite);
                    if (isFavorite) {
                        question.setFavoriteType(Question.FAVORITE_ON);
                    } else {
                        question.setFavoriteType(Question.FAVORITE_OFF);
                    }
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key opens the exit confirmation, and super.onKeyDown is not called for any
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回的确认
            showExitConfirm();
        }
        return false;
    }

    /**
     * The positive button dismisses the dialog and finishes the activity, while the negative one
     * only dismisses it and leaves the screen as it was.
     */
    private void showExitConfirm() {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否退出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }


    /**
     * Each item contributes one entry per stem, so numbering counts stems, not items. Example: a
     * sheet with items X (2 stems) and Y (1 stem) gives question numbers 1, 2, 3 with QuestionIDs
     * X_0, X_1 and Y_0.
     */
    private void setupExercise(Exercise exercise) {
        answerEntries = new ArrayList<>();
        // Counts the stems of all earlier items across every sheet, so question numbers continue
        // from one sheet into the next.
        int totalCount = 0;
        for (int i = 0; i < exercise.getSheets().size(); i++) {
            List<Sheet> sheets = exercise.getSheets();
            List<Sheet.ItemsBean> items = sheets.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {
                List<String> item_stem = items.get(j).getItem_stem();
                // One list is shared by every entry of the same item and grows by one empty string
                // per stem. After the loop, each entry of an item with n stems refers to the same
                // list of n blanks.
                List<String> userAnswer = new ArrayList<>();
                for (int k = 0; k < item_stem.size(); k++) {
                    AnswerEntry answerEntry = new AnswerEntry();
                    // 答题状态：0 未作答
                    answerEntry.setAnswerStatus(0);
                    //问题ID
                    answerEntry.setQuestionID(items.get(j).getItem_id() + "_" + k);
                    //题目ID
                    answerEntry.setOriginalID(items.get(j).getItem_id());

                    answerEntry.setTaskId(sheets.get(i).getTaskId());
                    answerEntry.setQuestionIndex(j);
                    answerEntry.setTaskIndex(i);
                    // totalCount + k + 1 equals this entry's index in answerEntries plus one,
                    // which is the position that findQuestionPosition reports.
                    answerEntry.setQuestionNo(String.valueOf(totalCount + k + 1));
                    userAnswer.add("");
                    answerEntry.setUserAnswer(userAnswer);
                    answerEntries.add(answerEntry);
                }
                totalCount += item_stem.size();
            }
        }
        // The adapter is given the exercise field, which is the same object as the parameter when
        // the call comes from onResponse.
        pagerAdapter = new ExerciseHistoryPagerAdapter(this, getSupportFragmentManager(), this.exercise);

        vpTask.setAdapter(pagerAdapter);

        vpTask.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On every page change, a CountHolder(1) event is posted, but only while UZXApp
                // reports a listen view count above zero.
                if (UZXApp.getListenViewCount() > 0) {
                    EventBus.getDefault().post(new CountHolder(1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    protected String currentId;

    public void setCurrentId(String id) {
        currentId = id;
    }

    public String getCurrentId() {
        return currentId;
    }


    /**
     * Returns the item's one-based positions as a single number, or as first-last joined by a
     * hyphen. For example, entries at indexes 2 to 4 give "3-5", and an unknown id gives "". Only
     * the first and last matches are used, which relies on setupExercise adding an item's entries
     * contiguously.
     */
    public String getQuestionNumberRange(String originalID) {
        ArrayList<String> questionRangeNos = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getOriginalID().equals(originalID)) {
                questionRangeNos.add(String.valueOf(i + 1));
            }
        }
        if (questionRangeNos.size() == 1) {
            return questionRangeNos.get(0);
        } else if (questionRangeNos.size() > 1) {
            return questionRangeNos.get(0) + "-" + questionRangeNos.get(questionRangeNos.size() - 1);
        }
        return "";
    }

    /**
     * Works like getQuestionNumberRange but matches on the task id and joins with a tilde, so a
     * task whose entries sit at indexes 0 to 5 gives "1~6".
     */
    public String getTaskNumberRange(String taskID) {
        ArrayList<String> questionRangeNos = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getTaskId().equals(taskID)) {
                questionRangeNos.add(String.valueOf(i + 1));
            }
        }
        if (questionRangeNos.size() == 1) {
            return questionRangeNos.get(0);
        } else if (questionRangeNos.size() > 1) {
            return questionRangeNos.get(0) + "~" + questionRangeNos.get(questionRangeNos.size() - 1);
        }
        return "";
    }


    @Override
    public void onAnswersBatchUpdated(List<String> answers, String id) {
        // Collects, in stem order, the entries whose QuestionID starts with the 36-character item
        // id. A QuestionID shorter than 36 characters makes substring throw.
        List<AnswerEntry> entrys = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getQuestionID().substring(0, 36).equals(id)) {
                entrys.add(answerEntries.get(i));
            }
        }
        // answers is matched to the collected entries by index, so a list longer than the item's
        // stem count throws at entrys.get(i). Every matched entry gets the whole list, but its
        // status is 1 only when the answer at its own index is non-empty.
        for (int i = 0; i < answers.size(); i++) {
            AnswerEntry entry = entrys.get(i);
            entry.setUserAnswer(answers);
            if (StringUtil.isEmpty(answers.get(i))) {
                entry.setAnswerStatus(0);
            } else {
                entry.setAnswerStatus(1);
            }
        }
    }

    @Override
    public void onAnswerSubmitted(List<String> answers, String originalID) {
        // The lookup is by OriginalID, so it always hits the first stem entry of the item.
        AnswerEntry entry = getAnswerEntry(originalID);
        entry.setUserAnswer(answers);
        // Status becomes 1 without checking whether the answers are blank, unlike in
        // onAnswersBatchUpdated.
        entry.setAnswerStatus(1);
    }

    /**
     * 得到AnswerEntry
     **/
    public AnswerEntry getAnswerEntry(String originalID) {
        // For an unknown id, findQuestionPosition returns size + 1, so the index equals size and
        // get throws IndexOutOfBoundsException.
        return answerEntries.get(findQuestionPosition(originalID) - 1);
    }


    public void setFavoriteState(boolean state) {
        etbTitleBar.setFavoriteFlag(state);
    }

    /**
     * 得到当前的模式
     */
    @Override
    public int getExerciseType() {
        return mode;
    }


    /**
     * position is one-based, as findQuestionPosition returns it. Only the entry's QuestionIndex,
     * its item index within its sheet, is passed on, and its TaskIndex is not used, so the page
     * changes inside whichever fragment is current.
     */
    public void showQuestion(int position) {

        ExerciseHistoryTaskFragment fragment = (ExerciseHistoryTaskFragment) pagerAdapter.getCurrentFragment();
        AnswerEntry entry = answerEntries.get(position - 1);
        fragment.setCurrentPage(entry.getQuestionIndex());
    }
}
