/*
 * Shows a swipeable sequence of guide images with indicator dots, ending on a start button that
 * leads to login. loadData relies on the views that initViews finds. It builds one ImageView and
 * one plain dot per guide image, gives the views to ImagePagerAdapter, and registers this activity
 * as page and click listener. While pages scroll, a separate highlighted dot slides along the row
 * by pointStep pixels per page, a distance measured once after the first layout. Pressing start
 * records the guide as shown and replaces this screen with LoginActivity.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.minobex.uzlearning.R;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Button startButton;
    private int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};
    private List<ImageView> imageViews;
    private LinearLayout pointGroup;
    private View selectPoint;
    /**
     * Pixel distance between neighbouring dots; it stays 0 until the first global layout, so the
     * highlight does not move before then.
     */
    private int pointStep;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        startButton = (Button) findViewById(R.id.btn_start);
        pointGroup = (LinearLayout) findViewById(R.id.ll_guide_point_group);
        selectPoint = findViewById(R.id.select_point);
    }

    @Override
    public void onClick(View v) {
        // Only startButton uses this listener, so any click ends the guide; finish() keeps the
        // back button from returning here.
        PrefsUtil.putBoolean(this, "is_user_guide_showed", true);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void loadData() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            Glide.with(imageView.getContext())
                    .load(guideImages[i])
                    .into(imageView);
            imageViews.add(imageView);

            View view = new View(this);
            view.setBackgroundResource(R.drawable.point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            if (i != 0) {
                params.leftMargin = 20;
            }
            view.setLayoutParams(params);
            pointGroup.addView(view);
        }

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        //注册页面选中监听
        viewPager.setOnPageChangeListener(this);
        //给开始按钮注册点击事件
        startButton.setOnClickListener(this);
        //监听小黑点布局是否计算完成
        selectPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //将监听移除
                selectPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Measured from the actual left edges, so it equals one dot width plus the gap;
                // e.g. 10 pixel dots side by side with a 20 pixel margin give 30. This needs at
                // least two dots.
                pointStep = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //按滑动进度移动选中的小圆点
        int leftMargin = (int) (pointStep * (position + positionOffset));
        // Position plus the fractional offset gives continuous travel: page 1, half-way to page 2,
        // with a 30 pixel step puts the highlight at 45. The cast assumes selectPoint sits in a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectPoint.getLayoutParams();
        params.leftMargin = leftMargin;
        selectPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // The start button shows only on the last page and is hidden again when swiping back.
        if (position == (imageViews.size() - 1)) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt ImageViews, so each view is its own key object and
            // isViewFromObject compares by identity. destroyItem must detach it so it can be added
            // again later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
