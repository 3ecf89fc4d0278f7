/*
 * Tests the account screen: the balance header, paged income and withdrawal records, the withdraw
 * and FAQ links, and the empty case for a user with no records and no verification. open builds
 * the activity through a kept controller and waits until either records arrive or the empty page
 * appears, since an account with no records never gets rows. rows subtracts the list's header row.
 * Keeping the controller lets a test pause and resume the same activity later.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    private BackendServer server;
    /**
     * Kept so the pull-up test can pause and resume the very activity it has been paging through.
     */
    private ActivityController<MyAccountActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MyAccountActivity open() {
        controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        final MyAccountActivity a = controller.get();
        TestSupport.idleUntil(() -> rows(a) > 0 || a.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        // The extra idle lets updates queued after the first rows land before anything is
        // asserted.
        TestSupport.idle();
        return a;
    }

    private static ListView list(MyAccountActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_account)).getRefreshableView();
    }

    /** Record rows loaded (the list's one header row not counted). */
    private static int rows(MyAccountActivity a) {
        // max keeps the result at zero when the list is still empty: a count of 0 gives -1, which
        // becomes 0. A count of 11 gives 10.
        return Math.max(0, list(a).getCount() - 1);
    }

    @Test
    public void showsBalanceRecordsWithdrawAndFaq() {
        TestSupport.login();
        MyAccountActivity a = open();
        assertEquals("320.50", text(a, R.id.tv_money));
        assertEquals("12", text(a, R.id.tv_num));
        assertEquals(10, rows(a));
        List<String> titles = TestSupport.texts(list(a), R.id.tv_title);
        assertEquals(Arrays.asList("英语夏令营助教报酬", "提现到中国工商银行(尾号4567)"), titles.subList(0, 2));
        // Income is shown with a currency sign and withdrawals with a minus sign, both to two
        // decimals.
        assertEquals(Arrays.asList("￥180.00", "-100.00"), TestSupport.texts(list(a), R.id.tv_money).subList(0, 2));
        // an income row keeps its date in a row a withdrawal used before
        TestSupport.rebind(list(a), (record, row) -> {
            if (((com.cytano.youhuoclient.bean.JournalAccount) record).getType() == 2) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.tv_addtime).getVisibility());
            }
        });

        a.findViewById(R.id.tv_withdraw_cash).performClick();
        TestSupport.next(WithdrawCashActivity.class);
        a.findViewById(R.id.tv_faq).performClick();
        assertEquals("关于提现", text(TestSupport.next(BannerDetailActivity.class), R.id.btn_header_title));
    }

    @Test
    public void unverifiedUserSeesEmptyPageAndIsAskedToVerify() {
        // This account has neither records nor real-name verification, so it reaches both the
        // empty page and the verification prompt.
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        MyAccountActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_page).getVisibility());
        assertEquals("您还没有任何账户记录！", text(a, R.id.tv_empty_title));

        a.findViewById(R.id.tv_withdraw_cash).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未进行实名认证，无法提现，是否立即认证？", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must open RealNameRegistActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.next(RealNameRegistActivity.class);
    }

    @Test
    public void pullUpAppendsPageTwoThenStopsAtLastPage() {
        TestSupport.login();
        final MyAccountActivity a = open();
        PullToRefreshListView lv = a.findViewById(R.id.lv_my_account);
        TestSupport.pull(lv, false);
        // Page two adds two records, bringing the total to 12.
        TestSupport.idleUntil(() -> rows(a) == 12);
        TestSupport.pull(lv, false);
        assertEquals("已经是最后一页", TestSupport.toast());
        assertEquals(12, rows(a));
        // The header row is measured at the list's exact width; a height of zero shows that the
        // pull indicator collapsed after the last-page pull.
        View header = list(a).getAdapter().getView(0, null, list(a));
        header.measure(View.MeasureSpec.makeMeasureSpec(list(a).getWidth(), View.MeasureSpec.EXACTLY), 0);
        assertEquals(0, header.getMeasuredHeight()); // the pull header row is hidden again
        List<String> titles = TestSupport.texts(list(a), R.id.tv_title);
        assertEquals(Arrays.asList("传单派发报酬", "新人任务奖励"), titles.subList(titles.size() - 2, titles.size()));

        // back from another screen: the records load again from page 1, not page 2 once more
        controller.pause().resume();
        // Resuming starts a reload; the wait ends once the latest dialog has closed.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Ten rows means only page one was loaded.
        assertEquals(10, rows(a));
    }
}
