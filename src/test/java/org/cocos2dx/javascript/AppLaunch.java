package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tornerel.ads.server.ConfigServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app (not a test): mvn -q test -Dtest=AppLaunch. Prints the log. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        ConfigServer server = ConfigServer.start();
        // Points the app at the local config server; finally clears this so no later test inherits
        // it.
        System.setProperty("tornerel.test_server", server.getBaseUrl());
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            // The config requests run on background threads; their results come back on the main looper.
            for (int i = 0; i < 120; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            System.out.println("AppLaunch: done");
        } finally {
            System.clearProperty("tornerel.test_server");
            server.stop();
        }
    }
}
