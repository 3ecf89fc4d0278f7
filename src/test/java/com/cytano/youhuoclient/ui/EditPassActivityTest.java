/*
 * Tests the change-password screen, reached from settings. A successful change sends the user to
 * login, where the old password now fails and the new one works. The input checks are met in
 * order: empty old, empty new, empty repeat, mismatch, format, and then the backend rejecting a
 * wrong old password. setUp logs in and opens the screen through the settings row, so each test
 * starts on it.
 */
package com.cytano.youhuoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditPassActivityTest {
    private BackendServer server;
    private EditPassActivity edit;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_edit_password).performClick();
        edit = TestSupport.next(EditPassActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * All three fields are overwritten on each call, so one screen serves a run of attempts, each
     * returning its toast.
     */
    private String submit(String old, String pass, String again) {
        TestSupport.type(edit, R.id.et_old_pass, old);
        TestSupport.type(edit, R.id.et_new_pass, pass);
        TestSupport.type(edit, R.id.et_new_pass_again, again);
        edit.findViewById(R.id.btn_submit).performClick();
        return TestSupport.toast();
    }

    @Test
    public void changeThenLogInWithNewPassword() {
        assertEquals("修改成功!", submit(TestSupport.PASSWORD, "abc123", "abc123"));
        // After a successful change the screen starts the login screen.
        LoginActivity login = TestSupport.next(LoginActivity.class);
        TestSupport.type(login, R.id.cet_user_number, TestSupport.PHONE);
        TestSupport.type(login, R.id.cet_user_password, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("帐号或密码错误，请重新登录", TestSupport.toast());
        TestSupport.type(login, R.id.cet_user_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // next() asserts MainActivity was started, which means the login with the new password
        // succeeded.
        TestSupport.next(MainActivity.class);
    }

    @Test
    public void inputChecks() {
        assertEquals("请输入旧密码!", submit("", "abc123", "abc123"));
        assertEquals("请输入新密码!", submit("123456", "", "abc123"));
        assertEquals("请再次输入新密码!", submit("123456", "abc123", ""));
        assertEquals("两次输入的密码不一致!", submit("123456", "abc123", "abc124"));
        // Five characters are rejected, while the six-character abc123 above is accepted.
        assertEquals("密码格式不正确，请重新输入", submit("123456", "abc12", "abc12"));
        // A wrong old password passes every local check and is refused only by the backend.
        assertEquals("修改失败", submit("654321", "abc123", "abc123"));
        TestSupport.idle();
        // No screen is started after any of the failures, so the user stays on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
