/*
 * Drives the password-reset screen against a local BackendServer that each test starts and stops.
 * Each test reaches ForgetPassActivity the way a user does, by tapping the forgot-password link on
 * LoginActivity. requestCode and submit type into the form, click, and return the toast text, so
 * each check pairs one input with the message the screen shows. One test completes a reset using
 * the code the server recorded for the phone, then logs in with the new password. The other walks
 * through each rejected input and confirms that nothing was started and no one is logged in.
 */
package com.cytano.youhuoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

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

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {
    private static final String PHONE = TestSupport.PHONE;
    private BackendServer server;
    private ForgetPassActivity forget;
    private Button getCode;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // setup() takes the login screen through its lifecycle so its views exist before the link
        // is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pass).performClick();
        forget = TestSupport.next(ForgetPassActivity.class);
        getCode = forget.findViewById(R.id.btn_get_vcode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String requestCode(String phone) {
        TestSupport.type(forget, R.id.ed_cellphone, phone);
        // The get-code button must still be enabled at this point, so a countdown left over from
        // an earlier request would fail here.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        return TestSupport.toast();
    }

    private String submit(String phone, String code, String pass, String again) {
        TestSupport.type(forget, R.id.ed_cellphone, phone);
        TestSupport.type(forget, R.id.ed_vcode, code);
        TestSupport.type(forget, R.id.ed_new_pass, pass);
        TestSupport.type(forget, R.id.ed_new_pass_again, again);
        forget.findViewById(R.id.btn_submit).performClick();
        return TestSupport.toast();
    }

    @Test
    public void resetWithSmsCode() {
        assertEquals("验证码已发送至手机", requestCode(PHONE));
        // After a successful send the button is disabled and its label counts down; the pattern
        // "5\\ds" matches a label from 50s to 59s, so the wait ends only once the timer has
        // ticked.
        assertFalse(getCode.isEnabled());
        TestSupport.idleUntil(() -> getCode.getText().toString().matches("5\\ds"));

        // The code is read from the server's record for PHONE, not from the screen; 4 is passed
        // through to smsCode unchanged.
        TestSupport.type(forget, R.id.ed_vcode, TestSupport.smsCode(server, PHONE, 4));
        TestSupport.type(forget, R.id.ed_new_pass, "new123");
        TestSupport.type(forget, R.id.ed_new_pass_again, "new123");
        forget.findViewById(R.id.btn_submit).performClick();
        // A successful reset logs the user in directly and opens MainActivity, with no pass
        // through the login screen.
        TestSupport.next(MainActivity.class);
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals(PHONE, UserHolder.getInstance().getLoginUser().getPhone());

        // Logging out and then logging in with "new123" shows that the server stored the new
        // password.
        UserHolder.getInstance().loginOut();
        TestSupport.login(PHONE, "new123");
    }

    @Test
    public void inputChecks() {
        assertEquals("请输入手机号码", requestCode(""));
        assertEquals("请输入正确的手机号码", requestCode("1380013800"));
        // A well-formed number with no account behind it is refused, and the button keeps its
        // initial label because no countdown started.
        assertEquals("该手机号未注册", requestCode("13512345678"));
        assertEquals("获取验证码", getCode.getText().toString());

        assertEquals("验证码已发送至手机", requestCode(PHONE));
        String code = TestSupport.smsCode(server, PHONE, 4); // only the phone gets it
        // wrong differs from the real code only in its first character: a code starting with '1'
        // becomes '2…', and any other becomes '1…'. For example, 4821 becomes 1821.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        assertEquals("请输入手机号码", submit("", code, "new123", "new123"));
        assertEquals("请输入正确的手机号码", submit("23800138000", code, "new123", "new123"));
        assertEquals("请输入验证码", submit(PHONE, "", "new123", "new123"));
        assertEquals("验证码错误", submit(PHONE, wrong, "new123", "new123"));
        assertEquals("请输入新密码", submit(PHONE, code, "", "new123"));
        // A five-character password is refused here, while the six-character "new123" is accepted
        // elsewhere.
        assertEquals("密码格式不正确，请重新输入", submit(PHONE, code, "new12", "new12"));
        assertEquals("请再次输入新密码", submit(PHONE, code, "new123", ""));
        assertEquals("两次输入的密码不一致", submit(PHONE, code, "new123", "new124"));
        // Idling first lets any delayed navigation happen before the check that no activity was
        // started.
        TestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(UserHolder.getInstance().isLogined());
    }
}
