/*
 * Fills a ListView with ranking rows, each showing the rank, a name and the total score of one
 * Rank.SheetsBean. Rows reuse inflated views through a RankHolder in the view tag. The name falls
 * back to the user id when no nickname is set.
 */
package com.minobex.uzlearning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.bean.Rank;

import java.util.List;

public class RankListAdapter extends BaseAdapter {
    private List<Rank.SheetsBean> ranks;
    private Context context;

    public RankListAdapter(List<Rank.SheetsBean> ranks, Context context) {
        this.ranks = ranks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder rankHolder;
        // On first use of a row view the three TextViews are looked up and cached in the tag;
        // recycled views read them back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_achieve, null);
            rankHolder = new RankHolder();
            rankHolder.numberView = convertView.findViewById(R.id.number);
            rankHolder.nameView = convertView.findViewById(R.id.name);
            rankHolder.scoreView = convertView.findViewById(R.id.score);
            convertView.setTag(rankHolder);
        } else {
            rankHolder = (RankHolder) convertView.getTag();
        }

        final Rank.SheetsBean rank = ranks.get(position);

        rankHolder.numberView.setText(rank.getRanks());
        // TextUtils.isEmpty treats both null and "" as missing, so either case falls back to the
        // user id.
        if (!TextUtils.isEmpty(rank.getNickname())){
            rankHolder.nameView.setText(rank.getNickname());
        } else{
            rankHolder.nameView.setText(rank.getUser_id());
        }
        rankHolder.scoreView.setText(rank.getTotal());

        return convertView;
    }

    public class RankHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView scoreView;
    }
}
