/*
 * Supplies one WriteTaskFragment per sheet of an exercise for WriteExerciseActivity. A sheet whose
 * task id equals the exercise's preloaded Task is built from that Task, and other sheets only from
 * their id. When the pager settles on a page, setPrimaryItem stores the shown fragment. On each
 * change of position it also passes the sheet's task id to the activity and has it refresh its
 * favorite state.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.WriteExerciseActivity;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.fragment.WriteTaskFragment;

import java.util.List;

public class WriteExercisePagerAdapter extends FragmentStatePagerAdapter {
    private WriteExerciseActivity activity;
    private List<Sheet> sheets;
    private Task task;
    /**
     * -1 matches no real position, so the first page shown always triggers the update.
     */
    private int currentPosition = -1;
    private Fragment currentFragment;

    public WriteExercisePagerAdapter(WriteExerciseActivity activity, FragmentManager fm, Exercise exercise) {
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
        // The match uses equals on the sheet's task id, so a null id there throws
        // NullPointerException.
        if (sheets.get(position).getTaskId().equals(task.getTaskId())) {
            return WriteTaskFragment.createWithTask(task);
        } else {
            return WriteTaskFragment.createWithTaskId(sheets.get(position).getTaskId());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        // With no extra page every position is below sheets.size(), so in practice the check only
        // suppresses repeated calls for the same position.
        if (currentPosition != position && position < sheets.size()) {
            activity.setCurrentItemId(sheets.get(position).getTaskId());
            activity.refreshFavoriteState();
            currentPosition = position;
        }
    }
}
