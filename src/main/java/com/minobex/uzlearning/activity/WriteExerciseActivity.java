/*
 * Runs a written exercise screen. loadData fetches the exercise named by the intent's EXERCISE_ID,
 * caches its JSON under that id, and falls back to that cache when the request fails. setExercise
 * either restores the saved answer entries for this exercise and user, or builds one blank entry
 * per item stem, and then gives the exercise to the pager adapter. Fragments report answers
 * through the AnswerCallback methods, which find entries by item id, and the numbering helpers
 * turn a list position into a 1-based question number. The back key and the title bar's back view
 * open an exit dialog that saves the entries before finishing.
 */
package com.minobex.uzlearning.activity;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.WriteExercisePagerAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.fragment.WriteTaskFragment;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.widget.ExerciseToolBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 书面做题页面
 */

public class WriteExerciseActivity extends BaseActivity implements View.OnClickListener, AnswerCallback {

    /**
     * Looked up in initViews and given its adapter in setExercise, so an exercise that arrives
     * before initViews has run cannot be shown.
     */
    private ViewPager viewPager;

    protected Exercise exercise;

    /**
     * Holds one entry per item stem, ordered by sheet, then item, then stem. A position in this
     * list plus one is the question number that the lookup and range helpers below return. The
     * field stays null until setExercise runs.
     */
    protected ArrayList<AnswerEntry> answerEntries;

    private WriteExercisePagerAdapter pagerAdapter;

    @Bind(R.id.etb_title_bar) ExerciseToolBar etbTitleBar;

    private String exerciseId;

    protected String currentItemId;

    /**
     * Starts at 0, is set to 6 in loadData, and is reported through getExerciseType.
     */
    protected int exerciseType = 0;

    @Override
    public int getExerciseType() {
        return exerciseType;
    }

