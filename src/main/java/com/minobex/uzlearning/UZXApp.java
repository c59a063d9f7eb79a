/*
 * Process-wide state kept in static fields. onCreate stores the instance, the id of the thread it
 * runs on and a Handler, then starts the image loader and the analytics and crash-reporting SDKs.
 * Every static accessor that needs a Context goes through getAppContext, so all of them assume
 * onCreate has already run. The class also holds a shared list of ListenView instances that
 * callers add to and remove from, the signed-in User with a token derived from its id and
 * password, and a content height that is computed once and then reused.
 */
package com.minobex.uzlearning;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.EncryptUtil;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.widget.ListenView;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class UZXApp extends Application {

  private static Handler mainHandler;

  public static Handler getMainHandler() {
    return mainHandler;
  }

  /**
   * A plain ArrayList with no synchronization. Its size is read by other screens;
   * AnalysisActivity, for example, checks it before broadcasting a page change.
   */
  public static List<ListenView> listenViews = new ArrayList<>();

  public static void addListenView(ListenView view) {
    listenViews.add(view);
  }

  public static void removeListenView(ListenView view) {
    listenViews.remove(view);
  }

  private static int contentHeight;

  /**
   * 获取内容高度
   */
  public static int getContentHeight() {
    // The value is computed once and then cached, so any value below 1 means it has not been
    // measured yet. With a display 1920 pixels high and a 144 pixel title bar dimension, the
    // result is 1776.
    if (contentHeight < 1) {
      WindowManager manager = (WindowManager) UZXApp.getAppContext()
          .getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      manager.getDefaultDisplay().getMetrics(metrics);
      int titleBarHeight = UZXApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.height_title_bar);
      contentHeight = metrics.heightPixels - titleBarHeight;
    }
    return contentHeight;
  }

  public static int getListenViewCount() {
    return listenViews.size();
  }

  public static int getTid() {
    return tid;
  }

  /**
   * 获取主线程id
   */
  private static int tid;
  /**
   * 获得全局上下文的对象
   */
  private static UZXApp instance;

  private static User user;
  private static String userToken;

  /**
   * When a user is set, the token is rebuilt from that user's id and password on every call.
   * Otherwise this returns the last token generated, which may be null.
   */
  public static String getUserToken() {
    if (user != null) {
      generateToken(user.getUser_id(), user.getPassword());
    }
    return userToken;
  }

  public static User getCurrentUser() {
    if (user == null) {
      // The first call loads the user from the cache under the key "user_". Later calls return the
      // in-memory user until setUser replaces it.
      user = (User) CacheHelper.readCache(getAppContext(), "user_", "");
    }
    return user;
  }

  public static String getCurrentUserId() {
    // Only the in-memory user is read, so this returns null until setUser or getCurrentUser has
    // filled it.
    if (user != null) {
      return user.getUser_id();
    }
    return null;
  }

  public static String generateToken(String userId, String password) {
    // If either argument is empty, the previous token is kept, so the returned value can belong to
    // earlier credentials.
    if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(password)) {
      userToken = EncryptUtil.encrypt(userId + password);
    }
    return userToken;
  }

  public static Context getAppContext() {
    return UZXApp.getInstance().getApplicationContext();
  }

  public static void setUser(User user) {
    UZXApp.user = user;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Recorded here because onCreate runs on the main thread; getTid exposes the value.
    tid = android.os.Process.myTid();
    // Created without a Looper argument, so the Handler binds to the looper of the thread running
    // onCreate.
    mainHandler = new Handler();
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    MobSDK.init(this);
  }

  /**
   * 获得全局上下文的对象
   */
  public static Context getInstance() {
    return instance;
  }
}
