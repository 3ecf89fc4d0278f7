/*
 * Robolectric tests drive the notification list screen against a local backend that is started
 * before each test and stopped after it, with the user logged in. The helpers open the screen and
 * wait for its first load, read the unread dot of the first four rows, and tap rows by list
 * position. Position 0 is the pull-to-refresh header, so the first message sits at position 1. The
 * tests check that opening a message marks it read, that edit mode can still be used after a
 * failed load, and that edit mode marks rows read, keeps picks across a pull and deletes. Two of
 * the tests end by reopening the screen to confirm what the server now holds.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The pull-to-refresh widget wraps a plain ListView, and getRefreshableView returns it. Its
     * count includes the header row, which is why counts below are written as 1 + n.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.msg_listview)).getRefreshableView();
    }

    private static ActivityController<NotificationActivity> open() {
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        // The wait ends once the list holds more than the header, which means the first page of
        // messages has arrived. The extra idle lets the adapter lay out the rows before callers
        // read them.
        TestSupport.idleUntil(() -> list(c.get()).getCount() > 1);
        TestSupport.idle();
        return c;
    }

    /** The unread dot of the rows shown, from the first message on: true where it shows. */
    private static List<Boolean> unread(Activity a) {
        TestSupport.idle();
        ListView lv = list(a);
        // Only list positions 1 to 4 are read, which are the first four messages. Position 0, the
        // header, is skipped.
        Boolean[] out = new Boolean[4];
        for (int i = 0; i < 4; i++) {
            out[i] = row(lv, i + 1).findViewById(R.id.state_imagview).getVisibility() == View.VISIBLE;
        }
        return Arrays.asList(out);
    }

    /** The row view at this list position (the hidden pull header may be scrolled off). */
    private static View row(ListView lv, int position) {
        // getChildAt indexes visible children only, so the position is shifted by the first
        // visible position. For example, with the header scrolled off, the first visible position
        // is 1 and position 2 maps to child 1. A row that is not laid out gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void tap(ListView lv, int position) {
        // The row view, position and id are passed just as a real tap on the list would pass them.
        // The idle afterwards lets the click handler's work run.
        lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    @Test
    public void openingUnreadMessageMarksItRead() {
        ActivityController<NotificationActivity> c = open();
        NotificationActivity a = c.get();
        ListView lv = list(a);
        // The first page holds one header plus ten messages.
        assertEquals(1 + 10, lv.getCount());
        assertEquals("[任务消息]", ((TextView) row(lv, 1).findViewById(R.id.tv_title)).getText());
        // The first three messages start unread and the fourth starts read.
        assertEquals(Arrays.asList(true, true, true, false), unread(a));

        tap(lv, 1);
        NotificationDetailActivity detail = TestSupport.next(NotificationDetailActivity.class);
        assertEquals("您报名的【年货节展台导购】已提交", text(detail, R.id.tv_title));
        assertEquals("您已成功报名【年货节展台导购】，请耐心等待商家审核。", text(detail, R.id.tv_content));
        // Walking the controller from pause back to resume is what redraws the list with the first
        // dot cleared.
        c.pause().stop().restart().start().resume(); // back from the detail
        assertEquals(Arrays.asList(false, true, true, false), unread(a));
        tap(lv, 4); // already read: opens at once
        assertEquals("系统维护通知", text(TestSupport.next(NotificationDetailActivity.class), R.id.tv_title));

        assertEquals(Arrays.asList(false, true, true, false), unread(open().get())); // as the server now holds
    }

    @Test
    public void selectAllAfterAFailedLoad() {
        // The server is stopped before the screen is built, so the first load fails and shows the
        // network-failure toast.
        server.stop();
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("网络加载失败", TestSupport.toast());
        // With the list empty, entering edit mode and tapping select-all must still leave the
        // header button reading cancel.
        a.findViewById(R.id.btn_header_publish).performClick();
        a.findViewById(R.id.btn_select_all).performClick();
        assertEquals("取消", text(a, R.id.btn_header_publish));
        // tearDown stops whichever server the field holds, so a new one is started and assigned
        // here.
        server = TestSupport.startServer();
    }

    @Test
    public void editModeSelectsAllMarksReadAndDeletes() {
        NotificationActivity a = open().get();
        ListView lv = list(a);
        Button edit = a.findViewById(R.id.btn_header_publish);
        // The first tap enters edit mode: the header button reads cancel and the bottom action bar
        // appears.
        edit.performClick();
        assertEquals("取消", edit.getText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bootom_layout).getVisibility());
        // With nothing picked, both mark-read and delete only show a prompt toast.
        a.findViewById(R.id.btn_mark_read).performClick();
        assertEquals("请先选择要标记的项!", TestSupport.toast());
        a.findViewById(R.id.btn_delete).performClick();
        assertEquals("请先选择要删除的项!", TestSupport.toast());

        Button all = a.findViewById(R.id.btn_select_all);
        all.performClick();
        assertEquals("已全选", all.getText());
        TestSupport.idle();
        // Select-all ticks every row. Row 1 is checked as a sample.
        assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.checkbox_image)).isChecked());
        a.findViewById(R.id.btn_mark_read).performClick();
        // Mark-read leaves edit mode only after its server call completes, so waiting for the
        // label to read edit again waits for that call.
        TestSupport.idleUntil(() -> "编辑".equals(edit.getText().toString()));
        assertEquals(View.GONE, a.findViewById(R.id.bootom_layout).getVisibility());
        assertEquals(Arrays.asList(false, false, false, false), unread(a));
        assertEquals("全选", all.getText());

        edit.performClick(); // a pull in edit mode keeps it, and what was picked
        tap(lv, 1);
        // After the pull, the list holds 13 messages below the header.
        TestSupport.pull((PullToRefreshListView) a.findViewById(R.id.msg_listview), false);
        TestSupport.idleUntil(() -> lv.getCount() == 1 + 13);
        // Scrolling back to the top lays out row 1 again so that row() can reach it.
        lv.setSelection(0);
        TestSupport.idle();
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.checkbox_image).getVisibility());
        assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.checkbox_image)).isChecked());
        // In edit mode this tap unticks row 1, and the next click leaves edit mode.
        tap(lv, 1);
        edit.performClick();

        // This second edit session picks only row 2 and deletes it.
        edit.performClick();
        tap(lv, 2);
        a.findViewById(R.id.btn_delete).performClick();
        // The deletion drops one message, leaving the header plus 12.
        TestSupport.idleUntil(() -> lv.getCount() == 1 + 12);
        // The message that was third has moved up to position 2.
        assertEquals("您有一笔收入到账", ((TextView) row(lv, 2).findViewById(R.id.tv_content)).getText());
        edit.performClick();
        a.findViewById(R.id.btn_delete).performClick(); // the deleted one is no longer picked
        assertEquals("请先选择要删除的项!", TestSupport.toast());

        NotificationActivity again = open().get(); // as the server now holds: 12 left, the top 3 read
        ListView lv2 = list(again);
        assertEquals(Arrays.asList(false, false, false, false), unread(again));
        assertEquals("您报名的【年货节展台导购】已提交", ((TextView) row(lv2, 1).findViewById(R.id.tv_content)).getText());
        assertEquals("您有一笔收入到账", ((TextView) row(lv2, 2).findViewById(R.id.tv_content)).getText());
    }
}
