/*
 * Checks that DimUploader skips null and empty configs and sends a non-empty one as exactly its
 * JSON text.
 */
package com.getui.gtc.dimreport.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.ConfigServer;

class DimUploaderTest {

    @Test
    void sendsNothingForNullOrEmptyConfig() throws Exception {
        HttpServer server = ConfigServer.start(0, Path.of("stubs/config.json"));
        try {
            System.setProperty("gtc.server", "http://127.0.0.1:" + server.getAddress().getPort());
            ConfigServer.REPORTS.clear();
            DimUploader.upload(null);
            DimUploader.upload(Map.of());
            DimUploader.upload(Map.of("k", "v"));
            // upload waits for the status, and the server records the body before answering 200,
            // so REPORTS is complete once the calls return.
            assertEquals(List.of("{\"k\":\"v\"}"), ConfigServer.REPORTS);
        } finally {
            server.stop(0);
        }
    }
}
