/*
 * Checks that a custom push message sent to the app turns the main screen's notification icon from
 * off to on, both while the screen is showing and once it comes back from the background. Each
 * test starts a fresh backend and a set-up main screen whose icon must begin as message_off.
 * push() broadcasts the message the way the push SDK does and then idles the main looper, so the
 * receiver and any icon change have run before the icon is read.
 */
package com.cytano.youhuoclient.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private BackendServer server;
    private ActivityController<MainActivity> main;
    private ImageView icon;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        icon = main.get().findViewById(R.id.iv_header_notification);
        // Checking the off state first means the later message_on checks show that the push
        // changed the icon, not the screen's starting layout.
        assertEquals(R.drawable.message_off, shownIcon());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int shownIcon() {
        // Reads the resource id the ImageView's current drawable was created from, so the tests
        // compare drawable ids rather than pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** A custom message as the push SDK broadcasts it to the app. */
    private static void push() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The broadcast carries the app's own package as both category and target package, with
        // the message text and a JSON extra of type 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(pkg).setPackage(pkg)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您报名的兼职已通过审核")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"));
        // Idling lets the queued broadcast reach its receiver and lets any change it posts to the
        // main thread run.
        TestSupport.idle();
    }

    @Test
    public void messageLightsIcon() {
        push();
        assertEquals(R.drawable.message_on, shownIcon());
    }

    @Test
    public void messageWhileAwayShowsOnReturn() {
        // The screen is paused and stopped before the message arrives, as when the user is on
        // another screen.
        main.pause().stop();
        push();
        // While the screen is stopped the icon stays off, and it lights only after restart and
        // resume, so the message has to be kept until the screen returns.
        assertEquals(R.drawable.message_off, shownIcon());
        main.restart().resume();
        assertEquals(R.drawable.message_on, shownIcon());
    }
}
