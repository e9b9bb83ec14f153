package com.sylelin.xvideo.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside the test suite: runs {@link LaunchScreen} (a Robolectric "test" that is
 * not named *Test, so surefire skips it) and exits with its status.
 * Run: mvn -q test-compile exec:exec@run-app   (args via -Dapp.activity=..., -Dapp.out=...)
 */
public final class AppLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
