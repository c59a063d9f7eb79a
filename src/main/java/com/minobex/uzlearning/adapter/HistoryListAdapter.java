/*
 * Fills a ListView with past exercises, one row per HistoryList entry. Each row shows the exercise
 * name and a subtitle built from the skill's display name and the recommend date. Rows reuse
 * inflated views through a HistoryHolder stored in the view tag. Tapping a row starts
 * ExerciseHistoryActivity with that exercise's id and a show_type extra of 4.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.bean.HistoryList;
import com.minobex.uzlearning.util.SkillCatalog;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryList> histories;

    public HistoryListAdapter(List<HistoryList> histories, Context context) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder historyHolder;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // three child views are found once and cached in the tag; recycled rows read the holder
        // back instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history, parent, false);
            historyHolder = new HistoryHolder();
            historyHolder.layout = convertView.findViewById(R.id.rl_history);
            historyHolder.titleView = convertView.findViewById(R.id.tv_history_title);
            historyHolder.subtitleView = convertView.findViewById(R.id.tv_history_subtitle);
            convertView.setTag(historyHolder);
        } else {
            historyHolder = (HistoryHolder) convertView.getTag();
        }

        final HistoryList history = histories.get(position);
        String skill = history.getSkill();
        // The raw skill code from the entry is mapped through SkillCatalog to the name shown in
        // the subtitle.
        String skillName = SkillCatalog.getSkillName(skill);
        String time = history.getRecommend_date();
        String subtitle = "技能：" + skillName + "     " + "时间：" + time;
        historyHolder.titleView.setText(history.getExercise_name());
        historyHolder.subtitleView.setText(subtitle);
        // A new listener is set on each bind, so a recycled row opens the exercise it shows now,
        // not the one it showed first.
        historyHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built on the application context and carries
                // FLAG_ACTIVITY_NEW_TASK, which lets startActivity work even when the stored
                // context is not an Activity.
                Intent intent = new Intent(UZXApp.getInstance(), ExerciseHistoryActivity.class);
                intent.putExtra("EXERCISE_ID", history.getExercise_id());
                intent.putExtra("show_type", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;

    }

    public class HistoryHolder {
        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout layout;
    }

}
