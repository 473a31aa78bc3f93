/*
 * Polls a condition for tests whose results arrive on other threads or through posted main-thread
 * work.
 */
package com.xd.cn;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the paused main looper until a condition holds, while io threads finish their work. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Idles the main looper before each check so posted callbacks run, and sleeps 10 ms between
     * checks; after 10 s it fails the test instead of hanging.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
