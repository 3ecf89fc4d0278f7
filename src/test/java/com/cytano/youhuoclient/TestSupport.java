package com.cytano.youhuoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cytano.youhuoclient.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared steps of the app's tests: the local backend, waiting on loopj, following screens. */
public final class TestSupport {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts a fresh backend on a free loopback port and points the app at it. */
    public static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("youhuo.server", server.getUrl());
        return server;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the screen to start another activity, then builds and shows that one. */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(application()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static android.app.Application application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        ShadowToast.reset();
        return text;
    }

    /** The text a TextView of this screen shows. */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /** Logs in through the login screen, as a user does, and waits until it is done. */
    public static void login(String phone, String password) {
        UserHolder.getInstance().loginOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_user_number, phone);
        type(login, R.id.cet_user_password, password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> UserHolder.getInstance().isLogined());
        shadowOf(application()).clearNextStartedActivities();
    }

    public static void login() {
        login(PHONE, PASSWORD);
    }

    /** Hands a screen's result (it has finished) back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity started) {
        assertTrue(started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Drags a pull-to-refresh view down (refresh) or up (next page; the list is scrolled to its end first), then lets it settle. */
    public static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean down) {
        drag(view, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The drag alone: the screen has asked for the page, and its answer is not yet in. */
    public static void drag(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean down) {
        android.view.View inner = view.getRefreshableView();
        if (!down && inner instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) inner).setSelection(((android.widget.AbsListView) inner).getCount() - 1);
        } else if (!down) {
            inner.scrollTo(0, 100000);
        }
        idle();
        long t = android.os.SystemClock.uptimeMillis();
        int from = down ? 100 : 300, step = down ? 20 : -20;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, 100, from + step * i, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 100, from + step * 10, 0));
    }

    /** The texts of the views with this id in the rows a list shows now. */
    public static java.util.List<String> texts(android.view.ViewGroup list, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View v = list.getChildAt(i).findViewById(id);
            if (v instanceof android.widget.TextView) {
                out.add(((android.widget.TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Binds every item, forward then back, into one reused row per view type, as a scrolled list
     * does, and hands each item with its row to the check.
     */
    public static void rebind(android.widget.ListView list, java.util.function.BiConsumer<Object, android.view.View> check) {
        android.widget.Adapter adapter = list.getAdapter();
        java.util.Map<Integer, android.view.View> rows = new java.util.HashMap<>();
        int n = adapter.getCount();
        for (int k = 0; k < 2 * n; k++) {
            int i = k < n ? k : 2 * n - 1 - k;
            int type = adapter.getItemViewType(i);
            if (type >= 0) { // not the pull header
                rows.put(type, adapter.getView(i, rows.get(type), list));
                check.accept(adapter.getItem(i), rows.get(type));
            }
        }
    }

    /** The weekday label is green on 周六/周日 and plain on other days. */
    public static void assertWeekdayColour(android.view.View row) {
        android.widget.TextView day = row.findViewById(R.id.tv_zm);
        assertEquals(day.getText().toString(), day.getText().toString().matches("周[六日]") ? 0xff57a456 : 0xff333333,
                day.getCurrentTextColor());
    }

    /** The wage a row shows: whole (150) or to the fen (100.05), after any "￥". */
    public static void assertWage(Object job, android.view.View row) {
        String wage = java.math.BigDecimal.valueOf(((com.cytano.youhuoclient.bean.Active) job).getWage()).stripTrailingZeros().toPlainString();
        assertEquals(wage, ((android.widget.TextView) row.findViewById(R.id.tv_cost)).getText().toString().replace("￥", ""));
    }

    /** The SMS code the backend sent to this phone (type 3 register, 4 reset), as the user reads it on the phone. */
    public static String smsCode(BackendServer server, String phone, int type) {
        try {
            return (String) ((java.util.Map<?, ?>) privateField(privateField(server, "store"), "smsCodes")).get(phone + ":" + type);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field (city, lat, verify...) of the backend's record of the user with this phone; a non-null value sets it first. */
    public static Object serverUser(BackendServer server, String phone, String field, Object value) {
        try {
            for (Object user : (java.util.List<?>) privateField(privateField(server, "store"), "users")) {
                if (phone.equals(privateField(user, "phone"))) {
                    java.lang.reflect.Field f = user.getClass().getDeclaredField(field);
                    f.setAccessible(true);
                    if (value != null) {
                        f.set(user, value);
                    }
                    return f.get(user);
                }
            }
            throw new AssertionError("no user " + phone);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The value of one of the backend's own fields, read by name. */
    private static Object privateField(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
