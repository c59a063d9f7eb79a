package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.minobex.uzlearning.activity.FeedBackActivity;
import com.minobex.uzlearning.activity.HomeActivity;

import org.junit.Test;

/**
 * Feedback from the Me tab: a suggestion, and a contact that must be an email or a mobile number.
 */
public class FeedbackTest extends AppTest {

  @Test
  public void feedbackChecksTheContactAndIsSent() {
    HomeActivity home = login();
    click(home, R.id.tv_feedback);
    FeedBackActivity feedback = next(FeedBackActivity.class);
    View send = feedback.findViewById(R.id.tv_save);
    // Send stays disabled until the suggestion has text; the contact is checked only when send is
    // tapped.
    assertFalse(send.isEnabled());
    type(feedback, R.id.et_suggest, "希望增加听力练习");
    assertTrue(send.isEnabled());

    type(feedback, R.id.et_email, "student1");
    click(send);
    assertEquals("邮箱/手机号码格式不正确！", toast());
    // A badly formed contact keeps the screen open so that it can be corrected.
    assertFalse(feedback.isFinishing());

    pauseBetweenTaps();
    type(feedback, R.id.et_email, "student1@example.com");
    click(send);
    // The screen closes only after the server replies, so the test waits instead of checking at
    // once.
    waitFor(feedback::isFinishing);
    assertEquals("感谢您的反馈!", toast());

    // A mobile number with a newer prefix (17x, 181-184, 19x) is a contact too.
    click(home, R.id.tv_feedback);
    FeedBackActivity again = next(FeedBackActivity.class);
    type(again, R.id.et_suggest, "希望增加听力练习");
    type(again, R.id.et_email, "19912345678");
    click(again, R.id.tv_save);
    waitFor(again::isFinishing);
  }
}
