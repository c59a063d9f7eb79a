/*
 * Pages an analysis screen with one fragment per task id. The task passed in is reused for its own
 * page, and other pages are built from their id alone. The first time the page holding
 * answerEntry's task is built, it is told to jump to the entry's question. Each time a different
 * page becomes primary, the activity gets that page's task id and refreshes its favourite state.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.AnalysisActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.fragment.AnalysisTaskFragment;

import java.util.ArrayList;

public class AnalysisPagerAdapter extends FragmentStatePagerAdapter{


    private ArrayList<String> taskIds;
    private Task task;
    private int type;
    private AnalysisActivity activity;
    private AnswerEntry answerEntry;
    /**
     * Cleared after the first jump, so a page that is built again later opens at its start. An
     * index of 0 never sets a jump, and the flag stays set in that case.
     */
    private boolean pendingScroll = true;
    private Fragment currentFragment;
    /**
     * Starts at -1 so that the first primary page always updates the activity.
     */
    private int currentPosition = -1;

    public AnalysisPagerAdapter(AnalysisActivity activity, FragmentManager fm, ArrayList<String> taskIds, Task task, AnswerEntry answerEntry, int type) {
        super(fm);
        this.taskIds = taskIds;
        this.task = task;
        this.answerEntry = answerEntry;
        this.type = type;
        this.activity = activity;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return taskIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        String taskId = taskIds.get(position);
        AnalysisTaskFragment analysisTaskFragment;

        if(taskId.equals(task.getTaskId())){
            // The full task object is reused only for the matching id, which avoids loading that
            // task again.
            analysisTaskFragment = AnalysisTaskFragment.newInstance(task, type);
            taskId = task.getTaskId();
        }else{
            analysisTaskFragment = AnalysisTaskFragment.newInstance(taskId, type);
        }
        if (pendingScroll && answerEntry.getTaskId().equals(taskId)
                && answerEntry.getQuestionIndex() > 0) {
            analysisTaskFragment.goToQuestion(answerEntry.getQuestionIndex());
            pendingScroll = false;
        }
        return analysisTaskFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        // The pager calls setPrimaryItem repeatedly for the same page, so the position check
        // limits activity updates to real page changes.
        if (currentPosition != position) {
            activity.setPendingId(taskIds.get(position));
            activity.refreshFavoriteState();
            currentPosition = position;
        }
    }
}
