/*
 * Tests the followed-companies screen for the default user, who follows LETU and SUDA. It covers
 * unfollowing from a swiped-open row, unfollowing from the company page and returning, the empty
 * state, and batch unfollow in edit mode. open() builds a new screen, which loads the list from
 * the backend, and also rebinds lv. names() reads the company names of the rows shown now, and
 * tap() clicks a row and then idles.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.ui.PartTimeJobDetailActivityTest.dialog;
import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FocusCompanyActivityTest {
    /**
     * The default user follows these two companies, and the first waits expect them in this order.
     */
    private static final String LETU = "杭州乐途文化传媒有限公司", SUDA = "浙江速达物流有限公司";
    private BackendServer server;
    private FocusCompanyActivity screen;
    private SwipeMenuListView lv;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        screen = Robolectric.buildActivity(FocusCompanyActivity.class).setup().get();
        lv = screen.findViewById(R.id.lv_focus_company);
    }

    private List<String> names() {
        return TestSupport.texts(lv, R.id.tv_cname);
    }

    private void tap(int row) {
        lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
        TestSupport.idle();
    }

    @Test
    public void followedCompanies() {
        open();
        TestSupport.idleUntil(() -> names().equals(Arrays.asList(LETU, SUDA)));
        View row = lv.getChildAt(0);
        // The swipe runs across the middle of the first row, from near its right edge to near its
        // left, to open the row's swipe menu.
        int y = row.getTop() + row.getHeight() / 2, w = lv.getWidth();
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        TestSupport.idle();
        ((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        dialog("确定取消关注吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> names().equals(Arrays.asList(SUDA)));

        tap(0); // its page; unfollowed there, it leaves the list on return
        // The list starts the company page for a result, so it is built from the intent the screen
        // passed to startActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class, started.intent).setup().get();
        PartTimeJobDetailActivityTest.settled();
        assertEquals(SUDA, text(company, R.id.tv_company_name));
        company.findViewById(R.id.rl_submit).performClick();
        dialog("确定取消关注吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("取消关注成功", TestSupport.toast());
        // Finishing the page lets returnResult's isFinishing check pass and carries the page's
        // result back to the list.
        company.finish();
        TestSupport.returnResult(screen, company);
        TestSupport.idle();
        // Once the result comes back, the list drops the company, leaving it empty, and shows the
        // empty page.
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_page).getVisibility());

        open();
        // A fresh screen with nothing followed shows this toast along with the empty page.
        assertEquals("您还没有关注任何公司", TestSupport.toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_page).getVisibility());
    }

    @Test
    public void batchUnfollowInEditMode() {
        open();
        TestSupport.idleUntil(() -> names().size() == 2);
        // The header button enters edit mode, changes to 取消, and shows the unfollow bar.
        screen.findViewById(R.id.btn_header_publish).performClick();
        assertEquals("取消", text(screen, R.id.btn_header_publish));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_unfocus).getVisibility());
        screen.findViewById(R.id.rl_unfocus).performClick();
        // Unfollowing with no company selected is refused.
        assertEquals("请选择要取消关注的公司", TestSupport.toast());
        tap(0);
        tap(1);
        // A second tap on row 1 clears its check, leaving only row 0 selected.
        tap(1); // changed my mind
        assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
        assertTrue(!((CheckBox) lv.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
        screen.findViewById(R.id.rl_unfocus).performClick();
        dialog("确定取消关注选中的公司吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the batch unfollow the screen leaves edit mode: the button reads 编辑 again, and the
        // bar and checkboxes are hidden.
        TestSupport.idleUntil(() -> names().equals(Arrays.asList(SUDA)));
        assertEquals("编辑", text(screen, R.id.btn_header_publish));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_unfocus).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.cb_select).getVisibility());

        // Reopening shows the removal was stored on the backend.
        open();
        TestSupport.idleUntil(() -> names().equals(Arrays.asList(SUDA)));
    }
}
