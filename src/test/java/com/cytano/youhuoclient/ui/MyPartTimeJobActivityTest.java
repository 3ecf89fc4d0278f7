/*
 * Tests the user's task list, which groups jobs under header rows for in-progress and finished
 * tasks, each header showing its count. Clicking a job opens its detail screen with that job's id,
 * while clicking a group header opens nothing. open waits for either rows beyond the list header
 * or the empty page, then idles.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyPartTimeJobActivityTest {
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
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_parttimejob)).getRefreshableView();
    }

    private static MyPartTimeJobActivity open() {
        final MyPartTimeJobActivity a = Robolectric.buildActivity(MyPartTimeJobActivity.class).setup().get();
        TestSupport.idleUntil(() -> list(a).getCount() > 1 || a.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        TestSupport.idle();
        return a;
    }

    @Test
    public void groupsTasksAndOpensOne() {
        TestSupport.login();
        MyPartTimeJobActivity a = open();
        ListView lv = list(a);
        // 4 in progress (newest sign-up first), then 1 finished; one header row per group
        assertEquals(1 + 7, lv.getCount());
        assertEquals("4", TestSupport.texts(lv, R.id.tv_total).get(0));
        assertEquals(Arrays.asList("个已接受任务", "年货节展台导购"), TestSupport.texts(lv, R.id.tv_title).subList(0, 2));
        // Only job rows are checked, so group header items are skipped.
        TestSupport.rebind(lv, (item, row) -> {
            if (item instanceof com.cytano.youhuoclient.bean.Active) {
                TestSupport.assertWeekdayColour(row);
                TestSupport.assertWage(item, row);
            }
        });
        // Position 1 is the first group header, just after the list header at position 0.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1)); // a group header opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Position 7 is the last item, the finished job; selecting it scrolls it into view.
        lv.setSelection(7);
        TestSupport.idle();
        List<String> titles = TestSupport.texts(lv, R.id.tv_title);
        assertEquals(Arrays.asList("个已完成任务", "英语夏令营助教"), titles.subList(titles.size() - 2, titles.size()));
        List<String> totals = TestSupport.texts(lv, R.id.tv_total);
        assertEquals("1", totals.get(totals.size() - 1));
        // After scrolling, the child index is the position minus the first visible position,
        // because the list reuses views.
        lv.performItemClick(lv.getChildAt(7 - lv.getFirstVisiblePosition()), 7, lv.getItemIdAtPosition(7));
        PartTimeJobDetailActivity detail = TestSupport.next(PartTimeJobDetailActivity.class);
        // The clicked job's id travels as the "activeId" extra.
        assertEquals(21, detail.getIntent().getExtras().getInt("activeId"));
        TestSupport.idleUntil(() -> "英语夏令营助教".equals(text(detail, R.id.tv_title)));
        // The detail screen loads its fields from the server, so the view count comes from there.
        assertEquals("330", text(detail, R.id.tv_view_count));
    }

    @Test
    public void noTasksShowsEmptyPage() {
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        MyPartTimeJobActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_page).getVisibility());
        // The error page stays hidden, so having no tasks reads as empty rather than failed.
        assertEquals(View.GONE, a.findViewById(R.id.error_page).getVisibility());
        assertEquals("很遗憾，您目前还没有任务", text(a, R.id.tv_empty_title));
    }
}
