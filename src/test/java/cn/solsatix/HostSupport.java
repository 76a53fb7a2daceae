package cn.solsatix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The backend replacement on 127.0.0.1, pointed to by the app's backend setting, and waiting.
 * Test classes extend it, so the setting is made before the app builds its first URL.
 */
public class HostSupport {
    public static Backend backend = startBackend(0);
    private static final int PORT = URI.create(backend.getBaseUrl()).getPort();

    static {
        System.setProperty("huicui.backend", backend.getBaseUrl());
    }

    public static Backend startBackend(int port) {
        try {
            return Backend.start(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Brings the stopped backend back at the address the app knows. */
    public static void restartBackend() {
        backend = startBackend(PORT);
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
}
