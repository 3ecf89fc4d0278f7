/*
 * Tests the withdrawal screen for a logged-in seed user who has one bound card and a balance of
 * 320.50. The first test confirms a withdrawal, checks the balance on screen and in the stored
 * user, then deletes the card with a swipe and shows it is gone on the server too. The second
 * walks the amount rules: empty, under 50, over the balance, over 2000, and balances too low or
 * zero, with 50 and 2000 themselves reaching confirmation. open() waits for the card list, and
 * withdraw() types, clicks and returns the toast.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static com.cytano.youhuoclient.TestSupport.idleUntil;
import static com.cytano.youhuoclient.TestSupport.toast;
import static com.cytano.youhuoclient.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawCashActivityTest {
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
     * The card list gets its adapter only after the cards arrive, so callers wait for it before
     * reading rows.
     */
    static WithdrawCashActivity open() {
        WithdrawCashActivity a = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        idleUntil(() -> ((ListView) a.findViewById(R.id.lv_yhk)).getAdapter() != null);
        return a;
    }

    /**
     * Returns the toast text, so it is only useful for amounts that are refused rather than
     * confirmed.
     */
    private static String withdraw(WithdrawCashActivity a, String amount) {
        type(a, R.id.et_withdraw_cash, amount);
        a.findViewById(R.id.ll__withdraw_cash).performClick();
        return toast();
    }

    private static String shadowMessage(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Builds one event at the current uptime as both down time and event time, with meta state 0,
     * dispatches it straight to the view, and recycles it afterwards.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void withdrawsToBoundCardThenDeletesIt() {
        TestSupport.login();
        WithdrawCashActivity a = open();
        assertEquals("320.50", text(a, R.id.tv_money));
        assertEquals("已绑定的银行卡", text(a, R.id.tv_bank_title));
        assertEquals(View.GONE, a.findViewById(R.id.rl_add_yhk).getVisibility());
        ListView lv = a.findViewById(R.id.lv_yhk);
        View row = lv.getChildAt(0);
        assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.tv_khh)).getText().toString());
        assertEquals("6222 **** **** 4567", ((TextView) row.findViewById(R.id.tv_yhkzh)).getText().toString());

        // 50.8 goes through; whole yuan are shown and sent
        type(a, R.id.et_withdraw_cash, "50.8");
        a.findViewById(R.id.ll__withdraw_cash).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        String msg = shadowMessage(confirm);
        // The confirmation shows 50.8 cut to whole yuan (50), followed by the masked card number
        // on a second line.
        assertEquals("中国工商银行 周晓明 50元\n6222 **** **** 4567", msg);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toast().startsWith("您的提现申请已成功"));
        assertTrue(a.isFinishing());
        // On screen the balance becomes 320.5 - 50 = 270.5 without a trailing zero, while the
        // stored account string only becomes "270.50" later, hence the wait below.
        assertEquals("270.5", text(a, R.id.tv_money));
        idleUntil(() -> "270.50".equals(UserHolder.getInstance().getLoginUser().getAccount()));

        // swipe the card row open, tap delete, confirm
        a = open();
        lv = a.findViewById(R.id.lv_yhk);
        row = lv.getChildAt(0);
        // Vertical middle of the first card row, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        int w = lv.getWidth();
        // A drag from 10 px inside the right edge to 10 px from the left swipes the row open.
        touch(lv, MotionEvent.ACTION_DOWN, w - 10, y);
        touch(lv, MotionEvent.ACTION_MOVE, 10, y);
        touch(lv, MotionEvent.ACTION_UP, 10, y);
        TestSupport.idle();
        // A tap 45 px inside the right edge of the swiped row is where the test expects the delete
        // action.
        touch(lv, MotionEvent.ACTION_DOWN, w - 45, y);
        touch(lv, MotionEvent.ACTION_UP, w - 45, y);
        TestSupport.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除银行卡信息后将无法提现，是否确定删除？", shadowMessage(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("银行卡已删除", toast());
        assertEquals("添加提现银行卡", text(a, R.id.tv_bank_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_add_yhk).getVisibility());
        assertEquals(0, lv.getAdapter().getCount());
        // With no card left, a withdrawal is refused before any amount check.
        assertEquals("您还没有可提现的银行卡，请添加", withdraw(a, "60"));
        // gone on the server too
        assertEquals("添加提现银行卡", text(open(), R.id.tv_bank_title));
    }

    @Test
    public void amountRules() {
        TestSupport.login();
        WithdrawCashActivity a = open();
        // Refused amounts are also corrected in the field: 49.99 becomes "50" and 320.51 becomes
        // the balance, "320.5".
        assertEquals("请填写提现金额", withdraw(a, ""));
        assertEquals("最低提现额度为50元", withdraw(a, "49.99"));
        assertEquals("50", text(a, R.id.et_withdraw_cash));
        assertEquals("您提取的额度超过账户余额", withdraw(a, "320.51"));
        assertEquals("320.5", text(a, R.id.et_withdraw_cash));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is null if none was shown in this test; otherwise it must not be showing,
        // since no refused amount opens the confirmation.
        assertTrue(d == null || !d.isShowing());

        // no seed user with a card has these balances; the screen reads the login user's
        UserHolder.getInstance().getLoginUser().setAccount("3000.00");
        // setAccount mutates the stored user in place, and the screen reads it on each click;
        // 2000.01 is refused and the field is reset to "2000".
        assertEquals("您提取的额度超过当天最大额度2000元", withdraw(a, "2000.01"));
        assertEquals("2000", text(a, R.id.et_withdraw_cash));
        UserHolder.getInstance().getLoginUser().setAccount("49.99");
        assertTrue(withdraw(a, "50").startsWith("您当前的余额过低，最低提现额度为50元"));
        UserHolder.getInstance().getLoginUser().setAccount("0.00");
        assertTrue(withdraw(a, "50").startsWith("您当前的余额为0"));
        // the limits themselves pass to the confirmation
        UserHolder.getInstance().getLoginUser().setAccount("3000.00");
        // Both limits reach the confirmation with " 50元" or " 2000元"; the negative button closes
        // it without withdrawing.
        for (String ok : new String[] {"50", "2000"}) {
            type(a, R.id.et_withdraw_cash, ok);
            a.findViewById(R.id.ll__withdraw_cash).performClick();
            d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowMessage(d).contains(" " + ok + "元"));
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }
}
