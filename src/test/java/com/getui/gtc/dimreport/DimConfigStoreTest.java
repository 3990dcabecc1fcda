/*
 * Tests DimConfigStore through its effects: the value stored in DimManager under dim-2-2-1-1, and
 * the bodies ConfigServer received. The store and the uploader are observed, not called, except
 * for storeConfig. Both singletons keep state across tests.
 */
package com.getui.gtc.dimreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.dim.DimManager;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConfigServer;

class DimConfigStoreTest {

    private static String stored() {
        return DimManager.getInstance().get("dim-2-2-1-1", "dim-2-2-1-1");
    }

    @Test
    void startStoresAndUploadsTheFetchedConfig(@TempDir Path dir) throws Exception {
        // All values are strings, so the map survives the JSON round trip back through toMap
        // unchanged.
        Map<String, Object> config = Map.of("enable", "true", "interval", "3600", "types", "1,2,3");
        Path file = Files.writeString(dir.resolve("config.json"), new JSONObject(config).toString());
        HttpServer server = ConfigServer.start(0, file);
        try {
            System.setProperty("gtc.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // REPORTS is static and shared by every test using ConfigServer, so earlier bodies are
            // removed first.
            ConfigServer.REPORTS.clear();
            DimConfigStore.Holder.getInstance();
            CountDownLatch uploaded = new CountDownLatch(1);
            // The queue runs tasks in order on one thread, so the countdown runs only after
            // whatever getInstance queued before it. Once await returns, the upload the test
            // expects has happened.
            ScheduleQueue.getInstance().addSchedule(uploaded::countDown);
            uploaded.await();

            assertEquals(config, new JSONObject(stored()).toMap());
            assertEquals(1, ConfigServer.REPORTS.size());
            assertEquals(config, new JSONObject(ConfigServer.REPORTS.get(0)).toMap());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void storeConfigKeepsTheLastValueForNullAndEmptyConfig() {
        // The test expects the null and empty calls to leave {k=v} stored.
        DimConfigStore.storeConfig(Map.of("k", "v"));
        DimConfigStore.storeConfig(null);
        DimConfigStore.storeConfig(Map.of());
        assertEquals(Map.of("k", "v"), new JSONObject(stored()).toMap());
    }
}
