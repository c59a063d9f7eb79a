/*
 * Supplies the pages of an exercise pager: one ComplexTaskFragment per sheet, then a single
 * SheetFragment as the last page. The Exercise passed in provides the sheet list and one preloaded
 * Task. A sheet whose task id matches that Task gets a fragment built from the Task object, and
 * other sheets get one built only from their id. When the pager settles on a page, setPrimaryItem
 * records the shown fragment and, for sheet pages, passes the sheet's task id to ExerciseActivity
 * and has it refresh its favorite state.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.Sheet;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.fragment.ComplexTaskFragment;
import com.minobex.uzlearning.fragment.SheetFragment;

import java.util.List;

public class ExercisePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Created once in the constructor and returned for the last position each time, so getItem and
     * getSheetFragment hand out the same instance.
     */
    private SheetFragment sheetFragment;
    private ExerciseActivity activity;
    private List<Sheet> sheets;
    private Task task;
    /**
     * Starts at -1, which matches no real position, so the first primary page, including position
     * 0, triggers the activity update.
     */
    private int currentPosition = -1;
    private Fragment currentFragment;

    public ExercisePagerAdapter(ExerciseActivity activity, FragmentManager fm, Exercise exercise) {
        super(fm);
        sheets = exercise.getSheets();
        task = exercise.getTask();
        sheetFragment = new SheetFragment();
        this.activity = activity;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public SheetFragment getSheetFragment() {
        return sheetFragment;
    }

    @Override
    public int getCount() {
        // The extra page is the SheetFragment at index sheets.size(); with 3 sheets the count is 4
        // and position 3 is that page.
        return sheets.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == sheets.size()) {
            return sheetFragment;
        } else {
            if (sheets.get(position).getTaskId().equals(task.getTaskId())) {
                return ComplexTaskFragment.newInstance(task);
            } else {
                return ComplexTaskFragment.newInstance(sheets.get(position).getTaskId());
            }
        }
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        // setPrimaryItem can run many times for the same page; the position check stops repeated
        // activity refreshes, and the bound skips the trailing SheetFragment page, which has no
        // sheet.
        if (currentPosition != position && position < sheets.size()) {
            activity.setCurrentTag(sheets.get(position).getTaskId());
            activity.refreshFavoriteState();
            currentPosition = position;
        }
    }
}
