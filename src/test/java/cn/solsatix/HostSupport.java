package cn.solsatix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend replacement on 127.0.0.1, pointed to by the app's backend setting, and waiting. */
public final class HostSupport {
    public static final Backend BACKEND;

    static {
        try {
            BACKEND = Backend.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("huicui.backend", BACKEND.getBaseUrl());
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private HostSupport() {
    }
}
