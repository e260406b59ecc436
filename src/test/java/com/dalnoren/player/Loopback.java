/*
 * A single static HTTP server shared by all tests in the JVM. start is idempotent, and stop frees
 * the port so a later start can bind it again. The server runs on its own threads and records each
 * request's raw path and query into requests. Tests read that list, while await advances
 * Robolectric's main looper so posted work in the app under test keeps running. Callers usually
 * clear requests before use, since nothing here empties it.
 */
package com.dalnoren.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The media server stand-in for tests: serves stubs/media on port 80 of this machine, where
 * stubs/hosts points media.example and the tracking host, and records each request's path and
 * query.
 */
public final class Loopback {

    /**
     * Synchronized because handler threads add to it while tests read it; readers that iterate
     * must still lock it.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        // A second call leaves the running server alone, so every test can call start.
        if (server != null) return;
        final Path root = Paths.get("stubs", "media");
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // Logged before the file lookup, so requests with no matching file are recorded too;
            // the raw forms keep escapes such as %2F for the tests to match.
            requests.add(exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            // Uses the decoded path without its leading slash; normalize resolves any .. segments
            // before the check below.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            // Only regular files under stubs/media are served; a directory or a path that leaves
            // the root gets a 404.
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            // A length of -1 tells the server there is no body at all, as with a 404 or an empty
            // file.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper, with the clock moving, until done holds or the deadline passes. */
    public static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The deadline is real time, not looper time, so a test waits at most millis of wall
            // clock.
            if (System.currentTimeMillis() > deadline) return false;
            // Moves the looper clock 10 ms and runs what became due; the real sleep gives the
            // server and background threads time as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return true;
    }
}
