/*
 * Keeps DIM report configuration current. Building the single instance fetches a config map,
 * writes it as JSON into DimManager and queues an upload of it on ScheduleQueue. Later changes
 * reported through the fetcher's callback are stored and uploaded the same way.
 */
package com.getui.gtc.dimreport;

import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.config.ConfigCallback;
import com.getui.gtc.config.PeriodicConfigFetcher;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dimreport.core.DimUploader;
import com.getui.gtc.dimreport.core.ErrorLogger;

import java.util.Map;

import org.json.JSONObject;

/**
 * DIM 上报配置存储
 */
public final class DimConfigStore {

    private DimConfigStore() {
        // 每 12 小时拉取一次配置
        final Map<String, String> config = PeriodicConfigFetcher.fetchPeriodically(43200000L, new ConfigCallback() {
            @Override
            public void onConfigChanged(Map<String, String> oldConfig, Map<String, String> newConfig) {
                DimConfigStore.storeConfig(newConfig);
                DimUploader.upload(newConfig);
            }

            // Fetch failures are ignored, so DimManager keeps whatever config was last stored.
            @Override
            public void onFailure(String err) {
            }
        });
        DimConfigStore.storeConfig(config);

        ScheduleQueue.getInstance().addSchedule(new Runnable() {
            @Override
            public void run() {

                // Uploads the initial map captured by the constructor, not any newer map delivered
                // to the callback.
                DimUploader.upload(config);

            }
        });
    }

    static void storeConfig(Map<String, String> config) {
        // Returning early on null or empty input keeps an earlier stored value from being
        // overwritten.
        if (config == null || config.isEmpty()) {
            return;
        }
        try {
            DimManager.getInstance().set("dim-2-2-1-1", "dim-2-2-1-1", new JSONObject(config).toString());

        } catch (Throwable e) {
            // Any Throwable from JSON conversion or DimManager is logged and swallowed, so neither
            // the constructor nor the callback sees it.
            ErrorLogger.log(e);
        }
    }

    public static final class Holder {
        /**
         * The JVM initializes Holder only on first access, so the constructor and its fetch run
         * lazily and once.
         */
        private static final DimConfigStore INSTANCE = new DimConfigStore();

        public static DimConfigStore getInstance() {
            return Holder.INSTANCE;
        }
    }

}
