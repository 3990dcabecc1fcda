/*
 * Gives the program one shared serial task queue: getInstance returns the single instance, and
 * addSchedule hands each task to one worker thread, so tasks never overlap and a task queued later
 * runs after earlier ones finish.
 */
package com.getui.gtc.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task once, in the order added, on one background daemon thread.
 */
public final class ScheduleQueue {

    private static final ScheduleQueue INSTANCE = new ScheduleQueue();

    /**
     * Daemon, so the queue never keeps the JVM alive; tasks still waiting when it exits never run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "schedule-queue");
        thread.setDaemon(true);
        return thread;
    });

    private ScheduleQueue() {
    }

    public static ScheduleQueue getInstance() {
        return INSTANCE;
    }

    public void addSchedule(Runnable task) {
        executor.execute(task);
    }
}
