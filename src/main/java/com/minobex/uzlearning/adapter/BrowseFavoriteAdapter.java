/*
 * Pages through favourite tasks by id. getTask0's task is reused when its id matches a page, and
 * other pages are loaded by id. Ids can be appended or removed. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page, so a removed id's page disappears. When
 * a different page becomes primary, the activity gets its tag and refreshes the favourite state.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.minobex.uzlearning.activity.BrowseFavoriteActivity;
import com.minobex.uzlearning.bean.FavoriteDetail;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.fragment.FavoriteTaskFragment;

import java.util.List;

public class BrowseFavoriteAdapter extends FragmentStatePagerAdapter {

    private List<String> taskIds;
    private FavoriteDetail favoriteDetail;
    private Task task;
    private BrowseFavoriteActivity activity;
    private Fragment currentFragment;
    private int currentPosition = -1;

    public BrowseFavoriteAdapter(BrowseFavoriteActivity activity, FragmentManager fm,
                                 FavoriteDetail favoriteDetail) {
        super(fm);
        this.favoriteDetail = favoriteDetail;
        task = this.favoriteDetail.getTask0();
        taskIds = this.favoriteDetail.getTaskIds();
        this.activity = activity;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Appends to the current list, or adopts the given list when none exists. It does not notify
     * the pager, so the new pages appear only after notifyDataSetChanged.
     */
    public void addTaskIds(List<String> taskIds) {
        if (this.taskIds != null) {
            this.taskIds.addAll(taskIds);
        } else {
            this.taskIds = taskIds;
        }
    }
    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes the pager recreate all fragments after a change,
        // instead of keeping stale ones at shifted positions.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return taskIds == null ? 0 : taskIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With no task, every page is loaded by its id.
        return task != null && task.getTaskId().equals(taskIds.get(position))
                ? FavoriteTaskFragment.newInstanceForTask(task)
                : FavoriteTaskFragment.newInstanceForTaskId(taskIds.get(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        // The position check limits activity updates to real page changes, and -1 makes the first
        // page count as one.
        if (currentPosition != position) {
            activity.setCurrentTag(taskIds.get(position));
            activity.refreshFavoriteState();
            currentPosition = position;
        }
    }

    /**
     * Removes only the first matching id and returns its former index. Both a null id and an
     * unmatched id return -1 without refreshing the pager.
     */
    public int removeTaskId(String taskId) {
        if (taskId == null) {
            return -1;
        }
        for (int i = 0; i < taskIds.size(); i++) {
            if (taskId.equals(taskIds.get(i))) {
                taskIds.remove(i);
                notifyDataSetChanged();
                return i;
            }
        }
        return -1;
    }

    public void setTask(Task task) {
        // Affects only pages created after this call.
        this.task = task;
    }
}
