package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.uzlearning.activity.GuideActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 1 and 2: the start (guide, login or home) and logging in.
 */
public class StartAndLoginTest extends AppTest {

  @Test
  public void guideShowsOnceThenLeadsToLogin() {
    startApp();
    GuideActivity guide = next(GuideActivity.class);
    ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
    ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll_guide_point_group);
    View selected = guide.findViewById(R.id.select_point);
    View start = guide.findViewById(R.id.btn_start);
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(3, dots.getChildCount());
    assertEquals(View.GONE, start.getVisibility());

    // Swipes to the last page (Robolectric draws no frames, so the pager jumps there).
    pager.setCurrentItem(2, false);
    // Runs the callbacks posted by the page change, which move the dot and show the start button.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // The selected dot has moved over the third dot, and the start button shows.
    assertEquals(dots.getLeft() + dots.getChildAt(2).getLeft(), selected.getLeft());
    assertEquals(View.VISIBLE, start.getVisibility());
    pager.setCurrentItem(1, false);
    assertEquals(View.GONE, start.getVisibility());
    // Back on the last page, so the start button is visible to click.
    pager.setCurrentItem(2, false);

    click(start);
    next(LoginActivity.class);
    // The next start skips the guide.
    startApp();
    next(LoginActivity.class);
  }

  @Test
  public void loginOpensHomeAndPrefillsTheNameNextTime() {
    login("student1", "123456");
    // A new login screen, which reads the name kept by the login above.
    LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals("student1", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
  }

  @Test
  public void loginRefusesABlankNameAndAWrongPassword() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(login, R.id.et_password, "123456");
    click(login, R.id.btn_login);
    // A blank name is refused before any request, so the toast is there without waiting.
    assertEquals(login.getString(R.string.msg_input_blank), toast());

    type(login, R.id.et_username, "student1");
    type(login, R.id.et_password, "wrong");
    click(login, R.id.btn_login);
    // The wrong password is refused by the server, so its toast arrives later.
    waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(login.isFinishing());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // Only a name that logged in is kept for the next login screen.
    LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals("", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
  }

  @Test
  public void startWithACachedUserGoesHome() {
    login("student1", "123456");
    // A new run of the app: nothing in memory, the user only in the cache.
    UZXApp.setUser(null);
    startApp();
    HomeActivity home = next(HomeActivity.class);
    TextView nickname = (TextView) home.findViewById(R.id.tv_nickname);
    assertEquals("小明", nickname.getText().toString());
  }
}
