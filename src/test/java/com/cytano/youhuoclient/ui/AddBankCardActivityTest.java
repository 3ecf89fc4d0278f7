/*
 * Drives the add-bank-card screen and its three pickers (bank, city, branch) as a user would.
 * open() taps a picker row, takes the started picker with next(), and waits until its list has an
 * adapter. choose() clicks a row and hands the finished picker's result back to the add screen
 * with returnResult, because the test passes results on itself. The first test starts from the
 * withdraw screen and follows the new card back into its list. The second test covers the submit
 * checks in field order and the picker rules.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static com.cytano.youhuoclient.TestSupport.idleUntil;
import static com.cytano.youhuoclient.TestSupport.next;
import static com.cytano.youhuoclient.TestSupport.returnResult;
import static com.cytano.youhuoclient.TestSupport.toast;
import static com.cytano.youhuoclient.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class AddBankCardActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a picker row of the add screen and waits for the picker's list. */
    private static <T extends Activity> T open(Activity add, int row, Class<T> type, int list) {
        add.findViewById(row).performClick();
        T picker = next(type);
        // Without this wait, choose() could click rows that have not been filled in yet.
        idleUntil(() -> ((ListView) picker.findViewById(list)).getAdapter() != null);
        return picker;
    }

    /** Taps a list row of the picker and hands its answer back. */
    private static void choose(Activity add, Activity picker, int list, int position) {
        ListView lv = picker.findViewById(list);
        // getChildAt needs the row to be laid out, so position must fall within the rows the list
        // shows now.
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        // returnResult asserts the picker is finishing, so a click that does not close the picker
        // fails here.
        returnResult(add, picker);
    }

    private static String rowText(Activity a, int list, int position, int id) {
        return ((TextView) ((ListView) a.findViewById(list)).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static String submit(Activity add) {
        add.findViewById(R.id.btn_submit).performClick();
        return toast();
    }

    @Test
    public void addsCardFromWithdrawScreen() {
        // Logs in as a second phone whose withdraw screen still offers to add a card, as the next
        // assertion checks.
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        WithdrawCashActivity w = WithdrawCashActivityTest.open();
        assertEquals("添加提现银行卡", text(w, R.id.tv_bank_title));
        w.findViewById(R.id.rl_add_yhk).performClick();
        AddBankCardActivity add = next(AddBankCardActivity.class);

        SelectBankActivity bank = open(add, R.id.ll_select_bank, SelectBankActivity.class, R.id.lv_bank);
        // Four banks are listed, and row 3 (招商银行) is the one chosen.
        assertEquals(4, ((ListView) bank.findViewById(R.id.lv_bank)).getCount());
        assertEquals("招商银行", rowText(bank, R.id.lv_bank, 3, R.id.tv_bank_name));
        choose(add, bank, R.id.lv_bank, 3);
        assertEquals("招商银行", text(add, R.id.tv_bank));

        SelectCityActivity city = open(add, R.id.ll_select_city, SelectCityActivity.class, R.id.lv_city);
        assertEquals("请选择开户银行所在城市，如找不到请选择就近城市", text(city, R.id.tv_alert));
        // Row 2 is the "H" section header and row 3 is the first city under it, so choosing
        // position 3 picks 杭州.
        assertEquals("H", rowText(city, R.id.lv_city, 2, android.R.id.text1));
        assertEquals("杭州", rowText(city, R.id.lv_city, 3, android.R.id.text1));
        choose(add, city, R.id.lv_city, 3);
        assertEquals("杭州", text(add, R.id.tv_city));

        SelectBankBranchActivity branch = open(add, R.id.ll_select_branch, SelectBankBranchActivity.class,
                R.id.lv_bank_branch);
        ListView lv = branch.findViewById(R.id.lv_bank_branch);
        assertEquals(3, lv.getCount());
        // Typing 滨江 filters the branch list from 3 rows to 1, and the idle lets the filter run
        // before the count is read.
        type(branch, R.id.et_select_bank, "滨江");
        TestSupport.idle();
        assertEquals(1, lv.getCount());
        choose(add, branch, R.id.lv_bank_branch, 0);
        assertEquals("招商银行杭州滨江支行（滨江区江南大道588号）", text(add, R.id.tv_branch));

        // The card number is typed with spaces, and the withdraw list later shows it masked as
        // 6225 **** **** 7890.
        type(add, R.id.et_bank_no, "6225 8812 3456 7890");
        type(add, R.id.et_real_name, "林小雨");
        assertEquals("银行卡绑定成功", submit(add));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Handing the result back makes the withdraw screen reload its cards, and idleUntil waits
        // for its title to switch.
        returnResult(w, add);
        idleUntil(() -> text(w, R.id.tv_bank_title).equals("已绑定的银行卡"));
        assertEquals(View.GONE, w.findViewById(R.id.rl_add_yhk).getVisibility());
        // The extra idle lets the card list lay out its rows before row 0 is read.
        TestSupport.idle();
        assertEquals("招商银行", rowText(w, R.id.lv_yhk, 0, R.id.tv_khh));
        assertEquals("6225 **** **** 7890", rowText(w, R.id.lv_yhk, 0, R.id.tv_yhkzh));
    }

    @Test
    public void pickerResultsAndFieldChecks() {
        TestSupport.login();
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        // On an empty form, the first check is for the bank.
        assertEquals("请选择银行", submit(add));
        // branch needs bank and city first
        add.findViewById(R.id.ll_select_branch).performClick();
        // The branch picker is refused with neither choice made, and again below with only the
        // bank, and no screen is started.
        assertEquals("请先选择银行和城市", toast());
        choose(add, open(add, R.id.ll_select_bank, SelectBankActivity.class, R.id.lv_bank), R.id.lv_bank, 3);
        add.findViewById(R.id.ll_select_branch).performClick();
        assertEquals("请先选择银行和城市", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("请选择城市", submit(add));

        // a section header is not a city; a city is
        SelectCityActivity city = open(add, R.id.ll_select_city, SelectCityActivity.class, R.id.lv_city);
        ListView lv = city.findViewById(R.id.lv_city);
        // Row 0 is a section header, so tapping it must leave the city picker open.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        assertFalse(city.isFinishing());
        choose(add, city, R.id.lv_city, 3);
        // Each submit now reports the next missing field in order: branch, card number, holder
        // name.
        assertEquals("请选择支行", submit(add));
        choose(add, open(add, R.id.ll_select_branch, SelectBankBranchActivity.class, R.id.lv_bank_branch),
                R.id.lv_bank_branch, 0);
        assertEquals("请输入银行卡号", submit(add));
        type(add, R.id.et_bank_no, "6225881234567890");
        assertEquals("请输入持卡人姓名", submit(add));

        // backing out of a picker keeps the choice
        SelectBankActivity bank = open(add, R.id.ll_select_bank, SelectBankActivity.class, R.id.lv_bank);
        // Backing out still goes through returnResult, and the add screen has to keep the bank and
        // the branch it already had.
        bank.findViewById(R.id.btn_header_back).performClick();
        returnResult(add, bank);
        assertEquals("招商银行", text(add, R.id.tv_bank));
        assertFalse(text(add, R.id.tv_branch).isEmpty());

        // another city drops the branch; the branch list follows bank and city
        choose(add, open(add, R.id.ll_select_city, SelectCityActivity.class, R.id.lv_city), R.id.lv_city, 9);
        assertEquals("上海", text(add, R.id.tv_city));
        assertEquals("", text(add, R.id.tv_branch));
        type(add, R.id.et_real_name, "周晓明");
        // With the name filled in, submit again reports only the missing branch.
        assertEquals("请选择支行", submit(add));
        SelectBankBranchActivity branch = open(add, R.id.ll_select_branch, SelectBankBranchActivity.class,
                R.id.lv_bank_branch);
        // The 招商银行 branches in 上海 number two, so the branch list depends on both bank and city.
        assertEquals(2, ((ListView) branch.findViewById(R.id.lv_bank_branch)).getCount());
        assertTrue(rowText(branch, R.id.lv_bank_branch, 1, R.id.tv_branch_address).startsWith("招商银行上海"));
    }
}
