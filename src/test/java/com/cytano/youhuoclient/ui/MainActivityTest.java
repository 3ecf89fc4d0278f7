/*
 * Tests MainActivity's job list against a local BackendServer. It covers the four tabs, paging by
 * pull-up, refreshing by pull-down, the banner, the location header, and the tab bar that moves
 * between a center slot and a pinned top slot as the page scrolls. open builds the activity with
 * window focus and waits until ten titles are shown, which is one page; texts collects one field
 * from every row. The default time zone and the location system properties are process-wide, so
 * setUp and tearDown save and restore them to keep other tests unaffected.
 */
package com.cytano.youhuoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.custom.FlashView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollViewWithFloatTop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected banner titles in page order; the index of the visible flash page selects the
     * expected title.
     */
    private static final String[] BANNERS = {"暑期兼职季", "兼职防骗指南", "邀请好友赚积分"};
    private BackendServer server;
    private TimeZone zone;
    private MainActivity main;
    private ListView lv;
    private PullToRefreshScrollViewWithFloatTop sv;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the backend's week
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
        System.clearProperty("youhuo.lat");
        System.clearProperty("youhuo.lng");
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        lv = main.findViewById(R.id.lv_active);
        sv = main.findViewById(R.id.sv_mysvft);
        TestSupport.idleUntil(() -> texts(R.id.tv_title).size() == 10);
    }

    private List<String> texts(int id) {
        return TestSupport.texts(lv, id);
    }

    private void pull(boolean down) {
        sv.getRefreshableView().scrollTo(0, 0); // a pull-down starts at the top
        TestSupport.pull(sv, down);
    }

    @Test
    public void jobLists() {
        // Setting youhuo.lat and youhuo.lng before open gives the screen a position to show and
        // report; tearDown clears both.
        System.setProperty("youhuo.lat", "30.2741");
        System.setProperty("youhuo.lng", "120.1551");
        TestSupport.login();
        open();
        Button location = main.findViewById(R.id.btn_header_location);
        TestSupport.idleUntil(() -> location.getText().toString().equals(" 西湖区龙井路1号"));
        // Waits until the server has stored a city for the logged-in user, which shows the
        // position was sent to the backend.
        TestSupport.idleUntil(() -> "杭州市".equals(TestSupport.serverUser(server, TestSupport.PHONE, "city", null)));
        assertEquals("西湖音乐节检票引导员", texts(R.id.tv_title).get(0));

        FlashView flash = main.findViewById(R.id.flash_view);
        TestSupport.idleUntil(() -> flash.getChildCount() == 3);
        // The flash view holds three pages with one visible at a time. The loop finds that page's
        // index so the click can be matched against BANNERS, wherever the rotation happens to be.
        int page = 0;
        while (flash.getChildAt(page).getVisibility() != View.VISIBLE) {
            page++;
        }
        flash.performClick();
        BannerDetailActivity banner = TestSupport.next(BannerDetailActivity.class);
        assertEquals(BANNERS[page], banner.getIntent().getExtras().getString("title"));
        assertNotNull(banner.getIntent().getExtras().getString("url"));

        // Each tab switch waits for a title known to belong to the new tab, because a row count
        // alone could not tell one tab's first page from another's.
        main.findViewById(R.id.rb_lwzj).performClick();
        TestSupport.idleUntil(() -> texts(R.id.tv_title).indexOf("门店盘点员") == 0); // job 19 is right here
        TestSupport.rebind(lv, TestSupport::assertWage); // job 19 pays 100.05
        main.findViewById(R.id.rb_zmjz).performClick();
        TestSupport.idleUntil(() -> texts(R.id.tv_title).contains("奶茶店周末店员"));
        // Every row on the weekend tab must carry a Saturday or Sunday label.
        for (String day : texts(R.id.tv_zm)) {
            assertTrue(day, day.equals("周六") || day.equals("周日"));
        }

        main.findViewById(R.id.rb_yjzd).performClick();
        TestSupport.idleUntil(() -> texts(R.id.tv_title).indexOf("西湖音乐节检票引导员") == 0);
        // Pull-up appends page two for 20 rows; the pull-down that follows reloads from page one
        // and returns to 10.
        pull(false);
        TestSupport.idleUntil(() -> texts(R.id.tv_title).size() == 20);
        pull(true);
        TestSupport.idleUntil(() -> texts(R.id.tv_title).size() == 10);

        View rg = main.findViewById(R.id.rg_active);
        View top = main.findViewById(R.id.ll_rg_top);
        // Scrolling 400 pixels down moves rg_active into the top bar and shows that bar; scrolling
        // back to 0 returns it to the center slot and hides the bar.
        sv.getRefreshableView().scrollTo(0, 400);
        TestSupport.idle();
        assertSame(top, rg.getParent());
        assertEquals(View.VISIBLE, top.getVisibility());
        sv.getRefreshableView().scrollTo(0, 0);
        TestSupport.idle();
        assertSame(main.findViewById(R.id.ll_rg_center), rg.getParent());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void lastPage() {
        open();
        // Pages of 10, 10 and 5 give 25 rows. A further pull-up only shows a toast and adds
        // nothing.
        pull(false);
        TestSupport.idleUntil(() -> texts(R.id.tv_title).size() == 20);
        pull(false);
        TestSupport.idleUntil(() -> texts(R.id.tv_title).size() == 25);
        pull(false);
        assertEquals("已经是最后一页", TestSupport.toast());
        assertEquals(25, texts(R.id.tv_title).size());
        // a reused row: the wage grey only for an ended job, the weekday green only on weekends
        TestSupport.rebind(lv, (job, row) -> {
            android.widget.TextView cost = row.findViewById(R.id.tv_cost);
            // Status 7 expects grey 0xff555555; any other status expects red 0xffed1c24.
            assertEquals(((com.cytano.youhuoclient.bean.Active) job).getStatus() == 7 ? 0xff555555 : 0xffed1c24,
                    cost.getCurrentTextColor());
            TestSupport.assertWeekdayColour(row);
        });
    }

    @Test
    public void failedPageIsAskedAgain() {
        open();
        // With the server stopped, the request for page two fails and the screen reports it with a
        // toast.
        server.stop();
        pull(false);
        assertEquals("网络加载失败", TestSupport.toast());
        // After the restart, the next pull must request page two again rather than skip to page
        // three. The footer hiding marks the end of the load, and 20 rows confirms pages 1 and 2.
        server = TestSupport.startServer();
        pull(false);
        View footer = sv.getChildAt(sv.getChildCount() - 1);
        TestSupport.idleUntil(() -> footer.getVisibility() == View.GONE);
        TestSupport.idle();
        assertEquals(20, lv.getAdapter().getCount()); // pages 1 and 2
    }

    @Test
    public void lateAnswerOfAnotherTab() {
        open();
        // Each tab keeps its own adapter, so assertSame on the adapter shows which tab's data is
        // on screen.
        android.widget.ListAdapter newest = lv.getAdapter();
        main.findViewById(R.id.rb_zmjz).performClick();
        TestSupport.idleUntil(() -> lv.getAdapter() != newest);
        android.widget.ListAdapter weekend = lv.getAdapter();
        main.findViewById(R.id.rb_yjzd).performClick();
        // Returning to the newest tab restores its earlier adapter straight away, without waiting
        // for a reload.
        assertSame(newest, lv.getAdapter());
        sv.getRefreshableView().scrollTo(0, 0);
        TestSupport.drag(sv, false); // page 2 of the newest is asked
        main.findViewById(R.id.rb_zmjz).performClick(); // and the weekend tab shown before it comes
        View footer = sv.getChildAt(sv.getChildCount() - 1);
        // Once the late reply has landed, the weekend tab must still be the one shown.
        TestSupport.idleUntil(() -> footer.getVisibility() == View.GONE);
        assertSame(weekend, lv.getAdapter());
        main.findViewById(R.id.rb_yjzd).performClick();
        assertEquals(20, lv.getAdapter().getCount()); // the answer was kept for its tab
    }

    @Test
    public void nearestWithoutLocation() {
        open();
        TestSupport.idle();
        // Without the location properties, the header keeps its "locating" text.
        assertEquals(" 正在定位", ((Button) main.findViewById(R.id.btn_header_location)).getText().toString());
        main.findViewById(R.id.rb_lwzj).performClick();
        // Choosing the nearest tab without a position raises a dialog, handled by the helper from
        // PartTimeJobDetailActivityTest; afterwards the list still starts with the newest tab's
        // first job.
        PartTimeJobDetailActivityTest.dialog("您还未开启定位!");
        TestSupport.idle();
        assertEquals("西湖音乐节检票引导员", texts(R.id.tv_title).get(0));
    }
}
