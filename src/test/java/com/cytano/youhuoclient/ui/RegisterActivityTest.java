/*
 * Robolectric tests of sign-up. setUp starts a local backend, opens the login screen and taps
 * through to the register screen, keeping that screen and its get-code button in fields.
 * requestCode types a phone number and taps get-code; submit fills phone, code and password and
 * taps submit. Both return the latest toast. One test registers a new phone with the SMS code read
 * back from the server, and the other checks each input error in turn.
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
public class RegisterActivityTest {
    /**
     * This number is not yet registered on the server.
     */
    private static final String NEW_PHONE = "13512345678";
    private BackendServer server;
    private RegisterActivity reg;
    private Button getCode;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        reg = TestSupport.next(RegisterActivity.class);
        getCode = reg.findViewById(R.id.bt_get_vcode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String submit(String phone, String code, String password) {
        TestSupport.type(reg, R.id.ed_cellphone, phone);
        TestSupport.type(reg, R.id.ed_vcode, code);
        TestSupport.type(reg, R.id.ed_password, password);
        reg.findViewById(R.id.btn_submit).performClick();
        return TestSupport.toast();
    }

    private String requestCode(String phone) {
        TestSupport.type(reg, R.id.ed_cellphone, phone);
        // The button must be enabled before the request, so a lingering countdown would fail here.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        return TestSupport.toast();
    }

    @Test
    public void registerWithSmsCode() {
        assertEquals("验证码已发送至手机", requestCode(NEW_PHONE));
        assertFalse(getCode.isEnabled());
        // The pattern matches 50s to 59s, and the button stays disabled while it counts.
        TestSupport.idleUntil(() -> getCode.getText().toString().matches("5\\ds")); // counting down from 60s
        assertFalse(getCode.isEnabled());

        // smsCode reads the code the server sent to this phone.
        assertEquals("注册成功", submit(NEW_PHONE, TestSupport.smsCode(server, NEW_PHONE, 3), "abc123"));
        TestSupport.next(MainActivity.class);
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals(NEW_PHONE, UserHolder.getInstance().getLoginUser().getPhone());

        UserHolder.getInstance().loginOut();
        TestSupport.login(NEW_PHONE, "abc123"); // the server holds the new account
    }

    @Test
    public void inputChecks() {
        assertEquals("请输入手机号码", requestCode(""));
        assertEquals("请输入正确的手机号码", requestCode("2351234567"));
        // An already registered phone is refused, and the button keeps its label without starting
        // a countdown.
        assertEquals("该手机号已注册", requestCode(TestSupport.PHONE));
        assertEquals("获取验证码", getCode.getText().toString());

        assertEquals("验证码已发送至手机", requestCode(NEW_PHONE));
        String code = TestSupport.smsCode(server, NEW_PHONE, 3); // only the phone gets it
        // This makes a wrong code of the same length by changing only its first character.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        assertEquals("请输入手机号码", submit("", code, "abc123"));
        // A ten-digit number is rejected.
        assertEquals("请输入正确的手机号码", submit("1351234567", code, "abc123"));
        assertEquals("请输入验证码", submit(NEW_PHONE, "", "abc123"));
        assertEquals("验证码错误", submit(NEW_PHONE, wrong, "abc123"));
        assertEquals("请输入密码", submit(NEW_PHONE, code, ""));
        // A five-character password is rejected, while the six-character one is accepted in the
        // other test.
        assertEquals("密码格式不正确，请重新输入", submit(NEW_PHONE, code, "abc12"));
        TestSupport.idle();
        // After all these failures, no screen has started and nobody is logged in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(UserHolder.getInstance().isLogined());
    }
}
