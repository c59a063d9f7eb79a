/*
 * Exercises the user screen reached from the Me tab. The tests pick an album picture, crop it and
 * upload it as the avatar, and check that the login survives a simulated process restart after
 * that upload. They also save a changed nickname and reset the password, so that only the new
 * password logs in after sign out. changeAvatar plays the album and crop apps by answering the
 * app's intents, and restart clears the static user and token before relaunching. imageWidth tells
 * shown pictures apart by bitmap width: 120 for the upload against 64 for the users' avatar.
 */
package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.LoginActivity;
import com.minobex.uzlearning.activity.MessageActivity;
import com.minobex.uzlearning.activity.ModifyNickNameActivity;
import com.minobex.uzlearning.activity.ResetPasswordActivity;
import com.minobex.uzlearning.activity.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The profile from the Me tab: avatar, nickname, password reset and sign out.
 */
public class ProfileTest extends AppTest {

  /** A 120 x 80 picture; the users' avatar is 64 x 64. */
  private static final File PICTURE = new File("stubs/server/files/picture.png");

  @Test
  public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
    HomeActivity home = login();
    // rl on the home screen opens the user screen.
    click(home, R.id.rl);
    UserActivity user = next(UserActivity.class);
    assertEquals("小明", text(user, R.id.tv_nickname));
    assertEquals("student1", text(user, R.id.tv_accountinfo));
    changeAvatar(user);
    // The Me tab shows the server's copy of the upload.
    waitFor(() -> imageWidth(home, R.id.iv_headIcon) == 120);
  }

  @Test
  public void avatarUploadKeepsTheLoginAcrossARestart() throws Exception {
    click(login(), R.id.rl);
    changeAvatar(next(UserActivity.class));
    click(restart(), R.id.tv_message);
    MessageActivity messages = next(MessageActivity.class);
    // The messages list sits as the first child of its frame.
    ListView list = (ListView) ((FrameLayout) messages.findViewById(R.id.fl_message)).getChildAt(0);
    // The token is made from the cached user's password: the server takes it only if that was kept.
    waitFor(() -> list.getAdapter() != null);
  }

  @Test
  public void nicknameSavesOnlyAChangeAndShowsOnBothScreens() {
    HomeActivity home = login();
    click(home, R.id.rl);
    UserActivity user = next(UserActivity.class);
    click(user, R.id.rl_nickname);
    ModifyNickNameActivity modify = next(ModifyNickNameActivity.class);
    View save = modify.findViewById(R.id.tv_save);
    // Save stays off for an empty nickname and for the current one, "小明". Only a different name
    // enables it.
    type(modify, R.id.et_nickname, "");
    assertFalse(save.isEnabled());
    type(modify, R.id.et_nickname, "小明");
    assertFalse(save.isEnabled());
    type(modify, R.id.et_nickname, "大明");
    assertTrue(save.isEnabled());
    click(save);
    waitFor(modify::isFinishing);
    assertEquals("修改昵称成功！", toast());
    // The new nickname shows on the user screen and also on the home screen still below it.
    assertEquals("大明", text(user, R.id.tv_nickname));
    assertEquals("大明", text(home, R.id.tv_nickname));
  }

  @Test
  public void resetPasswordIsTheOneTheNextLoginNeeds() {
    click(login(), R.id.rl);
    UserActivity user = next(UserActivity.class);
    click(user, R.id.rl_modified_password);
    ResetPasswordActivity reset = next(ResetPasswordActivity.class);
    // An empty password is refused with a toast right away.
    click(reset, R.id.btn_reset);
    assertEquals("密码不可为空", toast());
    type(reset, R.id.et_new_password, "abcdef");
    // Passwords that differ in their last letter are refused too.
    type(reset, R.id.et_confirm_password, "abcdeg");
    click(reset, R.id.btn_reset);
    assertEquals("两次密码输入不一致，请重新输入", toast());
    type(reset, R.id.et_new_password, "abcdef");
    type(reset, R.id.et_confirm_password, "abcdef");
    click(reset, R.id.btn_reset);
    waitFor(reset::isFinishing);
    assertEquals("重置密码成功！", toast());

    click(user, R.id.tv_sign_out);
    LoginActivity loginScreen = next(LoginActivity.class);
    assertTrue(user.isFinishing());
    // Signing out finishes the user screen, opens the login screen and clears the current user.
    assertNull(UZXApp.getCurrentUser());
    type(loginScreen, R.id.et_username, "student1");
    type(loginScreen, R.id.et_password, "123456");
    click(loginScreen, R.id.btn_login);
    // The old password "123456" now fails, and only "abcdef" gets through.
    waitFor(() -> "用户名或密码错误".equals(toast()));
    type(loginScreen, R.id.et_password, "abcdef");
    click(loginScreen, R.id.btn_login);
    waitFor(loginScreen::isFinishing);
  }

  /**
   * Changes the avatar from the album: the album's result is a picked file, the crop app writes the
   * picture to the file the app names and returns.
   */
  private void changeAvatar(UserActivity user) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    click(user, R.id.rl_portrait);
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    click(popup.getContentView().findViewById(R.id.btn_photo));
    Intent pick = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // The picked file is placed in external storage and handed back as a file Uri.
    File picked = new File(Environment.getExternalStorageDirectory(), "picture.png");
    Files.copy(PICTURE.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
    // The album's reply carries only the picked file's Uri as its data.
    shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

    Intent crop = shadowOf(app).getNextStartedActivity();
    // The crop request must be for the picked file, and it names its output file in EXTRA_OUTPUT.
    assertEquals(Uri.fromFile(picked), crop.getData());
    Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The whole picked picture is written to the output, so the avatar shown after the crop is 120
    // px wide.
    Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    // The server holds the upload until the profile shows the cropped file, which the app deletes
    // once the upload succeeds.
    synchronized (server) {
      shadowOf(user).receiveResult(crop, Activity.RESULT_OK, null);
      // Waiting inside the lock holds the upload back until the profile shows the file, before the
      // app deletes it.
      waitFor(() -> imageWidth(user, R.id.iv_portrait) == 120);
    }
    // The success toast comes once the lock is released and the upload completes.
    waitFor(() -> "修改头像成功！".equals(toast()));
  }

  /** Ends the app's process and starts it again from its launcher: its statics go, its files stay. */
  private static HomeActivity restart() throws Exception {
    // Clears the static user, and the private static userToken through reflection, as a new
    // process would start without them.
    UZXApp.setUser(null);
    Field token = UZXApp.class.getDeclaredField("userToken");
    token.setAccessible(true);
    token.set(null, null);
    Application app = RuntimeEnvironment.getApplication();
    // Starts from the package's launch intent, as the launcher would.
    launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    // The splash screen waits for its 900 ms animation.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return next(HomeActivity.class);
  }

  /**
   * Returns the width of the shown bitmap, or -1 when the ImageView holds no BitmapDrawable, so a
   * null or other drawable never matches 120.
   */
  private static int imageWidth(Activity activity, int id) {
    Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
    return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
  }
}
