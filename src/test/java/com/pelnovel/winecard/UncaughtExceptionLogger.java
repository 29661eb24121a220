package com.pelnovel.winecard;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire run listener: gives the test JVM a default uncaught-exception handler before any test runs, so that
 * Crashlytics' handler, which chains to it, does not end the JVM with System.exit(1).
 */
public class UncaughtExceptionLogger extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        // Set once for the whole run. Uncaught exceptions in any test's threads are printed
        // instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) ->
                System.out.println("uncaught in thread " + t.getName() + ": " + e));
    }
}