    /**
     * The listen players are released as soon as the dialog opens, even if the user then cancels.
     * Only the positive button saves the entries and finishes the activity.
     */
    private void showExitDialog(){
        if(UZXApp.getListenViewCount() > 0){
            for(int i = 0; i < UZXApp.listenViews.size(); i++){
                UZXApp.listenViews.get(i).releasePlayer();
            }
        }
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("是否中断答题？")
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
                        // Uses the same "answer_" prefix and exercise-id-plus-user-id key that
                        // setExercise reads, so reopening the exercise restores these answers;
                        // 86400 is passed through to CacheHelper as is.
                        CacheHelper.writeCache(WriteExerciseActivity.this, "answer_",
                                getExerciseId()+UZXApp.getCurrentUserId(), answerEntries, 86400);
                        finish();
                    }
                })
                .create()
                .show();

    }

    @Override
    protected void loadData() {
        // The exercise type is fixed here rather than taken from the intent.
        exerciseId = getIntent().getStringExtra("EXERCISE_ID");
        exerciseType = 6;
        ApiClient.exerciseApi.getExercise(UZXApp.getCurrentUserId(), exerciseId, UZXApp.getUserToken())
                .enqueue(new Callback<ResultInfo<Exercise>>() {
                    @Override
                    public void onResponse(Call<ResultInfo<Exercise>> call, Response<ResultInfo<Exercise>> response) {
                        // Retrofit gives a null body for unsuccessful HTTP codes, and in that case
                        // nothing is cached or shown.
                        ResultInfo<Exercise> resultInfo = response.body();
                        if(resultInfo != null){
                            // Serialising the data and parsing it back sends the online path
                            // through the same parseExercise call as the offline fallback.
                            String json = new Gson().toJson(resultInfo.getData());
                            AppPrefs.putCache(UZXApp.getAppContext(), exerciseId, json);
                            parseExercise(json);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo<Exercise>> call, Throwable t) {
                        // Only JSON cached by an earlier successful load can be shown here; with
                        // none, the pager keeps no adapter.
                        String json = AppPrefs.getCache(UZXApp.getAppContext(), exerciseId, null);
                        if (!TextUtils.isEmpty(json)) {
                            parseExercise(json);
                        }
                    }
                });
    }

    private void parseExercise(String json){
        Gson gson = new Gson();
        setExercise(gson.fromJson(json, Exercise.class));
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_exercise);
        // Must run before the listeners below are set, because etbTitleBar is null until
        // ButterKnife binds it.
        ButterKnife.bind(this);
        viewPager = (ViewPager) findViewById(R.id.vp_task);
        etbTitleBar.getBackView().setOnClickListener(this);
        etbTitleBar.getFavoriteView().setOnClickListener(this);
        etbTitleBar.setTitle(getString(R.string.title_exercise));
    }

    private void setExercise(Exercise exercise) {
        this.exercise = exercise;

        // A cached list wins over the freshly loaded sheets, so earlier progress is kept even if
        // the sheets have changed since.
        answerEntries = (ArrayList<AnswerEntry>) CacheHelper.readCache(WriteExerciseActivity.this,
                "answer_", getExerciseId()+UZXApp.getCurrentUserId());
        // Example: a sheet whose item A has 2 stems and item B has 1 stem gives A_0 as number 1,
        // A_1 as number 2 and B_0 as number 3. questionNo is 2 after A and 3 after B, and it is
        // never reset between sheets, so numbering continues across tasks.
        if (answerEntries == null){
            answerEntries = new ArrayList<>();
            int questionNo = 0;
            for (int i = 0; i < this.exercise.getSheets().size(); i++){
                List<Sheet> sheets = this.exercise.getSheets();
                List<Sheet.ItemsBean> items =
                        sheets.get(i).getItems();
                for (int j = 0; j < items.size(); j++){
                    List<String>itemStems =items.get(j).getItem_stem();
                    // One list is shared by every stem entry of an item, and it grows by one ""
                    // per stem, so each of that item's entries ends up holding the same list of
                    // blanks.
                    List<String> userAnsList = new ArrayList<>();
                    for(int k = 0; k < itemStems.size(); k++){
                        AnswerEntry answerEntry = new AnswerEntry();
                        answerEntry.setAnswerStatus(0);
                        answerEntry.setQuestionID(items.get(j).getItem_id() + "_" + k);
                        answerEntry.setOriginalID(items.get(j).getItem_id());
                        answerEntry.setTaskId(sheets.get(i).getTaskId());
                        // questionIndex is the item's index within its sheet, not the stem's, so
                        // all stems of an item share it.
                        answerEntry.setQuestionIndex(j);
                        answerEntry.setTaskIndex(i);
                        answerEntry.setQuestionNo(String.valueOf(questionNo + k + 1));
                        userAnsList.add("");
                        answerEntry.setUserAnswer(userAnsList);
                        answerEntries.add(answerEntry);
                    }
                    questionNo += itemStems.size();
                }
            }

        }
        // The adapter receives the exercise itself; answers stay in answerEntries and come back
        // through the callbacks.
        pagerAdapter = new WriteExercisePagerAdapter(this, getSupportFragmentManager(), this.exercise);
        viewPager.setAdapter(pagerAdapter);
    }

    public String getCurrentItemId() {
        return currentItemId;
    }

    public void setCurrentItemId(String itemId) {
        this.currentItemId = itemId;
    }

    public int getAnswerCount(){
        // Counts stems, not items, because each stem has its own entry.
        return answerEntries.size();
    }
    /**
     * Returns an empty string until an exercise has been set.
     */
    public String getExerciseId(){
        if (exercise != null)
        {
            return exercise.getExerciseId();
        }else
        {
            return "";
        }
    }
    public AnswerEntry getAnswerEntry(String questionId){

        // The id must match an entry's item id. Otherwise findQuestionNo returns size + 1, the
        // index here equals the list size, and get throws IndexOutOfBoundsException. For an item
        // with several stems, this returns the first stem's entry.
        return answerEntries.get(findQuestionNo(questionId) - 1);
    }

    /**
     * Compares against the item id, so the result is the 1-based number of the item's first stem;
     * size + 1 means no match.
     */
    public int findQuestionNo(String questionID){
        for(int i = 0; i < answerEntries.size(); i++){
            if(answerEntries.get(i).getOriginalID().equals(questionID)){
                return i + 1;
            }
        }
        return answerEntries.size() + 1;
    }

    /**
     * Relies on an item's stems sitting next to each other, which setExercise ensures, since only
     * the first and last matches are used. For example, entries at positions 3, 4 and 5 give
     * "4-6", a single stem gives "4", and no match gives "".
     */
    public String getOriginalIdNoRange(String originalID) {
        List<String> questionNos = new ArrayList<>();
        for (int m = 0; m < answerEntries.size(); m++)
        {
            if (answerEntries.get(m).getOriginalID().equals(originalID))
            {
                questionNos.add(String.valueOf(m + 1));
            }
        }
        if (questionNos.size() == 1)
        {
            return questionNos.get(0);
        }
        if (questionNos.size() > 1)
        {
            return questionNos.get(0) + "-" + questionNos.get(questionNos.size() - 1);
        }
        return "";
    }

    /**
     * Works like getOriginalIdNoRange but groups by task and joins with "~". For example, a task
     * whose entries fill positions 0 to 9 gives "1~10".
     */
    public String getTaskNoRange(String taskId) {
        List<String> questionNos = new ArrayList<>();
        for (int m = 0; m < answerEntries.size(); m++)
        {
            if (answerEntries.get(m).getTaskId().equals(taskId))
            {
                questionNos.add(String.valueOf(m + 1));
            }
        }
        if (questionNos.size() == 1)
        {
            return questionNos.get(0);
        }
        if (questionNos.size() > 1)
        {
            return questionNos.get(0) + "~" + questionNos.get(questionNos.size() - 1);
        }
        return "";
    }


    @Override
    public void onAnswerSubmitted(List<String> userAnswer, String questionId) {
        // Only the first stem's entry of the item is updated and marked answered (status 1),
        // whatever the answer holds.
        AnswerEntry answerEntry = getAnswerEntry(questionId);
        answerEntry.setUserAnswer(userAnswer);
        answerEntry.setAnswerStatus(1);
    }
    @Override
    public void onAnswersBatchUpdated(List<String> userAnswerList, String originalId) {
        // Entries whose question id is shorter than 36 characters make substring throw.
        List<AnswerEntry> answerEntryList = new ArrayList<>();
        // the first 36 characters of a question id are its original item id
        for(int i = 0; i < answerEntries.size(); i++)
        {
            if(answerEntries.get(i).getQuestionID().substring(0, 36).equals(originalId))
            {
                answerEntryList.add(answerEntries.get(i));
            }
        }
        // Every matched entry receives the whole list, while each status follows its own element.
        // For example, ["a", ""] marks stem 0 as answered (1) and stem 1 as unanswered (0). A list
        // longer than the item's stem count makes get(i) throw.
        for(int i = 0; i < userAnswerList.size(); i++){
            AnswerEntry answerEntry = answerEntryList.get(i);
            answerEntry.setUserAnswer(userAnswerList);//赋值用户答案
            if(StringUtil.isEmpty(userAnswerList.get(i))){
                answerEntry.setAnswerStatus(0);
            }else{
                answerEntry.setAnswerStatus(1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of going to super; false is returned for
        // every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
        }
        return false;
    }
    /**
     * Sets the title bar's favourite flag from the current task fragment's first question. Nothing
     * changes before the adapter exists, for other fragment types, or when that question is null.
     */
    public void refreshFavoriteState() {
        if (pagerAdapter == null) {
            return;
        }
        Fragment fragment = pagerAdapter.getCurrentFragment();

        if (fragment instanceof WriteTaskFragment) {
            WriteTaskFragment writeTaskFragment = (WriteTaskFragment) fragment;
            Question question = writeTaskFragment.getFirstQuestion();
            if (question != null) {
                etbTitleBar.setFavoriteFlag(question.getFavoriteType() == Question.FAVORITE_ON);
            }
        }

    }

    /**
     * Copies each question's method onto the task's answer entries, each from the question at its
     * questionIndex. Entries beyond the question count keep their method.
     */
    public void applyTaskMethods(Task task) {
        List<Question> questions = task.getItemList();
        List<AnswerEntry> answerList = new ArrayList<>();
        for (int m = 0; m < answerEntries.size(); m++)
        {
            if (answerEntries.get(m).getTaskId().equals(task.getTaskId()))
            {
                answerList.add(answerEntries.get(m));
            }
        }
        // Since questionIndex is the item index, every stem of one item takes the same question's
        // method.
        for(int i = 0; i < answerList.size(); i++){
          if(answerList.get(i).getQuestionIndex() < questions.size()){
              answerList.get(i).setMethod(questions.get(answerList.get(i).getQuestionIndex()).getMethod());
          }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == etbTitleBar.getBackView()){
            showExitDialog();
        }else if(view == etbTitleBar.getFavoriteView()){
            if (pagerAdapter == null) {
                return;
            }
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof WriteTaskFragment) {
                WriteTaskFragment writeTaskFragment = (WriteTaskFragment) fragment;
                Question question = writeTaskFragment.getFirstQuestion();
                if (question != null) {
                    // isFavorite holds the new state, which is the opposite of the question's
                    // current one. The title bar is told first, and then the question is updated
                    // to match, so the next tap flips it back.
                    boolean isFavorite = question.getFavoriteType() != Question.FAVORITE_ON;
                    etbTitleBar.toggleFavorite(question.getItemId(),isFavorite);
                    if (isFavorite){
                        question.setFavoriteType(Question.FAVORITE_ON);
                    }else {
                        question.setFavoriteType(Question.FAVORITE_OFF);
                    }
                }

            }
        }
    }

    /**
     * Sets only the displayed flag and leaves the questions unchanged.
     */
    public void setFavorite(boolean isFavorite) {

        etbTitleBar.setFavoriteFlag(isFavorite);
    }

}
