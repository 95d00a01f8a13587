package com.app.rrzclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the replacement server once per sandbox and points the app at it; waits on the main looper. */
public final class AppHarness {

    private static ApiServer server;

    private AppHarness() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("apiBase", "http://127.0.0.1:" + server.port() + "/api:");
            System.setProperty("webBase", "http://127.0.0.1:" + server.port() + "/app/");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
