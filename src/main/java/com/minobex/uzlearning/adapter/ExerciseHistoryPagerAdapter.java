/*
 * Pages an exercise history with one fragment per sheet. The exercise's task is reused for the
 * sheet with the same task id, and other sheets load by id. When a different page becomes primary,
 * the activity gets that sheet's task id and refreshes its favourite state.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.fragment.ExerciseHistoryTaskFragment;

import java.util.List;

public class ExerciseHistoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Sheet> sheets;
    private Task task;
    private ExerciseHistoryActivity activity;

    private Fragment currentFragment;
    /**
     * Starts at -1 so that the first primary page always updates the activity.
     */
    private int currentPosition = -1;

    public ExerciseHistoryPagerAdapter(ExerciseHistoryActivity activity, FragmentManager fm,
                                       Exercise exercise) {
        super(fm);
        sheets = exercise.getSheets();
        task = exercise.getTask();
        this.activity = activity;

    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return sheets.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The exercise's task must not be null, because its id is read for every page.
        return sheets.get(position).getTaskId().equals(task.getTaskId())
                ? ExerciseHistoryTaskFragment.newInstanceForTask(task)
                : ExerciseHistoryTaskFragment.newInstanceForTaskId(sheets.get(position).getTaskId());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        // The pager reports the same primary page many times, so the activity is updated only when
        // the position changes.
        if (currentPosition != position) {
            activity.setCurrentId(sheets.get(position).getTaskId());
            activity.refreshFavoriteState();
            currentPosition = position;
        }
    }
}
