/*
 * Profile screen showing the current user's nickname and avatar, with entries that open other
 * screens. createView inflates the layout, binds the annotated fields through ButterKnife, and
 * registers for EventBus events; onDestroy undoes both. loadData fills the nickname and avatar
 * from the current user. onUpdateData refreshes one of them when an IndexHolder event arrives.
 */
package com.minobex.uzlearning.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.IndexHolder;
import com.minobex.uzlearning.activity.AchievementActivity;
import com.minobex.uzlearning.activity.FavoriteListActivity;
import com.minobex.uzlearning.activity.FeedBackActivity;
import com.minobex.uzlearning.activity.HistoryActivity;
import com.minobex.uzlearning.activity.MessageActivity;
import com.minobex.uzlearning.activity.ReportCenterActivity;
import com.minobex.uzlearning.activity.UserActivity;
import com.minobex.uzlearning.activity.VersionActivity;
import com.minobex.uzlearning.base.BaseFragment;
import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.util.ImageLoadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment {

    private String nickname;
    /**
     * Application context, set in createView and used to build every navigation intent in onClick.
     */
    private Context context;
    private ImageView avatarView;
    private TextView nicknameView;
    /**
     * Package-private so the generated binder in the same package can assign it.
     */
    @Bind(R.id.tv_wrong)
    TextView tvWrong;
    @Bind(R.id.tv_favorite)
    TextView tvFavorite;
    @Bind(R.id.tv_history)
    TextView tvHistory;
    @Bind(R.id.tv_achievement)
    TextView tvAchievement;
    @Bind(R.id.tv_message)
    TextView tvMessage;
    @Bind(R.id.tv_report)
    TextView tvReport;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Must be set before any click can reach onClick, which builds its intents from it.
        context = UZXApp.getAppContext();
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroy; between the two, onUpdateData receives
        // IndexHolder events.
        EventBus.getDefault().register(this);
        avatarView = (ImageView) view.findViewById(R.id.iv_headIcon);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);

        return view;
    }

    @Override
    protected void loadData() {
        User user = UZXApp.getCurrentUser();
        nickname = user.getNickname();
        // An empty or null nickname leaves the view's existing text untouched.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }
        ImageLoadUtil.loadImage(avatarView, user.getAvatar());

    }

    /**
     * Each listed id is also wired by the generated binder, and each has its own case below; an
     * unmatched id does nothing.
     */
    @OnClick({R.id.rl, R.id.tv_report, R.id.tv_favorite, R.id.tv_wrong, R.id.tv_version, R.id.tv_history, R.id.tv_achievement, R.id.tv_message, R.id.tv_feedback})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl:
                startActivity(new Intent(context, UserActivity.class));
                break;
            case R.id.tv_wrong:
                // Wrong and favorite entries open the same list screen and differ only in
                // favorite_type: 0 here, 1 for favorites.
                Intent intent = new Intent(context, FavoriteListActivity.class);
                intent.putExtra("favorite_type", 0);
                startActivity(intent);
                break;
            case R.id.tv_favorite:
                Intent favoriteIntent = new Intent(context, FavoriteListActivity.class);
                favoriteIntent.putExtra("favorite_type", 1);
                startActivity(favoriteIntent);
                break;
            case R.id.tv_history:
                startActivity(new Intent(context, HistoryActivity.class));
                break;
            case R.id.tv_achievement:
                startActivity(new Intent(context, AchievementActivity.class));
                break;
            case R.id.tv_report:
                startActivity(new Intent(context, ReportCenterActivity.class));
                break;
            case R.id.tv_message:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.tv_version:
                startActivity(new Intent(context, VersionActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(context, FeedBackActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the six bound TextView fields.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateData(IndexHolder indexHolder) {
        User user = UZXApp.getCurrentUser();
        // Index 1 reloads only the avatar, index 2 only the nickname; any other index changes
        // nothing.
        if (indexHolder.getIndex() == 1) {
            ImageLoadUtil.loadImage(avatarView, user.getAvatar());
        } else if (indexHolder.getIndex() == 2) {
            nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(nickname);
            }
        }
    }
}
