/*
 * Drives the app screen by screen in Robolectric. show builds each activity through its full
 * lifecycle and waitForNext polls for the next started intent. The loop in start alternates
 * between them until no screen follows and no start button is left to tap. The backend server is
 * stopped in a finally block, so a failure partway through still shuts it down.
 */
package com.cytano.youhuoclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

/**
 * Starts the app as its host would (`mvn -q test -Dtest=StartApp`): the local backend, a
 * location, the launcher activity from the manifest, then each screen the app starts. A first
 * start stops at the guide, whose start button a new user taps. Prints the screen showing at
 * the end with its texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startServer();
        // These properties are set before the launcher activity is built.
        System.setProperty("youhuo.lat", "30.2741");
        System.setProperty("youhuo.lng", "120.1551");
        try {
            // The launcher activity is resolved from the manifest by action and category, limited
            // to this package, and the first match is used.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            String name = found.get(0).activityInfo.name;
            launch.setClassName(RuntimeEnvironment.getApplication(), name);
            Activity screen = show(launch);
            // Each pass waits before printing, so the printed texts reflect the screen after its
            // delayed work has run.
            while (true) {
                Intent next = waitForNext();
                print(screen);
                // When no screen started on its own, a btn_start view on the current screen is
                // tapped and the wait repeats; without one, the run ends here.
                if (next == null) {
                    View start = screen.findViewById(R.id.btn_start);
                    if (start == null) {
                        break;
                    }
                    start.performClick();
                    next = waitForNext();
                }
                screen = show(next);
            }
            View root = screen.getWindow().getDecorView();
            // The decor view's laid-out size sets the bitmap size, and the NATIVE graphics mode
            // makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws ClassNotFoundException {
        // The class named in the intent's component is loaded by reflection, so any started
        // activity can be built the same way.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the screen is laid out
        // before it is printed or drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the looper for a few seconds (splash waits 2 s, loopj answers); the next screen or null. */
    private Intent waitForNext() throws InterruptedException {
        // 40 polls with a 100 ms sleep each give about 4 seconds; each poll first idles the looper
        // so that posted work can start activities.
        for (int i = 0; i < 40; i++) {
            TestSupport.idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private void printTexts(View view) {
        // A hidden view and all its children are skipped, so only visible texts are printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit texts extend TextView, so their labels and contents print too; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
