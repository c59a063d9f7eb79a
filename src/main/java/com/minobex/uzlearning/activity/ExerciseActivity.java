/*
 * Runs one exercise or homework session in a ViewPager whose last page is the answer sheet.
 * loadData reads the id and show_type from the intent and fetches an exercise (show_type 0 or 4)
 * or homework (5), caching the reply JSON under the id and falling back to that cache on network
 * failure. setupExercise restores saved answers from CacheHelper or builds one AnswerEntry per
 * stem of every item in every sheet, then installs the pager adapter. Fragments report answers
 * through the AnswerCallback methods, which update answerEntries by item id, and confirming exit
 * writes answerEntries back to the cache.
 */
package com.minobex.uzlearning.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.ExercisePagerAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.event.CountHolder;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.fragment.ComplexTaskFragment;
import com.minobex.uzlearning.fragment.SheetFragment;
import com.minobex.uzlearning.widget.ExerciseToolBar;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExerciseActivity extends BaseActivity implements View.OnClickListener, AnswerCallback{
    @Bind(R.id.etb_title_bar)
    ExerciseToolBar etbTitleBar;

    /**
     * Holds the task pages followed by a final answer-sheet page.
     */
    private ExercisePagerAdapter pagerAdapter;
    //训练ID
    private String exerciseId;
    //判题类型
    protected int showType = 0;
    //作业内容

    protected Exercise exercise;
    //Fragment标记
    protected String currentTag;

    /**
     * One entry per stem, in sheet and item order; an entry's position plus 1 is its displayed
     * question number. setupExercise replaces the whole list.
     */
    protected ArrayList<AnswerEntry> answerEntries = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * Pauses every registered listen view before showing the dialog. Cancel only closes it;
     * confirming saves the answers and finishes the activity.
     */
    private void confirmExit() {
        if (UZXApp.getListenViewCount() > 0) {
            for (int i = 0; i < UZXApp.listenViews.size(); i++) {
                UZXApp.listenViews.get(i).pause();
            }
        }
        new AlertDialog.Builder(ExerciseActivity.this).setTitle("温馨提示")
                                                      .setMessage("是否中断答题？")
                                                      .setNegativeButton("取消",
                                                              new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog,
                                                                          int which) {
                                                                      dialog.dismiss();
                                                                  }
                                                              })
                                                      .setPositiveButton("确定",
                                                              new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog,
                                                                          int which) {
                                                                      dialog.dismiss();
                                                                      // Written under "answer_" plus exercise id plus user
                                                                      // id, the same key setupExercise reads, with a
                                                                      // lifetime argument of 86400.
                                                                      CacheHelper.writeCache(ExerciseActivity.this, "answer_", getExerciseId() + UZXApp.getCurrentUserId(), answerEntries, 60 * 60 * 24);
                                                                      finish();
                                                                  }
                                                              })
                                                      .create()
                                                      .show();
    }

    /**
     * Collects the 1-based positions of entries for the task. One match gives e.g. "5", several
     * give first "~" last such as "3~7", none give "". Only the first and last positions appear in
     * the result.
     */
    public String getTaskNumberRange(String taskId) {
        List<String> questionNos = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getTaskId().equals(taskId)) {
                questionNos.add(String.valueOf(i + 1));
            }
        }
        String questionNoRange = "";
        if (questionNos.size() == 1) {
            questionNoRange = questionNos.get(0);
        } else if (questionNos.size() > 1) {
            questionNoRange = questionNos.get(0) + "~" + questionNos.get(questionNos.size() - 1);
        }
        return questionNoRange;
    }

    //获取这道题，所在的列表的位置
    public int findQuestionIndex(String itemId) {
        int i;
        for (i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getOriginalID().equals(itemId)) {
                return i + 1;
            }
        }
        return i + 1;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public String getExerciseId() {
        // Empty until an exercise is loaded; this value is part of the answer cache key.
        return exercise != null ? exercise.getExerciseId() : "";
    }

    public int getAnswerCount() {
        return answerEntries.size();
    }

    public List<Sheet> getSheets() {
        return exercise.getSheets();
    }

    /**
     * Does nothing on the first page.
     */
    public void goToPreviousPage() {
        int currentPage = viewPager.getCurrentItem();
        currentPage--;
        if (currentPage >= 0) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    public void refreshFavoriteState() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof ComplexTaskFragment) {
            Question question = ((ComplexTaskFragment) pagerAdapter.getCurrentFragment()).getCurrentQuestion();
            if (question != null) {
                etbTitleBar.setFavoriteFlag(question.getFavoriteType() == Question.FAVORITE_ON);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == etbTitleBar.getBackView()) {
            // Back on the final answer-sheet page returns to the previous page; on any other page
            // it asks before leaving.
            if (pagerAdapter != null && viewPager != null &&
                    viewPager.getCurrentItem() + 1 == pagerAdapter.getCount()) {
                goToPreviousPage();
            } else {
                confirmExit();
            }
        } else if (v == etbTitleBar.getFavoriteView()) {
            if (pagerAdapter == null || !(pagerAdapter.getCurrentFragment() instanceof ComplexTaskFragment)) {
                return;
            }

            Question question = ((ComplexTaskFragment) pagerAdapter.getCurrentFragment()).getCurrentQuestion();
            if (question != null) {
                boolean isFavorite = question.getFavoriteType() != Question.FAVORITE_ON;
                etbTitleBar.toggleFavorite(question.getItemId(), isFavorite);
                question.setFavoriteType(isFavorite ? 1 : 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always opens the exit dialog, and super is never called, so the default key
        // handling does not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return false;
    }

    /**
     * Same scheme as getTaskNumberRange but matches by item id and joins with "-": an item with
     * three stems at positions 4, 5 and 6 gives "4-6".
     */
    public String getOriginalNumberRange(String itemId) {
        List<String> questionNos = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getOriginalID().equals(itemId)) {
                questionNos.add(String.valueOf(i + 1));
            }
        }
        String questionNoRange = "";
        if (questionNos.size() == 1) {
            questionNoRange = questionNos.get(0);
        } else if (questionNos.size() > 1) {
            questionNoRange = questionNos.get(0) + "-" + questionNos.get(questionNos.size() - 1);
        }
        return questionNoRange;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    private void setupExercise(Exercise exercise) {
        // The exercise must be stored first, since getExerciseId builds the cache key from it on
        // the next line.
        this.exercise = exercise;
        // A non-empty cached list is used as it is, without rebuilding entries from the current
        // sheets.
        answerEntries = (ArrayList<AnswerEntry>) CacheHelper.readCache(ExerciseActivity.this, "answer_", getExerciseId() + UZXApp.getCurrentUserId());
        if (answerEntries == null || answerEntries.size() == 0) {
            answerEntries = new ArrayList<AnswerEntry>();
            //初始化答案，一道题有多个空时初始化多个位置
            int questionNumber = 0;
            AnswerEntry answerEntry;
            List<String> userAnswers;
            // Numbering carries across sheets. If item A has 2 stems and item B has 1, their
            // entries get questionIDs A_0, A_1, B_0 and numbers 1, 2, 3, and the next item starts
            // at 4.
            for (int i = 0; i < exercise.getSheets().size(); i++) {
                List<Sheet> mTaskSheetList = exercise.getSheets();
                List<Sheet.ItemsBean> mTaskItemList = mTaskSheetList.get(i).getItems();
                for (int j = 0; j < mTaskItemList.size(); j++) {
                    List<String> mTaskItemStemList = mTaskItemList.get(j).getItem_stem();
                    // Created once per item; one empty string is added per stem and the list is
                    // passed to each of that item's entries.
                    userAnswers = new ArrayList<>();
                    for (int n = 0; n < mTaskItemStemList.size(); n++) {
                        answerEntry = new AnswerEntry();
                        answerEntry.setAnswerStatus(0);
                        answerEntry.setQuestionID(mTaskItemList.get(j)
                                .getItem_id() + "_" + n);
                        answerEntry.setOriginalID(mTaskItemList.get(j).getItem_id());
                        answerEntry.setTaskId(mTaskSheetList.get(i).getTaskId());
                        // questionIndex is the item's position within its sheet and taskIndex the
                        // sheet's position.
                        answerEntry.setQuestionIndex(j);
                        answerEntry.setTaskIndex(i);
                        answerEntry.setQuestionNo(String.valueOf(questionNumber + n + 1));
                        userAnswers.add("");
                        answerEntry.setUserAnswer(userAnswers);
                        answerEntries.add(answerEntry);
                    }
                    questionNumber = questionNumber + mTaskItemStemList.size();
                }
            }

        }

        pagerAdapter = new ExercisePagerAdapter(this, getSupportFragmentManager(), exercise);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the title switches to the sheet title, the favorite button is
                // hidden, and the sheet fragment gets the show type and refreshes its list.
                if (position + 1 == pagerAdapter.getCount()) {
                    etbTitleBar.setTitle(getString(R.string.title_exercise_sheet));
                    etbTitleBar.getFavoriteView().setVisibility(View.INVISIBLE);

                    SheetFragment fragment = pagerAdapter.getSheetFragment();
                    fragment.setSubmitType(showType);
                    fragment.refreshAdapter();
                } else {
                    etbTitleBar.setTitle(getString(R.string.title_exercise));
                    etbTitleBar.getFavoriteView().setVisibility(View.VISIBLE);
                }

                // When listen views are registered, each page change posts a CountHolder(1) event
                // on the default EventBus.
                if (UZXApp.getListenViewCount() > 0) {
                    EventBus.getDefault().post(new CountHolder(1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void parseExercise(String data) {
        setupExercise(new Gson().fromJson(data, Exercise.class));
    }

    public ArrayList<AnswerEntry> getAnswerEntries() {
        return answerEntries;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_exercise);
        ButterKnife.bind(this);

        viewPager = (ViewPager) findViewById(R.id.vp_task);
        etbTitleBar.getBackView().setOnClickListener(this);
        etbTitleBar.getFavoriteView().setOnClickListener(this);
        etbTitleBar.setTitle(getString(R.string.title_exercise));
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        exerciseId = intent.getStringExtra("EXERCISE_ID");
        showType = intent.getIntExtra("show_type", 0);

        Callback<ResultInfo<Exercise>> callback;
        // show_type 0 or 4 fetches an exercise and 5 fetches homework; for any other value no
        // request is made and nothing is shown.
        if (showType == 0 || showType == 4) {
            callback = new Callback<ResultInfo<Exercise>>() {
                @Override
                public void onResponse(Call<ResultInfo<Exercise>> call,
                                       Response<ResultInfo<Exercise>> response) {
                    ResultInfo<Exercise> info = response.body();
                    if (!response.isSuccessful() || info == null) {
                        ToastUtil.showToast("服务器异常！");
                        CrashReport.postCatchedException(new Throwable("获取练习失败！"));
                        return;
                    }

                    String data = new Gson().toJson(info.getData());
                    // Both request paths cache under the bare exercise id, so an exercise and a
                    // homework with the same id share a cache entry.
                    AppPrefs.putCache(UZXApp.getAppContext(), exerciseId, data);
                    parseExercise(data);
                }

                @Override
                public void onFailure(Call<ResultInfo<Exercise>> call, Throwable t) {
                    // With no cached data the failure is silent and the pager stays empty.
                    String data = AppPrefs.getCache(UZXApp.getAppContext(), exerciseId, null);
                    if (!TextUtils.isEmpty(data)) {
                        parseExercise(data);
                    }
                }
            };
            ApiClient.exerciseApi.getExercise(UZXApp.getCurrentUserId(), exerciseId, UZXApp.getUserToken()).enqueue(callback);
        } else if (showType == 5)
        {
            callback = new Callback<ResultInfo<Exercise>>() {
                @Override
                public void onResponse(Call<ResultInfo<Exercise>> call,
                                       Response<ResultInfo<Exercise>> response) {
                    ResultInfo<Exercise> info = response.body();
                    if (!response.isSuccessful() || info == null) {
                        ToastUtil.showToast("服务器异常！");
                        CrashReport.postCatchedException(new Throwable("获取作业失败！"));
                        return;
                    }

                    String data = new Gson().toJson(info.getData());
                    AppPrefs.putCache(UZXApp.getAppContext(), exerciseId, data);
                    parseExercise(data);
                }

                @Override
                public void onFailure(Call<ResultInfo<Exercise>> call, Throwable t) {
                    String data = AppPrefs.getCache(UZXApp.getAppContext(), exerciseId, null);
                    if (!TextUtils.isEmpty(data)) {
                        parseExercise(data);
                    }
                }
            };
            ApiClient.exerciseApi.getHomework(UZXApp.getCurrentUserId(), exerciseId, UZXApp.getUserToken()).enqueue(callback);
        }
    }

    /**
     * questionNo is 1-based: number 3 reads entry 2 and passes its in-sheet item index to the
     * current page's goToQuestion.
     */
    public void jumpToQuestion(int questionNo) {
        ((ComplexTaskFragment) pagerAdapter.getCurrentFragment()).goToQuestion(answerEntries.get(questionNo - 1).getQuestionIndex());

    }

    @Override
    public void onAnswersBatchUpdated(List<String> answers, String id) {
        // Selects the item's entries by comparing the first 36 characters of each questionID (item
        // id + "_" + stem index) with id, so it matches when item ids are 36 characters long.
        List<AnswerEntry> oneQuestion = new ArrayList<>();
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getQuestionID().substring(0, 36).equals(id)) {
                oneQuestion.add(answerEntries.get(i));
            }
        }

        // Answer i goes to the item's i-th stem entry. Every entry receives the full answer list,
        // and its status is 1 when its own answer is non-empty and 0 otherwise.
        for (int i = 0; i < answers.size(); i++) {
            AnswerEntry e = oneQuestion.get(i);
            e.setUserAnswer(answers);
            if (StringUtil.isEmpty(answers.get(i))) {
                e.setAnswerStatus(0);
            } else {
                e.setAnswerStatus(1);
            }
        }
    }

    public void jumpToPage(int currentPage, int questionIndex) {
        // The page is switched first because setQuestionIndex acts on whatever the adapter reports
        // as the current fragment.
        viewPager.setCurrentItem(currentPage);
        setQuestionIndex(questionIndex);
    }

    /*
     遍历两个集合，集合1来源于任务下所有的题目，集合2是答案集合
      */
    public void applyTaskMethods(Task task) {
        List<Question> questions;
        questions = task.getItemList();
        List<AnswerEntry> taskEntries = new ArrayList<>();
        // Entries are gathered by task id and keep their order in answerEntries.
        for (int i = 0; i < answerEntries.size(); i++) {
            if (answerEntries.get(i).getTaskId().equals(task.getTaskId())) {
                taskEntries.add(answerEntries.get(i));
            }
        }
        // Copies to each of the task's entries (one per stem) the method of its own question, the
        // one at its questionIndex.
        for (int i = 0; i < taskEntries.size(); i++) {
            // Entries whose item index is beyond the task's question list are left without a
            // method.
            if (taskEntries.get(i).getQuestionIndex() < questions.size()) {
                taskEntries.get(i).setMethod(questions.get(taskEntries.get(i).getQuestionIndex()).getMethod());
            }
        }
    }

    public void setQuestionIndex(int questionIndex) {
        // Does nothing unless the current page is a ComplexTaskFragment.
        if (pagerAdapter.getCurrentFragment() instanceof ComplexTaskFragment) {
            ((ComplexTaskFragment) pagerAdapter.getCurrentFragment()).goToQuestion(questionIndex);
        }
    }

    @Override
    public void onAnswerSubmitted(List<String> answers, String id) {

        // Finds the item's first entry by item id and marks it answered, whatever the answers
        // contain.
        AnswerEntry e = findEntry(id);
        e.setUserAnswer(answers);
        e.setAnswerStatus(1);
    }

    public AnswerEntry findEntry(String id) {
        // Converts the 1-based position from findQuestionIndex back to a list index.
        return answerEntries.get(findQuestionIndex(id) - 1);
    }

    public void setFavoriteState(boolean favoriteState) {
        etbTitleBar.setFavoriteFlag(favoriteState);
    }

    @Override
    public int getExerciseType() {
        // Returns the show_type the intent supplied, 0 when the extra was absent.
        return showType;
    }


}
