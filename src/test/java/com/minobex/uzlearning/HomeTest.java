/*
 * Drives the home screen under Robolectric, after the shared login helper. Tab taps and pager
 * moves must keep the title, the page index and the selected tab in step. Two back presses in a
 * row finish the activity. Denied runtime permissions lead, once denied for good, to a dialog that
 * opens the app's system settings. The permission test relies on deny, which answers the
 * permission library's last request, and on permissionDialog, which finds the alert that may
 * follow it.
 */
package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.minobex.uzlearning.activity.HomeActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 3: the home screen's tabs, the double back press and the runtime permissions.
 */
public class HomeTest extends AppTest {

  @Test
  public void tabsSwitchPagerTitleAndSelection() {
    HomeActivity home = login();
    ViewPager pager = (ViewPager) home.findViewById(R.id.vp_view_pager);
    TextView title = (TextView) home.findViewById(R.id.tv_title);
    // Page 0 is the practice tab, and it is selected as soon as login returns.
    assertTrue(home.findViewById(R.id.tv_tab_practice).isSelected());

    // A swipe to the next page selects its tab and title as the page settles.
    pager.setCurrentItem(1, true);
    assertEquals("作业", title.getText().toString());
    assertTrue(home.findViewById(R.id.tv_tab_homework).isSelected());
    assertFalse(home.findViewById(R.id.tv_tab_practice).isSelected());

    // The "me" tab marks its icon as selected rather than a text, so the icon is what gets checked
    // here.
    click(home, R.id.rl_tab_me);
    assertEquals(2, pager.getCurrentItem());
    assertEquals("我的", title.getText().toString());
    assertTrue(home.findViewById(R.id.iv_tab_me).isSelected());
    assertFalse(home.findViewById(R.id.tv_tab_homework).isSelected());

    // Going back to page 0 must also clear the icon selected above.
    click(home, R.id.rl_tab_practice);
    assertEquals(0, pager.getCurrentItem());
    assertEquals("练习", title.getText().toString());
    assertTrue(home.findViewById(R.id.tv_tab_practice).isSelected());
    assertFalse(home.findViewById(R.id.iv_tab_me).isSelected());
  }

  @Test
  public void secondBackPressExitsTheApp() {
    HomeActivity home = login();
    // Only ACTION_DOWN is sent. The first press shows the exit hint and keeps the activity open.
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(home.getString(R.string.msg_double_click_exit), toast());
    assertFalse(home.isFinishing());
    // A second press right after the first finishes the activity.
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(home.isFinishing());
  }

  @Test
  public void permissionDeniedForGoodLeadsToTheSettings() {
    // All five permissions start denied, so the permission library's request screen opens after
    // login.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.RECORD_AUDIO",
        "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    login();
    // Denied while the system would still ask again: no dialog.
    deny(next(PermissionActivity.class), true);
    // With the rationale flag true, no alert is showing.
    assertNull(permissionDialog());

    // At the next start they are denied for good.
    startApp();
    next(HomeActivity.class);
    // A false rationale flag after a denial is how the platform reports "don't ask again", and
    // that is what brings the dialog up.
    deny(next(PermissionActivity.class), false);
    AlertDialog dialog = permissionDialog();
    // Five permissions give four names, because the two storage permissions share one.
    assertEquals("需要设置如下权限：Microphone、Phone、Storage、Camera",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The positive button opens this package's app details settings, which are read back from the
    // next started intent.
    click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:com.minobex.uzlearning", settings.getDataString());
  }

  /** Answers the permission request with a denial of every permission asked, once or for good. */
  private static void deny(PermissionActivity request, boolean askAgain) {
    // The last request holds the code and the names the library asked for. The same code goes back
    // so that the reply matches the request.
    ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
    for (String permission : asked.requestedPermissions) {
      shadowOf(request.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
    }
    // There is one result per requested permission, and each is PERMISSION_DENIED.
    int[] results = new int[asked.requestedPermissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
    request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    // The request reports its result 100 ms later.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  /**
   * Returns the first AlertDialog that is still showing, or null. getShownDialogs also lists
   * dialogs shown earlier, hence the isShowing check.
   */
  private static AlertDialog permissionDialog() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof AlertDialog && dialog.isShowing()) {
        return (AlertDialog) dialog;
      }
    }
    return null;
  }
}
