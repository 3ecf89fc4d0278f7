/*
 * Checks company 2's page: its details, following and unfollowing with the result kept for the
 * caller, dialling the phone, and opening one of its jobs. open() builds the page with cid 2,
 * waits for it to settle, and checks the name. Opening a new page after a change shows the follow
 * state the backend has stored. The second test covers a visitor, who is sent to login, and two
 * pages opened before a change, where the out-of-date page gets the backend's refusal.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.ui.PartTimeJobDetailActivityTest.dialog;
import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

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
public class CompanyDetailActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Company 2's page, loaded. */
    private static CompanyDetailActivity open() {
        CompanyDetailActivity c = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class).putExtra("cid", 2)).setup().get();
        PartTimeJobDetailActivityTest.settled(); // it loads twice: on create and on resume
        assertEquals("杭州鲜果时光餐饮管理有限公司", text(c, R.id.tv_company_name));
        return c;
    }

    @Test
    public void companyPage() {
        TestSupport.login();
        CompanyDetailActivity c = open();
        assertEquals("餐饮管理、饮品连锁", text(c, R.id.tv_company_business));
        assertEquals("杭州市上城区延安路98号", text(c, R.id.tv_company_address));
        assertEquals("本地连锁茶饮与轻餐品牌，在杭州拥有30余家门店。", text(c, R.id.tv_company_des));
        assertEquals("6", text(c, R.id.tv_num));
        // The leading space is part of the button text as shown.
        assertEquals(" 关注该公司", text(c, R.id.tv_submit));

        c.findViewById(R.id.rl_submit).performClick();
        assertEquals("关注成功", TestSupport.toast());
        assertEquals(" 取消关注", text(c, R.id.tv_submit));
        // A default of true means this passes only if the result intent holds isRemoved set to
        // false after a follow.
        assertFalse(shadowOf(c).getResultIntent().getBooleanExtra("isRemoved", true));
        // A fresh page shows the follow was stored on the backend, not only drawn on this page.
        assertEquals(" 取消关注", text(open(), R.id.tv_submit));
        c.findViewById(R.id.rl_submit).performClick();
        // Unfollowing first asks for confirmation, and only the positive button sends it.
        dialog("确定取消关注吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("取消关注成功", TestSupport.toast());
        assertEquals(" 关注该公司", text(c, R.id.tv_submit));
        assertEquals(" 关注该公司", text(open(), R.id.tv_submit));

        c.findViewById(R.id.tv_company_tel).performClick();
        // Tapping the phone number starts ACTION_DIAL with a tel: URI, which opens the dialler
        // without placing a call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-87005678", dial.getDataString());

        ListView jobs = c.findViewById(R.id.lv_active);
        // Because rebind reuses one row per view type, a wage left over from an earlier item would
        // fail this check.
        TestSupport.rebind(jobs, TestSupport::assertWage); // job 19 pays 100.05
        jobs.performItemClick(jobs.getChildAt(0), 0, jobs.getItemIdAtPosition(0));
        PartTimeJobDetailActivity d = TestSupport.next(PartTimeJobDetailActivity.class);
        PartTimeJobDetailActivityTest.loaded(d);
        assertEquals("杭州鲜果时光餐饮管理有限公司", text(d, R.id.tv_company_name));
        // The job's id in the list is passed to the detail screen as the activeId extra.
        assertEquals(jobs.getItemIdAtPosition(0), d.getIntent().getIntExtra("activeId", 0));
        int views = ((com.cytano.youhuoclient.bean.Active) jobs.getItemAtPosition(0)).getViews();
        assertTrue(views > 0);
        // The detail screen shows the same view count the list item carried.
        assertEquals(String.valueOf(views), text(d, R.id.tv_view_count));
    }

    @Test
    public void followWhenVisitorOrStale() {
        // As a visitor, follow asks the user to log in, and the positive button opens the login
        // screen.
        followButton(open()).performClick();
        dialog("您还没有登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.next(LoginActivity.class);

        TestSupport.login();
        // Both pages load before any change, so the second one still shows the company as not
        // followed.
        CompanyDetailActivity first = open(), second = open();
        followButton(first).performClick();
        assertEquals("关注成功", TestSupport.toast());
        followButton(second).performClick(); // still shows not followed
        // The backend refuses a second follow, and the stale page then shows the followed state.
        assertEquals("已关注过了", TestSupport.toast());
        assertEquals(" 取消关注", text(second, R.id.tv_submit));
        followButton(first).performClick();
        dialog("确定取消关注吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("取消关注成功", TestSupport.toast());
        followButton(second).performClick();
        dialog("确定取消关注吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unfollowing again from the stale page is refused by the backend, because the first page
        // has already unfollowed.
        assertEquals("您还没有关注此公司", TestSupport.toast());
    }

    private static android.view.View followButton(CompanyDetailActivity a) {
        return a.findViewById(R.id.rl_submit);
    }
}
