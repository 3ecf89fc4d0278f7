/*
 * Checks where the splash screen leads. The first open starts UpdateService and shows the guide,
 * and later opens skip it. With no login the app goes to the main screen as a visitor. A saved
 * login is refreshed from the server, while a token the server does not know, or a failed refresh,
 * leads to the login screen. Remembered state, such as the seen guide and the saved user, carries
 * across opens within one test, so later tests call firstOpen to get past the guide before logging
 * in.
 */
package com.cytano.youhuoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * No reference to the activity is kept; each test reads the route it chose from the activities
     * and services it started.
     */
    private static void open() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The first open of this version: splash, guide, start button. */
    private static void firstOpen() {
        open();
        TestSupport.next(GuideActivity.class).findViewById(R.id.btn_start).performClick();
        TestSupport.next(MainActivity.class);
    }

    @Test
    public void guideOnceThenVisitorThenSavedUser() {
        open();
        // The splash starts UpdateService as a started service, read here before any activity
        // checks.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        TestSupport.next(GuideActivity.class).findViewById(R.id.btn_start).performClick();
        TestSupport.next(MainActivity.class);

        // This second open goes straight to MainActivity, so the guide being seen is remembered;
        // with nobody logged in the user stays a visitor.
        open();
        TestSupport.next(MainActivity.class);
        assertFalse(UserHolder.getInstance().isLogined());

        TestSupport.login();
        User saved = UserHolder.getInstance().getLoginUser();
        saved.setAccount("0.00"); // stale balance kept on the phone; the refresh brings the server's
        UserHolder.getInstance().setLoginUser(saved);
        open();
        TestSupport.next(MainActivity.class);
        assertTrue(UserHolder.getInstance().isLogined());
        // The saved "0.00" is replaced by the balance the server holds for the logged-in user,
        // showing that the refresh ran and was saved.
        assertEquals("320.50", UserHolder.getInstance().getLoginUser().getAccount());
    }

    @Test
    public void deadTokenLeadsToLogin() {
        firstOpen();
        TestSupport.login();
        server.stop();
        server = TestSupport.startServer(); // a fresh backend does not know the saved token
        open();
        TestSupport.next(LoginActivity.class);
        // The unknown token is rejected, so the app clears both the login flag and the stored user
        // and toasts the expired-login message.
        assertEquals("登录已失效，请重新登录", TestSupport.toast());
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
    }

    @Test
    public void failedRefreshWaitsWithoutBlocking() {
        firstOpen();
        TestSupport.login();
        server.stop(); // the refresh fails
        long[] step = {System.nanoTime(), 0}; // when the last main-looper step began, and how long it took
        open();
        TestSupport.idleUntil(() -> {
            long now = System.nanoTime();
            step[1] = now - step[0];
            step[0] = now;
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // 1500000000 ns is 1.5 s. The step that started LoginActivity must be shorter than that,
        // so a wait done by sleeping on the main thread would fail here.
        assertTrue("the main thread slept " + step[1] / 1000000 + " ms", step[1] < 1500000000L);
        TestSupport.next(LoginActivity.class);
        // A running server is restored so tearDown has one to stop.
        server = TestSupport.startServer();
    }
}
