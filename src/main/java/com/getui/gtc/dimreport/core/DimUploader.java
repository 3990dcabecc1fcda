/*
 * Sends the DIM report config to the server named by the gtc.server property as one JSON POST.
 * upload runs on the caller's thread and returns only after the server's status is read. Every
 * error is handed to ErrorLogger instead of being thrown.
 */
package com.getui.gtc.dimreport.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the DIM report config to {@code <server>/report}, where the server is the system
 * property {@code gtc.server}.
 */
public final class DimUploader {

    private DimUploader() {
    }

    /**
     * Posts the config as one JSON object. A null or empty config sends nothing; a failure is
     * logged, never thrown.
     */
    public static void upload(Map<String, String> config) {
        // No request is made at all in these cases. The property is not even read.
        if (config == null || config.isEmpty()) {
            return;
        }
        try {
            String server = System.getProperty("gtc.server");
            if (server == null) {
                throw new IOException("system property gtc.server is not set");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/report").openConnection();
            try {
                connection.setRequestMethod("POST");
                // Needed before getOutputStream; without it, writing a request body is refused.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before getResponseCode, so the whole body is sent before
                // the status is awaited.
                try (OutputStream out = connection.getOutputStream()) {
                    // A map of {k=v} is sent as the bytes {"k":"v"}, the exact body
                    // DimUploaderTest expects.
                    out.write(new JSONObject(config).toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Any status outside 200 to 299 is treated as a failure and ends up logged.
                if (code / 100 != 2) {
                    throw new IOException("report server answered HTTP " + code);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Swallows the error after printing it, so a caller cannot tell a failed upload from a
            // successful one.
            ErrorLogger.log(e);
        }
    }
}
