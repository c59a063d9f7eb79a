/*
 * Fills a ListView with homework assignments, each row showing a title, a start-to-end time range,
 * a circular progress bar and an unread marker. A null list gives a count of 0. Rows reuse
 * inflated views through a HomeworkHolder kept in the view tag.
 */
package com.minobex.uzlearning.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.bean.HomeworkList;
import com.minobex.uzlearning.widget.CircleProgressBar;

import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {
    private List<HomeworkList> homeworks;

    public HomeworkListAdapter(List<HomeworkList> homeworks) {
        this.homeworks = homeworks;
    }

    @Override
    public int getCount() {
        return homeworks != null ? homeworks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkHolder homeworkHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_homework, null);
            homeworkHolder = new HomeworkHolder();
            homeworkHolder.unreadIcon = convertView.findViewById(R.id.iv_unread);
            homeworkHolder.titleView = convertView.findViewById(R.id.tv_homework_title);
            homeworkHolder.timeView = convertView.findViewById(R.id.tv_homework_time);
            homeworkHolder.progressBar = convertView.findViewById(R.id.cpb_progress);

            convertView.setTag(homeworkHolder);
        } else {
            homeworkHolder = (HomeworkHolder) convertView.getTag();
        }

        final HomeworkList homeworkList = homeworks.get(position);
        int total = homeworkList.getTotal();
        // The bar's maximum is this homework's total and its progress is the finished count, for
        // example total 10 with finish 3.
        homeworkHolder.progressBar.setMax(total);
        int finish = homeworkList.getFinish();
        homeworkHolder.progressBar.setProgress(finish);

        homeworkHolder.titleView.setText(homeworkList.getExercise_name());
        // Each date string is cut to its first 16 characters; a date shorter than 16 characters
        // throws StringIndexOutOfBoundsException, and a null date throws NullPointerException.
        homeworkHolder.timeView.setText(homeworkList.getBegin_date().substring(0, 16)
                + " 至 " + homeworkList.getEnd_date().substring(0, 16));

        // The icon is set in both branches because a recycled row may carry the other state; it is
        // visible only when the finish flag equals "-1", and INVISIBLE keeps its space in the
        // layout. A null flag throws NullPointerException.
        if (homeworks.get(position).getFinish_flag().equals("-1"))
            homeworkHolder.unreadIcon.setVisibility(View.VISIBLE);
        else
            homeworkHolder.unreadIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public class HomeworkHolder {
        public ImageView unreadIcon;
        public TextView titleView;
        public TextView timeView;
        public CircleProgressBar progressBar;
    }
}
