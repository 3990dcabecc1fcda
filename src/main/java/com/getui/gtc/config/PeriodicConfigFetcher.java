/*
 * Fetches a flat string config over HTTP and keeps watching it for changes. fetchPeriodically runs
 * one fetch on the caller's thread, then starts a daemon thread that sleeps, fetches and compares
 * in a loop. fetch turns every error into a callback.onFailure call and a null result. The loop
 * keeps only its own last config, so callbacks after the first fetch run on the config-fetcher
 * thread.
 */
package com.getui.gtc.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches the config from {@code <server>/config}, where the server is the system property
 * {@code gtc.server}, now and then again at a fixed interval.
 */
public final class PeriodicConfigFetcher {

    private PeriodicConfigFetcher() {
    }

    /**
     * Returns the config fetched now, or null when that fetch fails. A background daemon thread
     * fetches again every intervalMillis and reports a config that differs from the last one.
     */
    public static Map<String, String> fetchPeriodically(long intervalMillis, ConfigCallback callback) {
        // Runs synchronously, so the caller blocks for the whole first request, and a failure here
        // reaches onFailure before this method returns.
        Map<String, String> first = fetch(callback);
        Thread thread = new Thread(() -> {
            // May start as null when the first fetch failed; the first later success then differs
            // from null and is reported as onConfigChanged(null, fetched).
            Map<String, String> last = first;
            while (true) {
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop for good; no later fetch happens.
                    return;
                }
                Map<String, String> fetched = fetch(callback);
                // A failed fetch keeps the last config.
                if (fetched != null && !fetched.equals(last)) {
                    callback.onConfigChanged(last, fetched);
                    last = fetched;
                }
            }
        }, "config-fetcher");
        thread.setDaemon(true);
        thread.start();
        return first;
    }

    private static Map<String, String> fetch(ConfigCallback callback) {
        try {
            String server = System.getProperty("gtc.server");
            if (server == null) {
                throw new IOException("system property gtc.server is not set");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/config").openConnection();
            try {
                int code = connection.getResponseCode();
                // Accepts any 2xx status: 200 and 204 give 2, while 304 gives 3 and fails.
                if (code / 100 != 2) {
                    throw new IOException("config server answered HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject jo = new JSONObject(new JSONTokener(in));
                    Map<String, String> config = new HashMap<>();
                    for (String key : jo.keySet()) {
                        // Every value becomes text: the number 2 becomes "2", a nested object its
                        // JSON text, and JSON null the string "null".
                        config.put(key, String.valueOf(jo.get(key)));
                    }
                    return config;
                }
            } finally {
                // Runs on success and on every error after the connection opened.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Catches everything, including a missing property, a network failure, a bad status
            // and unparsable JSON, and reports it as the exception's toString text.
            callback.onFailure(e.toString());
            return null;
        }
    }
}
