/*
 * Tests PeriodicConfigFetcher against a local ConfigServer that rereads a temp file on each
 * request. Rewriting the file changes what the next fetch sees. The tests read the callbacks back
 * from a blocking queue, with timeouts, to check which callbacks arrive.
 */
package com.getui.gtc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConfigServer;

class PeriodicConfigFetcherTest {

    /** Each call the fetcher makes: a list of the old and new config, or the failure reason. */
    private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();

    /**
     * After the first fetch it is called from the config-fetcher thread, so it writes to a
     * thread-safe queue.
     */
    private final ConfigCallback callback = new ConfigCallback() {
        @Override
        public void onConfigChanged(Map<String, String> oldConfig, Map<String, String> newConfig) {
            calls.add(List.of(oldConfig, newConfig));
        }

        @Override
        public void onFailure(String err) {
            calls.add(err);
        }
    };

    /** Replaces the file in one step, so that a fetch never reads it half written. */
    private static void write(Path file, String content) throws Exception {
        Path next = Files.writeString(file.resolveSibling("next.json"), content);
        // ATOMIC_MOVE throws instead of silently copying when the file system cannot move
        // atomically.
        Files.move(next, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    void reportsAChangeNothingForAnEqualConfigAndKeepsTheLastOnFailure(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config.json");
        // n is a JSON number here, so the fetched map holds the string "2", as the next assertion
        // expects.
        write(file, "{\"a\": \"1\", \"n\": 2}");
        HttpServer server = ConfigServer.start(0, file);
        try {
            System.setProperty("gtc.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // A 100 ms interval makes the background thread refetch about ten times a second.
            Map<String, String> first = PeriodicConfigFetcher.fetchPeriodically(100, callback);
            assertEquals(Map.of("a", "1", "n", "2"), first);

            write(file, "{\"a\": \"1\", \"n\": 3}");
            assertEquals(List.of(first, Map.of("a", "1", "n", "3")), calls.poll(5, TimeUnit.SECONDS));
            // About five refetches of the unchanged config must produce no callback at all.
            assertNull(calls.poll(500, TimeUnit.MILLISECONDS));

            // Unparsable text makes the JSON parse throw, which arrives as an onFailure string.
            write(file, "not json");
            assertTrue(calls.poll(5, TimeUnit.SECONDS) instanceof String);
            write(file, "{\"a\": \"1\", \"n\": 3}");
            // Drains until 500 ms pass quietly. Since the last config stayed {a=1, n=3} through
            // the failures, restoring it must not be reported as a change; only leftover failures
            // may appear.
            for (Object call = calls.poll(500, TimeUnit.MILLISECONDS); call != null;
                    call = calls.poll(500, TimeUnit.MILLISECONDS)) {
                assertTrue(call instanceof String, "a failed fetch must keep the last config: " + call);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    void firstFetchFailureReturnsNull() throws Exception {
        // The server is stopped at once, so its port is known but refuses connections.
        HttpServer server = ConfigServer.start(0, Path.of("stubs/config.json"));
        server.stop(0);
        System.setProperty("gtc.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The 60 s interval keeps the background thread from fetching during the test.
        assertNull(PeriodicConfigFetcher.fetchPeriodically(60000, callback));
        // Polls without waiting, because the first failure is reported before fetchPeriodically
        // returns.
        assertTrue(calls.poll() instanceof String);
    }
}
