/*
 * Robolectric tests of the job detail screen run against a local backend. They cover the fields
 * shown, the links out to other screens, sign-up for a guest and for a logged-in user, the gate
 * set by real-name verification status, and the submit button and status stamp for each job state.
 * The static helpers are shared with other tests. locate sets the position through system
 * properties and waits until the main screen has stored it. controller and open start the screen
 * with an activeId extra and wait until it has loaded. dialog checks the latest alert's message,
 * and stamp compares the status image with a drawable.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.baidumap.CompanyAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PartTimeJobDetailActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // The properties that locate sets are JVM-wide, so they are cleared here to keep one
        // test's position out of the next.
        System.clearProperty("youhuo.lat");
        System.clearProperty("youhuo.lng");
    }

    /** The main screen gets a location fix, as on opening the app. */
    static MainActivity locate(String lat, String lng) {
        System.setProperty("youhuo.lat", lat);
        System.setProperty("youhuo.lng", lng);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs the stored latitude to equal the parsed value exactly, so lat must parse
        // as a double.
        TestSupport.idleUntil(() -> UserHolder.getInstance().getLatitude() == Double.parseDouble(lat));
        return main;
    }

    static ActivityController<PartTimeJobDetailActivity> controller(int aid) {
        ActivityController<PartTimeJobDetailActivity> c = Robolectric.buildActivity(PartTimeJobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartTimeJobDetailActivity.class).putExtra("activeId", aid)).setup();
        // Callers therefore always receive a screen whose details have arrived.
        loaded(c.get());
        return c;
    }

    static PartTimeJobDetailActivity open(int aid) {
        return controller(aid).get();
    }

    static void loaded(PartTimeJobDetailActivity d) {
        // settled waits for the loading dialogs to close. The title check then confirms that the
        // detail itself was filled in.
        settled();
        assertTrue(text(d, R.id.tv_title).length() > 0);
    }

    /** Until the loads under way are in: no progress dialog showing. */
    static void settled() {
        // This waits while any dialog Robolectric has recorded is still showing, not only progress
        // dialogs, so an alert that is still open also holds it back.
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    static AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static boolean stamp(PartTimeJobDetailActivity d, int res) {
        ImageView v = d.findViewById(R.id.tv_status);
        // Two loads of the same resource are separate Drawable objects but share a constant state,
        // so the states are compared instead of the drawables.
        return v.getDrawable().getConstantState().equals(d.getResources().getDrawable(res).getConstantState());
    }

    @Test
    public void jobDetail() {
        MainActivity main = locate("30.2741", "120.1551");
        ListView lv = main.findViewById(R.id.lv_active);
        // Once loaded near this position, the main list shows ten jobs.
        TestSupport.idleUntil(() -> lv.getChildCount() == 10);
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        PartTimeJobDetailActivity d = TestSupport.next(PartTimeJobDetailActivity.class);
        loaded(d);
        assertEquals("西湖音乐节检票引导员", text(d, R.id.tv_title));
        assertEquals("杭州乐途文化传媒有限公司", text(d, R.id.tv_company_name));
        assertEquals("￥150", text(d, R.id.tv_wage));
        assertEquals("20", text(d, R.id.tv_quota));
        assertEquals("356", text(d, R.id.tv_view_count));
        // This is the distance from the located point to the work address.
        assertEquals("1.8km", text(d, R.id.tv_distance));
        assertEquals("马上报名", text(d, R.id.tv_submit));
        assertTrue(stamp(d, R.drawable.mission_open));

        assertEquals(6, ((android.view.ViewGroup) d.findViewById(R.id.ll_applyperson)).getChildCount()); // 5 + more
        d.findViewById(R.id.ll_applyperson).performClick();
        ApplyUserMoreActivity users = TestSupport.next(ApplyUserMoreActivity.class);
        // The more-applicants screen lists the same five people.
        assertEquals(5, ((android.widget.GridView) users.findViewById(R.id.gv_apply_user)).getAdapter().getCount());

        d.findViewById(R.id.ll_company_info).performClick();
        CompanyDetailActivity company = TestSupport.next(CompanyDetailActivity.class);
        TestSupport.idleUntil(() -> text(company, R.id.tv_company_name).equals("杭州乐途文化传媒有限公司"));

        d.findViewById(R.id.ll_work_address).performClick();
        // Each address opens the same map screen, and its title tells which address it is. The
        // user's marker comes first and the place marker second.
        List<MarkerOptions> marks = map(TestSupport.next(CompanyAddress.class), "工作地点");
        assertEquals("我的位置", marks.get(0).getTitle());
        assertEquals(30.2741, marks.get(0).getPosition().latitude, 1e-9);
        assertEquals("西湖区北山街音乐喷泉广场", marks.get(1).getTitle());
        assertEquals(30.259, marks.get(1).getPosition().latitude, 1e-9);
        d.findViewById(R.id.tv_material_address).performClick();
        marks = map(TestSupport.next(CompanyAddress.class), "物料地点");
        assertEquals("杭州市西湖区文三路90号东部软件园3号楼", marks.get(1).getTitle());

        d.findViewById(R.id.btn_header_share).performClick();
        // The share popup appears asynchronously, so the test waits for it.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("西湖音乐节检票引导员", ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());
        share.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser that wraps a send intent. The intent's text begins
        // with the job title followed by a newline.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("西湖音乐节检票引导员\n"));

        d.findViewById(R.id.btn_header_notification).performClick();
        TestSupport.next(NotificationActivity.class);
    }

    private static List<MarkerOptions> map(CompanyAddress screen, String title) {
        assertEquals(title, text(screen, R.id.btn_header_title));
        // The markers come back from the map in the order they were added.
        return ((MapView) screen.findViewById(R.id.mv_address)).getMap().getMarkers();
    }

    @Test
    public void signUp() {
        ActivityController<PartTimeJobDetailActivity> c = controller(1);
        PartTimeJobDetailActivity d = c.get();
        // As a guest, tapping submit asks the user to log in, and the positive button opens the
        // login screen.
        d.findViewById(R.id.rl_submit).performClick();
        dialog("您还没有登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.next(LoginActivity.class);
        TestSupport.login();
        c.pause().resume(); // back from login: reloads as the user
        // The reload shows a loading dialog, so the test waits for it to close before tapping.
        settled();
        d.findViewById(R.id.rl_submit).performClick();
        dialog("是否确认报名？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> text(d, R.id.tv_submit).equals("报名成功等待确认"));
        // After a successful sign-up, a popup shows a contact phone number.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("4000123456", ((TextView) pop.getContentView().findViewById(R.id.tv_cellphone)).getText().toString());
        // Finishing the screen means the next open builds a fresh one from what the server holds.
        d.finish();

        PartTimeJobDetailActivity again = open(1);
        assertEquals("报名成功等待确认", text(again, R.id.tv_submit));
        // The reopened screen reads the sign-up state back from the server, including the sign
        // count.
        assertEquals("6", text(again, R.id.tv_sign));
    }

    @Test
    public void signUpGatedByVerification() {
        String phone = "13900139000";
        // Each pass sets the server user's verify field and logs in again. Value 0 asks the user
        // to verify and value 2 asks them to redo it, and both lead to the real-name screen. Value
        // 1 (pending) only shows a toast.
        for (int verify = 0; verify <= 2; verify++) {
            TestSupport.serverUser(server, phone, "verify", verify);
            TestSupport.login(phone, TestSupport.PASSWORD);
            PartTimeJobDetailActivity d = open(1);
            // The reset keeps an alert from an earlier pass from satisfying the null check below.
            ShadowAlertDialog.reset();
            d.findViewById(R.id.rl_submit).performClick();
            if (verify == 1) {
                assertEquals("实名认证审核中，认证通过才可报名", TestSupport.toast());
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                continue;
            }
            dialog(verify == 0 ? "您还未进行实名认证，无法参加报名，是否立即认证？" : "实名认证未通过，无法参加报名，是否重新认证？")
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.next(RealNameRegistActivity.class);
        }
    }

    @Test
    public void buttonByJobState() {
        TestSupport.login();
        // Jobs 18 to 22 are each in a different state for this user. Each row maps a job id to its
        // button text and stamp drawable.
        Object[][] cases = {
                {18, "领取物料", R.drawable.mission_collect},
                {19, "申请开始任务", R.drawable.mission_ongoing},
                {20, "申请结束任务", R.drawable.mission_ongoing},
                {21, "任务已完成", R.drawable.mission_finished},
                {22, "报名成功等待确认", R.drawable.mission_open}};
        for (Object[] c : cases) {
            PartTimeJobDetailActivity d = open((Integer) c[0]);
            assertEquals(c[1], text(d, R.id.tv_submit));
            assertTrue(c[0] + " stamp", stamp(d, (Integer) c[2]));
        }
        // For a completed job, the button only shows a toast.
        open(21).findViewById(R.id.rl_submit).performClick();
        assertEquals("完成支付，任务结束", TestSupport.toast());
        PartTimeJobDetailActivity signed = open(22);
        // The reset makes sure the asserts below see only what this tap did.
        ShadowAlertDialog.reset();
        signed.findViewById(R.id.rl_submit).performClick(); // signed up: waits, nothing to do
        TestSupport.idle();
        // No toast, no alert and no new screen follow this tap.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PartTimeJobDetailActivity ended = open(23); // not signed up, sign-up closed
        // The submit bar is hidden and the stamp reads finished.
        assertEquals(View.GONE, ended.findViewById(R.id.ll_submit).getVisibility());
        assertTrue(stamp(ended, R.drawable.mission_finished));
    }
}
