/*
 * Header bar for an exercise screen with a back button, a title and a favourite icon that mirrors
 * a boolean flag. setFavoriteFlag only updates the flag and the icon. toggleFavorite also sends
 * the change to the server: it adds a favourite when the flag is turned on, and deletes the item
 * with type 1 when it is turned off. The flag and icon switch at once, and a failed request only
 * shows a toast.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.ResultInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExerciseToolBar extends RelativeLayout {
    private ImageView backView;
    private ImageView favoriteView;
    private TextView titleView;
    /**
     * True when the favourite icon shows the "on" image; both setters keep the icon and the flag
     * in step.
     */
    private boolean favoriteFlag;

    public ExerciseToolBar(Context context) {
        this(context, null);
    }

    public void setFavoriteFlag(boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
        if (this.favoriteFlag) {
            favoriteView.setImageResource(R.mipmap.icon_favorite_on);
        } else {
            favoriteView.setImageResource(R.mipmap.icon_favorite);

        }
    }

    public ImageView getBackView() {
        return backView;
    }

    public boolean getFavoriteFlag() {
        return favoriteFlag;
    }

    public ImageView getFavoriteView() {
        return favoriteView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only replaces the stored reference; the back view inside the inflated layout is not changed.
     */
    public void setBackView(ImageView backView) {
        this.backView = backView;
    }


    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * The three child views are looked up right after inflating, so the layout must contain these
     * ids or the fields stay null.
     */
    public ExerciseToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_exercise_tool_bar, this);
        this.backView = (ImageView) findViewById(R.id.iv_back);
        this.favoriteView = (ImageView) findViewById(R.id.iv_favorite);
        this.titleView = (TextView) findViewById(R.id.tv_title);

    }

    /**
     * The icon changes before the request returns, so the UI shows the requested state while the
     * call is in flight.
     */
    public void toggleFavorite(String assignmentId, boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
        if (this.favoriteFlag) {
            favoriteView.setImageResource(R.mipmap.icon_favorite_on);
            ApiClient.exerciseApi.addFavorite(assignmentId, UZXApp.getCurrentUserId(), UZXApp.getUserToken())
                    .enqueue(new Callback<ResultInfo>() {
                        @Override
                        public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                            ResultInfo result = response.body();
                            // A missing body or status 0 counts as failure; any other status is
                            // treated as success and shows nothing.
                            if (result == null || result.getStatus() == 0) {
                                Toast.makeText(getContext(), getContext().getString(R.string.msg_favorite_on_failed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultInfo> call, Throwable t) {
                            Toast.makeText(getContext(), getContext().getString(R.string.msg_favorite_on_failed),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } else {
            favoriteView.setImageResource(R.mipmap.icon_favorite);
            // Turning off is sent as a delete with type 1, the same type CompletionView sends for
            // its mode 3.
            ApiClient.exerciseApi.deleteItem(assignmentId, UZXApp.getCurrentUserId(), 1, UZXApp.getUserToken())
                    .enqueue(new Callback<ResultInfo>() {
                        @Override
                        public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                            ResultInfo result = response.body();
                            if (result == null || result.getStatus() == 0) {
                                Toast.makeText(getContext(), getContext().getString(R.string.msg_favorite_off_failed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultInfo> call, Throwable t) {
                            Toast.makeText(getContext(), getContext().getString(R.string.msg_favorite_off_failed),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

}
