/*
 * Lists error or favorite counts per skill and opens BrowseFavoriteActivity for the tapped skill.
 * initViews reads favorite_type from the intent, sets the matching title, shows a loading dialog
 * and registers with EventBus, and loadData sends that type with its request. The response list is
 * serialized with Gson and parsed back into count and skill pairs, and each pair is rendered as a
 * TextNumView row. An UpdateFavoriteNumEvent marks the list stale so that onResume reloads it
 * once, and onDestroy unregisters from EventBus.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.UpdateFavoriteNumEvent;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.api.InfoApi;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.FavoriteList;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.SkillCatalog;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;
import com.minobex.uzlearning.widget.TextNumView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查看错题、收藏
 */

public class FavoriteListActivity extends BaseActivity implements View.OnClickListener {


    public ImageView closeView;
    public TextView titleView;
    private LinearLayout contentLayout;
    /**
     * Comes from the intent with a default of 0, where 0 selects the error title and 1 the
     * favorite title. It is sent with the request and forwarded to the browse screen.
     */
    private int favoriteType;
    private InfoApi favoriteApi;
    /**
     * Rebuilt from scratch on every call to showFavoriteList.
     */
    private List<FavoriteList> favoriteList;
    /**
     * Set by an UpdateFavoriteNumEvent while this screen is in the background. onResume consumes it
     * to reload the list once.
     */
    public boolean needRefresh = false;


    @Override
    protected void loadData() {
        // A new service is created on each load, including reloads triggered from onResume.
        favoriteApi = ApiClient.createService(InfoApi.class);
        favoriteApi.getFavoriteList(UZXApp.getCurrentUserId(), favoriteType, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<FavoriteList>>>() {
            @Override
            public void onResponse(Call<ResultInfo<List<FavoriteList>>> call, Response<ResultInfo<List<FavoriteList>>> response) {
                // The dialog shown in initViews is dismissed on every outcome, and a reload from
                // onResume does not show it again.
                LoadingDialog.dismiss();
                ResultInfo<List<FavoriteList>> resultInfo = response.body();
                // A non-null body is rendered even when the HTTP status is not successful. A null
                // data list serializes to the text null, which JSONArray rejects, so the list ends
                // up empty and the empty message appears.
                if (resultInfo != null) {
                    Gson gson = new Gson();
                    List<FavoriteList> favoriteLists = resultInfo.getData();
                    String data = gson.toJson(favoriteLists);
                    showFavoriteList(data);
                } else {
                    ToastUtil.showToast("网络错误！");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<List<FavoriteList>>> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.showToast("网络错误！");
            }
        });

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_favorite_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        titleView = (TextView) findViewById(R.id.tv_headtitle);
        TextView saveView = (TextView) findViewById(R.id.tv_save);
        closeView = (ImageView) findViewById(R.id.iv_close);
        TextView cancel = (TextView) findViewById(R.id.tv_cancle);
        closeView.setOnClickListener(this);
        LoadingDialog.show(this, "", false);
        LinearLayout headLayout = (LinearLayout) findViewById(R.id.ll_favorite_list);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        Intent intent = getIntent();
        favoriteType = intent.getIntExtra("favorite_type", 0);
        if (favoriteType == 0) {
            titleView.setText(getString(R.string.title_error));
        } else if (favoriteType == 1) {
            titleView.setText(getString(R.string.title_favorite));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so several events received while in the background
        // still cause a single reload.
        if (needRefresh) {
            needRefresh = false;
            loadData();
        }
    }

    /**
     * Runs on the main thread and only sets the flag, so a screen in the foreground is not
     * reloaded until its next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFavoriteNum(UpdateFavoriteNumEvent obj) {
        needRefresh = true;
    }


    /**
     * A parse error stops at the failing element but keeps the ones already read. For example, if
     * the third element lacks skill, two rows are still shown.
     */
    private void showFavoriteList(String data) {
        favoriteList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FavoriteList list = new FavoriteList();
                list.setCount(jsonObject.getString("count"));
                list.setSkill(jsonObject.getString("skill"));
                favoriteList.add(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result also clears any rows left from an earlier load, so old counts are not
        // shown alongside the empty message.
        if (favoriteList == null || favoriteList.size() == 0) {
            contentLayout.removeAllViews();
            ToastUtil.showToast(this,R.string.msg_empty);
            return;
        }

        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        //根据列表中的个数。去依次创建TextNumView
        for (int i = 0; i < favoriteList.size(); i++) {
            // Captured by the click listener, so each row opens the skill of its own entry.
            final FavoriteList favorite = favoriteList.get(i);
            TextNumView textNumView = new TextNumView(this);
            textNumView.setTitle(SkillCatalog.getSkillName(favorite.getSkill()));
            textNumView.setNum(favorite.getCount());
            textNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browseFavorite = new Intent(FavoriteListActivity.this, BrowseFavoriteActivity.class);
                    browseFavorite.putExtra("skill", favorite.getSkill());
                    browseFavorite.putExtra("favorite_type", favoriteType);
                    // "Type" carries the same SkillCatalog display name that the row uses as its
                    // title.
                    browseFavorite.putExtra("Type", SkillCatalog.getSkillName(favorite.getSkill()));
                    startActivity(browseFavorite);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins works in pixels, so each row gets a 3-pixel gap below it.
            layoutParams.setMargins(0, 0, 0, 3);
            contentLayout.addView(textNumView, layoutParams);
            LoadingDialog.dismiss();
        }

    }


}
