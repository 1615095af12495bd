/*
 * Drives the example screen end to end under Robolectric and prints what happened instead of
 * asserting. It prepares the host application and runs a local HTTP server from Host.serveStubs
 * only while the activity is set up and its started services run. It then clicks load, advances
 * the main looper twenty seconds, clicks show, and prints the container's view tree and any
 * started activity. Finally it sends the activity through pause, stop, restart and resume, and
 * compares the stored last-shown time to tell whether an ad appeared on return.
 */
package com.garnolia.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.garnolia.ad.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs ExampleActivity with Robolectric as the host: the stub config server on 127.0.0.1:8765, a
 * user's phone, the services the app started, the two buttons, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = Host.userPhone();
        // The process lifecycle starts with the process, as androidx.startup starts it in an app.
        ProcessLifecycleOwner.get();
        HttpServer server = Host.serveStubs(8765);
        ActivityController<ExampleActivity> controller;
        try {
            // The server is stopped in finally once the started services have run, so any request
            // made after this block finds no server.
            controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            Host.runStartedServices(app);
        } finally {
            server.stop(0);
        }
        ExampleActivity activity = controller.get();

        activity.loadButton.performClick();
        // Advances the paused main looper's clock by twenty seconds, so tasks posted with delays
        // up to that length run before the show click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        activity.showButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("container holds: " + describe(activity.container));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started activity: " + (started == null ? "none" : started.getComponent().getClassName()));

        // Read before the lifecycle round trip; a larger value afterwards means onAdShown stored a
        // new time while the activity came back.
        long shownBefore = lastShown(app);
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("app-open ad shown when the app came back: " + (lastShown(app) > shownBefore ? "yes" : "no"));
    }

    private static long lastShown(Application app) {
        // This is the same preference file and key that MixAdIntentService.onAdShown writes, and
        // it reads 0 when nothing has been shown.
        return app.getSharedPreferences("mix_ad_config", 0).getLong("last_shown_time", 0);
    }

    /**
     * Builds a one-line tree such as FrameLayout [TextView "Ad"], quoting the text of text views
     * and bracketing a group's children; a group with no children gets no brackets.
     */
    private static String describe(View view) {
        String text = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            text += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text += (i == 0 ? " [" : ", ") + describe(group.getChildAt(i));
            }
            text += group.getChildCount() > 0 ? "]" : "";
        }
        return text;
    }
}
