/*
 * Hosts the three-tab home screen, where a ViewPager of three pages, a bottom tab bar and a title
 * are kept in step in both directions. A tap on a tab container goes through onClick, which moves
 * the pager, and a swipe reaches the page-change listener, which reads the pager's current item.
 * Both paths first clear all tab selection with resetTabSelection, then select one icon and label
 * and set the title from tabTitles by the same index. initViews also asks for five runtime
 * permissions and offers a settings dialog for those denied for good, and the back key works as
 * press-twice-to-exit.
 */
package com.minobex.uzlearning.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.HomePagerAdapter;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.util.AppManager;
import com.minobex.uzlearning.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {

    /**
     * Static, so the flag is shared by every HomeActivity instance within the process.
     */
    private static Boolean exitPressed = false;
    private HomePagerAdapter pagerAdapter;
    /**
     * Indexed by pager position (0 practice, 1 homework, 2 me), matching the case labels in both
     * switch statements.
     */
    private String[] tabTitles;

    @Bind(R.id.tv_title)
    TextView tvTitle;

    @Bind(R.id.ly_tab_menu)
    LinearLayout lyTabMenu;

    @Bind(R.id.tab_line)
    View tabLine;
    @Bind(R.id.vp_view_pager)
    ViewPager vpViewPager;
    @Bind(R.id.iv_red)
    ImageView redCircle;
    @Bind(R.id.iv_tab_practice)
    ImageView ivTabPractice;
    @Bind(R.id.tv_tab_practice)
    TextView tvTabPractice;
    @Bind(R.id.tv_tab_practice_unread)
    TextView tvTabPracticeUnread;
    @Bind(R.id.rl_tab_practice)
    RelativeLayout rlTabPractice;
    @Bind(R.id.iv_tab_homework)
    ImageView ivTabHomework;
    @Bind(R.id.tv_tab_homework)
    TextView tvTabHomework;
    @Bind(R.id.tv_tab_homework_unread)
    TextView tvTabHomeworkUnread;
    @Bind(R.id.rl_tab_homework)
    RelativeLayout rlTabHomework;
    @Bind(R.id.iv_tab_me)
    ImageView ivTabMe;
    @Bind(R.id.tv_tab_me)
    TextView tvTabMe;
    @Bind(R.id.tv_tab_me_unread)
    TextView tvTabMeUnread;
    @Bind(R.id.rl_tab_me)
    RelativeLayout rlTabMe;


    @Override
    protected void loadData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on; every key code, back included, returns false, and
        // super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    private void handleBackPress() {
        // Example: a first press at 0 s sets the flag and shows the hint. A second press at 1.5 s
        // finds it true and exits the app, while one at 2.5 s finds that the timer has cleared it,
        // so it only shows the hint again.
        if (!exitPressed) {
            exitPressed = true;
            ToastUtil.showToast(this, R.string.msg_double_click_exit);
            // TimerTask runs on the Timer's own thread, so it only resets the flag and touches no
            // views; it then ends the Timer and its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPressed = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            AppManager.getInstance().exitApp(UZXApp.getAppContext());
        }
    }

    @Override
    protected void initViews() {
        // The layout must be set before ButterKnife.bind, because binding looks up each @Bind
        // field's view in the inflated content.
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // Tags crash reports with the current user id each time the views are initialised.
        CrashReport.setUserId(UZXApp.getCurrentUserId());
        tabTitles = new String[]{getString(R.string.tab_practice), getString(R.string.tab_homework), getString(R.string.tab_me)};
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        vpViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps both pages other than the visible one alive, so
        // switching tabs does not rebuild them.
        vpViewPager.setOffscreenPageLimit(2);
        vpViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The tab bar and title are synced to getCurrentItem once a swipe starts settling.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    resetTabSelection();
                    switch (vpViewPager.getCurrentItem()) {
                        case 0:
                            tvTabPractice.setSelected(true);
                            ivTabPractice.setSelected(true);
                            tvTitle.setText(tabTitles[0]);
                            break;
                        case 1:
                            tvTabHomework.setSelected(true);
                            ivTabHomework.setSelected(true);
                            tvTitle.setText(tabTitles[1]);
                            break;
                        case 2:
                            tvTabMe.setSelected(true);
                            ivTabMe.setSelected(true);
                            tvTitle.setText(tabTitles[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The starting selection matches pager position 0; the title is not set here, so it keeps
        // the layout's text until the first tab change.
        tvTabPractice.setSelected(true);
        ivTabPractice.setSelected(true);

        requestPermissions();
    }


    public ImageView getRedCircle() {
        return redCircle;
    }

    @OnClick({R.id.rl_tab_practice, R.id.rl_tab_homework, R.id.rl_tab_me})
    public void onClick(View v) {
        // Clearing first leaves exactly one tab shown as selected, whichever one was selected
        // before.
        resetTabSelection();
        switch (v.getId()) {
            case R.id.rl_tab_practice:
                tvTabPractice.setSelected(true);
                ivTabPractice.setSelected(true);
                // setCurrentItem(int) scrolls smoothly, so the page listener may also see the
                // pager settle and apply the same selection and title again. The two paths agree
                // because they use the same index mapping.
                vpViewPager.setCurrentItem(0);
                tvTitle.setText(tabTitles[0]);
                break;
            case R.id.rl_tab_homework:
                tvTabHomework.setSelected(true);
                ivTabHomework.setSelected(true);
                vpViewPager.setCurrentItem(1);
                tvTitle.setText(tabTitles[1]);
                break;
            case R.id.rl_tab_me:
                tvTabMe.setSelected(true);
                ivTabMe.setSelected(true);
                vpViewPager.setCurrentItem(2);
                tvTitle.setText(tabTitles[2]);
                break;
            default:
                break;
        }
    }


    private void resetTabSelection() {
        tvTabPractice.setSelected(false);
        tvTabHomework.setSelected(false);
        tvTabMe.setSelected(false);
        ivTabPractice.setSelected(false);
        ivTabHomework.setSelected(false);
        ivTabMe.setSelected(false);
    }

    private void requestPermissions() {
        // Asks for the five permissions together, with no handler for the granted case. On denial
        // the dialog appears only when at least one denied permission is marked as always denied;
        // otherwise nothing happens.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(HomeActivity.this, permissions)) {
                            showPermissionDialog(HomeActivity.this, permissions);
                        }
                    }
                }).start();
    }


    public void showPermissionDialog(Context context, List<String> permissions) {
        // Permission.transformText turns the permission strings into readable names, which are
        // joined with the Chinese enumeration comma into one message.
        String message = "需要设置如下权限：" + TextUtils.join("、", Permission.transformText(context, permissions));
        // setCancelable(false) means back or an outside tap cannot close the dialog, so the user
        // must choose one of the two buttons.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).setCancelable(false)
                .setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private void openPermissionSettings() {
        // Opens the app's permission settings page, passing 1 to execute as its request code.
        AndPermission.with(this)
                .runtime()
                .setting()
                .execute(1);
    }

}
