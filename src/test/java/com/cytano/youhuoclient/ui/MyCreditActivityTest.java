/*
 * Tests the credit score screen: the score header, the record list beneath its single header row,
 * the rules link, and the empty page for a user with no records. open waits until the list holds
 * more than the header row or the empty page appears, then idles so any remaining updates land
 * before assertions.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyCreditActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_credit)).getRefreshableView();
    }

    private static MyCreditActivity open() {
        final MyCreditActivity a = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
        TestSupport.idleUntil(() -> list(a).getCount() > 1 || a.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        TestSupport.idle();
        return a;
    }

    @Test
    public void showsScoreRecordsAndRules() {
        TestSupport.login();
        MyCreditActivity a = open();
        assertEquals("98", text(a, R.id.tv_credit));
        // One row is subtracted for the list's header, leaving ten records.
        assertEquals(10, list(a).getCount() - 1);
        assertEquals(Arrays.asList("完成兼职【英语夏令营助教】", "报名后未到岗"), TestSupport.texts(list(a), R.id.tv_title).subList(0, 2));
        // Score changes carry their sign: "+" for gains and "-" for losses.
        assertEquals(Arrays.asList("+2", "-5"), TestSupport.texts(list(a), R.id.tv_score).subList(0, 2));

        a.findViewById(R.id.tv_faq).performClick();
        assertEquals("信誉值规则", text(TestSupport.next(BannerDetailActivity.class), R.id.btn_header_title));
    }

    @Test
    public void noRecordsShowsEmptyPage() {
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        MyCreditActivity a = open();
        // A user with no records still shows a score.
        assertEquals("100", text(a, R.id.tv_credit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_page).getVisibility());
        // The error page stays hidden, so the empty state is not mistaken for a failed load.
        assertEquals(View.GONE, a.findViewById(R.id.error_page).getVisibility());
        assertEquals("很遗憾，您目前还没有信誉值", text(a, R.id.tv_empty_title));
    }
}
