package com.minobex.uzlearning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.LoginActivity;
import com.minobex.uzlearning.view.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.LearningServer;

/**
 * Runs the app in Robolectric against the stand-in server (started afresh from its data file for each
 * test), and follows the app from screen to screen as it starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected LearningServer server;

  static {
    // Retrofit hands its replies to the main looper only on Android, which it tells by the VM's
    // name when its Platform class loads; the name is Android's for that moment only.
    String vm = System.getProperty("java.vm.name");
    // Retrofit decides by this property alone, so setting it before the class loads is enough.
    System.setProperty("java.vm.name", "Dalvik");
    try {
      Class.forName("retrofit2.Platform");
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    } finally {
      // Restored even if loading fails, so nothing after this block sees the false name.
      System.setProperty("java.vm.name", vm);
    }
  }

  @Before
  public void startServer() throws Exception {
    // Every test starts from the same data file, so deletes and stars made by one test never reach
    // the next.
    server = LearningServer.start(8090, new File(LearningServer.DEFAULT_DATA));
    // The app keeps its user in a static field; each test starts as a fresh install.
    UZXApp.setUser(null);
    // Likewise its listening views: those of earlier tests' screens, never destroyed, would stay.
    UZXApp.listenViews.clear();
    // The device has granted what the home screen asks for, so it opens no permission screen
    // (HomeTest denies them).
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
        "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    // ex1 plays a recording: Robolectric's player is told it lasts a minute.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
  }

  @After
  public void stopServer() {
    // The next test binds port 8090 again.
    server.stop();
  }

  /** Runs the main looper until the condition holds: server replies arrive on other threads. */
  protected static void waitFor(BooleanSupplier condition) {
    // Ten seconds by the wall clock, since the server's replies take real time.
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      // Running queued tasks first lets a callback that has just arrived satisfy the condition on
      // this pass.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      // The condition is checked once more after the deadline before this fails.
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Creates, starts and resumes the activity of the intent, as the system would. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> T launch(Intent intent) {
    try {
      // Unchecked: if the intent names another activity, the ClassCastException shows up at the
      // caller, not here.
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits for the activity that the app starts next, and launches it. */
  protected static <T extends Activity> T next(Class<T> expected) {
    final Intent[] started = new Intent[1];
    // Each call takes the intent off Robolectric's queue, so every started screen is seen once.
    // The array carries it out of the lambda.
    waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    // The message names the activity that was actually started.
    assertTrue(started[0].getComponent().getClassName(),
        started[0].getComponent().getClassName().equals(expected.getName()));
    return launch(started[0]);
  }

  /** Starts the app from its launcher icon, and lets the splash screen's 900 ms animation end. */
  protected static void startApp() {
    launch(RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    // This moves the looper's clock, not the wall clock: 1 s covers the 900 ms animation without
    // waiting.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
  }

  /** Lets 500 ms pass by the wall clock, which the app's screens read to ignore a double tap. */
  protected static void pauseBetweenTaps() {
    long start = System.currentTimeMillis();
    // A real wait: the looper's clock would not move what the screens read.
    waitFor(() -> System.currentTimeMillis() - start >= 500);
  }

  /** The pager page of the given type that the user sees; null while there is none. */
  protected static <T extends Fragment> T shownPage(FragmentActivity activity, Class<T> type) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Pagers keep the neighbouring pages too, so the visibility hint picks the one on screen.
      if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  /** Drags the list down from its top and lets go. */
  protected static void pullDown(RefreshListView list) {
    long now = SystemClock.uptimeMillis();
    // A 390 px drag, y 10 to 400 in 40 moves of 10; all events share one down time.
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
    for (int y = 10; y <= 400; y += 10) {
      list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 400, 0));
  }

  /** Pulls the list down while the server is away, waits until it lets go, and restarts the server. */
  protected void refreshWithServerDown(RefreshListView list) throws IOException {
    server.stop();
    pullDown(list);
    // The server must stay down until the list is back at state 0, so that the refresh fails. The
    // field is private, hence reflection.
    waitFor(() -> (int) ReflectionHelpers.getField(list, "state") == 0);
    // The restarted server reads its data file again, so changes this test made before the refresh
    // are gone.
    server = LearningServer.start(8090, new File(LearningServer.DEFAULT_DATA));
  }

  protected static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  protected static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  protected static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  protected static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Handlers that the click posts run before the test looks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static String toast() {
    // A toast posted from a server callback shows only once the looper has run.
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  /** Logs in through the login screen, as a user would, and returns the home screen it opens. */
  protected static HomeActivity login(String name, String password) {
    // Built directly rather than from the launcher, so no splash screen comes first.
    LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(loginActivity, R.id.et_username, name);
    type(loginActivity, R.id.et_password, password);
    click(loginActivity, R.id.btn_login);
    return next(HomeActivity.class);
  }

  protected static HomeActivity login() {
    return login("student1", "123456");
  }
}
