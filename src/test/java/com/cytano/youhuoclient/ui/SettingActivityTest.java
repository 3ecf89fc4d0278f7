/*
 * Drives the settings screen under Robolectric against a backend started fresh for each test, with
 * a user logged in before the activity is built. One test follows the password, about and feedback
 * rows into their screens and checks that feedback rejects empty content and accepts typed text.
 * The other opens the share popup, inspects the chooser intent its button sends, then cancels and
 * confirms logout. Order in setUp matters: the server runs and the login happens before setup()
 * creates the activity, so the screen is built for a logged-in user.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private BackendServer server;
    private SettingActivity a;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
        // setup() carries the activity through create, start and resume, so its views are laid out
        // and clickable when each test begins.
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so it is stopped here to free it for the next
        // test.
        server.stop();
    }

    @Test
    public void opensPasswordFeedbackAndAbout() {
        a.findViewById(R.id.rl_edit_password).performClick();
        assertEquals("修改密码", text(TestSupport.next(EditPassActivity.class), R.id.btn_header_title));
        a.findViewById(R.id.rl_about_us).performClick();
        assertEquals("版本 1.0.0", text(TestSupport.next(AboutUsActivity.class), R.id.tv_version));

        a.findViewById(R.id.rl_feedback).performClick();
        SuggestionFeedbackActivity feedback = TestSupport.next(SuggestionFeedbackActivity.class);
        feedback.findViewById(R.id.btn_submit).performClick();
        // With the content field empty, the submit click only toasts; the screen stays open until
        // a typed message is submitted.
        assertEquals("请输入反馈内容", TestSupport.toast());
        TestSupport.type(feedback, R.id.et_content, "希望多一些周末的兼职");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("感谢您的反馈", TestSupport.toast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void sharesTheAppThenLogsOut() {
        a.findViewById(R.id.rl_my_share).performClick();
        // The popup is not there right after the click, so the main looper is run until the
        // application shadow records one.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("有活兼职：身边的靠谱兼职", ((TextView) pop.getContentView().findViewById(R.id.tv_share_title)).getText());
        pop.getContentView().findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent
        // carrying the share text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("找兼职上有活"));
        assertFalse(pop.isShowing());

        a.findViewById(R.id.rl_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录吗?", shadowOf(dialog).getMessage().toString());
        // The negative button leaves the login untouched; idle() runs queued work so the check
        // below sees the settled state.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(UserHolder.getInstance().isLogined());
        a.findViewById(R.id.rl_submit).performClick();
        // Confirming logs out, starts LoginActivity and finishes the settings screen, which the
        // three checks below verify.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(UserHolder.getInstance().isLogined());
        TestSupport.next(LoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
