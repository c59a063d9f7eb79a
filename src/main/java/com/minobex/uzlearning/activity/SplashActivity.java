/*
 * Shows the splash layout, runs a 900 ms animation on it and, when that ends, chooses the next
 * screen from cached state. If a User is cached, it is set on the app and signed in to analytics
 * before HomeActivity opens. With no cached user, a stored guide flag picks LoginActivity or
 * GuideActivity. The splash then finishes on each path, so back does not return to it.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 *
 */
public class SplashActivity extends BaseActivity {
    private LinearLayout splashLayout;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
        splashLayout = (LinearLayout) findViewById(R.id.ll_splash);
        playSplashAnimation();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 播放过渡动画,结束后跳转到下一页
     */
    private void playSplashAnimation(){
        // The anonymous Animation applies no transformation, so nothing visibly changes on screen;
        // it only delays the onAnimationEnd call by 900 ms.
        Animation anim = new Animation() {
        };
        anim.setDuration(900);
        splashLayout.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goToNextPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void goToNextPage() {
        // A null read means no user is cached under "user_", for example after sign-out in
        // UserActivity removes that same key.
        User user = (User) CacheHelper.readCache(this, "user_", "");
        if (user == null){
            // The flag defaults to false, so a first launch with no stored value shows the guide.
            boolean isGuided = PrefsUtil.getBoolean(this, "is_user_guide_showed", false);
            if (isGuided){
                startActivity(new Intent(this, LoginActivity.class));
            }else {
                startActivity(new Intent(this, GuideActivity.class));
            }
        }else {
            // The user is set on the app before opening HomeActivity so screens that read
            // UZXApp.getCurrentUser() see it.
            UZXApp.setUser(user);
            MobclickAgent.onProfileSignIn(user.getUser_id());
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
