/*
 * Tests the personal center screen. It covers profile values refreshed from the server when the
 * screen opens, the screen each entry row opens, verification handling, and what happens when the
 * stored login token is no longer valid. started reads the next intent the application recorded,
 * so a null result means a click opened nothing.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.custom.photoselector.ui.PhotoPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsRefreshedProfileAndOpensEntries() {
        TestSupport.login();
        UserHolder.getInstance().getLoginUser().setAccount("0.00"); // a stale copy; the screen refreshes it
        final MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        // Waiting for the server's balance to replace the planted "0.00" proves the refresh
        // happened before the other fields are checked.
        TestSupport.idleUntil(() -> "320.50".equals(text(a, R.id.tv_account)));
        assertEquals("周晓明", text(a, R.id.tv_nick));
        assertEquals("3", text(a, R.id.tv_level));
        assertEquals("860", text(a, R.id.tv_integral));
        assertEquals("已认证", text(a, R.id.tv_verfity));
        // The info icon is hidden for a verified user and shown for an unverified one.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_info).getVisibility());

        // ids and screens are parallel arrays; each click must start the class at the same index,
        // compared by class name.
        int[] ids = {R.id.rl_my_parttimejob, R.id.rl_my_account, R.id.rl_focus_company, R.id.rl_my_reputation, R.id.rl_setting};
        Class<?>[] screens = {MyPartTimeJobActivity.class, MyAccountActivity.class, FocusCompanyActivity.class,
                MyCreditActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        a.findViewById(R.id.rl_real_name_registration).performClick(); // already verified
        assertNull(started());

        a.findViewById(R.id.tv_integration_rule).performClick();
        assertEquals("积分规则", text(TestSupport.next(BannerDetailActivity.class), R.id.btn_header_title));
        a.findViewById(R.id.rl_help).performClick();
        assertEquals("帮助", text(TestSupport.next(BannerDetailActivity.class), R.id.btn_header_title));
        a.findViewById(R.id.iv_user_head).performClick();
        // Tapping the avatar opens the photo preview showing exactly one photo.
        assertEquals(1, ((ViewGroup) TestSupport.next(PhotoPreviewActivity.class).findViewById(R.id.ll_photos)).getChildCount());
    }

    @Test
    public void unverifiedUserIsOfferedVerification() {
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("林小雨", text(a, R.id.tv_nick));
        assertEquals("未认证", text(a, R.id.tv_verfity));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_info).getVisibility());
        a.findViewById(R.id.rl_real_name_registration).performClick();
        TestSupport.next(RealNameRegistActivity.class);
    }

    @Test
    public void staleLoginLeadsToLoginScreen() {
        TestSupport.login();
        // The user object from the first login is kept, so putting it back later leaves the holder
        // with a token the second login replaced.
        User stale = UserHolder.getInstance().getLoginUser();
        UserHolder.getInstance().loginOut();
        TestSupport.login(); // logging in again issues a new token
        UserHolder.getInstance().setLoginUser(stale);

        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        // With the outdated token, the screen shows a toast, opens LoginActivity, clears the login
        // and finishes itself.
        assertEquals("登录已失效，请重新登录", TestSupport.toast());
        TestSupport.next(LoginActivity.class);
        assertFalse(UserHolder.getInstance().isLogined());
        assertTrue(a.isFinishing());
    }
}
