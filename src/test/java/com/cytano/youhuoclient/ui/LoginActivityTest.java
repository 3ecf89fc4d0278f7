/*
 * Exercises LoginActivity against a local BackendServer. It covers form checks reported by toast,
 * refusals from the server, the back key, and the two ways into MainActivity: as a visitor or with
 * an account. submit fills in the phone and password, taps login, and returns the toast text, so
 * each assertion pairs one input with the message the screen shows.
 */
package com.cytano.youhuoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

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
public class LoginActivityTest {
    private BackendServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String submit(String phone, String password) {
        TestSupport.type(login, R.id.cet_user_number, phone);
        TestSupport.type(login, R.id.cet_user_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return TestSupport.toast();
    }

    @Test
    public void logInVisitorAndBack() {
        // The back key is sent as a down event followed by an up event. The screen answers by
        // moving its task to the back instead of finishing, so it is still alive for the visitor
        // click below.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(login).isTaskMovedToBack());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.tv_visitor).performClick();
        TestSupport.next(MainActivity.class);
        // Visitor entry finishes the login screen but leaves no user logged in.
        assertTrue(login.isFinishing());
        assertFalse(UserHolder.getInstance().isLogined());

        // A fresh LoginActivity is built because the first one is already finishing.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.cet_user_number, TestSupport.PHONE);
        TestSupport.type(login, R.id.cet_user_password, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.next(MainActivity.class);
        assertTrue(UserHolder.getInstance().isLogined());
        // Checking the nickname shows that the user object was filled from the server's reply, not
        // just marked as logged in.
        assertEquals("周晓明", UserHolder.getInstance().getLoginUser().getNick());
    }

    @Test
    public void inputChecks() {
        assertEquals("请输入手机号码", submit("", "123456"));
        // "12345678901" has eleven digits and is still rejected as malformed, so the phone check
        // looks at more than length.
        assertEquals("请输入正确的手机号码", submit("12345678901", "123456"));
        assertEquals("请输入密码", submit("13800138000", ""));
        // A five-character password fails the format check; six characters pass, as in the server
        // tests below.
        assertEquals("密码格式不正确，请重新输入", submit("13800138000", "12345"));
        // Idling before the check means navigation that arrives late cannot slip past it.
        TestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(UserHolder.getInstance().isLogined());
    }

    @Test
    public void refusedByServer() {
        // An unknown account and a wrong password get the same message; the trailing numbers are
        // the existing notes for each case.
        assertEquals("帐号或密码错误，请重新登录", submit("13512345678", "123456")); // 1002
        assertEquals("帐号或密码错误，请重新登录", submit("13800138000", "654321")); // 1003
        assertEquals("您的帐号已被封禁", submit("13700137000", "123456")); // 1004
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
