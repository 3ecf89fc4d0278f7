/*
 * Checks that the update service compares the installed app version with the backend's and posts a
 * notification only when the server's version is newer. check() writes the app's versionName
 * through the package manager shadow, starts the service with one command, and runs the looper
 * until the service stops itself. By then any notification has been posted. The notification
 * manager shadow keeps every post made during a test, so several checks can be summed in one
 * count.
 */
package com.cytano.youhuoclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cytano.youhuoclient.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private BackendServer server;
    private ShadowNotificationManager notices;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the check as this app version until the service stops itself. */
    private void check(String appVersion) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The versionName is changed on the package info the app reads about itself, so the
        // service sees this version without a rebuild.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = appVersion;
        UpdateService service = Robolectric.buildService(UpdateService.class, new Intent()).create().startCommand(0, 1).get();
        // The service stopping itself marks the end of a check, whether or not an update was
        // found.
        TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newerVersionPostsNotification() {
        check("1.0.0"); // the server has 1.1.0
        assertEquals(1, notices.size());
        Notification n = notices.getAllNotifications().get(0);
        assertEquals("发现新版本 1.1.0", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent is an ACTION_VIEW whose data ends in the apk name for
        // the server's version, 1.1.0.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("youhuo-1.1.0.apk"));
    }

    @Test
    public void sameOrOlderServerVersionPostsNothing() {
        // The three versions are equal to 1.1.0, a shorter form of it ("1.1" counted as 1.1.0),
        // and newer than it (1.10.0), and none of them may post a notice.
        check("1.1.0");
        check("1.1");
        check("1.10.0");
        assertEquals(0, notices.size());
    }
}
