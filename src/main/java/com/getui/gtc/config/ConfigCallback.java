/*
 * Callback pair the config fetcher reports to: the old and new maps on a change, or the error text
 * on a failed fetch.
 */
package com.getui.gtc.config;

import java.util.Map;

/**
 * Told by {@link PeriodicConfigFetcher} of each config change and each failed fetch.
 */
public interface ConfigCallback {

    void onConfigChanged(Map<String, String> oldConfig, Map<String, String> newConfig);

    void onFailure(String err);
}
