package com.minobex.uzlearning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.LearningServer;

/**
 * Runs the app in Robolectric against the stand-in server (started afresh from its data file for each
 * test), and follows the app from screen to screen as it starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected LearningServer server;

  @Before
  public void startServer() throws Exception {
    server = LearningServer.start(8090, new File(LearningServer.DEFAULT_DATA));
    // The app keeps its user in a static field; each test starts as a fresh install.
    UZXApp.setUser(null);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Runs the main looper until the condition holds: server replies arrive on other threads. */
  protected static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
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
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits for the activity that the app starts next, and launches it. */
  protected static <T extends Activity> T next(Class<T> expected) {
    final Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    assertTrue(started[0].getComponent().getClassName(),
        started[0].getComponent().getClassName().equals(expected.getName()));
    return launch(started[0]);
  }

  protected static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  protected static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static String toast() {
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  /** Logs in through the login screen, as a user would, and returns the home screen it opens. */
  protected static HomeActivity login(String name, String password) {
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
